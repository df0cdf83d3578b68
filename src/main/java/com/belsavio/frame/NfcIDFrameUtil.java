/*
 * Holds an NFC identifier as raw bytes in the base class's buffer, built either from a string of
 * hex-digit characters or from an int array that is already split into bytes.
 */
package com.belsavio.frame;

import com.belsavio.util.Utils;

import java.nio.charset.Charset;

public class NfcIDFrameUtil extends FrameUtil {
	private String Name = "NfcID";
	/**
	 * This initialiser runs after super(length, name) in both constructors, so it gets the buffer
	 * sized by length.
	 */
	private byte[] payload = super.getUtilBytes();
	private String IDValues;
	byte high_byte;
	byte low_byte;

	public NfcIDFrameUtil(int length, String name, String value) {
		super(length, name);
		IDValues = value;
		byte[] src = IDValues.getBytes(Charset.forName("US-ASCII"));
		// two hex characters per byte
		int[] nfcidbyte = new int[7];
		int i = 0;
		int k = 0;
		// Each pair of characters becomes one byte, with the first character as the high nibble.
		// An odd-length string indexes past src, and more than 14 characters overflow the 7-slot
		// array.
		while (i < src.length) {
			nfcidbyte[k] = (byte) ((((Utils.hexStringToInt(src[i]))& 0x0f) << 4)
					| ((Utils.hexStringToInt(src[i + 1]))& 0x0f));
			k++;
			i += 2;

		}
		setNfcId(nfcidbyte);
	}

	public NfcIDFrameUtil(int length, String name, int[] value) {
		super(length, name);
		setNfcId(value);
	}

	@Override
	public byte[] getUtilBytes() {
		return payload.length != 0 ? payload : null;
	}

	private void setNfcId(int[] values) {

		int payloadIndex = 0;
		for (int i : values) {
			// Each int is truncated to its low byte. The whole array is written, so the payload
			// must be at least as long as values; unused slots from the string constructor are
			// written as zero.
			payload[payloadIndex] = (byte) i;
			payloadIndex++;
		}

	}

}
