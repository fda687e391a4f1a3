/*
 * Stand-in for the SafeNet Luna HSM client (com.safenetinc.luna), a device no registry serves.
 * The token label, password and key aliases come from luna-stub.properties; the RSA key pair is
 * made when the token is first logged in and kept, as a token keeps its keys, and signing hands
 * on to the JDK.
 */
package com.safenetinc.luna;

public enum UserRole {
	CRYPTO_OFFICER, CRYPTO_USER
}
