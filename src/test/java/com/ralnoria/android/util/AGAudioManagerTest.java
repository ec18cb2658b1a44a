/*
 * Checks that an AGAudioManager built for a name with no raw resource does not throw on play and
 * reports not playing afterwards.
 */
package com.ralnoria.android.util;

import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AGAudioManagerTest {

	@Test
	public void aNameWithNoRawResourceGivesNoSound() {
		Context app = RuntimeEnvironment.getApplication();
		AGResources.instance().setRes(app.getResources(), app);
		AGAudioManager au = new AGAudioManager("no_such_track", true);
		au.play();
		assertFalse(au.isPlaying());
	}
}
