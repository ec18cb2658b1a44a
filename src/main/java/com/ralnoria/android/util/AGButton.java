/*
 * Draws a touchable button from images or from an animated sprite, and tracks its pressed state
 * from touch events. Without a separate pressed image, the normal image holds the normal look in
 * its upper half and the pressed look in its lower half. The touch handlers move state between
 * STATE_NORMAL, STATE_JUST_DOWN, STATE_DOWN and STATE_UP, and isPressedUp and isJustPressedDown
 * each report their state once, then reset it. A paint call must run before isPressedUp can report
 * a release, and tick must run each frame for an animated button.
 */
package com.ralnoria.android.util;

import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;
import android.view.MotionEvent;

public class AGButton {
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_NOT_UP_1 = 1; // 按下不弹起
    public static final int TYPE_NOT_UP_2 = 2;

    public static final int STATE_NORMAL = 0;
    public static final int STATE_DOWN = 1;
    public static final int STATE_UP = 2;
    public static final int STATE_UNAVAILABLE = 3;
    public static final int STATE_JUST_DOWN = 4; // 壳模式，只有在正式出发一次后，才会将STATE_JUST_DOWN转换成STATE_DOWN

    public int type; // 0:mode normal, 1:mode radio 2, 2:mode radio 3

    public float leftX, topY;

    public float width, height;

    /**
     * Set by the first in-region down on a TYPE_NOT_UP_1 button so that further down events before
     * the next up do not toggle it back; onTouchEventUp clears it.
     */
    private boolean isJustDown;

    private boolean isAnimButton;
    private SpriteXShell spAnimButton;

    ImageManager imgNormal, imgSelected, imgUnavailable;

    public int state;

    /**
     * Set by every paint method; isPressedUp reports STATE_UP only while this is set and then
     * clears it, so a release is reported once and only after the button has been drawn.
     */
    private boolean isPainting;

    private String txt;
    private int txtSize;
    private int txtColor;
    private int txtColorUp; // 弹起后的颜色，仅影响前景文字显示
    private float textOffsetX = 0.0f, textOffsetY = 0.0f;

    /**
     * Center point used only by animated buttons, set by setPos or paint(Graphics, float, float);
     * image buttons never set these.
     */
    public float centerX, centerY;

    /**
     * Static, so one value scales the drawing of every image button; paint(Graphics, float, float)
     * also multiplies the box width and height by it.
     */
    public static float SCALE_GLOBAL = 1.0f;

    public static void setScaleGlobal(float _scl) {
        SCALE_GLOBAL = _scl;
    }

    public AGButton(ImageManager img) {
        // The image holds two stacked states, so the box is half its height: a 100x80 image gives
        // a 100x40 button at (0, 0).
        init(img, null, null, 0, 0, img.getWidth(), img.getHeight() / 2);
    }

    public AGButton(ImageManager imgNormal, ImageManager imgUnavailable) {
        init(imgNormal, null, imgUnavailable, 0, 0, imgNormal.getWidth(), imgNormal.getHeight() / 2);
    }

    private AGButton(ImageManager imgNormal, ImageManager imgSelected, ImageManager imgUnavailable) {
        // With a separate pressed image, the button uses the full image height; without one, the
        // normal image holds both states stacked, as in the one-image constructor.
        init(imgNormal, imgSelected, imgUnavailable, 0, 0, imgNormal.getWidth(),
                imgSelected != null ? imgNormal.getHeight() : imgNormal.getHeight() / 2);
    }

    /**
     * The image fields stay null, and width and height stay 0 until setPos or paint(Graphics,
     * float, float) reads them from the sprite's frame size.
     */
    public AGButton(SpriteXShell _sp) {
        this.spAnimButton = _sp;
        isAnimButton = true;
        state = STATE_NORMAL;

        isJustDown = false;
    }

    public SpriteXShell getAniSprite() {
        return spAnimButton;
    }

    /**
     * Loads baseName plus Normal.png, Selected.png and Disabled.png from assets, e.g. ok gives
     * okNormal.png. An exception while loading the Selected or Disabled image leaves that image
     * null; one from the Normal image is not caught.
     */
    public static AGButton createButton(String baseName) {
        ImageManager imgNormal = ImageManager.createImageFromAssets(baseName + "Normal" + ".png");
        ImageManager imgSelected = null;
        try {
            imgSelected = ImageManager.createImageFromAssets(baseName + "Selected" + ".png");
        } catch (Exception e) {
            e.printStackTrace();
        }
        ImageManager imgUnavailable = null;
        try {
            imgUnavailable = ImageManager.createImageFromAssets(baseName + "Disabled" + ".png");
        } catch (Exception e) {
            Log.w("ccb", "忽略图片" + baseName + "Disabled" + ".png");
        }

        return new AGButton(imgNormal, imgSelected, imgUnavailable);
    }

