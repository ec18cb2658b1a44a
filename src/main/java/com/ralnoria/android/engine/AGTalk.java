/*
 * Singleton that plays one dialogue. init loads a shared character table and then a per-talk
 * sentence file, from assets or raw resources. startTalk sizes the lines and shows the first
 * sentence. Each touch-up scrolls one line, and once a sentence's lines run out it moves to the
 * next sentence or marks the talk done. tick eases the on-screen offset toward its target,
 * paintTalk and paintHead draw the result, and clear releases the data, so init must run again
 * before startTalk.
 */
package com.ralnoria.android.engine;

import android.util.Log;
import android.view.MotionEvent;

import com.ralnoria.android.util.AGResources;
import com.ralnoria.android.util.Graphics;
import com.ralnoria.android.util.ImageManager;
import com.ralnoria.android.util.Utils;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

public class AGTalk {
	
	/**
	 * talkSum is the index of the last sentence, sentences.length - 1, and talkNum runs from 0 up
	 * to it.
	 */
	public int talkSum; //对话最后一句的序号
	public int talkNum; //现在对话到第几句
	private byte charIDs[];
	private String[] sentences;
	private byte emotionSum;
	private byte emotions[];
	/**
	 * sentenceTopY is the target scroll offset and grows by fontSize on each touch;
	 * sentenceTopYScreen follows it gradually in tick.
	 */
	private int sentenceTopY, sentenceLines; // 显示的句子超过一行时上移的像素值
	private int sentenceTopYScreen; // 在屏幕上显示的像素值
	private int paintW, paintH;
	private boolean ifHead;
	private boolean isTalkDone;
	private int fontSize, //字体大小
		 symbolY;
	private int charsPerLine; //每行最多字符数
	
	private boolean initNextSentence;
	private byte talkingCharSum, nowCharID;
	/**
	 * For each character, entry 0 is the name printed before the sentence; when there is more than
	 * one entry, the last one names the head image.
	 */
	private String[][] charInfos;
	private ImageManager[] imgHead;
	public String talkContent;
	public byte talkID;
	
	private static AGTalk instance = null;

