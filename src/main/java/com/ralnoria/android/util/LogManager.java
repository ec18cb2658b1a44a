package com.ralnoria.android.util;

import java.util.Vector;

/**
 * A band of short messages, one per line, e.g. why an action was refused. Each message stays
 * for a set time after addLog and then goes; the newest is on the bottom line of the band and
 * older ones above it. addLog may come from the input thread while tick and paint run on the
 * game thread, hence the synchronized methods.
 */
public class LogManager {

	private int x, maxLines, y, lineWidth, maxLogs, fontSize, lineHeight;
	private int color, backColor;
	private int showTime;
	private boolean ifSurround;
	private int surroundColor;
	/** Messages in the order added, with the time each was added at the same index. */
	private Vector<char[]> logs = new Vector<char[]>();
	private Vector<Long> addTimes = new Vector<Long>();

	/**
	 * @param g the Graphics the band is drawn with; paint gets it again, so it is not kept
	 * @param x left of the text
	 * @param maxLines lines in the band; only the newest messages that fit are drawn
	 * @param y top of the band
	 * @param lineWidth width of the band; a longer message wraps onto the line below
	 * @param maxLogs most messages kept at once; one more drops the oldest
	 * @param fontSize text size
	 * @param lineHeight distance from one message line to the next
	 * @param color text colour
	 * @param backColor colour behind the shown lines, when paint is asked for it
	 * @param showTime ms a message stays after addLog
	 * @param ifSurround whether the text gets a one-pixel outline
	 * @param surroundColor outline colour
	 */
	public LogManager(Graphics g, int x, int maxLines, int y, int lineWidth, int maxLogs,
			int fontSize, int lineHeight, int color, int backColor, int showTime,
			boolean ifSurround, int surroundColor) {
		this.x = x;
		this.maxLines = maxLines;
		this.y = y;
		this.lineWidth = lineWidth;
		this.maxLogs = maxLogs;
		this.fontSize = fontSize;
		this.lineHeight = lineHeight;
		this.color = color;
		this.backColor = backColor;
		this.showTime = showTime;
		this.ifSurround = ifSurround;
		this.surroundColor = surroundColor;
	}

	public synchronized void addLog(String message) {
		// Both vectors change only together and under the lock, so a message and its time always
		// share an index.
		logs.addElement(message.toCharArray());
		addTimes.addElement(System.currentTimeMillis());
		// Each call adds one message, so removing one keeps the count at most maxLogs.
		if (logs.size() > maxLogs) {
			logs.removeElementAt(0);
			addTimes.removeElementAt(0);
		}
	}

	/**
	 * Drops the messages whose time is up. They are in the order added, so those are at the
	 * front.
	 */
	public synchronized void tick() {
		long now = System.currentTimeMillis();
		// With a showTime of 0 or less, every message goes at the next tick.
		while (!addTimes.isEmpty() && now - addTimes.firstElement() >= showTime) {
			logs.removeElementAt(0);
			addTimes.removeElementAt(0);
		}
	}

	/**
	 * @param ifPaintBack whether to fill backColor behind the shown lines
	 * @param offsetX added to x
	 * @param offsetY added to y
	 */
	public synchronized void paint(Graphics g, boolean ifPaintBack, int offsetX, int offsetY) {
		int lines = Math.min(logs.size(), maxLines);
		// The band is filled from its bottom. With maxLines 3, one message and lineHeight 20, the
		// text starts at y + 40.
		int top = y + offsetY + (maxLines - lines) * lineHeight;
		if (ifPaintBack && lines > 0) {
			// This clip replaces any earlier one and stays set for the text and after paint
			// returns.
			g.setClip(x + offsetX, top, lineWidth, lines * lineHeight);
			g.setColor(backColor);
			g.fillRect(x + offsetX, top, lineWidth, lines * lineHeight);
		}
		// Starts at the oldest of the newest lines messages, so older ones beyond maxLines are
		// kept but not drawn.
		for (int i = logs.size() - lines; i < logs.size(); i++) {
			Utils.paintParagraphCharArrayType(g, logs.elementAt(i), fontSize, 0, lineWidth,
					x + offsetX, top, 0, 0, 0, 2048, 2048, color, true, ifSurround,
					surroundColor);
			top += lineHeight;
		}
	}
}
