/*
 * Signs strings with an RSA private key held in a hardware security module, and can check
 * signatures with the matching public key. Connection settings are read from HSMSignatureUtil
 * once, when the class loads. initializeConnection finds the slot whose token label matches the
 * configured token and logs in as crypto officer. It then calls initializeSigning, which loads the
 * keystore and stores both keys in instance fields. Signing and verification read those fields, so
 * they work only after a successful connection. Connecting and signing are both synchronized on
 * the single instance, so a re-initialization cannot run while a signature is being made.
 */
package com.cynorix.commons.util;

import com.safenetinc.luna.LunaSlotManager;
import com.safenetinc.luna.UserRole;
import com.safenetinc.luna.provider.key.LunaKey;

import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Enumeration;

import org.apache.log4j.Logger;
import org.jasypt.util.text.BasicTextEncryptor;

import com.ibm.misc.BASE64Encoder;

public class HSMSignature {
	/**
	 * Built at class load with the no-argument constructor, which does not connect, so getInstance
	 * returns it without calling initializeConnection.
	 */
	private static HSMSignature INSTANCE = new HSMSignature();

	
	private static final String encryptorKey = HSMSignature.class.getName();
	private Provider lunaProvider = null;

	/**
	 * Loaded by initializeSigning; hasPubKey and hasPvtKey record whether each configured alias
	 * was seen in it.
	 */
	private KeyStore ks;
	private boolean hasPubKey, hasPvtKey;	
	
	private PublicKey thePubKey;
	private PrivateKey thePvtKey;	
	private static final BasicTextEncryptor encryptor;	
	
	private static final String keyStorePubEntryName;	
	private static final String keyStorePvtEntryName;	
	private static final String keyStorePassword;	
	private static final String keyStoreToken;	

	private static final Logger logger;

	static {
		encryptor = new BasicTextEncryptor();
		encryptor.setPassword(encryptorKey);
		
		// Copied once, when this class loads, from the shared settings holder.
		keyStorePassword = HSMSignatureUtil.getInstance().getHsmPassword();
		keyStorePubEntryName = HSMSignatureUtil.getInstance().getHsmPubKeystore();
		keyStorePvtEntryName = HSMSignatureUtil.getInstance().getHsmPvtKeystore();
		keyStoreToken = HSMSignatureUtil.getInstance().getHsmToken(); 

		logger = Logger.getLogger(HSMSignature.class.getName());
		
	}
	
	public static final String HEALTH_CHECK_SUCCESS = "SUCCESS";
	public static final String HEALTH_CHECK_ERROR = "ERROR.  CHECK APPLICATION LOGS";
	public static final String HEALTH_CHECK_WARNING = "WARNING.  ENCRYPTION NOT ENABLED.";
	public static final String HEALTH_CHECK_ALREADY_CONNECTED = "ALREADY CONNECTED. HSM COUNTER WILL NOT RESET.";
	
	private HSMSignature(){
		
	}	
	
	/**
	 * Connects at once when init is true; only getInstance uses this constructor, and only while
	 * INSTANCE is null.
	 */
	private HSMSignature(boolean init){			
			
		if(init) {
			initializeConnection();
		}
	
	}

	
	private void initializeSigning(){
		try 
		{		
			// The keystore type must be registered by the HSM provider; load gets no stream or
			// password and runs after initializeConnection has logged in.
			ks = KeyStore.getInstance("Luna");			

		    ks.load(null,null);
			
			
			// Scans every alias to confirm that both configured entries exist; a missing entry
			// stops signing setup with an exception naming that alias.
			Enumeration<String> aliases = ks.aliases();
			while(aliases.hasMoreElements()) {
				String keyStoreObj = aliases.nextElement();
				System.out.println(keyStoreObj);
			   if(keyStoreObj.equals(keyStorePubEntryName)) {	
				   System.out.println("Public Key found...");		   
				   hasPubKey = true;
			   } else if (keyStoreObj.equals(keyStorePvtEntryName)) {		   
				   System.out.println("Private Key found...");
				   hasPvtKey = true;
			   }						  
			}	
			
			if(!hasPubKey) {
				throw new Exception("The keystore (" + keyStorePubEntryName + ") used for signing the requests was not found.  Barcode will not be signed.");
			}

			if(!hasPvtKey) {
				throw new Exception("The keystore (" + keyStorePvtEntryName + ") used for signing the requests was not found.  Barcode will not be signed.");
			}
			
			lunaProvider =ks.getProvider();
			
			// The public key is looked up by alias through the provider API rather than the
			// keystore; the private key is read from the keystore with a null password.
			setThePubKey((PublicKey)LunaKey.LocateKeyByAlias(keyStorePubEntryName));	 
			
			setThePvtKey((PrivateKey)ks.getKey(keyStorePvtEntryName, null));			

			
			// A missing public key is only reported, so setup still finishes; a missing private
			// key throws, because signing cannot work without it.
			if(thePubKey == null){
				System.out.println("Unable to acquire the Public Key.  request will not be signed.");				
			}
			
			if(thePvtKey == null){
				System.out.println("Unable to acquire the Private Key.  request will not be signed.");
				throw new Exception("Unable to acquire the Private Key.  request will not be signed.");
			}			
		   
		} catch(Exception e)
		{			
			e.printStackTrace();
			// Every failure surfaces as IllegalStateException, which initializeConnection catches
			// and turns into its failure message.
			throw new IllegalStateException(e.getMessage(), e);
		} 

	}
	
