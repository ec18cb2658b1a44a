/*
 * Drives Purchase through Robolectric's SMS shadow. answerNext waits for the next message Purchase
 * sends, checks its address and text, fires its SENT intent with a chosen result and runs the main
 * looper so Purchase's receiver sees it. endState waits for Purchase to leave the sending state.
 * One test answers both of two messages with success; the other answers the first with a send
 * error.
 */
package com.ralnoria.android.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.telephony.SmsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

/** Purchase sends its messages through AGSMS on its own thread; the test answers each SENT intent as the radio would. */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final ShadowSmsManager sms = shadowOf(SmsManager.getDefault());

	private void answerNext(int resultCode) throws Exception {
		// Polls every 5 ms for up to five seconds, since Purchase sends from its own thread.
		long end = System.currentTimeMillis() + 5000;
		ShadowSmsManager.TextSmsParams m;
		while ((m = sms.getLastSentTextMessageParams()) == null) {
			assertTrue("no message sent", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
		// Cleared so the next call waits for a new message instead of seeing this one again.
		sms.clearLastSentTextMessageParams();
		assertEquals("10086", m.getDestinationAddress());
		assertEquals("000", m.getText());
		// Reports the result as the radio would; the result code decides between success and
		// failure.
		m.getSentIntent().send(app, resultCode, null);
		// The receiver runs on the main looper, which is drained here so the result is handled
		// before the test checks state.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int endState(Purchase p) throws Exception {
		long end = System.currentTimeMillis() + 5000;
		while (p.state == Purchase.STATE_SENDING && System.currentTimeMillis() < end) Thread.sleep(5);
		Thread.sleep(50);
		return p.state;
	}

	@Test
	public void succeedsAfterTheLastOfNMessages() throws Exception {
		Purchase p = new Purchase(app, "000", "10086", 2);
		p.start(0);
		answerNext(Activity.RESULT_OK);
		// After one success out of two, the purchase is still sending.
		assertEquals(Purchase.STATE_SENDING, p.state);
		answerNext(Activity.RESULT_OK);
		assertEquals(Purchase.STATE_SUCCESS, endState(p));
		assertEquals(2, p.msgSended);
		assertNull("no third message", sms.getLastSentTextMessageParams());
		// Each message's receivers are gone once its result is in: one toast per message.
		assertEquals(2, ShadowToast.shownToastCount());
		// No receiver is left registered once both results are in.
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().isEmpty());
	}

	@Test
	public void failsOnASendError() throws Exception {
		Purchase p = new Purchase(app, "000", "10086", 2);
		p.start(0);
		answerNext(SmsManager.RESULT_ERROR_RADIO_OFF);
		assertEquals(Purchase.STATE_FAIL, endState(p));
		assertNull("no second message", sms.getLastSentTextMessageParams());
	}
}
