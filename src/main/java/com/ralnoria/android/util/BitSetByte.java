/*
 * The same flag store as BitSet, but kept in a single byte, so only positions 0 to 7 are
 * meaningful.
 */
package com.ralnoria.android.util;

public class BitSetByte {
	/*変数達*/
	private byte bitSequence;
	
	/*初期化*/
	public BitSetByte(){
		bitSequence = 0;
	}
	
	public BitSetByte(int importSequence){
		importSequence(importSequence);
	}
	
	/*パブリック関数達*/
	public void importSequence(int importSequence){
		// Only the low eight bits are kept, so 0x1FF becomes -1, with all flags set.
		bitSequence = (byte)importSequence;
	}

	public byte getSequence(){
		return bitSequence;
	}

	public boolean getBit(int pos){
		return (bitSequence>>pos&0x01)!=0;
	}

	public boolean ifClear(){
		return bitSequence==0;
	}

	public void setBit(int pos, int bit){
		if(bit == 0){
			// The mask clears only bit pos among the low bits. For pos 3, ~0xfffe<<3 has bit 3 set
			// and bits 0 to 2 and 4 to 7 clear, so its complement zeroes bit 3 and keeps the
			// others.
			bitSequence = (byte)(bitSequence&~(~(bit|0xfffe)<<pos));
		}else{
			bitSequence = (byte)(bitSequence|(bit<<pos));
		}
	}

	public void clear(){
		bitSequence = 0;	
	}

	public String toString(){
		return "currentBit:"+bitSequence;
	}
}
