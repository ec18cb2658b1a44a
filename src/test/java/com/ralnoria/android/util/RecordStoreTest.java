/*
 * Saves a record through RecordStore, reads it back and overwrites it. It also checks that opening
 * a missing store without create throws IOException.
 */
package com.ralnoria.android.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import android.content.Context;

import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RecordStoreTest {

	@Test
	public void recordIsKeptReplacedAndAbsentStoreFails() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		AGResources.instance().setRes(context.getResources(), context);
		// Offset 1 and length 3 store only 1, 2, 3; the leading 9 is skipped.
		RecordStore.openRecordStore(context, "Kingdom", true).setRecord(1, new byte[] {9, 1, 2, 3}, 1, 3);
		// Opened again, and through the String form that takes AGResources' context.
		assertArrayEquals(new byte[] {1, 2, 3}, RecordStore.openRecordStore("Kingdom", false).getRecord(1));
		// A shorter record replaces all of record 1, so reading back gives just 7.
		RecordStore.openRecordStore(context, "Kingdom", true).setRecord(1, new byte[] {7}, 0, 1);
		assertArrayEquals(new byte[] {7}, RecordStore.openRecordStore(context, "Kingdom", false).getRecord(1));
		try {
			RecordStore.openRecordStore(context, "KingdomGame", false);
			fail("an absent store must not open without create");
		} catch (IOException expected) {
		}
	}
}
