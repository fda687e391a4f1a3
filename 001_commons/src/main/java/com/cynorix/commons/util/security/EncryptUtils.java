/*
 * Encrypts and decrypts strings with AES in CBC mode with PKCS5 padding, carrying the ciphertext
 * as Base64 text. Every public method ends in the three-argument encrypt or decrypt, which builds
 * a new cipher through getCypher on each call. The one-argument variants use the class-wide key
 * and vector. The timeout variants add the current time in milliseconds after a pipe before
 * encrypting, and check how old that time is after decrypting. Failures are logged and returned as
 * null rather than thrown.
 */
package com.cynorix.commons.util.security;

import com.cynorix.commons.refdata.objects.GlobalProperties;
import com.cynorix.commons.util.DeltaLogger;
import com.ibm.misc.BASE64Decoder;
import com.ibm.misc.BASE64Encoder;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class EncryptUtils {	
	public static String INITIALIZATION_VECTOR = "IV_PLACEHOLDER16";
	/**
	 * Replaced when the class loads if the encrypt.utils.key property is set.
	 */
	private static String ENCRYPTION_KEY = "KEYPLACEHOLDER16";
	private static final String CHARSET = "UTF-8";
	private static final DeltaLogger LOGGER = new DeltaLogger(EncryptUtils.class.getName());

	public static final String DELIMITER = "|";
	public static final String SPLIT_DELIMITER = "\\|";

	static {
		// A configured key longer than 16 characters is cut to its first 16 characters.
		if(GlobalProperties.get("encrypt.utils.key") != null) {
			String key = GlobalProperties.get("encrypt.utils.key");
			if(key.length() > 16)
				key = key.substring(0, 16);
			ENCRYPTION_KEY = key;
		}
	}
	
	
	/**
	 * Problems with the algorithm or padding become unchecked exceptions, while a rejected key
	 * raises a checked Exception that the callers catch. AES accepts only keys of 16, 24 or 32
	 * bytes, and CBC needs a 16-byte vector.
	 */
	private static Cipher getCypher(String encryptionKey,String ivx , int mode) throws Exception{
		Cipher cipher;
		try {
			cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException("invalid algorithm",e);
		} catch (NoSuchPaddingException e) {
			throw new RuntimeException("invalid padding",e);
		}
		
		try {
			SecretKeySpec key = new SecretKeySpec(encryptionKey.getBytes(CHARSET), "AES");
			cipher.init(mode, key, new IvParameterSpec(ivx.getBytes()));			
		} catch (InvalidKeyException e) {
			throw new Exception("invalid key",e);
		} catch (InvalidAlgorithmParameterException e) {
			throw new RuntimeException("invalid algorithm parameter.",e);
		} 
		return cipher;
	}
	
	public static String encrypt(String plainText,String encryptionKey){
		return encrypt(plainText,encryptionKey, INITIALIZATION_VECTOR);
	}
	
	/**
	 * Any failure, including a null plainText, is caught, logged and returned as null.
	 */
	public static String encrypt(String plainText,String encryptionKey,String ivx){
		String encStr = null;
		Cipher cipher;
		try {
			cipher =  getCypher(encryptionKey,ivx,Cipher.ENCRYPT_MODE);
			byte[] in = plainText.getBytes(CHARSET);
			byte[] out = cipher.doFinal(in);
			encStr = new BASE64Encoder().encode(out);	
		} catch (Exception e) {			
			LOGGER.log("Unable to encrypt", e);
		}		
		return encStr;
	}
	
	public static String decrypt(String encryptedText,String encryptionKey){
		return decrypt(encryptedText,encryptionKey, INITIALIZATION_VECTOR);
	}
	
	/**
	 * Returns null on bad Base64, a wrong key or vector, or corrupt padding.
	 */
	public static String decrypt(String encryptedText,String encryptionKey,String ivx){
		String plainStr = null;
		Cipher cipher;
		try {
			cipher =  getCypher(encryptionKey,ivx,Cipher.DECRYPT_MODE);
			byte[] enc = new BASE64Decoder().decodeBuffer(encryptedText);
			byte[] utf8 = cipher.doFinal(enc);
			plainStr = new String(utf8, CHARSET);
		} catch (Exception e) {			
			LOGGER.log("Unable to decrypt:"+encryptedText, e);
		}		
		return plainStr;
	}
	
	public static String encrypt(String value) {
		return EncryptUtils.encrypt(value, ENCRYPTION_KEY,INITIALIZATION_VECTOR);
	}

	public static String decrypt(String value) {
		return EncryptUtils.decrypt(value,ENCRYPTION_KEY,INITIALIZATION_VECTOR);
	}
	
	public static String encryptWithTimeout(String value,String encryptionKey,String ivx){
		// For example, "abc" encrypted at millisecond 1000 becomes the ciphertext of "abc|1000".
		value = value+DELIMITER+System.currentTimeMillis();
		return encrypt(value,encryptionKey,ivx);
	}
	
	public static String decryptWithTimeout(String value,String encryptionKey,String ivx,int timeOutMins){
		String decryptedValue = decrypt(value,encryptionKey,ivx);
		if(decryptedValue == null){
			return null;
		}
		// A value that itself contained a pipe splits into more than two parts and so yields null.
		String[] values = decryptedValue.split(SPLIT_DELIMITER);
		String text = null;
		if(values.length==2){
			// A second part that is not numeric throws NumberFormatException, which reaches the
			// caller.
			long timestamp = Long.parseLong(values[1]);
			// For example, 5 minutes gives 300000 ms, and a timeOutMins of -1 turns off the age
			// check.
			long timeout = timeOutMins*60*1000L;
			if((System.currentTimeMillis()-timestamp)<timeout || timeOutMins ==-1){
				text = values[0];
			}			
		}
		return text;
	}
	
	public static String encryptWithTimeout(String value) {
		return encryptWithTimeout(value, ENCRYPTION_KEY,INITIALIZATION_VECTOR);	
	}

	public static String decryptWithTimeout(String value, int timeOutMins) {
		return decryptWithTimeout(value, ENCRYPTION_KEY,INITIALIZATION_VECTOR, timeOutMins);
	}
		
}
