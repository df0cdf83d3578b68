/*
 * Holds a single-byte count in the base class's buffer, written again from the stored value on
 * every getUtilBytes call.
 */
package com.belsavio.frame;

import com.belsavio.util.ByteConvert;

/**
 * @Description:NOB code
 */
public class NobFrameUtils extends FrameUtil {
	private static String Name = "NOB";
	private byte[] payload;
	private int length;

	public NobFrameUtils(int value) {
		super(1, Name);

		length = value;
		setNob(length);
	}
	@Override
	public byte[] getUtilBytes() {
		byte[] temp;
		if (this.payload.length != 0) {
			// The byte is rewritten from length before each return, keeping only its low 8 bits: a
			// value of 300 is sent as 0x2C.
			setNob(length);
			temp = this.payload;
		} else {

			temp = null;
		}
		return temp;
	}

	private void setNob(int value) {
		// The payload is fetched from the base class again on every call instead of reusing the
		// earlier reference.
		payload = super.getUtilBytes();
		if (this.payload.length != 1) {
			for (byte tempbyte : this.payload) {
			}
			this.payload[0] = (byte) value;
		} else {
			this.payload[0] = (byte) value;
		}
	}

	private int bcdInt(int value) {
		return ByteConvert.HexToBcd(value);
	}
}
