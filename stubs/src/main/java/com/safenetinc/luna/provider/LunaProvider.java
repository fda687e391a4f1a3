/*
 * Stand-in for the SafeNet Luna HSM client (com.safenetinc.luna), a device no registry serves.
 * The token label, password and key aliases come from luna-stub.properties; the RSA key pair is
 * made when the token is first logged in and kept, as a token keeps its keys, and signing hands
 * on to the JDK.
 */
package com.safenetinc.luna.provider;

import com.safenetinc.luna.LunaSlotManager;
import com.safenetinc.luna.provider.key.LunaKey;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidKeyException;
import java.security.InvalidParameterException;
import java.security.Key;
import java.security.KeyStoreException;
import java.security.KeyStoreSpi;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.PublicKey;
import java.security.Security;
import java.security.Signature;
import java.security.SignatureException;
import java.security.SignatureSpi;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

/** The JCA provider "Luna": KeyStore "Luna" over the logged-in token, Signature SHA256withRSA. */
public class LunaProvider extends Provider {

	private static final long serialVersionUID = 1L;
	public static final String NAME = "Luna";

	public LunaProvider() {
		super(NAME, "1.0", "Luna HSM stand-in");
		put("KeyStore.Luna", LunaKeyStore.class.getName());
		put("Signature.SHA256withRSA", LunaSignature.class.getName());
	}

	public static class LunaKeyStore extends KeyStoreSpi {

		private List<String> aliases() {
			LunaSlotManager manager = LunaSlotManager.getInstance();
			List<String> aliases = new ArrayList<String>();
			if (manager.isLoggedIn()) {
				aliases.add(manager.getPublicKeyAlias());
				aliases.add(manager.getPrivateKeyAlias());
			}
			return aliases;
		}

		/**
		 * Loading here ignores the stream and the password and only checks that
		 * LunaSlotManager.login has already run. The Luna library's KeyStore load instead can
		 * itself log a slot in, from a "slot:N" stream and the password.
		 */
		@Override
		public void engineLoad(InputStream stream, char[] password) {
			if (!LunaSlotManager.getInstance().isLoggedIn()) {
				throw new IllegalStateException("No token is logged in");
			}
		}

		@Override
		public Key engineGetKey(String alias, char[] password) {
			return LunaKey.LocateKeyByAlias(alias);
		}

		@Override
		public Enumeration<String> engineAliases() {
			return Collections.enumeration(aliases());
		}

		@Override
		public boolean engineContainsAlias(String alias) {
			return aliases().contains(alias);
		}

		@Override
		public int engineSize() {
			return aliases().size();
		}

		@Override
		public boolean engineIsKeyEntry(String alias) {
			return engineContainsAlias(alias);
		}

		@Override
		public boolean engineIsCertificateEntry(String alias) {
			return false;
		}

		@Override
		public Certificate[] engineGetCertificateChain(String alias) {
			return null;
		}

		@Override
		public Certificate engineGetCertificate(String alias) {
			return null;
		}

		@Override
		public Date engineGetCreationDate(String alias) {
			return null;
		}

		@Override
		public String engineGetCertificateAlias(Certificate cert) {
			return null;
		}

		@Override
		public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) throws KeyStoreException {
			throw new KeyStoreException("Read-only token");
		}

		@Override
		public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) throws KeyStoreException {
			throw new KeyStoreException("Read-only token");
		}

		@Override
		public void engineSetCertificateEntry(String alias, Certificate cert) throws KeyStoreException {
			throw new KeyStoreException("Read-only token");
		}

		@Override
		public void engineDeleteEntry(String alias) throws KeyStoreException {
			throw new KeyStoreException("Read-only token");
		}

		@Override
		public void engineStore(OutputStream stream, char[] password) {
		}
	}

	public static class LunaSignature extends SignatureSpi {

		private final Signature delegate;

		public LunaSignature() throws NoSuchAlgorithmException {
			delegate = Signature.getInstance("SHA256withRSA", Security.getProvider("SunRsaSign"));
		}

		@Override
		protected void engineInitVerify(PublicKey publicKey) throws InvalidKeyException {
			delegate.initVerify(publicKey);
		}

		@Override
		protected void engineInitSign(PrivateKey privateKey) throws InvalidKeyException {
			delegate.initSign(privateKey);
		}

		@Override
		protected void engineUpdate(byte b) throws SignatureException {
			delegate.update(b);
		}

		@Override
		protected void engineUpdate(byte[] b, int off, int len) throws SignatureException {
			delegate.update(b, off, len);
		}

		@Override
		protected byte[] engineSign() throws SignatureException {
			return delegate.sign();
		}

		@Override
		protected boolean engineVerify(byte[] sigBytes) throws SignatureException {
			return delegate.verify(sigBytes);
		}

		@Override
		@Deprecated
		protected void engineSetParameter(String param, Object value) throws InvalidParameterException {
			throw new InvalidParameterException("Not supported");
		}

		@Override
		@Deprecated
		protected Object engineGetParameter(String param) throws InvalidParameterException {
			throw new InvalidParameterException("Not supported");
		}
	}
}
