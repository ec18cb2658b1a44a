/*
 * Plays one sound through a single MediaPlayer built from a raw resource, given either as a
 * resource ID or as a raw resource name that is looked up first. Looping is fixed at construction,
 * and play, pause, stop, setVolume and close all act on that one player and do nothing when it was
 * never created.
 */
package com.ralnoria.android.util;

import android.media.MediaPlayer;
import android.util.Log;

import java.io.IOException;

/**
 * Wraps one MediaPlayer. The constructors leave the player null when creation fails, so every
 * call guards against null.
 */
public class AGAudioManager {

	// 播放器类的实例
	private MediaPlayer player;

	/**
	 * 构造函数 需要一个资源ID为参数
	 */
	public AGAudioManager(int resId, boolean isLoop) {
		player = MediaPlayer.create(AGResources.instance().context,
				resId);
		if (player != null) {
			player.setLooping(isLoop);
		}
	}

	/**
	 * 构造函数 需要一个文件名
	 */
	public AGAudioManager(String filename, boolean isLoop) {
		// getIdentifier returns 0 for a name with no matching raw resource, so an unknown name
		// reaches MediaPlayer.create with ID 0.
		int resId = AGResources.instance().res.getIdentifier(filename, "raw", AGResources.instance().context.getPackageName());
		player = MediaPlayer.create(AGResources.instance().context, resId);		
		if (player == null) {
			return;
		}
		player.setLooping(isLoop);

		try {
			player.prepare();
		} catch (IllegalStateException e) {
			Log.e("audio", filename + " prepare error!");
			e.printStackTrace();
		} catch (IOException e) {
			Log.e("audio", filename + " prepare error!");
			e.printStackTrace();
		} catch (Exception e) {
			Log.e("audio", filename + " prepare error!");
			e.printStackTrace();			
		}
	}

	/**
	 * 设置音量
	 */
	public void setVolume(float l, float r) {
		if (player != null) {
			player.setVolume(l, r);
		}
	}

	/**
	 * 开始播放
	 */
	public void play() {
		if (player != null) {
			player.start();
		}
	}

	/**
	 * 停止播放
	 */
	public void stop() {
		if (player != null) {
			player.stop();
		}
	}

	/**
	 * 暂停播放
	 */
	public void pause() {
		// Pause is sent only while the player is playing, so calling it when stopped or already
		// paused has no effect.
		if (player != null && player.isPlaying()) {
			player.pause();
		}
	}

	/**
	 * 关闭播放，释放内存
	 */
	public void close() {
		if (player != null) {
			player.stop();
			player.release();
		}
	}

	/**
	 * 是否在播放
	 */
	public boolean isPlaying() {
		// Reports false when no player was created.
		return (player != null) ? player.isPlaying() : false;
	}
}
