package com.android.aes;

import com.belsavio.util.ByteConvert;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 in ECB mode without padding, so data must be whole 16-byte blocks.
 */
public class AesHelper {

	/**
	 * ECB encrypts each 16-byte block on its own, and with no padding the input length must be an
	 * exact multiple of 16.
	 */
	private static final String TRANSFORMATION = "AES/ECB/NoPadding";

	/**
	 * @return the encrypted data as upper-case hex, or null when it cannot be encrypted
	 */
	public String startEnc(byte[] key, byte[] data) {
		// Any failure is printed and becomes null. That includes a key that is not 16, 24 or 32
		// bytes, or data that is not whole blocks.
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			return ByteConvert.bytesToHexString(cipher.doFinal(data));
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Unlike startEnc, failures are thrown to the caller, and the result is raw bytes rather than
	 * hex.
	 */
	public static byte[] decrypt(byte[] key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		return cipher.doFinal(data);
	}
}