	public static AGTalk instance(){
		if(instance==null)
			instance = new AGTalk();
		return instance;
	}
	public void init(byte talkID,int fontSize,int paintW,int paintH,boolean ifHead,boolean isStartNow,boolean isFromAssets){
		this.talkID = talkID;
		this.paintW = paintW;
		this.paintH = paintH;
		this.fontSize = fontSize;
		this.ifHead = ifHead;
		isTalkDone = false;
		txtKey = "talk."+talkID;
		this.isFromAssets = isFromAssets;
		loadTalk(talkID,isFromAssets);
		if(isStartNow)
			startTalk();
	}
	public boolean isTalkDone(){
		return this.isTalkDone;
	}
	private boolean isFromAssets;
	private void loadTalk(byte talkID,boolean isFromAssets) {
		String talkFile = "t" + talkID;
		InputStream is = null;
		try {

			if(isFromAssets){
				is = AGResources.instance().getInputStream("talk.info");
			}
			else{
				int infoId = AGResources.instance().res.getIdentifier("talk", "raw", AGResources.instance().context.getPackageName());
				is = AGResources.instance().res.openRawResource(infoId);
			}
			DataInputStream dis = new DataInputStream(is);

			// Info layout: a character-count byte, then for each character a name-count byte
			// followed by UTF names with ".sprite" and ".png" removed, then an emotion-count byte.
			// The counts are signed bytes.
			byte charNameSize = dis.readByte();
			charInfos = new String[charNameSize][];

			for(int i=0;i<charInfos.length;i++){
				charInfos[i] = new String[dis.readByte()];
				for(int j=0;j<charInfos[i].length;j++){
					charInfos[i][j] = dis.readUTF();
					charInfos[i][j] = Utils.changeTxt(charInfos[i][j], ".sprite", "");
					charInfos[i][j] = Utils.changeTxt(charInfos[i][j], ".png", "");
					Log.e("TALK",charInfos[i][j]);
				}
			}
			emotionSum = dis.readByte();
		} catch (Exception e) { e.printStackTrace();}
		finally { close(is); }
		try {
			
			if(isFromAssets){
				talkFile = AGResources.instance().addSuffixOfTalkFileName(talkFile);
				is = AGResources.instance().getInputStream(talkFile);
			}
			else{
				int talkFileId = AGResources.instance().res.getIdentifier(talkFile, "raw", AGResources.instance().context.getPackageName());
				is = AGResources.instance().res.openRawResource(talkFileId);
			}
			DataInputStream dis = new DataInputStream(is);

			// Talk layout: a sentence-count byte, then for each sentence a character-id byte, a
			// UTF text and an emotion byte.
			byte sentenceSum = dis.readByte();
			
			charIDs = new byte[sentenceSum];
			sentences = new String[sentenceSum];
			emotions = new byte[sentenceSum];
			for(int i=0; i<sentenceSum; i++){
				charIDs[i] = dis.readByte();
				sentences[i] = dis.readUTF();
				emotions[i] = dis.readByte();
			}
		} catch (Exception e) { e.printStackTrace();}
		finally { close(is); }
	}
	private static void close(InputStream is) {
		try {
			if(is != null) is.close();
		} catch (IOException e) { e.printStackTrace();}
	}
	private String txtKey;
	public void startTalk() {
		// Example: paintW 240 and fontSize 16 give 15 characters per line.
		charsPerLine = paintW / fontSize;
		talkSum = sentences.length-1;
		talkNum = 0;
		talkingCharSum = (byte) charInfos.length;
		imgHead = new ImageManager[talkingCharSum];
		clearSentence();
		initSentence();
	}
	private void clearSentence() {
		talkContent = null;
		sentenceLines = 0;
		headMotion = 0;
	}
	private byte headMotion;
	private void initSentence() {
		talkContent = sentences[talkNum];
		nowCharID = charIDs[talkNum];
		String nowCharName = charInfos[nowCharID][0];
		headMotion = emotions[talkNum];
		// Head images load lazily, once per character, and are cached in imgHead until clear.
		if(ifHead && imgHead[nowCharID]==null){
			try {
				if(charInfos[nowCharID].length > 1){
					// The head image is the entry's last name.
					if(isFromAssets)
						imgHead[nowCharID] = ImageManager.createImageFromAssets(charInfos[nowCharID][charInfos[nowCharID].length - 1]);
					else
						imgHead[nowCharID] = ImageManager.createImage(charInfos[nowCharID][charInfos[nowCharID].length - 1]);
				}
			} catch (Exception e) {	e.printStackTrace(); }
		}

		talkContent = nowCharName + "："+talkContent;
		
		// Ceiling division: at 15 per line, 30 characters give 2 lines and 31 give 3.
		if (talkContent.length() % charsPerLine == 0){
			sentenceLines = talkContent.length() / charsPerLine;
		} else{
			sentenceLines = talkContent.length() / charsPerLine + 1;
		}
		sentenceTopY = 0;
		sentenceTopYScreen = 0;
	}
	public void paintTalk(Graphics g,int x,int y,int color,boolean ifSurround,int surroundColor){
		if(talkContent==null)return;
		Utils.paintParagraphCharArrayType(g, talkContent.toCharArray(),
				fontSize, 0, charsPerLine * fontSize,
				x, y - sentenceTopYScreen, 0, x, y, paintW,
				paintH, color, true,ifSurround,surroundColor);
	}
	public void paintHead(Graphics g,int x,int y){
		if(ifHead && imgHead!=null && imgHead[nowCharID]!=null)
			imgHead[nowCharID].paint(g,x,y,Graphics.BOTTOM|Graphics.RIGHT);
	}
	public void tick(){
		if (sentenceTopYScreen < sentenceTopY){
			// The step halves the remaining gap with a minimum of 1 pixel, so a gap of 16 moves
			// through 8, 12, 14, 15 and then reaches 16.
			int step = (sentenceTopY - sentenceTopYScreen) / 2;
			if (step < 1) step = 1;
			sentenceTopYScreen += step;
		} 
		else if (sentenceTopYScreen > sentenceTopY){
			int step = (sentenceTopYScreen - sentenceTopY) / 2;
			if (step < 1) step = 1;
			sentenceTopYScreen -= step;
		}
		else{
			// While the text is at rest, symbolY counts down from 5 and wraps back to 5 after 0.
			symbolY--;
			if (symbolY < 0)
				symbolY = 5;
		}
	}
	public boolean onTouchEventUp(MotionEvent event) {
		// The touch scrolls one line; when no lines remain, the talk moves to the next sentence,
		// and initSentence resets both offsets to 0.
		sentenceTopY += fontSize;
		sentenceLines--;
		if (sentenceLines <= 0){
			if (talkNum < talkSum){
				talkNum++;
				initNextSentence = true;
			}
			else{
				//停止处理
				isTalkDone = true;
			}
		}
		if (initNextSentence){
			clearSentence();
			initSentence();
			initNextSentence = false;
		}
		return true;
	}
	/**
	 * Passing false keeps the cached head images while dropping the text data.
	 */
	public void clear(boolean isRemoveImages) {
		if(isRemoveImages && imgHead!=null){
			for (int i = 0; i < imgHead.length; i++) {
				if (imgHead[i] != null) {
					imgHead[i] = ImageManager.clear(imgHead[i]);
				}
			}
			imgHead = null;
		}
		talkContent = null;
		charInfos = null;
		sentences = null;
	}
}
