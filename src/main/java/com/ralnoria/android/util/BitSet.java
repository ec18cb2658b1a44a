/*
 * Stores up to 64 flags in one long, read and written by bit position counted from the least
 * significant bit.
 */
package com.ralnoria.android.util;

public class BitSet {
	/*変数達*/
	private long bitSequence;
	
	/*初期化*/
	public BitSet(){
		bitSequence = 0;
	}
	
	public BitSet(long importSequence){
		importSequence(importSequence);
	}
	
	/*パブリック関数達*/
	public void importSequence(long importSequence){
		bitSequence = importSequence;
	}

	public long getSequence(){
		return bitSequence;
	}

	public boolean getBit(int pos){
		// Java uses only the low six bits of a long shift count, so pos 64 reads bit 0 again.
		return (bitSequence>>pos&0x01)!=0;
	}

	public boolean ifClear(){
		return bitSequence==0;
	}

	public void setBit(int pos, int bit){
		if(bit == 0){
			// Clearing uses a long mask, so positions 31 to 63 clear correctly.
			bitSequence = bitSequence&~(1L<<pos);
		}else{
			bitSequence = bitSequence|((long)bit<<pos);
		}
	}

	public void clear(){
		bitSequence = 0;	
	}

	public String toString(){
		return "currentBit:"+bitSequence;
	}
}
