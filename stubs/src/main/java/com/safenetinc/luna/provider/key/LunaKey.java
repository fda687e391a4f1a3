/*
 * Stand-in for the SafeNet Luna HSM client (com.safenetinc.luna), a device no registry serves.
 * The token label, password and key aliases come from luna-stub.properties; the RSA key pair is
 * made when the token is first logged in and kept, as a token keeps its keys, and signing hands
 * on to the JDK.
 */
package com.safenetinc.luna.provider.key;

import com.safenetinc.luna.LunaSlotManager;

import java.security.Key;

public abstract class LunaKey implements Key {

	private static final long serialVersionUID = 1L;

	/** The key of the logged-in token stored under the alias, or null. */
	public static Key LocateKeyByAlias(String alias) {
		LunaSlotManager manager = LunaSlotManager.getInstance();
		if (!manager.isLoggedIn() || alias == null) {
			return null;
		}
		if (alias.equals(manager.getPublicKeyAlias())) {
			return manager.getKeyPair().getPublic();
		}
		if (alias.equals(manager.getPrivateKeyAlias())) {
			return manager.getKeyPair().getPrivate();
		}
		return null;
	}
}
