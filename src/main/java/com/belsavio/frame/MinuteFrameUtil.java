/*
 * Holds one minute value as a single byte in the base class's buffer, converted once at
 * construction through ByteConvert.HexToBcd.
 */
package com.belsavio.frame;

import com.belsavio.util.ByteConvert;

public class MinuteFrameUtil extends FrameUtil {

	private int minute;
	private byte[] payload;
	private int offset = 0xd0;
	private String Name = "MINUTE";
	public MinuteFrameUtil(int length, String name,int value) {
		super(length, name);
		this.minute = value;
		payload =super.getUtilBytes();
		convertHexToBCD(minute);
	}

	@Override
	public byte[] getUtilBytes() {		
		return payload.length != 0 ? payload : null;
	}

	private void convertHexToBCD(int value){
		// Both branches write only the first byte, and the result of HexToBcd is truncated to its
		// low 8 bits.
		if (payload.length != 1) {
			for (byte tempbyte : payload) {
			}
			payload[0] = (byte) bcdInt(value);
		} else {
			payload[0] = (byte) bcdInt(value);
		}

	}
	private int bcdInt(int value){
		return ByteConvert.HexToBcd(value);
	}
	public String toString(){
		return Name+super.toString();
	}
}
