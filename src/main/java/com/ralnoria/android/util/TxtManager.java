package com.ralnoria.android.util;

import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

/**
 * Key=value table loaded from a text resource. Keys are lowercased when stored and when looked up,
 * so lookups ignore case. A repeated key keeps its last value.
 */
public class TxtManager {

	private Hashtable map = new Hashtable();

	public TxtManager(int infofile) {
		init(infofile);
	}

	public TxtManager(String infofile) {
		init(infofile);
	}

	public TxtManager(InputStream file) {
		loadInfo(file, false);
	}

	public TxtManager(InputStream file, boolean isDebug) {
		loadInfo(file, isDebug);
	}

	/**
	 * Returns null for a missing key, unlike the numeric getters.
	 */
	public String getString(String keyName) {
		return getValue(keyName.toLowerCase());
	}

	/*
	 * Returns an array of shorts with given key
	 */
	public short[] getShorts(String keyName) {
		// The cast keeps only the low 16 bits, so 70000 becomes 4464.
		int[] tmp = getInts(keyName);
		short[] returnShort = new short[tmp.length];
		for (int i = 0; i < tmp.length; i++) {
			returnShort[i] = (short) tmp[i];
		}
		return returnShort;
	}

	/*
	 * Returns an array of ints with given key
	 */

	public int[] getInts(String keyName) {
		String[] tmp = getStrings(keyName);
		int intS[] = new int[tmp.length];
		for (int i = 0; i < tmp.length; i++) {
			// A non-numeric part throws NumberFormatException. A missing key yields {-1}.
			intS[i] = Integer.parseInt(tmp[i]);
		}
		return intS;
	}

	public float[] getFloats(String keyName) {
		String[] tmp = getStrings(keyName);
		float floatS[] = new float[tmp.length];
		for (int i = 0; i < tmp.length; i++) {
			floatS[i] = Float.parseFloat(tmp[i]);
		}
		return floatS;
	}

	/*
	 * Returns an array of Byte with given key
	 */
	public byte[] getBytes(String keyName) {
		String[] tmp = getStrings(keyName);
		byte byteS[] = new byte[tmp.length];
		for (int i = 0; i < tmp.length; i++) {
			byteS[i] = Byte.parseByte(tmp[i]);
		}
		return byteS;
	}

	/*
	 * Returns an array of String with given key
	 */

	public String[] getStrings(String keyName) {
		String str = getValue(keyName.toLowerCase());
		String[] tmp;
		int num;
		if (str != null) {
			char[] charS = str.toCharArray();
			// n commas give n+1 parts, so "1,2,3" gives three.
			num = 1;
			int i;
			for (i = 0; i < charS.length; i++) {
				if (charS[i] == ',') {
					num++;
				}
			}
			tmp = new String[num];
			int pArray = 0;
			int pString = 0;
			for (i = 0; i < str.length(); i++) {
				if (str.charAt(i) == ',') {
					tmp[pArray] = str.substring(pString, i);
					pArray++;
					pString = i + 1;
				} else if (pArray == num - 1) {
					tmp[pArray] = str.substring(pString, str.length());
					break;
				}
			}
		} else {
			tmp = new String[1];
			tmp[0] = "-1";
		}
		return tmp;
	}

	public char[][] getCharsSeq(String keyName) {
		String[] tmp = getStrings(keyName);
		char[][] desChars = new char[tmp.length][];
		for (int i = 0; i < desChars.length; i++) {
			desChars[i] = tmp[i].toCharArray();
		}
		return desChars;
	}

	// Lookup pair key and return the value
	private String getValue(String keyName) {
		return (String) map.get(keyName.toLowerCase());
	}

	/**
	 * A missing key returns -1, which cannot be told apart from a stored -1.
	 */
	public int getInt(String keyName) {
		String s = getValue(keyName.toLowerCase());
		if (s != null) {
			return Integer.parseInt(s);
		} else {
			return -1;
		}
	}

