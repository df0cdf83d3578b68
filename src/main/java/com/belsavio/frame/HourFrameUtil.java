/*
 * One-byte hour field holding the hour as converted by ByteConvert.HexToBcd, kept through its own
 * reference to the parent's array.
 */
package com.belsavio.frame;

import com.belsavio.util.ByteConvert;

public class HourFrameUtil extends FrameUtil {
	private int offset = 0xd0;
	private byte[] payload;
	private String Name="HOUR";
	private int hour;

	public HourFrameUtil(int mByteNumber, String name, int value) {
		super(mByteNumber, name);
		this.hour=value;
		// Calls the parent's getUtilBytes because the override below reads payload, which is still
		// null at this point.
		payload = super.getUtilBytes();
		convertHexToBCD(hour);
	}

	@Override
	public byte[] getUtilBytes() {
		return payload.length != 0 ? payload : null;
	}

	/**
	 * Both branches write only byte 0, so any further bytes stay zero.
	 */
	private void convertHexToBCD(int value) {
		byte[] tempTimeStampByte = super.getUtilBytes();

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

	
	/**
	 * Puts the fixed text HOUR in front of the parent's text.
	 */
	@Override
	public String toString() {
		
		return Name+super.toString();
	
	}
	
	
}
