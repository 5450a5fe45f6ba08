/*
 * Provides Base64 encoding and AES encryption over a slice of a byte array, using one fixed key
 * held in the class. Each AES call copies the slice and builds a new Cipher, so calls share no
 * state, and output from encryptAes decrypts with decryptAes.
 */
package com.bw.gamecomb.lite.util;

import android.util.Base64;

import java.security.InvalidKeyException;
import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

public final class CryptoUtil {

	private static final String KEY = "YOUR_AES_KEY_16B";
	private static final String KEY_ALGORITHM = "AES";
	private static final String CIPHER_ALGORITHM = "AES/ECB/PKCS5Padding";

	/**
	 * Flag 2 is Base64.NO_WRAP, so no line breaks are added to the output; fromBase64 uses the
	 * same flag so the two round-trip.
	 */
	public static byte[] toBase64(byte[] data, int offset, int length) {
		return Base64.encode(data, offset, length, 2);
	}

	public static byte[] fromBase64(byte[] data, int offset, int length) {
		return Base64.decode(data, offset, length, 2);
	}

	public static byte[] encryptAes(byte[] data, int offset, int length)
			throws InvalidKeyException, NoSuchAlgorithmException,
			NoSuchPaddingException, IllegalBlockSizeException,
			BadPaddingException {
		byte[] input = new byte[length];
		System.arraycopy(data, offset, input, 0, length);
		// AES accepts only 16, 24 or 32 key bytes; any other length makes init throw
		// InvalidKeyException.
		Key key = new SecretKeySpec(KEY.getBytes(), KEY_ALGORITHM);
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		// PKCS5 padding always adds 1 to 16 bytes, so 20 input bytes give 32 output bytes and 16
		// input bytes also give 32.
		byte[] result = cipher.doFinal(input);
		return result;
	}

	public static byte[] decryptAes(byte[] data, int offset, int length)
			throws NoSuchAlgorithmException, NoSuchPaddingException,
			InvalidKeyException, IllegalBlockSizeException,
			BadPaddingException {
		byte[] input = new byte[length];
		System.arraycopy(data, offset, input, 0, length);
		Key key = new SecretKeySpec(KEY.getBytes(), KEY_ALGORITHM);
		Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
		cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] result = cipher.doFinal(input);
		return result;
	}
}