	public float getFloat(String keyName) {
		String s = getValue(keyName.toLowerCase());
		if (s != null) {
			return Float.parseFloat(s);
		} else {
			return -1;
		}
	}

	// Initialise the Info file
	private void init(String fileName) {
		InputStream is;
		String infoFileName = AGResources.instance().addSuffixOfInfoFileName(
				fileName);
		try {
			is = AGResources.instance().getInputStream(infoFileName);
			loadInfo(is, false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void init(int resId) {
		InputStream is = AGResources.instance().res.openRawResource(resId);
		loadInfo(is, false);
	}

	// Parse key=value lines from the stream into the map
	private void loadInfo(InputStream is, boolean isDebug) {
		// Each line is read byte by byte into chars holding the low byte. Byte pairs are then
		// joined as UTF-16LE: 0x41 0x00 gives 'A'.
		map = new Hashtable();
		try {

			byte[] baBuf = new byte[1];
			StringBuffer sbBuffer = new StringBuffer();
			int iByte = 0;

			boolean done = false;
			while (!done) {
				int iNumByte = is.read(baBuf);
				if (iNumByte != -1 || sbBuffer.length() > 0) {
					// Lines split on the 0x0a 0x00 pair of a '\n' (a 0x0a byte alone may be half
					// of another char, as in 0x0a 0x4e); trim() removes the 0x0a with any \r\0
					// before it. The end of the stream ends the last line.
					if (iNumByte == -1 || ((iByte++ & 1) == 1 && baBuf[0] == 0x00
							&& sbBuffer.charAt(sbBuffer.length() - 1) == 0x0a)) {
						String s = sbBuffer.toString().trim();
						// Process reading line from sbBuffer
						StringBuffer s_Uni = new StringBuffer("");
						// change string into UCS2
						char[] s_Char = new char[s.length()];
						byte[] s_Byte = new byte[s.length()];

						// Get the unicode characters for this string
						s.getChars(0, s.length(), s_Char, 0);
						// assign the lower 8 bits of each word to a byte
						for (int m1 = 0; m1 < s_Char.length; m1++)
							s_Byte[m1] = (byte) s_Char[m1];
						try {
							// change back UCS2 (little-endian) bytes into one string
							int m = 0;
							while (m < s_Byte.length) {
								int p = s_Byte[m++];
								if (p < 0)
									p = p + 256;// bigger than 127, need
												// transfer into positive.
								int q;
								if (m < s_Byte.length) {
									q = s_Byte[m++];
									if (q < 0)
										q = q + 256;
								} else
									q = 0;
								// An odd final byte is paired with a zero high byte.
								int k = (q << 8) + p;
								// A byte order mark is not text.
								if (k != 0xFEFF)
									s_Uni.append((char) k);
							}
							s = s_Uni.toString();
							if (isDebug) {
								Log.i("AGGAD", "got txt: " + s);
							}
						} catch (Exception e) {
							System.out.println(e);
						}
						// Lines starting with # are comments. Lines of under three chars, or with
						// no '=', are skipped.
						if (!s.startsWith("#") && s_Uni.length() > 2) {
							int equals = s.indexOf('=');
							if (equals != -1) {
								String key = s.substring(0,
										s.indexOf('=')).trim().toLowerCase();
								String value = s.substring(
										s.indexOf('=') + 1).trim();
								map.put(key, value);
								if (isDebug) {
									Log.i("AGGAD", "Loading txt:" + key
											+ "='" + value);
								}
							}
						}
						sbBuffer.setLength(0);
					} else {
						sbBuffer.append((char) baBuf[0]);
					}
				} else {
					done = true;
				}
			}
		} catch (Exception io) {
			System.out.println("Error loading TxtManager" + io);
		} finally { // to ensure this stream is close.
			try {
				is.close();
			} catch (Exception io) {
				System.out.println("Error closing TxtManager" + io);
			}
		}
	}
}
