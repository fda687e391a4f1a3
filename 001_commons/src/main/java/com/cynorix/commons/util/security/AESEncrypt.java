/*
 * Encrypts and decrypts strings with AES, keying the cipher directly with the bytes of the
 * caller's key. encrypt and decrypt take the key as UTF-8 text and carry ciphertext as Base64.
 * encryptHex and decryptHex take the key as hex and carry ciphertext as hex. The plaintext is
 * UTF-8 in both pairs, so a value must be decrypted with the same pair and key that encrypted it.
 */
package com.cynorix.commons.util.security;

import com.ibm.misc.BASE64Decoder;
import com.ibm.misc.BASE64Encoder;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.security.Key;
import java.util.StringTokenizer;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESEncrypt {
	private static final String ALGORITHM = "AES";
	private static final String UNICODE_FORMAT = "UTF8";
	private static final String ZERO="0";

	public static String encrypt(String valueToEnc, String key) throws Exception {
		// The key bytes must form a valid AES key length of 16, 24 or 32 bytes, or Cipher.init
		// throws.
		Key secretkey = generateKey(key.getBytes(UNICODE_FORMAT));
		Cipher c = Cipher.getInstance(ALGORITHM);
		c.init(Cipher.ENCRYPT_MODE, secretkey);
		byte[] encValue = c.doFinal(valueToEnc.getBytes(UNICODE_FORMAT));
		return new BASE64Encoder().encode(encValue);
	}

	public static String decrypt(String encryptedValue, String key) throws Exception {
		Key secretkey = generateKey(key.getBytes(UNICODE_FORMAT));
		Cipher c = Cipher.getInstance(ALGORITHM);
		c.init(Cipher.DECRYPT_MODE, secretkey);
		byte[] decodedValue = new BASE64Decoder().decodeBuffer(encryptedValue);
		byte[] decValue = c.doFinal(decodedValue);
		return new String(decValue, UNICODE_FORMAT);
	}

	public static String encryptHex(String valueToEnc, String key) throws Exception {
		Key secretkey = generateKey( decode( key ) );
		Cipher c = Cipher.getInstance(ALGORITHM);
		c.init(Cipher.ENCRYPT_MODE, secretkey);
		byte[] encValue = c.doFinal(valueToEnc.getBytes(UNICODE_FORMAT));
		return ByteArrayToHexString(encValue);
	}

	public static String decryptHex(String encryptedValue, String key) throws Exception {
		Key secretkey = generateKey( decode( key ) );
		Cipher c = Cipher.getInstance(ALGORITHM);
		c.init(Cipher.DECRYPT_MODE, secretkey);
		byte[] decodedValue = decode(encryptedValue);
		byte[] decValue = c.doFinal(decodedValue);
		return new String(decValue, UNICODE_FORMAT);
	}

	private static String ByteArrayToHexString(byte [] b) {
		// With signum 1, BigInteger reads the bytes as unsigned, but it drops leading zero digits;
		// the loop pads them back, so {0x00,0x0f} gives "f" and then "000f".
		String res = (new BigInteger(1,b)).toString(16);
		for(int i = res.length(); i < 2*b.length; i++) {
			res = ZERO + res;
		}
		return res;
	}

	public static byte[] decode(String encodedString) {
		// A dash marks the form "0a-ff"; any other input is read as plain hex pairs.
		if ( encodedString.indexOf("-") != -1 ) {
			return decodeDash( encodedString );
		}
		else {
			return decodeNoDash( encodedString );
		}
	}

	private static byte[] decodeDash(String encodedString) {
		ByteArrayOutputStream bos= new ByteArrayOutputStream();

		StringTokenizer stToken = new StringTokenizer(encodedString, "-", false);
		while ( stToken.hasMoreTokens() ) {
			String token = stToken.nextToken();
			int i = Integer.parseInt(token, 16);
			// A token of three or four digits yields two bytes, high then low, so "1a2b" gives
			// 0x1a and 0x2b.
			if (token.length() > 2 ) {
				byte b = (byte)(i >>> 8);
				bos.write( b );
			}
			bos.write( (byte) i );
		}
		return bos.toByteArray();
	}

	private static byte[] decodeNoDash(String encodedString) {
		// With an odd length, the last digit is ignored because length/2 rounds down.
		byte[] bts = new byte[encodedString.length()/2];

		for (int i = 0; i < bts.length; i++) {
			bts[i] = (byte)Integer.parseInt(encodedString.substring(i*2, i*2+2),16);
		}

		return bts;
	}

	private static Key generateKey(byte[] keyAsBytes) throws Exception {
		return new SecretKeySpec(keyAsBytes, ALGORITHM);
	}
}
