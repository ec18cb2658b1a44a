/*
 * Checks that TxtManager splits UTF-16LE text into lines by character, not by byte. The name value
 * starts with a character containing a 0x0a byte, and the following line must still parse.
 */
package com.ralnoria.android.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class TxtManagerTest {

	@Test
	public void aCharWithA0aByteStaysInItsLine() {
		// 上 is U+4E0A, the bytes 0a 4e in UTF-16LE.
		TxtManager txt = new TxtManager(new ByteArrayInputStream(
				"name=\u4e0a\u5348\nday=3\n".getBytes(StandardCharsets.UTF_16LE)));
		assertEquals("\u4e0a\u5348", txt.getString("name"));
		assertEquals(3, txt.getInt("day"));
	}
}
