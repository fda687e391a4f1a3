/*
 * Supplies the HSM login password, the token label and the public and private key aliases as fixed
 * strings set in the static initializer. These are read through getters on a single lazily created
 * instance. HSMSignature reads all four when it loads.
 */
package com.cynorix.commons.util;

import org.jasypt.util.text.BasicTextEncryptor;

public class HSMSignatureUtil {
	
	/**
	 * Its password is this class's fully qualified name; main prints the encryption of a test
	 * string made with it.
	 */
	private static final BasicTextEncryptor encryptor;
	private static final String encryptorKey = HSMSignatureUtil.class.getName();	
	
	private static String HSM_PASSWORD_PROPERTY = "";
	private static String HSM_TOKEN_PROPERTY = "";
	private static String HSM_PUB_KEYSTORE_PROPERTY = "";
	private static String HSM_PVT_KEYSTORE_PROPERTY = "";
	
	
	static { 
		encryptor = new BasicTextEncryptor();
		encryptor.setPassword(encryptorKey);
		
		HSM_PASSWORD_PROPERTY = "HSM_PASSWORD_PLACEHOLDER";
		HSM_TOKEN_PROPERTY =  "POLDEV-HA";
		HSM_PUB_KEYSTORE_PROPERTY = "POL-AMEX-TEST-PUBKEY";
		HSM_PVT_KEYSTORE_PROPERTY = "POL-AMEX-TEST-PVTKEY";
		
	}
	
	private HSMSignatureUtil() {
		
	}
	
	/**
	 * The instance is built on the first getInstance call, and class loading makes that one-time
	 * creation thread-safe.
	 */
	private static class SingletonHolder {
		private static final HSMSignatureUtil _INSTANCE = new HSMSignatureUtil();
	}
	
	
	public static HSMSignatureUtil getInstance(){
		return SingletonHolder._INSTANCE; 
	}
	
	public static void main(String[] args){		
	System.out.println("printing this:     " + encryptor.encrypt("Test string encryption"));	
	}

	public String getHsmPassword() {
		return HSM_PASSWORD_PROPERTY;
	}

	public String getHsmToken() {
		return HSM_TOKEN_PROPERTY;
	}

	public String getHsmPubKeystore() {
		return HSM_PUB_KEYSTORE_PROPERTY;
	}

	public String getHsmPvtKeystore() {
		return HSM_PVT_KEYSTORE_PROPERTY;
	}
		
}
