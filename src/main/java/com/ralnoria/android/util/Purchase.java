/*
 * Sends the same SMS text to one phone number until msgSum messages have gone out, on a background
 * thread. start marks the purchase as sending and launches run, which polls the AGSMS state. run
 * then sends again after each reported success and stops in STATE_SUCCESS or STATE_FAIL.
 */
package com.ralnoria.android.util;

import android.content.Context;

public class Purchase implements Runnable {
	public static final int STATE_READY = 0;
	public static final int STATE_SENDING = 1;
	public static final int STATE_SUCCESS = 2;
	public static final int STATE_FAIL = 3;
	public int state;
	public int msgSum;
	public int msgSended;

	private Thread purchaseThread;
	private Context context;
	private String order, phoneNumber;
	private AGSMS agSms;

	public Purchase(Context context, String order, String phone, int sms) {
		this.context = context;
		this.order = order;
		this.phoneNumber = phone;
		this.msgSum = sms;
		agSms = new AGSMS(context);
		this.state = STATE_READY;
	}

	/**
	 * msgSuccessed lets sending resume after messages already sent: with msgSum 3, start(1) sends
	 * two more.
	 */
	public void start(int msgSuccessed) {
		this.state = STATE_SENDING;
		this.msgSended = msgSuccessed;
		purchaseThread = new Thread(this);
		purchaseThread.start();
	}

	@Override
	public void run() {
		// The loop polls agSms.state repeatedly with no wait between checks, until this.state
		// leaves STATE_SENDING.
		while (this.state == STATE_SENDING) {

			if (msgSended < msgSum) {
				// AGSMS states: 0 ready, 2 sent, 3 failed
				switch (agSms.state) {
				case 0:
					agSms.sendSMS(phoneNumber, order);
					break;
				case 2:
					msgSended++;
					if (msgSended < msgSum) {
						agSms.sendSMS(phoneNumber, order);
					} else {
						this.state = STATE_SUCCESS;
					}
					break;
				case 3:
					this.state = STATE_FAIL;
					break;
				}
			} else {
				this.state = STATE_SUCCESS;
			}
		}
	}

}
