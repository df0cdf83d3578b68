package com.belsavio.util;

public class ByteConvert {

	/**
	 * Writes the decimal digits of value as BCD, e.g. 25 gives 0x25; value must be 0 to 99.
	 */
	public static byte HexToBcd(int value) {
		// Outside 0 to 99 the tens spill over the high nibble: 100 gives 0xA0.
		return (byte) ((value / 10) << 4 | value % 10);
	}

	/**
	 * "1A2b" gives {0x1A, 0x2B}; two hex characters per byte.
	 */
	public static byte[] hexStringToByte(String hex) {
		// An odd length drops the last character, and a non-hex pair throws NumberFormatException.
		byte[] result = new byte[hex.length() / 2];
		for (int i = 0; i < result.length; i++) {
			result[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return result;
	}

	public static String bytesToHexString(byte[] src) {
		return Utils.bytes2HexString(src);
	}
}
