/*
 * Checks that UserFrameUtil's encryptUser and decryptUser round-trip, and checks ByteConvert's BCD
 * and hex helpers.
 */
package com.belsavio.frame.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.belsavio.util.ByteConvert;

import org.junit.Test;

public class UserFrameUtilTest {

	@Test
	public void aUserEncryptedUnderTheMasterCardDecryptsBack() {
		// A 7-byte card id plus a 2-byte user id plus 7 bytes make 16 bytes, and the code is 32
		// hex characters. decryptUser returns the concatenation, even with the card given in lower
		// case.
		String code = UserFrameUtil.encryptUser("041A2B3C4D5E6F", "12AB", "0102030405060F");
		assertEquals(32, code.length());
		assertArrayEquals(ByteConvert.hexStringToByte("041A2B3C4D5E6F12AB0102030405060F"),
				UserFrameUtil.decryptUser("041a2b3c4d5e6f", code));
	}

	@Test
	public void bcdAndHexConversions() {
		// Decimal digits become nibbles, so 25 becomes 0x25. 99 becomes 0x99, which does not fit a
		// signed byte, hence the cast in the expected value.
		assertEquals(0x25, ByteConvert.HexToBcd(25));
		assertEquals((byte) 0x99, ByteConvert.HexToBcd(99));
		assertEquals("00FF10", ByteConvert.bytesToHexString(new byte[] { 0, -1, 16 }));
	}
}
