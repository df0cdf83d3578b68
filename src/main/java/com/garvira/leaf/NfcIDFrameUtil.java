/*
 * Seven-byte ID leaf built either from a hex string or from an int array, with each value
 * truncated to one byte.
 */
package com.garvira.leaf;

import com.belsavio.util.Utils;

import java.nio.charset.Charset;

public class NfcIDFrameUtil implements DataUtil {
	private String Name = "NfcID";
	protected int length = 7;
	protected byte[] payload = new byte[length];

	public NfcIDFrameUtil(String IDValues) {
		byte[] values = IDValues.getBytes(Charset.forName("US-ASCII"));
		// Values are stored as sign-extended bytes, so 0xA5 is held as -91 and becomes 0xA5 again
		// when setNfcId narrows it.
		int[] idBytes = new int[length];
		int j = 0;
		for (int i = 0; i < values.length;) {
			// Two characters form one byte: "A5" gives 0xA5. An odd count reads past the end, and
			// more than 14 characters overflow idBytes.
			idBytes[j] = (byte) ((Utils.hexStringToInt(values[i]) & 0xf) << 4 | (Utils.hexStringToInt(values[i + 1]) & 0xf));
			i += 2;
			j++;
		}
		setNfcId(idBytes);
	}

	public NfcIDFrameUtil(int[] IDValues) {
		setNfcId(IDValues);
	}

	private void setNfcId(int[] ints) {
		int i = 0;
		// Fewer than seven values leave the remaining bytes zero; more than seven throw
		// ArrayIndexOutOfBoundsException.
		for (int in : ints) {
			payload[i] = (byte) in;
			i++;
		}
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
