/*
 * One-byte leaf frame that carries the NOB value passed in, with the composite methods left empty.
 */
package com.garvira.leaf;

import com.belsavio.util.ByteConvert;

public class NobFrameUtils implements DataUtil {
	private static String Name = "NOB";
	private int length = 1;
	private byte[] payload = new byte[length];

	public NobFrameUtils(int mNobValue) {
		setNob(mNobValue);
	}

	private void setNob(int value) {
		// Only the low eight bits are kept, so 300 is stored as 44 because 300 minus 256 is 44.
		payload[0] = (byte) value;
	}

	private int bcdInt(int value) {
		return ByteConvert.HexToBcd(value);
	}

	@Override
	public void add(DataUtil mUtil) {
	}

	@Override
	public void remove(DataUtil mUtil) {
	}

	@Override
	public DataUtil getItems(int index) {
		return null;
	}

	@Override
	public String getName() {
		return Name;
	}

	@Override
	public int getLength() {
		return length;
	}

	@Override
	public byte[] getByte() {
		return payload;
	}

}
