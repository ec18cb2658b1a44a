/*
 * Sends a text message through the platform SmsManager and records the outcome in state. The state
 * moves from READY to SENDING, then to SUCCESS or FAIL as send-result broadcasts arrive. Each
 * sendSMS call registers a send receiver, which updates state and shows a toast, and a delivery
 * receiver that does nothing. Both receivers are unregistered together once every part of the
 * message has reported.
 */
package com.ralnoria.android.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.widget.Toast;

import java.util.List;

public class AGSMS {

	/*変数達*/
	private Context context;
	/**
	 * volatile so a thread polling it sees the writes made from the receiver callback.
	 */
	public volatile int state;
	
	public static final int STATE_READY = 0;
	public static final int STATE_SENDING = 1;
	public static final int STATE_SUCCESS = 2;
	public static final int STATE_FAIL = 3;
	
	/*初期化*/
	public AGSMS(Context c) {
		context = c;
		state = STATE_READY;
	}
	
	public void sendSMS(String phoneNumber, String message) {
		/*ここでSMSを呼び出す*/
		state = STATE_SENDING;
		SmsManager sms = SmsManager.getDefault();
		String SENT_SMS_ACTION = "SENT_SMS_ACTION";
		String DELIVERED_SMS_ACTION = "DELIVERED_SMS_ACTION";
		Intent sentIntent = new Intent(SENT_SMS_ACTION); 
		PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,sentIntent, 0); 
		Intent deliverIntent = new Intent(DELIVERED_SMS_ACTION); 
		PendingIntent deliverPI = PendingIntent.getBroadcast(context, 0,deliverIntent, 0); 
		// Each part sends one result; after the last one both receivers of this call are released.
		final int[] resultsLeft = {1};
		final BroadcastReceiver[] deliverReceiver = new BroadcastReceiver[1];
		
		//再BroadcastReceiverでSMS送信した結果を取る。 
		context.registerReceiver(new BroadcastReceiver() { 
			public void onReceive(Context _context, Intent _intent) { 
				// Result codes other than OK and the three listed errors leave state at SENDING,
				// but they still count toward releasing the receivers.
				switch (getResultCode()) { 
				case Activity.RESULT_OK: 
	 				state = STATE_SUCCESS;
	 				Toast.makeText(context, "短信发送成功，谢谢支持！", Toast.LENGTH_SHORT).show();
					break; 
				case android.telephony.SmsManager.RESULT_ERROR_GENERIC_FAILURE: 
	 				state = STATE_FAIL;
	 				Toast.makeText(context, "短信发送失败，请检查网络", Toast.LENGTH_SHORT).show();
	 				break; 
				case android.telephony.SmsManager.RESULT_ERROR_NULL_PDU:
	 				state = STATE_FAIL;
					Toast.makeText(context, "短信发送失败，请检查网络", Toast.LENGTH_SHORT).show();
					break; 
				case android.telephony.SmsManager.RESULT_ERROR_RADIO_OFF:
	 				state = STATE_FAIL;
					Toast.makeText(context, "短信发送失败，请检查网络", Toast.LENGTH_SHORT).show();
	 				break; 
				default: 
					break; 
				} 
				if (--resultsLeft[0] == 0) {
					context.unregisterReceiver(this);
					context.unregisterReceiver(deliverReceiver[0]);
				}
			} 
		}, new IntentFilter(SENT_SMS_ACTION)); 
		
		//再BroadcastReceiverでSMS配信済み。 
		context.registerReceiver(deliverReceiver[0] = new BroadcastReceiver() { 
			public void onReceive(Context _context, Intent _intent) { 
			} 
		}, new IntentFilter(DELIVERED_SMS_ACTION)); 
		// Messages over 70 characters are split by divideMessage. resultsLeft is set to the part
		// count before sending, so the send receiver waits for every part: if the text splits into
		// three parts, the receivers are unregistered after the third result.
		if(message.length()>70){ //70文字を越えた場合は、分割して送信する
			List<String> divideContents = sms.divideMessage(message); 
			resultsLeft[0] = divideContents.size();
			for (String text : divideContents) { 
				sms.sendTextMessage(phoneNumber, null, text, sentPI, deliverPI); 
			}
		} else{		 //70文字以下の場合は、直接に送信する 
			sms.sendTextMessage(phoneNumber, null, message, sentPI, deliverPI);
		}
	}
}
