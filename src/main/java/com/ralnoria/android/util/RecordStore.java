package com.ralnoria.android.util;

import android.content.Context;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * J2ME-style record store kept in the app's private storage: each store is a folder under
 * getFilesDir() named after the store, and each record a file in it named after its ID.
 * setRecord writes the file at once, so a store needs no closing.
 */
public class RecordStore {

	private File dir;

	private RecordStore(File dir) {
		this.dir = dir;
	}

	/**
	 * Same as the Context form, with the context that AGResources holds (set by setRes).
	 */
	public static RecordStore openRecordStore(String name, boolean createIfNecessary)
			throws IOException {
		return openRecordStore(AGResources.instance().context, name, createIfNecessary);
	}

	/**
	 * @param createIfNecessary true creates the store if absent; false throws
	 *            FileNotFoundException for an absent store, so a load on a fresh install fails
	 *            and the caller keeps its defaults
	 */
	public static RecordStore openRecordStore(Context context, String name,
			boolean createIfNecessary) throws IOException {
		// The store name becomes a folder name under the private files directory.
		File dir = new File(context.getFilesDir(), name);
		if (!dir.isDirectory()) {
			if (!createIfNecessary) {
				throw new FileNotFoundException("no record store " + name);
			}
			dir.mkdirs();
		}
		return new RecordStore(dir);
	}

	/**
	 * A record that was never set throws FileNotFoundException, like an absent store.
	 */
	public byte[] getRecord(int recordId) throws IOException {
		// The record ID is the decimal file name, so record 3 is the file "3".
		File file = new File(dir, String.valueOf(recordId));
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			// The array is sized from the file's length, so the whole record is read in one go.
			byte[] data = new byte[(int) file.length()];
			in.readFully(data);
			return data;
		} finally {
			in.close();
		}
	}

	/**
	 * Creates the record or replaces its whole content with numBytes bytes of data from offset.
	 */
	public void setRecord(int recordId, byte[] data, int offset, int numBytes)
			throws IOException {
		// FileOutputStream truncates an existing file, so no bytes of a longer old record remain.
		FileOutputStream out = new FileOutputStream(new File(dir, String.valueOf(recordId)));
		try {
			// For example, offset 2 and numBytes 4 write data[2] to data[5].
			out.write(data, offset, numBytes);
		} finally {
			out.close();
		}
	}
}
