/*
 * Shows one radio option: a one-image button in TYPE_NOT_UP_2 mode, which stays pressed after
 * release, drawn with label strings beside it. joinGroup links the radio and its group both ways.
 * A down event that leaves the button pressed asks the group to uncheck its other radios. The four
 * text arrays are parallel and are indexed together when drawing.
 */
package com.ralnoria.android.util;

import android.util.Log;
import android.view.MotionEvent;

public class AGRadio {
    private AGButton btChoise;

    public int ID;
    public boolean isSetedID;

    public String[] txts;
    private int[] txtColors;
    private float[] txtOffsets;
    private int[] txtSizes;

    public AGRadioGroup myGroup;

    public AGRadio(ImageManager img, String[] txts, int[] txtColors, float[] txtOffsets,
            int[] txtSizes) {
        btChoise = new AGButton(img);
        btChoise.setType(AGButton.TYPE_NOT_UP_2);

        setTxt(txts, txtColors, txtOffsets, txtSizes);

        isSetedID = false;
    }

    public void setID(int ID) {
        this.ID = ID;

        isSetedID = true;
    }

    public void joinGroup(AGRadioGroup myGroup) {
        this.myGroup = myGroup;

        myGroup.addRadio(this);
    }

    public void setTxt(String[] txts, int[] txtColors, float[] txtOffsets, int[] txtSizes) {
        this.txts = txts;
        this.txtColors = txtColors;
        this.txtOffsets = txtOffsets;
        this.txtSizes = txtSizes;
    }

    /**
     * Takes the taller of the button and the largest text size, e.g. a 40-high button with sizes
     * 24 and 48 gives 48.
     */
    public float getHeight() {
        float height = btChoise.height;
        for (int i = 0; i < txtSizes.length; i++)
            if (txtSizes[i] > height)
                height = txtSizes[i];

        return height;
    }

    /**
     * Returns the width used from leftX: the last label's offset plus its text width, e.g. offset
     * 50 and text width 60 give 110.
     */
    public float paint(Graphics g, float leftX, float centerY) {
        btChoise.paint(g, leftX, centerY - btChoise.height / 2);

        if (txts != null) {
            for (int i = 0; i < txts.length; i++) {
                Utils.paintParagraph(g, txts[i], txtSizes[i], leftX + txtOffsets[i], centerY
                        - txtSizes[i] / 2, txtColors[i]);
            }
        }
        return txtOffsets[txtOffsets.length - 1]
                + g.getTextWidth(txts[txtOffsets.length - 1].toCharArray(),
                        txtSizes[txtOffsets.length - 1]);
    }

    /**
     * The button keeps its pressed state, so any down event while this radio is checked, even one
     * outside it, unchecks the rest of the group.
     */
    public boolean onTouchEventDown(MotionEvent event) {
        btChoise.onTouchEventDown(event);
        if (btChoise.isPressedDown())
            if (myGroup != null)
                myGroup.setOtherUnchecked(this);

        return true;
    }

    public boolean onTouchEventUp(MotionEvent event) {
        return btChoise.onTouchEventUp(event);
    }

    public void setChecked() {
        btChoise.setPressDown();
    }

    public void setUnchecked() {
        btChoise.setPressNormal();

        Log.e("Error", "set one unchecked, " + ID);
    }

    public boolean isChecked() {
        return btChoise.isPressedDown();
    }

    public void clear() {
        if (btChoise != null) {
            btChoise.clear();
            btChoise = null;
        }
    }
}
