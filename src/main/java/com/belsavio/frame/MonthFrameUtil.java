/*
 * Holds one month value as a single byte in the base class's buffer, converted through
 * ByteConvert.HexToBcd once at construction.
 */
package com.belsavio.frame;

import com.belsavio.util.ByteConvert;

public class MonthFrameUtil extends FrameUtil {
	private String Name = "MONTH";
	private int month;
	private byte[] payload;
	private int offset = 0x01;

	public MonthFrameUtil(int length, String name, int month) {
		super(length, name);
		this.month = month;
		// The month is shifted by one before conversion, so an input of 0 is encoded as 1 and an
		// input of 11 as 12.
		convertHexToBCD(month + offset);
	}

	@Override
	public byte[] getUtilBytes() {
		return payload.length != 0 ? payload : null;
	}

	private void convertHexToBCD(int value) {
		// The payload is assigned here, so getUtilBytes depends on the constructor having called
		// this method.
		payload = super.getUtilBytes();
		if (payload.length != 1) {
			for (byte tempbyte : payload) {

			}
			payload[0] = (byte) bcdInt(value);
		} else {
			payload[0] = (byte) bcdInt(value);
		}
	}

	private int bcdInt(int value) {
		return ByteConvert.HexToBcd(value);
	}

	public String toString() {
		return Name + super.toString();
	}
}
