/*
 * Checks that EncryptUtils and AESEncrypt round-trip only with the same key, and that
 * EncryptUtils' timed values decrypt within their timeout.
 */
package com.cynorix.commons.util.security;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class EncryptUtilsTest {

	private static final String KEY = "0123456789abcdef";
	private static final String OTHER_KEY = "fedcba9876543210";

	@Test
	void encryptUtilsRoundTripNeedsTheSameKey() {
		String encrypted = EncryptUtils.encrypt("4111-secret", KEY);
		assertNotEquals("4111-secret", encrypted);
		assertEquals("4111-secret", EncryptUtils.decrypt(encrypted, KEY));
		// A wrong key must not yield the plain text.
		assertNotEquals("4111-secret", EncryptUtils.decrypt(encrypted, OTHER_KEY));
	}

	@Test
	void timedValueDecryptsWithinItsTimeout() {
		String encrypted = EncryptUtils.encryptWithTimeout("member", KEY, EncryptUtils.INITIALIZATION_VECTOR);
		assertEquals("member", EncryptUtils.decryptWithTimeout(encrypted, KEY, EncryptUtils.INITIALIZATION_VECTOR, 5));
		// Input that was never encrypted gives null rather than an exception.
		assertNull(EncryptUtils.decryptWithTimeout("not encrypted", KEY, EncryptUtils.INITIALIZATION_VECTOR, 5));
	}

	@Test
	void thirtyDayTimeoutDoesNotOverflow() {
		String encrypted = EncryptUtils.encryptWithTimeout("member", KEY, EncryptUtils.INITIALIZATION_VECTOR);
		// 30 * 24 * 60 is 43,200, thirty days in minutes; in milliseconds that is 2,592,000,000,
		// beyond int's 2,147,483,647, so an int product would wrap.
		assertEquals("member", EncryptUtils.decryptWithTimeout(encrypted, KEY, EncryptUtils.INITIALIZATION_VECTOR, 30 * 24 * 60));
	}

	@Test
	void aesRoundTripNeedsTheSameKey() throws Exception {
		String encrypted = AESEncrypt.encrypt("skymiles", KEY);
		assertEquals("skymiles", AESEncrypt.decrypt(encrypted, KEY));
		String wrong;
		// A wrong key may throw or return other text; both count as not getting the plain text
		// back.
		try {
			wrong = AESEncrypt.decrypt(encrypted, OTHER_KEY);
		} catch (Exception e) {
			wrong = null;
		}
		assertNotEquals("skymiles", wrong);
	}
}
