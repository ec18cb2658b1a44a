/*
 * Runs a transition between two game states as a four-phase sequence: close the previous state,
 * load the next one, optionally wait, then open the next state. tick moves the phase forward,
 * paint draws the matching phase, and subclasses supply the phase-specific drawing and timing
 * through the abstract hooks. When ads are enabled, start creates an ADInfoController, and
 * callBackADInfoGoted compares a stored date with a fetched one. A changed date downloads the ad
 * image on a background thread (run) and saves it to a record store. Otherwise the image is loaded
 * from that store. paintAD draws the image, onTouchEventUpAD opens its link, and clear records
 * that it was seen.
 */
package com.ralnoria.android.engine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;

import com.ralnoria.android.util.AGResources;
import com.ralnoria.android.util.AGVector2;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;
import com.ralnoria.android.util.NetImage;
import com.ralnoria.android.util.RecordStore;
import com.ralnoria.android.util.TxtManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * 游戏状态
 */

public abstract class AGStateManager extends AGState implements Runnable {
	
	/**
	 * Phase values in the order tick walks through them; the value of state selects the branch in
	 * both paint and tick.
	 */
	protected static final int STATE_CLOSE_PREV = 0;	
	protected static final int STATE_LOADING = 1;
	protected static final int STATE_LOAD_DONE = 2;
	protected static final int STATE_OPEN_NEXT = 3;
	
	/**
	 * Current phase: start resets it to STATE_CLOSE_PREV, then tick, runLoading and openNext
	 * advance it.
	 */
	protected int state;
	protected AGState prevState;
	protected AGState nextState;
	private Map<Object,Object> nextStatePara;
	
	private boolean isManualNext;
	
	
	/**
	 * With isOnlyShowADOnce set, isShowedOnce turning true in clear switches ads off for later
	 * transitions on this same instance.
	 */
	private boolean isUseAGGAD = false;
	private boolean isOnlyShowADOnce = false;
	
	private boolean isADNeedUpdate;
	private boolean isADCanBeShownThisTime = false;
	private boolean isShowedOnce = false;
	/**
	 * Marked volatile because run assigns it on the download thread while paint and tick read it
	 * on the game thread.
	 */
	protected volatile ImageManager imgAD;
	/**
	 * Last ad date, kept as a UTF string in record 1 of the "adInfo" store; it stays "" when
	 * nothing has been saved yet.
	 */
	public String adDate = "";
	private String adDateFileNameString = "adInfo";
	TxtManager txtADInfo;
	private ADInfoController adInfoController;
	public String debugInfo = "";
	
	
	 
	static final String URL_AD_INFO = "http://ad.example/ad.info";
	private static final String URL_AD_IMG = "http://ad.example/ad_";

	/** 设置是否使用广告
	 * @param isUseAGGAD 是否
	 * @param isOnlyShowADOnce 只观看一次
	 */
	public void setIsUseAGGAD(boolean isUseAGGAD, boolean isOnlyShowADOnce){
		this.isUseAGGAD = isUseAGGAD;
		this.isOnlyShowADOnce = isOnlyShowADOnce;
	}
	/**
	 * @return 是否需要使用广告
	 */
	public boolean isUseAGGADThisTime(){
		// Example: isUseAGGAD=true, isOnlyShowADOnce=true and isShowedOnce=true gives false; with
		// isOnlyShowADOnce=false it stays true however often the ad was shown.
		return isUseAGGAD && (!isOnlyShowADOnce || !isShowedOnce);
	}
	/**
	 * @param prevState 之前状态
	 * @param nextState 之后状态
	 * @param nextStatePara 后状态参数 
	 */
	public void start(AGState prevState, AGState nextState, Map<Object, 
			Object> nextStatePara){
		this.prevState = prevState;
		this.nextState = nextState;
		this.nextStatePara = nextStatePara;
		state = STATE_CLOSE_PREV;
		// callBackADInfoGoted reads txtADInfo, so that field has to be filled before the callback
		// happens.
		if(isUseAGGADThisTime()){
			adInfoController = new ADInfoController(this);
			adInfoController.start();
			debugInfo = "正在获取文本...";
		}
	}
	
	void callBackADInfoGoted(){
		//知道是否更新广告
		loadADDate();
		String date = txtADInfo.getString("date");
		Log.i("AGGAD", adDate + " VS " + date);
		// Example: stored "a" and fetched "b" saves "b" and forces a fresh download, while equal
		// dates reuse the locally stored image.
		if(!adDate.equals(date)){
			adDate = date;
			saveADDate();
			isADNeedUpdate = true;
		}
		else{
			isADNeedUpdate = false;
		}
		
		// Fetches only when no image is held yet; the network path runs run() on a new thread,
		// while the local path reads the store on the calling thread.
		if(imgAD == null){
			if(this.isADNeedUpdate){
				debugInfo = "联网获取图片...";
				new Thread(this).start();
			}else{
				debugInfo = "本地获取图片...";
				loadADImage();
			}
		}
	}
	
