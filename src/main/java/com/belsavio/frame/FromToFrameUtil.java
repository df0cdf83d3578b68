/*
 * Two-byte field whose bytes are the caller's bytes, each converted by ByteConvert.HexToBcd.
 */
package com.belsavio.frame;

import com.belsavio.util.ByteConvert;

public class FromToFrameUtil extends FrameUtil {

	/**
	 * Field initialisers run after super(2, name) returns, so this holds the parent's two-byte
	 * array and writes here change what getUtilBytes reports.
	 */
	private byte [] payload=getUtilBytes();
	private static final String name="FROMTO";
	

	public FromToFrameUtil(int mByteNumber, byte[] bs) {
		super(2, name);
		setFromTo(bs);
	
	}


	/**
	 * bs may hold at most two bytes; any missing byte stays zero.
	 */
	public void setFromTo(byte [] bs) {
		
		for (int i = 0; i < bs.length; i++) {
			payload[i] = (byte) bcdInt(bs[i]);
		}

	}

	private void convertHexToBCD(int value) {
		byte[] tempTimeStampByte = getUtilBytes();

		if (tempTimeStampByte.length != 1) {

			for (byte b : tempTimeStampByte) {

			}
			payload[0] = (byte) bcdInt(value);
		} else {

			payload[0] = (byte) bcdInt(value);
		}

	}

	private int bcdInt(int i) {
		return ByteConvert.HexToBcd(i);
	}
	
	
}