	public static HSMSignature getInstance(){
		// The new instance connects before it is returned, but only when INSTANCE is null.
		if(INSTANCE == null) {
			INSTANCE = new HSMSignature(true);
		}

		return INSTANCE; 
	}
	
	/**
	 * Manual check that connects, prints each key's algorithm, format and encoded bytes, and
	 * prints a signature for a fixed test string.
	 */
	public static void main(String... args){
		try{
			System.out.println("Test 11111");
			
			getInstance().initializeConnection();
			System.out.println("Public Key " + getInstance().getThePubKey());
			if(getInstance().getThePubKey() != null){
				System.out.println(getInstance().getThePubKey().getAlgorithm());
				System.out.println(getInstance().getThePubKey().getFormat());
				System.out.println(getInstance().getThePubKey().getEncoded());						
			}
			
			System.out.println("Private Key " + getInstance().getThePvtKey());
			if(getInstance().getThePvtKey() != null){
				System.out.println(getInstance().getThePvtKey().getAlgorithm());
				System.out.println(getInstance().getThePvtKey().getFormat());
				System.out.println(getInstance().getThePvtKey().getEncoded());																	
			}	
		System.out.println(getInstance().generateEncryptedString("TEST SIGNING THIS STRING"));
		
		} catch(Exception e){
			e.printStackTrace();
		}
	}	

	/**
	 * Returns a status text instead of throwing: the success message once login and key loading
	 * complete, otherwise the failure message with the cause.
	 */
	public synchronized String initializeConnection(){
		StringBuffer result = new StringBuffer();			
		try {						
				
			System.out.println("Re-initializing connection to HSM...");

			LunaSlotManager slotManager = LunaSlotManager.getInstance();
			
			System.out.println("Number of slots: " + slotManager.getNumberOfSlots()   );

			// Stays -1 if no present token has a matching label (case ignored), and that value is
			// then passed to login. Slots are checked from 1 to the slot count inclusive, and if
			// several match the highest-numbered one wins, because each match overwrites the last.
			int tokenNumber = -1;
			
			// find the slot whose token label matches the configured token
			for (int i = 1; i <= slotManager.getNumberOfSlots(); i++)
		    {
		        if ( slotManager.isTokenPresent(i) )
		        {
		            String tokenlabel = slotManager.getTokenLabel(i);
		            System.out.println("Slot: " + i + " token label: " + tokenlabel );
		            if(tokenlabel.equalsIgnoreCase(keyStoreToken)) {
		            	tokenNumber = i;
		            }
		        }
		    }
			// Must come before initializeSigning, which reads keys from the logged-in token.
			slotManager.login(tokenNumber, UserRole.CRYPTO_OFFICER, keyStorePassword);																		
			
	
						
			initializeSigning();

			// This text is appended after initializeSigning runs, so it reports success only once
			// the keys are loaded.
			result.append("Connection to HSM re-initialized successfully.");		
			
			System.out.println(result.toString());
		}
		catch (Exception e) {
			result.append("Connection to HSM re-initialized failed : ").append(e.getMessage());
			System.out.println(result.toString());
			e.printStackTrace();
			
		} 
		
		
		return result.toString();
	}

	/**
	 * Returns a Base64-encoded SHA256withRSA signature of the input, made with the HSM provider
	 * and the stored private key over the input's bytes in the platform default charset. On any
	 * error it logs and returns an empty string, so an empty result means failure.
	 */
	private synchronized String generateEncryptedString(String stringToSign) {

		StringBuffer returnedBarcodeStream = new StringBuffer();

		try {
				Signature rsaPrivateSignatureObject = Signature.getInstance("SHA256withRSA", lunaProvider);

					rsaPrivateSignatureObject.initSign(thePvtKey);

					rsaPrivateSignatureObject.update(stringToSign.getBytes());

				byte[] rawSigned;
			
				rawSigned = rsaPrivateSignatureObject.sign();
				
				if (logger.isDebugEnabled())
				logger.debug("rawSigned=[" + rawSigned.toString() + "]");	
								
				String encodedSignature = new BASE64Encoder().encode( rawSigned );
		
				if (logger.isDebugEnabled())		
					logger.debug("Base64/Signed Barcode (encodedSignature) = [" + encodedSignature + "]");			
						
				returnedBarcodeStream.append(encodedSignature);

		}catch( Exception ex)
			{
			
				ex.printStackTrace();
				logger.error(new StringBuffer("Error occurred during signing of barcode. ").append(ex.getMessage()), ex);										
			}
			
		return returnedBarcodeStream.toString();
	}

	

	/**
	 * Checks sigBytes against data with the stored public key through the default provider rather
	 * than lunaProvider. Errors from initVerify propagate, while errors from update or verify are
	 * printed and give false.
	 */
	private boolean verifyData(byte[] data, byte[] sigBytes) throws Exception {
		
		Signature signature = Signature.getInstance("SHA256withRSA");
		
		signature.initVerify(thePubKey);
		
		boolean validSign = false;
		try{
		signature.update(data);
		
		validSign =  signature.verify(sigBytes); 
		}catch(Exception e){
			e.printStackTrace();
		}
		
		return validSign;
	}

	public PublicKey getThePubKey() {
		return thePubKey;
	}

	public void setThePubKey(PublicKey thePubKey) {
		this.thePubKey = thePubKey;
	}

	public PrivateKey getThePvtKey() {
		return thePvtKey;
	}

	public void setThePvtKey(PrivateKey thePvtKey) {
		this.thePvtKey = thePvtKey;
	}

}
