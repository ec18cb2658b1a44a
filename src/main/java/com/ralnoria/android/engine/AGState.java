/*
 * Base class for game states: subclasses must supply init, start, tick, paint and clear, and may
 * override the music, touch, gesture, key, button, lifecycle and sensor hooks. Those hooks default
 * to doing nothing; the boolean ones return false, except onFling and onSingleTapUp, which return
 * true.
 */
package com.ralnoria.android.engine;

import android.hardware.SensorEvent;
import android.view.MotionEvent;

import com.ralnoria.android.util.Graphics;

import java.util.Map;

/**
 * 游戏状态基类
 * 
 */
public abstract class AGState {
	protected Map<Object, Object> mapInitParas;

	/**
	 * 初始化
	 * 
	 * @param mapParas
	 *            初始参数
	 */
	public abstract void init(Map<Object, Object> mapParas);

	/**
	 * 开始
	 */
	public abstract void start();

	/**
	 * 整体逻辑
	 */
	public abstract void tick();

	/**
	 * 描绘
	 */
	public abstract void paint(Graphics g);

	public abstract void clear();

	public void startMusic() {
		
	}

	public void stopMusic() {

	}
	
	public boolean onTouchEventUp(MotionEvent e) {
		return false;
	}

	public boolean onTouchEventDown(MotionEvent e) {
		return false;
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	/**
	 * Unlike most boolean hooks here, the default returns true.
	 */
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
		return true;
	}

	/**
	 * Also returns true by default, like onFling.
	 */
	public boolean onSingleTapUp(MotionEvent e) {
		return true;
	}

	public boolean onKeyDownBack() {
		return false;
	}

	public boolean onKeyDownHome() {
		return false;
	}

	public boolean onBtCancelPressedUp() {
		return false;
	}

	public boolean onBtConfirmPressedUp() {
		return false;
	}

	public boolean onPause() {
		return false;
	}

	public boolean onResume() {
		return false;
	}

	public void onLongPress(MotionEvent e) {
		
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onTouchEvent(MotionEvent event) {
		return false;
	}

	public void onSensorChanged(SensorEvent event) {
	}

}
