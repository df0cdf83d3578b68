/*
 * Holds one named, fixed-length byte field that frame builders fill and join together; subclasses
 * share its backing array by reading it through getUtilBytes.
 */
package com.belsavio.frame;

public class FrameUtil {
	private byte[] payload;
	private String nameStr;

	public FrameUtil(int mByteNumber, String name) {
		payload = new byte[mByteNumber];
		nameStr = name;
	}

	public FrameUtil(int length, String name, byte[] mValue) {
		payload = new byte[length];
		nameStr = name;
		setValue(mValue);
	}

	/**
	 * Copies exactly payload.length bytes, so mValue must be at least that long and any extra
	 * bytes are ignored; an empty array leaves the payload unchanged.
	 */
	public void setValue(byte[] mValue) {

		if (mValue.length != 0) {
			for (int i = 0; i < payload.length; i++) {
				payload[i] = mValue[i];
			}
		}

	}

	/**
	 * Returns the backing array itself, so writes to the result change this field.
	 */
	public byte[] getUtilBytes() {
		return payload.length != 0 ? payload : null;
	}

	public int getLength() {
		return payload != null ? payload.length : 0;
	}

	@Override
	public String toString() {
		
		return payload!=null?new String(nameStr+payload):"null";
		
	}

}