	/**
	 * 在做一些工作后，手动调用openNext()来进入下一个状态。
	 */
	public void setManualNext(){
		this.isManualNext = true;
	}
	public void setAutoNext(){
		this.isManualNext = false;
	}
	@Override
	public void paint(Graphics g) {
		switch (state) {
			case STATE_CLOSE_PREV:
				// The identity check stops the manager from painting itself as its own previous
				// state.
				if (prevState != null && prevState != this){
					prevState.paint(g);
				}
				paintClose(g);
				break;
			case STATE_LOADING:
				paintLoading(g);
				break;
			case STATE_LOAD_DONE:
				paintLoadDone(g);
				break;
			case STATE_OPEN_NEXT:
				// The next state is drawn first so that paintOpen overlays its opening effect on
				// top.
				nextState.paint(g);
				paintOpen(g);
				break;
		}
	}
	
	public void paintAD(Graphics g, AGVector2 posCenter, int anchor) {
		if(isUseAGGADThisTime() && imgAD != null ){
			imgAD.paint(g, posCenter, anchor);
			// This flag is what clear later turns into isShowedOnce, so an ad counts as seen only
			// once it was actually drawn.
			this.isADCanBeShownThisTime = true;
		}
	}
	

	
	/* (non-Javadoc)
	 * @see com.ralnoria.android.engine.AGState#tick()
	 */
	@Override
	public void tick() {
		switch (state) {
			case STATE_CLOSE_PREV:
				if (tickClose()){
					state = STATE_LOADING;
				}
				break;
			case STATE_LOADING:
				//先调用run，然后再调用tick()
				runLoading();
				tickLoading();
				break;
			case STATE_LOAD_DONE:
				// The result of tickLoadDone is ignored; leaving this phase needs an explicit
				// openNext call.
				tickLoadDone();
				break;
			case STATE_OPEN_NEXT:
				if (tickOpen()){
					// This calls this class's clear, which only updates the ad-seen flags; the
					// previous state was already cleared in runLoading.
					clear();
					notifyMainCanvas();
				}
				break;
		}
	}
	
	/**
	 * 清理前一个状态并初始化下一个状态；手动模式或有广告显示时置状态LOAD_DONE，
	 * 否则直接进入下一个状态
	 */
	public void runLoading() {
		if(prevState != null && prevState != this){
			prevState.clear();
		}
		Log.e("StateBattle","prevState Cleared!");
		nextState.init(nextStatePara);
		// The wait for an ad happens only if the image is already present at this moment; a
		// download still in progress does not hold the transition.
		if(this.isManualNext == true || (isUseAGGADThisTime() && imgAD != null)){
			state = STATE_LOAD_DONE;
		}
		else{
			openNext();
			// In the manual or ad path, nextState.start is not called here.
			nextState.start();
		}
	}
	public void openNext(){
		state = STATE_OPEN_NEXT;
	}
	@Override
    public void run(){
		Looper.prepare();
		Log.i("AGGAD", "geting image");
		// The image name includes the screen size reported by AGResources, so each resolution
		// fetches its own file.
		imgAD = NetImage.getImage(URL_AD_IMG + AGResources.instance().getScreenSize() +  ".png");
		debugInfo = "联网获取图片成功...";
		saveADImage();
		Log.i("AGGAD", "ad image got!");
	}
	
	private void saveADImage(){
		RecordStore rs = null;
        // 用于构建数据记录
        ByteArrayOutputStream baos = null;
		try
		{
		    rs = RecordStore.openRecordStore("adImg", true);
		    // 准备构建数据记录
	        baos = new ByteArrayOutputStream();

	        // The bitmap is re-encoded as PNG at quality 100 into record 1 of "adImg"; if compress
	        // returns false, nothing is written, and any exception is only printed.
	        if(imgAD.getBitmap().compress(Bitmap.CompressFormat.PNG,100,baos)){
		        byte[] data = baos.toByteArray();
		        rs.setRecord(1, data, 0, data.length);
		    }
	        Log.i("AGGAD", "ad image saved to local");

		}
		catch(Exception e)
		{
		    System.out.println(e);
		}
        finally
        {
            if (baos != null)
            {
                try
                {
                    baos.close();
                }
                catch (IOException ignored)
                {
                }

            }
        }
		debugInfo = "保存网络图片完成...";
    }
	
