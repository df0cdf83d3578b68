/*
 * Holds one seconds value as a single byte in the base class's buffer, converted once at
 * construction through ByteConvert.HexToBcd.
 */
package com.belsavio.frame;

import com.belsavio.util.ByteConvert;

public class SecondFrameUtil extends FrameUtil {
	private int second;
	private byte[] payload;
	private String Name = "secondFrameUtil";

	public SecondFrameUtil(int length, String name, int second) {
		super(length, name);
		this.second = second;
		payload = super.getUtilBytes();
		convertHexToBCD(this.second);
	}

	@Override
	public byte[] getUtilBytes() {

		return payload.length != 0 ? payload : null;
	}

	private void convertHexToBCD(int second) {
		// Both branches write only the first byte, and the result of HexToBcd is truncated to its
		// low 8 bits.
		if (payload.length != 1) {
			for (byte temp : payload) {		
			}
			payload[0] = (byte) this.bcdInt(second);
		} else {
			payload[0] = (byte) this.bcdInt(second);
		}
	}

	private int bcdInt(int value) {
		return ByteConvert.HexToBcd(value);
	}

	public String toString() {
		return Name + super.toString();
	}

}
