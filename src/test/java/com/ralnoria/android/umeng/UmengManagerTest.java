/*
 * Checks UmengManager's second-day event and its layer over MobclickAgent, whose static events
 * list records each event sent. startAfter writes the saved first-start record directly and then
 * calls initOnCreate. Each call therefore stands for a launch a chosen number of hours after the
 * first.
 */
package com.ralnoria.android.umeng;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.ralnoria.android.util.AGResources;
import com.ralnoria.android.util.RecordStore;
import com.umeng.analytics.MobclickAgent;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UmengManagerTest {
	private static final long HOUR = 3600000L;
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		AGResources.instance().setScreenSize(activity, activity.getResources().getDisplayMetrics(), false,
				AGResources.TransplantScheme.TRANSPLANT_SCHEME_FOLDER);
		AGResources.instance().setRes(activity.getResources(), activity);
		// The events list is static, so it is emptied before each test.
		MobclickAgent.events.clear();
	}

	/** Writes the saved first-start time, as if the game had first started hoursAgo hours ago. */
	private void startAfter(long hoursAgo) throws Exception {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		// A negative hoursAgo stores 0 instead of a time.
		dos.writeLong(hoursAgo < 0 ? 0 : System.currentTimeMillis() - hoursAgo * HOUR);
		// The flag is written as false each time, so every call counts as not yet sent.
		dos.writeBoolean(false);
		byte[] data = baos.toByteArray();
		RecordStore.openRecordStore("umengStat", true).setRecord(1, data, 0, data.length);
		UmengManager.initOnCreate(activity, "umengStat", true);
	}

	@Test
	public void secondDayEventOnlyBetween24And48HoursAndOnce() throws Exception {
		startAfter(-1);		// first start: the time is recorded, nothing sent
		// Reads back the time just recorded, 0 hours ago, which is below the 24-hour window.
		UmengManager.initOnCreate(activity, "umengStat", true);	// 0 hours later
		startAfter(23);
		startAfter(49);
		assertEquals(Collections.emptyList(), MobclickAgent.events);

		// Both 24 and 48 hours fall inside the window, and each sends once because startAfter
		// resets the flag.
		startAfter(24);
		startAfter(48);
		UmengManager.initOnCreate(activity, "umengStat", true);	// already sent: not again
		assertEquals(Arrays.asList("second_day", "second_day"), MobclickAgent.events);
	}

	@Test
	public void eventsAndOnlineParameters() throws Exception {
		startAfter(1);
		UmengManager.onEvent("win");
		UmengManager.onEvent("level", "3");
		UmengManager.onEvent("buy", Collections.singletonMap("item", "001"));
		assertEquals(Arrays.asList("win", "level:3", "buy:{item=001}"), MobclickAgent.events);

		MobclickAgent.setConfigParams("isUseAGGAD", "yes");
		// Only the exact text true turns ads on; yes gives false.
		assertEquals(false, UmengManager.isUseAGGAD());
		MobclickAgent.setConfigParams("isUseAGGAD", "true");
		assertEquals(true, UmengManager.isUseAGGAD());
		assertEquals("true", UmengManager.getOnlinePara("isUseAGGAD"));
		assertEquals("", UmengManager.getOnlinePara("unset"));

		UmengManager.setNetworkActive(false);
		UmengManager.onEvent("offline");
		// While offline, the event was not recorded and the parameter reads as 0.
		assertEquals(3, MobclickAgent.events.size());
		assertEquals("0", UmengManager.getOnlinePara("isUseAGGAD"));
		// Set back on, because the setting is kept on the class and would carry into later tests.
		UmengManager.setNetworkActive(true);
	}
}
