/*
 * Holds a year as a single byte in the base class's buffer, stored as its offset from 2000 and
 * passed through ByteConvert.HexToBcd once at construction.
 */
package com.belsavio.frame;

import com.belsavio.util.ByteConvert;

public class YearFrameUtil extends FrameUtil {

	private int year;
	private byte[] payload;
	private byte offset = (byte) 0xd0;
	private String Name = "Year";

	public YearFrameUtil(int length, String name, int value) {
		super(length, name);
		year = value;
		payload = super.getUtilBytes();
		// The year is stored relative to 2000: an input of 2000 + n is converted as n. Years
		// before 2000 give a negative value.
		convertHexToBCD(this.year-2000);
	}

	@Override
	public byte[] getUtilBytes() {
		return payload.length != 0 ? payload : null;
	}
	private void convertHexToBCD(int value){
		payload = super.getUtilBytes();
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

	@Override
	public String toString() {
		return this.Name +super.toString();
	}
	
}
