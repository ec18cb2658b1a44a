/*
 * Holds an ordered list of AGRadio objects that act as one choice. addRadio links each radio back
 * to the group, numbers it by position and checks the first one, and setOtherUnchecked clears
 * every radio but the one given. The same list order drives the layout in paint and paintAsVArray,
 * the lookup of the checked radio, and the forwarding of touch events. The list is created on the
 * first add and dropped by clear, so every method treats a null list as an empty group.
 */
package com.ralnoria.android.util;

import android.util.Log;
import android.view.MotionEvent;

import java.util.Iterator;
import java.util.Vector;

public class AGRadioGroup{

	/**
	 * Null until the first addRadio and again after clear; insertion order is both layout order
	 * and default ID order.
	 */
	private Vector<AGRadio> radios;
    
    public void addRadio(AGRadio radio){
    	if(radios == null)
    		radios = new Vector<AGRadio>();
    	
    	//if this radio has added to this radio group
    	boolean isAlreadyIn = false;
    	// Duplicates are found by identity, so adding the same radio twice leaves the list, its ID
    	// and its group unchanged.
    	Iterator<AGRadio> i = radios.iterator();
    	while(i.hasNext()){
    		AGRadio tmpRadio = i.next();
    		if(tmpRadio == radio){
    			isAlreadyIn = true;
    			break;
    		}
    	}
    	
    	if(!isAlreadyIn){
    		radios.add(radio);
    		radio.myGroup = this;
    		
    		// An ID not set before adding becomes the list index, so the first three radios
    		// without IDs get 0, 1 and 2.
    		if(!radio.isSetedID){
    			radio.setID(radios.size()-1);
    		}
    		
    		//set default selected
    		if(radios.size()==1){
    			radio.setChecked();
    		}
    	}
    }
    
    public int size(){
    	return radios!=null?radios.size():0;
    }
    
    public void setOtherUnchecked(AGRadio exceptRadio){
    	Log.e("Error","set other unchecked");
    	if(radios!=null){
    		Iterator<AGRadio> i = radios.iterator();
    		while(i.hasNext()){
    			AGRadio tmpRadio = i.next();
    			if(tmpRadio!=exceptRadio){
    				tmpRadio.setUnchecked();
    			}
    		}
    	}
    }
    
    public void paint(Graphics g,float leftX,float firstCenterY,float offsetX,float intervalY){
    	if(radios!=null){
    		Iterator<AGRadio> i = radios.iterator();
    		int p = 0;
    		float paintY = firstCenterY;
    		while(i.hasNext()){
    			AGRadio tmpRadio = i.next();
    			// Each radio is shifted right by offsetX per row, so with offsetX 5 the third
    			// radio starts at leftX+10, giving a slanted column when offsetX is not zero.
    			tmpRadio.paint(g,leftX+p*offsetX,paintY);
    			paintY += (tmpRadio.getHeight()+intervalY);
    			p++;
    		}
    	}
    }
    
    /**
     * give a height, if filled, then next column;
     * @param g
     * @param leftX
     * @param firstCenterY
     * @param intervalY
     * @param height
     */
    public void paintAsVArray(Graphics g,float leftX,float firstCenterY,float intervalY,float height){
    	if(radios!=null){
    		Iterator<AGRadio> i = radios.iterator();
    		int p = 0;
    		float paintY = firstCenterY;
    		float paintX = leftX;
    		float maxWidth = 0;
    		while(i.hasNext()){
    			AGRadio tmpRadio = i.next();
    			float nowWidth = tmpRadio.paint(g,paintX,paintY);
    			if(nowWidth>maxWidth)
    				maxWidth=nowWidth;
    			paintY += (tmpRadio.getHeight()+intervalY);
    			// Wraps to a new column once the next center reaches the height limit. With
    			// firstCenterY 100, height 60, radios 20 high and intervalY 10, the centers are
    			// 100 and 130, then 160 wraps back to 100 and x moves by the widest radio of that
    			// column plus 4.
    			if(paintY>=firstCenterY+height){
    				paintY=firstCenterY;
    				paintX+=(maxWidth+4);
    				maxWidth=0;
    			}
    			p++;
    		}
    	}
    }
    
    /**
     * @return selected ID, or -1,if not exist selected, return -1;
     */
    public int getCheckedID(){
    	// Gives the ID of the first checked radio in list order, or -1 when none is checked or the
    	// group is empty.
    	int checkedID=-1;
    	if(radios!=null){
    		Iterator<AGRadio> i = radios.iterator();
    		while(i.hasNext()){
    			AGRadio tmpRadio = i.next();
    			if(tmpRadio.isChecked()){
	    			checkedID = tmpRadio.ID;
	    			break;
    			}
    		}
    	}
    	return checkedID;
    }
    
    public AGRadio getCheckedRadio(){
    	if(radios!=null){
    		Iterator<AGRadio> i = radios.iterator();
    		while(i.hasNext()){
    			AGRadio radio = i.next();
    			if(radio.isChecked()){
    				return radio;
    			}
    		}
    	}
    	
    	return null;
    }
    
    public boolean onTouchEventDown(MotionEvent event){
    	// Every radio sees the event, and the result is true whenever the list exists, whether or
    	// not any radio was hit.
    	if(radios != null){
    		Iterator<AGRadio> i = radios.iterator();
    		while(i.hasNext()){
    			AGRadio tmpRadio = i.next();
    			tmpRadio.onTouchEventDown(event);
    		}
    		return true;
    	}else{
    		return false;
    	}
    }
    
    public boolean onTouchEventUp(MotionEvent event){
    	if(radios != null){
    		Iterator<AGRadio> i = radios.iterator();
    		while(i.hasNext()){
    			AGRadio tmpRadio = i.next();
    			tmpRadio.onTouchEventUp(event);
    		}
    		return true;
    	}else{
    		return false;
    	}
    }
    
    public void clear(){
    	if(radios == null)
    		return;
    	Iterator<AGRadio> i = radios.iterator();
		while(i.hasNext()){
			AGRadio tmpRadio = i.next();
			tmpRadio.clear();
		}
		// Each radio is cleared before the list is dropped, and a later addRadio starts a fresh
		// list with IDs counted from zero again.
		radios.removeAllElements();
		radios = null;
    }
}
