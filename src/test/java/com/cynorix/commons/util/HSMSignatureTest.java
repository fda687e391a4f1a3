/*
 * Runs the HSMSignature and HSMSignatureUtil main methods, capturing what they print, and checks
 * the printed signature against HSMSignature's public key.
 */
package com.cynorix.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.Signature;
import java.util.Base64;

import org.junit.jupiter.api.Test;

class HSMSignatureTest {

	/**
	 * Swaps System.out for a buffer while main runs and puts the old stream back in finally, even
	 * if main throws.
	 */
	private static String printed(Runnable main) {
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			main.run();
		} finally {
			System.setOut(out);
		}
		return buffer.toString(StandardCharsets.UTF_8);
	}

	@Test
	void mainPrintsASignatureThatVerifiesWithThePublicKey() throws Exception {
		String[] lines = printed(() -> HSMSignature.main()).trim().split("\n");
		StringBuilder base64 = new StringBuilder();
		// The signature is the Base64 tail of the output, possibly over several lines, so lines
		// are gathered backwards until one holds other characters.
		for (int i = lines.length - 1; i >= 0 && lines[i].matches("[A-Za-z0-9+/=]+"); i--) {
			base64.insert(0, lines[i]);
		}
		Signature verifier = Signature.getInstance("SHA256withRSA");
		verifier.initVerify(HSMSignature.getInstance().getThePubKey());
		// SHA256withRSA verification succeeds only for these same bytes signed with the matching
		// private key.
		verifier.update("TEST SIGNING THIS STRING".getBytes());
		assertTrue(verifier.verify(Base64.getDecoder().decode(base64.toString())));
	}

	@Test
	void initializeConnectionReportsTheConnectionAndJasyptTextIsPrinted() {
		assertEquals("Connection to HSM re-initialized successfully.", HSMSignature.getInstance().initializeConnection());
		assertTrue(printed(() -> HSMSignatureUtil.main(null)).matches("printing this: +[A-Za-z0-9+/=]{24,}\\s*"));
	}
}
