/*
 * Static helpers for a game drawing layer. They paint numbers from a digit strip image (ten equal
 * columns, one row per style), lay out and draw wrapped text with the Android Paint held by a
 * Graphics object, ease values toward targets frame by frame, draw random integers, split strings
 * and read package info. The number painters feed into paintNum, which clips each digit and hands
 * it to paintNumBit. Text layout breaks a line on width overflow, '\n' or '$', and line counting
 * and drawing share that rule. A Random instance and a cached version name are static state shared
 * by all callers.
 */
package com.ralnoria.android.util;

import android.content.ComponentName;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Paint;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Vector;

public class Utils {
	public final static int TRANS_NONE = 0;
	public final static int TRANS_MIRROR_ROT180 = 1;
	public final static int TRANS_MIRROR = 2;
	public final static int TRANS_ROT180 = 3;
	public final static int TRANS_MIRROR_ROT270 = 4;
	public final static int TRANS_ROT90 = 5;
	public final static int TRANS_ROT270 = 6;
	public final static int TRANS_MIRROR_ROT90 = 7;
	/**
	 * Shared by both createRdm overloads and createRdmF.
	 */
	private static Random rdm = new Random();
	/**
	 * Replaces every occurrence, left to right; e.g. ("a-b-c", "-", "+") finds index 1 giving
	 * "a+b-c", then index 3 giving "a+b+c", then finds none.
	 */
	public static String changeTxt(String txt, String partSrc, String partChange) {
		int cutStart = -1;
		int searchFrom = 0;
		do {
			cutStart = txt.indexOf(partSrc, searchFrom);
			if (cutStart != -1) {
				String s1 = txt.substring(0, cutStart);
				String s2 = txt.substring(cutStart + partSrc.length(), txt
						.length());
				StringBuffer tmp = new StringBuffer(s1);
				tmp.append(partChange);
				tmp.append(s2);
				txt = tmp.toString();
				// The next search starts after the inserted text, so a partChange that holds
				// partSrc is not replaced again.
				searchFrom = cutStart + partChange.length();
			}
		} while (cutStart != -1);
		return txt;
	}
	// 画“当前值/总值”，两者之间画一条斜线
	public static void paintNumOfNumWithImage(Graphics g,
			ImageManager imgNum, int rowAll, int number, int numberRow,
			int numberAll, int numberAllRow, int align, int x, int y,
			int numberSpace, int slashColor) {
		// Each column of the strip holds one digit 0 to 9 and each of rowAll rows is one style, so
		// a cell is width/10 by height/rowAll.
		int numBitW = imgNum.getImage().getWidth() / 10;
		int numBitH = imgNum.getImage().getHeight() / rowAll;
		int numBitsAll = AGMath.getNumBits(numberAll);
		int numBitsNow = AGMath.getNumBits(number);
		int numAllLeftX, numNowLeftX;
		// True when the RIGHT bit is set: the total is placed ending at x and the
		// current value to the left of the slash.
		if ((align | Graphics.RIGHT) == align) {
			// Right aligned, e.g. x=200, cell width 10, cell height 12, total 120 and current 45:
			// the total starts at 170 and the current value at 170-12-20=138, leaving a gap one
			// cell height wide for the slash.
			numAllLeftX = x - numBitsAll * numBitW;
			numNowLeftX = numAllLeftX - numBitH - numBitsNow * numBitW;
		} else {
			numNowLeftX = x;
			// Left aligned: the current value starts at x and the total follows after its digits
			// plus the same cell-height gap.
			numAllLeftX = x + numBitsNow * numBitW + numBitH;
		}
		paintNum(g, imgNum.getImage(), numberAll, 0,
				numAllLeftX, y, numberSpace, rowAll, numberAllRow, false, null,
				0);
		// Resets the clip that paintNum left narrowed by clipRect, so the slash is visible.
		g.setClip(x - 100, y - 100, 200, 200);
		g.setColor(slashColor);
		// The slash runs from the top of the total's left edge down and left across the gap, one
		// digit row high.
		g.drawLine(numAllLeftX, y, numAllLeftX - numBitH + 1, y + imgNum.getImage().getHeight() / rowAll - 1);
		paintNum(g, imgNum.getImage(), number, 0,
				numNowLeftX, y,
				numberSpace, rowAll, numberRow, false, null, 0);
	}
	public static int paintNumWithPlusMinus(Graphics g,
			ImageManager imgNum, int number, int align, int x, int y,
			int numSpace, int rowAll, int row, boolean ifPaintTanHao,
			ImageManager imgTanHao, int addZeroToPos, ImageManager imgPlus,
			ImageManager imgMinus, ImageManager imgPercent) {
		int symbolW = 0;
		// The sign is painted only when its image is given, e.g. no minus image draws a negative
		// number without a sign.
		if (number >= 0 ? imgPlus != null : imgMinus != null) {
			ImageManager imgSymbol;
			if (number >= 0) {
				imgSymbol = imgPlus;
			} else {
				imgSymbol = imgMinus;
			}
			symbolW = imgSymbol.getWidth();
			// Centres the sign vertically on one digit row.
			int yCenter = y + imgNum.getHeight() / rowAll / 2;
			g.setClip(x, yCenter - imgSymbol.getHeight() / 2, symbolW, imgSymbol.getHeight());
			g.drawImage(imgSymbol, x, yCenter - imgSymbol.getHeight() / 2, 0);
		} 
		// One is added whether or not a sign was drawn; e.g. -25 with two digits gives 3, so a
		// percent sign lands three cells right of x and the result is 4.
		int numBits = paintNum(g, imgNum, number, align, x + symbolW, y, numSpace, rowAll, row, ifPaintTanHao, imgTanHao, addZeroToPos) + 1;
		// 若有百分号则画百分号
		if (imgPercent != null) {
			int xPercent = x + (imgNum.getWidth() / 10 + numSpace) * numBits;
			int hPencent = imgPercent.getHeight() / rowAll;
			g.setClip(xPercent, y, imgPercent.getWidth(), hPencent);
			g.drawImage(imgPercent, xPercent, y - row * hPencent, 0);
			numBits++;
		}
		return numBits;
	}
	/**
	 * Clips to a 2048 by 2048 area from the origin.
	 */
	public static int paintNum(Graphics g, ImageManager imgNum, int number,
			int align, int x, int y, int numSpace, int rowAll, int row,
			boolean ifPaintTanHao, ImageManager imgTanHao, int addZeroToPos) {
		return paintNum(g, imgNum, number, align, x, y, numSpace, rowAll, row,
				ifPaintTanHao, imgTanHao, addZeroToPos, new AGRect(0, 0,
						2048, 2048));
	}
	/**
	 * Draws the absolute value digit by digit and returns the number of digit cells drawn,
	 * including padding zeros. Alignment uses the Graphics anchor bits and offsets x and y before
	 * padding is applied.
	 */
	public static int paintNum(Graphics g, ImageManager imgNum, int number,
			int align, int x, int y, int numSpace, int rowAll, int row,
			boolean ifPaintTanHao, ImageManager imgTanHao, int addZeroToPos, AGRect rectClip) {
		int numBitW = imgNum.getWidth() / 10;
		int numBitH = imgNum.getHeight() / rowAll;
		int numBits; // 几位数
		int bitNumber;
		// The sign is dropped here; callers draw it themselves.
		number = Math.abs(number);
		numBits = AGMath.getNumBits(number);
		if ((align & Graphics.HCENTER) == Graphics.HCENTER) {
			x -= (numBitW + numSpace) * numBits / 2;
		}
		if ((align & Graphics.VCENTER) == Graphics.VCENTER) {
			y -= numBitH / 2;
		}
		if ((align & Graphics.RIGHT) == Graphics.RIGHT) {
			x -= (numBitW + numSpace) * numBits;
		}
		if ((align & Graphics.BOTTOM) == Graphics.BOTTOM) {
			y -= numBitH;
		}
		// Pads with leading zeros, e.g. 7 with addZeroToPos 3 draws 0, 0, 7.
		if (numBits < addZeroToPos)
			numBits = addZeroToPos;
		for (int i = 1; i <= numBits; i++) {
			// Digit i counted from the right is (number % 10^i) / 10^(i-1); e.g. 345 at i=2 gives
			// 45/10=4, placed at cell numBits-i so i=1 is rightmost.
			int plus = AGMath.involution(10, i);
			bitNumber = (number % plus) / (plus / 10);
			// The clip is restored before each digit because paintNumBit narrows it with clipRect.
			g.setClip(rectClip.x, rectClip.y, rectClip.w, rectClip.h);
			paintNumBit(g, imgNum, bitNumber, x + (numBits - i)
					* (numBitW + numSpace), y, rowAll, row);
		}
		if (ifPaintTanHao) {
			g.setClip(rectClip.x, rectClip.y, rectClip.w, rectClip.h);
			// The mark sits 3 pixels after the last digit in a 7 by 15 area, and row selects a
			// 15-pixel band of imgTanHao.
			g.clipRect((numBitW + numSpace) * numBits + x + 3, y, 7, 15);
			g.drawImage(imgTanHao, (numBitW + numSpace) * numBits + x + 3, y
					- row * 15, 0);
		}
		return numBits;
	}

