package com.ralnoria.android.util;

/**
 * This class provides various common math operations often used in games.
 *
 */
public class AGMath {
	/**
	 * This table is sin(0..90 degrees) scaled by 16384 (2^14), one entry per degree; for example
	 * sinTable[30] = 8192, which is 0.5.
	 */
	public static int[] sinTable = {
			0,
			286,
			572,
			857,
			1143,
			1428,
			1713,
			1997,
			2280,
			2563,
			2845,
			3126,
			3406,
			3686,
			3964,
			4240,
			4516,
			4790,
			5063,
			5334,
			5604,
			5872,
			6138,
			6402,
			6664,
			6924,
			7182,
			7438,
			7692,
			7943,
			8192,
			8438,
			8682,
			8923,
			9162,
			9397,
			9630,
			9860,
			10087,
			10311,
			10531,
			10749,
			10963,
			11174,
			11381,
			11585,
			11786,
			11982,
			12176,
			12365,
			12551,
			12733,
			12911,
			13085,
			13255,
			13421,
			13583,
			13741,
			13894,
			14044,
			14189,
			14330,
			14466,
			14598,
			14726,
			14849,
			14968,
			15082,
			15191,
			15296,
			15396,
			15491,
			15582,
			15668,
			15749,
			15826,
			15897,
			15964,
			16026,
			16083,
			16135,
			16182,
			16225,
			16262,
			16294,
			16322,
			16344,
			16362,
			16374,
			16382,
			16384,
	};

	/**
	 * Direct calculation of sin.
	 * @args angle 0 - 359
	 */
	static public int sin14(int angle) {
		// Java % keeps the sign, so negative angles stay negative. They then go to the last
		// branch, where 360 - angle exceeds 180 and the result is 0.
		angle %= 360;

		int value = 0;
		if (angle >= 0 && angle <= 90) {
			value = sinTable[angle];
		} else if (angle > 90 && angle <= 180) {
			angle = 180 - angle;
			value = sinTable[angle];
		} else {
			// sin(angle) = -sin(360 - angle), e.g. angle 270 gives -sin(90 degrees).
			angle = 360 - angle;
			if (angle >= 0 && angle <= 90) {
				value = -sinTable[angle];
			} else if (angle > 90 && angle <= 180) {
				angle = 180 - angle;
				value = -sinTable[angle];
			}
		}
		return value;
	}

	/**
	 * Direct calculation of cos.
	 * @args angle 0 - 359
	 */
	static public int cos14(int angle) {
		angle %= 360;

		int value = 0;
		if (angle >= 0 && angle <= 90) {
			value = sinTable[90 - angle];
		} else if (angle > 90 && angle <= 180) {
			angle -= 90;
			value = -sinTable[angle];
		} else {
			// cos(angle) = cos(360 - angle).
			angle = 360 - angle;
			if (angle >= 0 && angle <= 90) {
				value = sinTable[90 - angle];
			} else if (angle > 90 && angle <= 180) {
				angle -= 90;
				value = -sinTable[angle];
			}
		}

		return value;
	}

	/**
	 * Direct calculation of tan.
	 * @param angle
	 */
	static public int tan14(int angle) {
		// cos14 returns 0 at 90 degrees, so tan14(90) divides by zero. The shift also overflows
		// int for values near 16384.
		return (sin14(angle) << 14) / cos14(angle);
	}

	/**
	 * Get angle by sin table
	 * @param value sin value
	 * @param one hypotenuse
	 * @return angle
	 */
	static public int getAngleFromSinTable(int value, int one) {
		value = (value < 0) ? -value : value;
		one = (one < 0) ? -one : one;

		// The ratio is scaled to 2^14 to match the table; one must not be 0.
		value = (value << 14) / one;//获取sin值(p14)

		return Utils.search(sinTable, 0, sinTable.length, value);
	}

	static public int[] rotatePoint(int x, int y, int angel) {
		int _sin = sin14(angel);
		int _cos = cos14(angel);

		// Each term is divided separately, so truncation can move the result by up to one unit per
		// term.
		int nX = x * _cos / 16384 - y * _sin / 16384;
		int nY = y * _cos / 16384 + x * _sin / 16384;

		return new int[] { nX, nY };
	}

	static public boolean isPointInRect(float px, float py, float rx, float ry,
			float rw, float rh) {
		// The left and top edges count as inside, the right and bottom edges do not.
		if ((px >= rx) && (px < (rx + rw)) && (py >= ry) && (py < (ry + rh))) {
			return true;
		}
		return false;
	}

	static public boolean isRectCollideRect(AGRect rectA, AGRect rectB) {
		// Touching edges count as a collision, because the comparisons are inclusive.
		if ((rectA.x + rectA.w >= rectB.x) && (rectA.x <= rectB.x + rectB.w)
				&& (rectA.y + rectA.h >= rectB.y)
				&& (rectA.y <= rectB.y + rectB.h)) {
			return true;
		}
		return false;
	}

	static public float getDistance(float px, float py, float qx, float qy) {
		float dX = Math.abs(qx - px);
		float dY = Math.abs(qy - py);
		return (float) Math.sqrt(dX * dX + dY * dY);
	}

	static public float getDistance(AGVector2 pVector2, AGVector2 qVector2) {
		float dX = Math.abs(qVector2.x - pVector2.x);
		float dY = Math.abs(qVector2.y - pVector2.y);
		return (float) Math.sqrt(dX * dX + dY * dY);
	}

	/*
	 * Method: Involution Use: Integer power, base multiplied by itself plus
	 * times.
	 */
	static public int involution(int base, int plus) {
		int i, tmp = 1;

		// A zero or negative plus gives 1, and large results overflow silently.
		for (i = 0; i < plus; i++)
			tmp *= base;

		return tmp;
	}

	/*
	 * Method: getSquaresAND Use: Compute the AND part of two squares. The
	 * reslut's <x, y> are absolute location coordinates, <w, h> are width and
	 * height; if the squares do not overlap, w or h is not positive.
	 */
	static public Square getSquaresAND(Square squareA, Square squareB) {
		int tmpX, tmpY, tmpEndX, tmpEndY;

		tmpX = squareA.x;
		if (squareB.x > tmpX)
			tmpX = squareB.x;
		tmpEndX = squareA.x + squareA.w;
		if (squareB.x + squareB.w < tmpEndX)
			tmpEndX = squareB.x + squareB.w;

		tmpY = squareA.y;
		if (squareB.y > tmpY)
			tmpY = squareB.y;
		tmpEndY = squareA.y + squareA.h;
		if (squareB.y + squareB.h < tmpEndY)
			tmpEndY = squareB.y + squareB.h;

		return new Square(tmpX, tmpY, tmpEndX - tmpX, tmpEndY - tmpY);
	}

	/*
	 * Method: getNumBits Use: Get how many bits will be needed if print the
	 * number on the Cavas. Return: Return the how many bits.
	 */
	static public int getNumBits(int num) {
		int numBits = 0, tmpNum = num;

		// Zero and negative numbers return 1; the minus sign is not counted.
		while (tmpNum > 0) {
			tmpNum /= 10;
			numBits++;
		}

		if (numBits <= 0)
			numBits = 1;
		return numBits;
	}
}
