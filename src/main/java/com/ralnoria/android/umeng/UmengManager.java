/*
 * Static wrapper over the Umeng analytics and update SDK that skips every call while
 * isNetworkActive is false. initOnCreate must run first: it stores the context the event methods
 * use and the record-store name, then runs a next-day retention check. That check loads the
 * first-launch time and an uploaded flag, records the time on first launch, or sends a
 * "second_day" event when a later launch falls 24 to 48 hours after it, and writes both values
 * back.
 */
package com.ralnoria.android.umeng;

import android.content.Context;
import android.util.Log;

import com.ralnoria.android.util.AGResources;
import com.ralnoria.android.util.RecordStore;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Map;

public class UmengManager {
	public static boolean isNetworkActive=true;
	
	private static Context context;
	private static String STATISTIC_DATA;
	/**
	 * Zero means no first launch has been recorded yet.
	 */
	private static long timeFirstStartGame;
	private static boolean isUploadedSecondDayStay;
	
	private static boolean isUseAGGAD;
	
	
	public static void setNetworkActive(boolean isNetworkActive){
		UmengManager.isNetworkActive=isNetworkActive;
	}
	
	public static void initOnCreate(Context context, String statisticData, boolean isNetworkActive) {
		setNetworkActive(isNetworkActive);
		
		// An early return here leaves context and STATISTIC_DATA unset.
		if(!isNetworkActive)
	    {
			return;
	    }
		
		UmengManager.context=context;
		STATISTIC_DATA=statisticData;
		
		UmengUpdateAgent.update(context);
		//开启在线参数配置

		MobclickAgent.updateOnlineConfig(context);
		
		MobclickAgent.onError(context);
		
		
		//次日留存
		{
			loadStatisticData();
			
			//开始判断
			Log.i("umeng", "次日留存 | 开始判断");
			if(timeFirstStartGame==0){
				//第一次启动游戏，记录时间，启动结束
				timeFirstStartGame=System.currentTimeMillis();
				saveStatisticData();
				Log.i("umeng", "次日留存 | 首次进入游戏，时间为"+timeFirstStartGame);
			}else{
				if(isUploadedSecondDayStay){
					//如果次日游戏已经上传统计完毕，则直接返回
				}else{
					//在规定的时间内第一次开启游戏，上传次日留存的统计
					long opTime=3600000;	//操作的单位（毫秒）
					// The long division runs before widening to double, so partial hours are
					// dropped; for example, 30 h 59 min gives 30.0.
					double thePastTime=(System.currentTimeMillis()-timeFirstStartGame)/opTime;
					Log.i("umeng", "次日留存 | time passed "+thePastTime+" hours");
					
					// The window is inclusive; a launch 50 hours in sends nothing, and every later
					// launch is also outside it.
					if(thePastTime>=24&&thePastTime<=48){
						MobclickAgent.onEvent(context, "second_day");
						isUploadedSecondDayStay=true;
						Log.i("umeng", "次日留存 | 在次日时间范围内进行了游戏，提交事件");
					}else{
						Log.i("umeng", "次日留存 | 不符合次日留存的时间范围，不做提交");
					}
					
					// Saves even when nothing was sent, which rewrites the same values.
					saveStatisticData();

				}
			}
		}
		
	}

	public static void setDebugMode(boolean isDebug) {
		if(!isNetworkActive){
			return;
		}
		MobclickAgent.setDebugMode(isDebug);
	}

	public static void onEvent(String eventID) {
		if(!isNetworkActive){
			return;
		}
		MobclickAgent.onEvent(context, eventID);

	}

	public static void onEvent(String eventID, String para) {
		if(!isNetworkActive){
			return;
		}
		MobclickAgent.onEvent(context, eventID, para);
	}

	public static void onEvent(String eventID,Map<String, String> parasMap) {
		if(!isNetworkActive){
			return;
		}
		MobclickAgent.onEvent(context, eventID, parasMap);
	}

	public static void onPause() {
		if(!isNetworkActive){
			return;
		}
		MobclickAgent.onPause(context);
	}

	public static void onResume() {
		if(!isNetworkActive){
			return;
		}
		MobclickAgent.onResume(context);
	}
	
	
	
	public static boolean isUseAGGAD(){
		if(!isNetworkActive){
			return false;
		}
		// Returns true only when the online parameter is exactly "true".
		return MobclickAgent.getConfigParams(context, "isUseAGGAD").equals("true");
	}
	
	
	
	
	//保存 统计数据
	public static void saveStatisticData() {
		RecordStore recordStore=null;
		ByteArrayOutputStream baos=null;
		DataOutputStream dos=null;
		
		try {
			// Passing true creates the store if it is absent.
			recordStore =RecordStore.openRecordStore(STATISTIC_DATA, true);
			
			baos = new ByteArrayOutputStream();
			dos = new DataOutputStream(baos);
			
			// Record 1 layout: an 8-byte long followed by a 1-byte boolean; loadStatisticData
			// reads in the same order.
			dos.writeLong(timeFirstStartGame);
			dos.writeBoolean(isUploadedSecondDayStay);
			
			byte []data = baos.toByteArray();
			recordStore.setRecord(1, data, 0, data.length);
			
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
				}
			}
			if (baos != null) {
				try {
					baos.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	//加载 统计数据
	public static void loadStatisticData() {
		RecordStore recordStore = null;
		ByteArrayInputStream bais = null;
		DataInputStream dis = null;
		
		byte[] data = null;

		try {
			// Passing false does not create the store; on first launch the resulting exception is
			// caught and both fields keep their values, 0 and false by default.
			recordStore = RecordStore.openRecordStore(STATISTIC_DATA, false);

			data = recordStore.getRecord(1);
			
			bais = new ByteArrayInputStream(data);
			dis = new DataInputStream(bais);
			
			timeFirstStartGame=dis.readLong();

			isUploadedSecondDayStay=dis.readBoolean();
			
			
		} catch (IOException e) {
			System.out.println(e);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (dis != null) {
				try {
					dis.close();
				} catch (IOException e) {
				}
			}
			
			if (bais != null) {
				try {
					bais.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	
	
	// 读取在线参数，网络不可用时返回"0"
	public static String getOnlinePara(String paraName){
		if(!isNetworkActive){
			return "0";
		}
		
		// Reads through AGResources' activity instead of the context stored in initOnCreate.
		String thePara=MobclickAgent.getConfigParams(AGResources.instance().activity, paraName);
		
		Log.i("umeng", "在线参数|"+paraName+"="+thePara);
		
		return thePara;
	}
	
}