	/**
	 * Uses a single-row strip; digits and '.' are drawn and any other character is skipped without
	 * taking space.
	 */
	public static void paintFloatNum(Graphics g, ImageManager imgNum,
			String floatNum, int leftTopX, int leftTopY, int numSpace,
			ImageManager imgDot) {
		char[] charsOfFloat = floatNum.toCharArray();
		int startX = leftTopX;
		int charW = imgNum.getWidth() / 10;
		int paintCharW = charW + numSpace;
		int charH = imgNum.getHeight();
		for (int i = 0; i < charsOfFloat.length; i++) {
			if (charsOfFloat[i] >= '0' && charsOfFloat[i] <= '9') {
				g.setClip(startX, leftTopY, charW, charH);
				// Shifts the strip left by digit times cell width so only the wanted column falls
				// inside the clip.
				imgNum.paint(g, startX - (charsOfFloat[i] - '0') * charW,
						leftTopY, 0);
				startX += paintCharW;
			} else if (charsOfFloat[i] == '.') {
				g.setClip(startX, leftTopY, imgDot.getWidth(), charH);
				imgDot.paint(g, startX, leftTopY + charH, 36);
				startX += imgDot.getWidth();
			}
		}
	}
	/**
	 * clipRect intersects with the caller's clip, then the strip is shifted left and up so column
	 * numBit of row row lands in the cell.
	 */
	private static void paintNumBit(Graphics g, ImageManager imgNum, int numBit,
			int leftTopX, int leftTopY, int rowAll, int row) {
		int numBitW = imgNum.getWidth() / 10;
		int numBitH = imgNum.getHeight() / rowAll;
		g.clipRect(leftTopX, leftTopY, numBitW, numBitH);
		g.drawImage(imgNum, leftTopX - numBit * numBitW, leftTopY - row
				* numBitH, 0);
	}
	// 向目的地移动一段距离，partPerFrame为剩余距离的几分之一
	public static int aMoveTob(int mover, int target, int partPerFrame) {
		if (target != mover) {
			int step = Math.abs(target - mover) / partPerFrame;
			if (step < 1)
				step = 1;
			if (mover > target) {
				mover -= step;
			} else if (mover < target) {
				mover += step;
			}
		}
		return mover;
	}
	// 浮点
	public static float aMoveTobF(float mover, float target, int partPerFrame) {
		if (target != mover) {
			// No minimum step, so with partPerFrame above 1 the value keeps approaching the target
			// by shrinking steps.
			float step = Math.abs(target - mover) / partPerFrame;
			if (mover >= target + step) {
				mover -= step;
			} else if (mover <= target - step) {
				mover += step;
			}
		}
		return mover;
	}
	/**
	 * Angles lie in (-180, 180]; when one angle is above 90 and the other below -90, it moves the
	 * short way through the 180 seam and wraps.
	 */
	public static float aRotateTobF(float mover, float target, int partPerFrame) {
		if (target != mover) {
			if (mover > 90 && mover <= 180 && target < -90 && target > -180) {
				// E.g. mover 170, target -170, part 2: gap 20, step 10 reaches 180; next call gap
				// 10, step 5 gives 185, which wraps to -175.
				float sum = (180 - mover) + (target + 180);
				float step = sum / partPerFrame;
				if (mover + step <= 180) {
					mover += step;
				} else {
					mover = -180 + (mover + step - 180);
				}
			} else if (mover < -90 && mover > -180 && target > 90 && target <= 180) {
				float sum = (180 - target) + (mover + 180);
				float step = sum / partPerFrame;
				if (mover - step <= -180) {
					// Mirror case moving downward, e.g. -170 toward 170 with part 2 steps 10 to
					// -180 and wraps to 180.
					mover = 180 + (mover - step + 180);
				} else {
					mover -= step;
				}
			} else {
				float step = Math.abs(target - mover) / partPerFrame;
				if (mover >= target + step) {
					mover -= step;
				} else if (mover <= target - step) {
					mover += step;
				}
			}
		}
		return mover;
	}
	  /** 
	   * 二分查找算法 
	   * @param a         有序数组 
	   * @param fromIndex 查找起始位置 
	   * @param toIndex   查找结束位置 
	   * @param key       查找元素 
	   * @return          key在a中的位置索引，未找到时为查找停止的位置 
	   */  
	  public static int search(int[] a, int fromIndex, int toIndex, int key) {
	        // toIndex is inclusive and a one-element range returns fromIndex without comparing;
	        // e.g. {1,3,5,7} from 0 to 3 finds 5 at 2, and key 4 stops at 2.
	        if (fromIndex > toIndex || fromIndex == toIndex)
	            return fromIndex;

	        // The unsigned shift keeps mid non-negative even if the sum overflows int.
	        int mid = (fromIndex + toIndex) >>> 1;
	        if (a[mid] < key) {
	            mid = search(a, mid + 1, toIndex, key);
	        } else if (a[mid] > key) {
	            mid = search(a, fromIndex, mid - 1, key);
	        }
	        return mid;
	    }  
	  
