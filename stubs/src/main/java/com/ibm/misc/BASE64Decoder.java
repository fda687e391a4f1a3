/*
 * Stand-in for the IBM JDK's com.ibm.misc.BASE64Decoder, which no registry serves.
 * It hands on to java.util.Base64 and takes wrapped and unwrapped text.
 */
package com.ibm.misc;

import java.io.IOException;
import java.util.Base64;

public class BASE64Decoder {

	public byte[] decodeBuffer(String text) throws IOException {
		try {
			return Base64.getMimeDecoder().decode(text);
		} catch (IllegalArgumentException e) {
			throw new IOException(e.getMessage(), e);
		}
	}
}
