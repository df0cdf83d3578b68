/*
 * One-byte leaf frame that holds a command code; it has no children, so the composite methods do
 * nothing and getByte returns the single byte for a parent to concatenate.
 */
package com.garvira.leaf;

public class COMMFrameUtil implements DataUtil {
	private static String Tag = "COMM";
	protected int length = 1;
	private byte[] payload = new byte[length];

	public COMMFrameUtil(int cmd) {
		setCMD(cmd);
	}

	@Override
	public String toString() {
		return payload == null ? null : Tag + java.util.Arrays.toString(payload);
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
		return Tag;
	}

	private void setCMD(int cmd) {
		if (payload.length == 1) {
			// Keeps only the low eight bits, so cmd 0x1A5 stores 0xA5.
			payload[0] = (byte) cmd;
		}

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
