/*
 * Stand-in for the SafeNet Luna HSM client (com.safenetinc.luna), a device no registry serves.
 * The token label, password and key aliases come from luna-stub.properties; the RSA key pair is
 * made when the token is first logged in and kept, as a token keeps its keys, and signing hands
 * on to the JDK.
 */
package com.safenetinc.luna;

import com.safenetinc.luna.provider.LunaProvider;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.Security;
import java.util.Properties;

public class LunaSlotManager {

	private static LunaSlotManager instance;

	private final Properties settings = new Properties();
	private KeyPair keyPair;

	private LunaSlotManager() {
		try (InputStream in = LunaSlotManager.class.getResourceAsStream("/luna-stub.properties")) {
			if (in != null) {
				settings.load(in);
			}
		} catch (IOException e) {
			throw new IllegalStateException("Cannot read luna-stub.properties", e);
		}
		if (Security.getProvider(LunaProvider.NAME) == null) {
			Security.addProvider(new LunaProvider());
		}
	}

	public static synchronized LunaSlotManager getInstance() {
		if (instance == null) {
			instance = new LunaSlotManager();
		}
		return instance;
	}

	public int getNumberOfSlots() {
		return Integer.parseInt(settings.getProperty("slots", "0"));
	}

	public boolean isTokenPresent(int slot) {
		return getTokenLabel(slot) != null;
	}

	public String getTokenLabel(int slot) {
		return settings.getProperty("slot." + slot + ".label");
	}

	/** Logs the token of the slot in; a slot with no token or a wrong password is refused. */
	public synchronized void login(int slot, UserRole role, String password) {
		if (!isTokenPresent(slot)) {
			throw new IllegalStateException("No token present in slot " + slot);
		}
		if (password == null || !password.equals(settings.getProperty("slot." + slot + ".password"))) {
			throw new SecurityException("Login to slot " + slot + " refused");
		}
		if (keyPair != null) {
			return;
		}
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			keyPair = generator.generateKeyPair();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized boolean isLoggedIn() {
		return keyPair != null;
	}

	public synchronized KeyPair getKeyPair() {
		return keyPair;
	}

	public String getPublicKeyAlias() {
		return settings.getProperty("key.public.alias");
	}

	public String getPrivateKeyAlias() {
		return settings.getProperty("key.private.alias");
	}
}