    public float getCenterX() {
        // Uses the unscaled image width rather than the width field, so it differs from the box
        // center when SCALE_GLOBAL is not 1.
        return isAnimButton ? centerX : leftX + imgNormal.getWidth() / 2;
    }

    public float getCenterY() {
        // A stacked image's button is half the image tall, so its center is a quarter of the way
        // down: image height 80 and topY 10 give 30.
        return isAnimButton ? centerY : ((imgSelected != null) ? topY + imgNormal.getHeight() / 2 : topY + imgNormal.getHeight() / 4);
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setText(String txt, int txtSize, int txtColor) {
        this.txt = txt;
        this.txtSize = txtSize;
        this.txtColor = txtColor;
        this.txtColorUp = txtColor;
    }

    public void setText(String txt, int txtSize, int txtColor, float txtOffsetX, float txtOffsetY) {
        this.txt = txt;
        this.txtSize = txtSize;
        this.txtColor = txtColor;
        this.txtColorUp = txtColor;
        this.textOffsetX = txtOffsetX;
        this.textOffsetY = txtOffsetY;
    }

    public void setText(String txt, int txtSize, int txtColorDown, int txtColorUp, float txtOffsetX, float txtOffsetY) {
        this.txt = txt;
        this.txtSize = txtSize;
        this.txtColor = txtColorDown;
        this.txtColorUp = txtColorUp;
        this.textOffsetX = txtOffsetX;
        this.textOffsetY = txtOffsetY;
    }

    /**
     * An animated button treats the point as its center and derives the box from the frame size: a
     * 60x40 frame at (100, 100) gives leftX 70 and topY 80. An image button treats the point as
     * its top-left corner.
     */
    public void setPos(float _x, float _y) {
        if (isAnimButton) {
            centerX = _x;
            centerY = _y;
            width = spAnimButton.getSprite().getFrameWidth();
            height = spAnimButton.getSprite().getFrameHeight();

            leftX = centerX - width / 2;
            topY = centerY - height / 2;
        } else {
            this.leftX = _x;
            this.topY = _y;
        }
    }

    public float getTopY() {
        return topY;
    }

    private void init(ImageManager imgNormal, ImageManager imgSelected, ImageManager imgUnavailable,
            int leftX, int topY, int width, int height) {
        this.imgNormal = imgNormal;

        this.imgSelected = imgSelected;
        this.imgUnavailable = imgUnavailable;

        this.leftX = leftX;
        this.topY = topY;

        this.width = width;
        this.height = height;

        state = STATE_NORMAL;

        isJustDown = false;
    }

    public void setUnavailabe() {
        state = STATE_UNAVAILABLE;
    }

    public void setAvailable() {
        state = STATE_NORMAL;
    }

    /**
     * Always draws the pressed look, whatever the state. For a stacked image, drawing it height
     * pixels higher puts its lower half inside the clip. The label is centered in txtColor without
     * the text offsets.
     */
    public void paintSelected(Graphics g) {
        if (imgSelected == null) {
            g.setClip(leftX, topY, width, height);
            g.drawImage(imgNormal, leftX, topY - height);
        } else {
            g.setClip(leftX, topY, width, height);
            g.drawImage(imgSelected, leftX, topY);
        }

        if (txt != null) {
            int txtW = g.getTextWidth(txt.toCharArray(),
                    txtSize);
            Utils.paintParagraph(g, txt, txtSize, leftX + width / 2 - txtW / 2, topY + height / 2
                    - txtSize / 2, txtColor);
        }

        isPainting = true;
    }

    /**
     * Moves the box, draws it clipped to rectClip and returns its height so callers can stack
     * buttons.
     */
    public float paint(Graphics g, float leftX, float topY, RectF rectClip) {
        this.leftX = leftX;
        this.topY = topY;

        paint(g, rectClip);

        isPainting = true;

        return height;
    }

    public void paint(Graphics g, RectF rectClip) {
        g.setClip(rectClip.left, rectClip.top, rectClip.right - rectClip.left, rectClip.bottom
                - rectClip.top);
        // Narrows the clip to the button box, so a stacked image shows only the half drawn over
        // the box.
        g.canvas.clipRect(leftX, topY, leftX + width, topY + height);

        switch (state) {
            case STATE_DOWN:
            case STATE_JUST_DOWN:
                if (imgSelected != null) {
                    imgSelected.paint(g, leftX, topY, SCALE_GLOBAL, SCALE_GLOBAL, 0);
                } else {
                    // 无按下图时，普通图的下半部分为按下状态
                    imgNormal.paint(g, leftX, topY - height, SCALE_GLOBAL, SCALE_GLOBAL, 0);
                }
                break;
            case STATE_UNAVAILABLE:
                // imgUnavailable is null when no Disabled image was loaded; the normal image then
                // stands in for it.
                (imgUnavailable != null ? imgUnavailable : imgNormal).paint(g, leftX, topY, SCALE_GLOBAL, SCALE_GLOBAL, 0);
                break;
            default:
                imgNormal.paint(g, leftX, topY, SCALE_GLOBAL, SCALE_GLOBAL, 0);
                break;
        }

        // The label uses txtColorUp while the state is STATE_UP or STATE_NORMAL and txtColor
        // otherwise. It is centered in the box and then shifted by the offsets, e.g. leftX 10,
        // width 100 and text width 40 put it at x 40 before textOffsetX.
        if (txt != null) {
            int txtW = g.getTextWidth(txt.toCharArray(),
                    txtSize);
            int txtColor;
            switch (state) {
                case STATE_UP:
                case STATE_NORMAL:
                    txtColor = this.txtColorUp;
                    break;
                default:
                    txtColor = this.txtColor;
                    break;
            }
            Utils.paintParagraphCharArrayType(g, txt.toCharArray(), txtSize, 0, 2048, (int) (leftX + width
                    / 2 - txtW / 2 + textOffsetX), (int) (topY + height / 2 - txtSize / 2 + textOffsetY), 0, (int) rectClip.left, (int) rectClip.top,
                    (int) (rectClip.right - rectClip.left), (int) (rectClip.bottom - rectClip.top), txtColor, true, false, 0);
        }

        isPainting = true;
    }

    /**
     * Uses the box left by the last setPos or paint call; an image button clips to its own box.
     */
    public void paint(Graphics g) {
        if (isAnimButton)
            paintAnimButton(g);
        else
            paint(g, new RectF(leftX, topY, leftX + width, topY + height));

        isPainting = true;
    }

    private void paintAnimButton(Graphics g) {
        spAnimButton.paint(g, (int) centerX, (int) centerY);

        isPainting = true;
    }

    /**
     * Copies the upper half of the normal image, or the lower half while pressed, into a box
     * scaled by scaleDegree whose right edge is at x and which is vertically centered on y. With a
     * 100x40 box, scale 0.5 and point (200, 100), the box spans x 150 to 200 and y 90 to 110. The
     * paint alpha is restored to 255 afterwards.
     */
    public void paintWithScale(Graphics g, float x, float y, float scaleDegree, int transparent) {
        g.paint.setAlpha(transparent);
        float offsetY = 0;
        if ((state == STATE_DOWN) || (state == STATE_JUST_DOWN))
            offsetY = height;
        g.canvas.drawBitmap(imgNormal.getBitmap(), new Rect(0, (int) offsetY, (int) width,
                (int) (height + offsetY)), new RectF(x - width * scaleDegree, y - height
                * scaleDegree / 2, x,
                y + height * scaleDegree / 2), g.paint);
        g.paint.setAlpha(255);

        isPainting = true;
    }

    /**
     * For an animated button the point is the center. For an image button it is the top-left
     * corner and the box is recomputed with SCALE_GLOBAL, e.g. a stacked 100x80 image at scale 1.5
     * gives a 150x60 box. Returns the box height.
     */
    public float paint(Graphics g, float leftX, float topY) {
        if (isAnimButton) {
            centerX = leftX;
            centerY = topY;

            width = spAnimButton.getSprite().getFrameWidth();
            height = spAnimButton.getSprite().getFrameHeight();

            this.leftX = centerX - width / 2;
            this.topY = centerY - height / 2;
        } else {
            this.leftX = leftX;
            this.topY = topY;

            width = imgNormal.getWidth() * SCALE_GLOBAL;
            if (imgSelected != null)
                height = imgNormal.getHeight() * SCALE_GLOBAL;
            else
                height = imgNormal.getHeight() * SCALE_GLOBAL / 2;
        }

        paint(g);

        isPainting = true;
        return height;
    }

    public float getAnimButtonCenterX() {
        return centerX;
    }

    public float getAnimButtonCenterY() {
        return centerY;
    }

    /**
     * Only an available TYPE_NORMAL button released inside its box moves to STATE_UP; the other
     * types keep their pressed state after release. isJustDown is cleared on every release, and
     * the result is always true.
     */
    public boolean onTouchEventUp(MotionEvent event) {
        if ((type == TYPE_NORMAL) && (state != STATE_UNAVAILABLE)) {
            if (isInMyRegion(event))
                state = STATE_UP;
        }

        isJustDown = false;

        return true;
    }

    /**
     * Inside the box, TYPE_NOT_UP_1 toggles between normal and pressed once per touch, while the
     * other types go to STATE_JUST_DOWN unless already in STATE_DOWN. Outside the box only
     * TYPE_NORMAL returns to STATE_NORMAL, so the other types stay pressed.
     */
    public boolean onTouchEventDown(MotionEvent event) {
        if (state == STATE_UNAVAILABLE)
            return true;

        if (isInMyRegion(event)) {
            if (type == TYPE_NOT_UP_1) {
                if (isJustDown == false) {
                    if (state == STATE_NORMAL)
                        state = STATE_DOWN;
                    else if ((state == STATE_DOWN) || (state == STATE_JUST_DOWN))
                        state = STATE_NORMAL;
                    isJustDown = true;
                }
            } else if (state != STATE_DOWN)
                state = STATE_JUST_DOWN;
        } else {
            if (type == TYPE_NORMAL)
                state = STATE_NORMAL;
        }

        return true;
    }

    /**
     * Returns true once for a STATE_UP seen after a paint, then resets the state to STATE_NORMAL
     * and clears isPainting.
     */
    public boolean isPressedUp() {
        boolean b = false;
        if (isPainting) {
            if (state == STATE_UP) {
                b = true;
                state = STATE_NORMAL;
                isPainting = false;
            }
        }

        return b;
    }

    public void setPressNormal() {
        state = STATE_NORMAL;
    }

    /**
     * Uses STATE_JUST_DOWN so that the next isJustPressedDown call reports the press once.
     */
    public void setPressDown() {
        state = STATE_JUST_DOWN;
    }

    /**
     * STATE_JUST_DOWN becomes STATE_DOWN here, so a second call returns false while the button
     * stays pressed.
     */
    public boolean isJustPressedDown() {
        boolean b = false;
        if (state == STATE_JUST_DOWN) {
            b = true;
            state = STATE_DOWN;
        }

        return b;
    }

    /**
     * Unlike isJustPressedDown, this check leaves the state unchanged.
     */
    public boolean isPressedDown() {
        boolean b = false;

        if ((state == STATE_DOWN) || (state == STATE_JUST_DOWN)) {
            b = true;
        }

        return b;
    }

    /**
     * Tests the truncated touch point against the half-open box from the last setPos or paint
     * call.
     */
    public boolean isInMyRegion(MotionEvent event) {
        return AGMath.isPointInRect((int) event.getX(), (int) event.getY(), leftX, topY, width,
                height);
    }

    public ImageManager getImg() {
        return imgNormal;
    }

    /**
     * Advances the sprite and selects action 1 while pressed and action 0 otherwise, so it must
     * run each frame for the animation to follow the state.
     */
    public void tick() {
        if (isAnimButton) {
            spAnimButton.update();

            switch (state) {
                case STATE_DOWN:
                case STATE_JUST_DOWN:
                    spAnimButton.setAction(1);
                    break;
                default:
                    spAnimButton.setAction(0);
                    break;
            }
        }
    }

    /**
     * Releases each image through ImageManager.clear and removes the sprite; it returns null so a
     * caller can write button = button.clear().
     */
    public AGButton clear() {
        if (imgNormal != null)
            imgNormal = ImageManager.clear(imgNormal);
        if (imgSelected != null)
            imgSelected = ImageManager.clear(imgSelected);
        if (imgUnavailable != null)
            imgUnavailable = ImageManager.clear(imgUnavailable);
        if (isAnimButton) {
            spAnimButton.removeSprite();
            spAnimButton = null;
        }

        return null;
    }

    /**
     * Does the same release for the given button, which must not be null, and returns null so a
     * caller can write button = AGButton.clear(button).
     */
    public static AGButton clear(AGButton button) {
        if (button.imgNormal != null)
            button.imgNormal = ImageManager.clear(button.imgNormal);
        if (button.imgSelected != null)
            button.imgSelected = ImageManager.clear(button.imgSelected);
        if (button.imgUnavailable != null)
            button.imgUnavailable = ImageManager.clear(button.imgUnavailable);
        if (button.isAnimButton) {
            button.spAnimButton.removeSprite();
            button.spAnimButton = null;
        }

        return null;
    }
}