    /**
     * Reads record 1 of "adImg" as written by saveADImage; if the store or record is missing, the
     * exception is printed and imgAD stays null, so no ad is shown.
     */
    private void loadADImage(){
        // 构建用于读取数据记录的对象
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore("adImg", false);
            // 读取记录
            byte[] data = rs.getRecord(1);
 
            Bitmap bm = BitmapFactory.decodeByteArray(data, 0, data.length);
            imgAD = ImageManager.createImage(bm);
            Log.i("AGGAD", "imgAD loaded from local");
            debugInfo = "本地获取图片成功...";

        }
        catch (Exception e)
        {
            System.out.println(e);
        }
        finally
        {
            if (dis != null)
            {
                try
                {
                    dis.close();
                }
                catch (IOException ignored)
                {
                }
            }
            if (bais != null)
            {
                try
                {
                    bais.close();
                }
                catch (IOException ignored)
                {
                }

            }

        }
    }
	/**
	 * Stores adDate as modified UTF in record 1 of the "adInfo" store, creating the store if
	 * needed; loadADDate reads it back with readUTF.
	 */
	public void saveADDate(){
		RecordStore rs = null;
        // 用于构建数据记录
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;

		try
		{
		    rs = RecordStore.openRecordStore(adDateFileNameString, true);
		    // 准备构建数据记录
		    baos = new ByteArrayOutputStream();
		    dos = new DataOutputStream(baos);
		    // 将记录中的字段依次写入输出流
		    dos.writeUTF(adDate);


		    byte[] data = baos.toByteArray();
		    rs.setRecord(1, data, 0, data.length);


		}
		catch(Exception e)
		{
		    System.out.println(e);
		}
        finally
        {
            if (dos != null)
            {
                try
                {
                    dos.close();
                }
                catch (IOException ignored)
                {
                }
            }
            if (baos != null)
            {
                try
                {
                    baos.close();
                }
                catch (IOException ignored)
                {
                }

            }
        }
    }


    /**
     * Opens the store without creating it, so on a first run the exception is printed and adDate
     * keeps its current value.
     */
    public void loadADDate(){
        // 构建用于读取数据记录的对象
        ByteArrayInputStream bais = null;
        DataInputStream dis = null;
        RecordStore rs = null;
        try
        {
            rs = RecordStore.openRecordStore(adDateFileNameString, false);
            // 读取记录
            byte[] data = rs.getRecord(1);


            // 读出数据记录的具体内容
            // 构建输入流用于读出记录中的内容
            bais = new ByteArrayInputStream(data);
            dis = new DataInputStream(bais);

            // 将二进制信息转换成相应的Java数据类型
            
            adDate = dis.readUTF();

        }
        catch (Exception e)
        {
            System.out.println(e);
        }
        finally
        {
            if (dis != null)
            {
                try
                {
                    dis.close();
                }
                catch (IOException ignored)
                {
                }
            }
            if (bais != null)
            {
                try
                {
                    bais.close();
                }
                catch (IOException ignored)
                {
                }

            }

        }
    }

	public abstract void paintClose(Graphics g) ;
	public abstract void paintLoading(Graphics g) ;
	public abstract void paintLoadDone(Graphics g) ;
	public abstract void paintOpen(Graphics g) ;
	public abstract boolean tickClose();
	public abstract void tickLoading();
	public abstract boolean tickLoadDone();
	public abstract boolean tickOpen();
	public abstract void notifyMainCanvas();
	/**
	 * The touch is consumed only while waiting in LOAD_DONE with an image and a hit inside its
	 * region; the "link" entry of txtADInfo is opened with ACTION_VIEW.
	 */
	public boolean onTouchEventUpAD(MotionEvent e){
		// 如果ad存在并点击，启动外部浏览
		if(isUseAGGADThisTime() && state == STATE_LOAD_DONE && imgAD != null && imgAD.isPointInMyRegion(e.getX(), e.getY())){
	    	Intent intent = new Intent();
            /* 指定intent的动作：浏览网页 */
            intent.setAction(Intent.ACTION_VIEW);
                    /* 指定intent的data:网页地址 */
            Uri content_url = Uri.parse(txtADInfo.getString("link"));
            intent.setData(content_url);
            AGResources.instance().activity.startActivity(intent);
            return true;
	    }
		return false;
	}
    
    /* (non-Javadoc)
	 * @see com.ralnoria.android.engine.AGState#startMusic()
	 * 退出状态时要顺便调用父类的方法
	 */
	@Override
	public void startMusic() {
		// The next state's music is started before the base-class handling runs.
		nextState.startMusic();
		super.startMusic();
	}
	
	/* (non-Javadoc)会调用到前一个状态
	 * @see com.ralnoria.android.engine.AGState#stopMusic()
	 * 退出状态时要顺便调用父类的方法
	 */
	@Override
	public void stopMusic() {
		// Both neighbouring states are stopped, with the same self-reference guard used in paint.
		if (prevState != null && prevState != this){
			prevState.stopMusic();
		}
		nextState.stopMusic();
		super.stopMusic();
	}
	
	
	
	/* 退出状态时要顺便调用父类的方法
	 * @see com.ralnoria.android.engine.AGState#clear()
	 */
	@Override
	public void clear() {
		  // An ad counts as seen only when paintAD actually drew it during this transition.
		  if(this.isADCanBeShownThisTime ){
			  isShowedOnce = true;
			  debugInfo = "已观看完毕...";
		  }
		  Log.i("AGGAD", "isShowedOnce set to " + isShowedOnce);
	}
}