	public static int createRdm(int from, int to) {
		if (from != to) {
			// Both ends are inclusive, e.g. (3,5) takes a remainder 0 to 2 and returns 3 to 5.
			return from + Math.abs(rdm.nextInt()) % (to - from + 1);
		} else {
			return from;
		}
	}
	public static float createRdmF(float from, float to) {
		float range = to - from;
		if (from != to) {
			// nextFloat lies in [0,1), so the result lies in [from, to).
			return from + rdm.nextFloat() * range;
		} else {
			return from;
		}
	}
	// 除了exception数组中的
	public static int createRdm(int from, int to, int[] exception) {
		boolean ifException;
		if (from != to) {
			do {
				int temp = from + Math.abs(rdm.nextInt()) % (to - from + 1);
				ifException = false;
				for (int i = 0; i < exception.length; i++) {
					if (temp == exception[i]) {
						ifException = true;
						break;
					}
				}
				if (!ifException) {
					return temp;
				}
			} while (true);
		} else {
			return from;
		}
	}
	/**
	 * 分割字符串
	 * 
	 * @param original
	 *            源字符串
	 * @param regex
	 *            分割的字符
	 * @return
	 */
	public static String[] split(String original, String regex) {
		// The separator is matched as plain text with indexOf. Adjacent or trailing separators
		// give empty strings, e.g. ("a,,b,", ",") gives "a", "", "b", "", and there is always at
		// least one element.
		Vector  v = new Vector();
		int startIndex = 0;
		int index = 0;
		startIndex = original.indexOf(regex);
		while (startIndex < original.length() && startIndex != -1) {
			v.addElement(original.substring(index, startIndex));
			index = startIndex + regex.length();
			startIndex = original.indexOf(regex, startIndex + regex.length());
		}
		v.addElement(original.substring(index));
		String[] str = new String[v.size()];
		for (int i = 0; i < str.length; i++) {
			str[i] = (String) v.elementAt(i);
		}
		return str;
	}
	/**
	 * Returns a count of lines, not pixels, using the same breaking rule as
	 * paintParagraphCharArrayType without line spacing; an empty range returns 0.
	 */
	public static int getTextPaintHeight(Graphics g, char[] para, int fontSize,
			int paraFrom, int lineWidth) {
		g.paint.setTextSize(fontSize);
        Paint.FontMetricsInt fm = g.paint.getFontMetricsInt();
        // top is negative above the baseline, so its negation is the height used per line.
        int fontHeight = - fm.top;
		int nowX = 0, nowY = 0, nowLineFirstCharID = paraFrom, nowCharID = paraFrom;
		// 一行一行计算文字行数
		int lines = 0;
		while (nowCharID >= 0 && nowCharID < para.length) {
			float[] widths = new float[1];
			g.paint.getTextWidths(new char[] { para[nowCharID] }, 0, 1, widths);
			int nowCharWidth = (int) widths[0];
			if (nowX + nowCharWidth > lineWidth || nowCharID < 0
					|| nowCharID >= para.length || para[nowCharID] == '\n'
					|| para[nowCharID] == '$') {
				int length = 0;
				if (para[nowCharID] == '\n') {
					length = nowCharID - nowLineFirstCharID -1;
				} else {
					length = nowCharID - nowLineFirstCharID;
				}
				nowX = 0;
				nowY += fontHeight;
				// '\n' and '$' are consumed by the break, while a width overflow leaves the
				// character to start the next line.
				if (para[nowCharID] == '\n' || para[nowCharID] == '$') {
					nowCharID++;
				}
				nowLineFirstCharID = nowCharID;
				lines++;
			} else {
				nowX += nowCharWidth;
				nowCharID++;
			}
			// Counts the last line on reaching the end; e.g. "ab$cd" counts 1 at '$' and 2 at the
			// end, and "ab$" also counts 2.
			if (nowCharID == para.length || nowCharID == -1) {
				lines++;
			}
		}
		return lines;
	}
	public static int paintParagraph(Graphics g, String para, int fontSize,
			float x, float y, int color) {
		// Wraps at 2048 with a 2048-square view from the origin, no line spacing and no outline.
		return paintParagraphCharArrayType(g, para.toCharArray(), fontSize, 0,
				2048, x, y, 0, 0, 0, 2048,
				2048, color, true, false, 9);
	}
	public static float paintParagraphs(Graphics g, String[] para,
			int[] fontSize, float x, float y, int[] color) {
		float txtX = x;
		for (int i = 0; i < para.length; i++) {
			paintParagraphCharArrayType(g, para[i].toCharArray(),
					fontSize[i], 0, 2048, txtX, y, 0, 0, 0,
					2048, 2048, color[i], true,
					false, 9);
			// Parts are drawn side by side on one y, each advanced by its measured width; the
			// total width is returned.
			txtX += g.getTextWidth(para[i].toCharArray(), fontSize[i]);
		}
		return txtX - x;
	}
	/**
	 * Walks to the end of the array, drawing each finished line only when its y lies in [viewY,
	 * viewY+viewH), and returns the count of characters from paraFrom to the end.
	 */
	public static int paintParagraphCharArrayType(Graphics g, char[] para,
			int fontSize, int paraFrom, int lineWidth, float x, float y,
			int lineSpace, int viewX, int viewY, int viewW, int viewH,
			int color, boolean ifDrawBreakLine, boolean ifSurround,
			int surroundColor) {
		float[] widths;
		g.paint.setTextSize(fontSize);
		Paint.FontMetricsInt fm = g.paint.getFontMetricsInt();
        int fontHeight = -fm.top;
		if (!ifDrawBreakLine) {
			// Trims the view to whole line pitches, e.g. viewH 100 with pitch 24 becomes 96, so no
			// partial line shows.
			viewH = viewH / (fontHeight + lineSpace) * (fontHeight + lineSpace);
		}
		int length = 0;
		g.setClip(viewX, viewY, viewW, viewH);
		float nowX = x, nowY = y;
		int nowLineFirstCharID = paraFrom, nowCharID = paraFrom;
		// 一行一行画文字
		while (nowCharID >= 0 && nowCharID < para.length) {
			widths = new float[1];
			g.paint.getTextWidths(new char[] { para[nowCharID] }, 0, 1, widths);
			int nowCharWidth = (int) widths[0];
			if (nowCharWidth + nowX - x > lineWidth || nowCharID < 0
					|| nowCharID >= para.length || para[nowCharID] == '\n'
					|| para[nowCharID] == '$') {
				// The break character has not been consumed yet, so it is left out of the drawn
				// line.
				length = nowCharID - nowLineFirstCharID;
				if (nowY >= viewY && nowY < viewY + viewH) {
					// The outline is four copies offset one pixel left, up, right and down, drawn
					// under the main text.
					if (ifSurround) {
						g.setColor(surroundColor);
						g.drawChars(para, nowLineFirstCharID, length, x - 1,
								nowY, fontSize, 0);
						g.drawChars(para, nowLineFirstCharID, length, x, nowY
								- 1, fontSize, 0);
						g.drawChars(para, nowLineFirstCharID, length, x + 1,
								nowY, fontSize, 0);
						g.drawChars(para, nowLineFirstCharID, length, x, nowY
								+ 1, fontSize, 0);
					}
					g.setColor(color);
					g.drawChars(para, nowLineFirstCharID, length, x,
							nowY, fontSize, 0);
				}
				nowX = x;
				nowY += fontHeight + lineSpace;
				if (para[nowCharID] == '\n' || para[nowCharID] == '$') {
					nowCharID++;
				}
				nowLineFirstCharID = nowCharID;
			} else {
				nowX += nowCharWidth;
				nowCharID++;
			}
			// Draws the unfinished last line once the end is reached; text ending in a break
			// character draws an empty line here.
			if ((nowCharID == para.length || nowCharID == -1)
					&& nowY >= viewY && nowY < viewY + viewH) {
				if (ifSurround) {
					g.setColor(surroundColor);
					g.drawChars(para, nowLineFirstCharID, nowCharID
							- nowLineFirstCharID, x - 1, nowY, fontSize, 0);
					g.drawChars(para, nowLineFirstCharID, nowCharID
							- nowLineFirstCharID, x, nowY - 1, fontSize, 0);
					g.drawChars(para, nowLineFirstCharID, nowCharID
							- nowLineFirstCharID, x + 1, nowY, fontSize, 0);
					g.drawChars(para, nowLineFirstCharID, nowCharID
							- nowLineFirstCharID, x, nowY + 1, fontSize, 0);
				}
				g.setColor(color);
				g.drawChars(para, nowLineFirstCharID, nowCharID
						- nowLineFirstCharID, x, nowY, fontSize, 0);
			}
		}
		return nowCharID - paraFrom;
	}

	public static String getVersionName() {
		// The name is cached after the first success; on NameNotFoundException null is returned
		// and the cache stays empty, so the next call tries again.
		if (Utils.versionName == null) {
			try {
				ComponentName comp = new ComponentName(AGResources.instance().context,
						AGResources.instance().activity.getClass());
				PackageInfo pinfo = AGResources.instance().context.getPackageManager()
						.getPackageInfo(comp.getPackageName(), 0);
				Utils.versionName = pinfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
		}
		return Utils.versionName;
	}
	/**
	 * Cache filled by getVersionName.
	 */
	private static String versionName;
	   public static ArrayList<PackageInfo> getAppsInstalledOnPhone() {  
	        PackageManager pm = AGResources.instance().activity.getPackageManager(); 
	        // Flags 0 asks for basic package info only.
	        List<PackageInfo> packages = pm.getInstalledPackages(0);
	        return (ArrayList<PackageInfo>) packages; 
	    }
}
