/*
 * Stand-in for the IBM JDK's com.ibm.misc.BASE64Encoder, which no registry serves.
 * It hands on to java.util.Base64 and wraps lines at 76 characters.
 */
package com.ibm.misc;

import java.util.Base64;

public class BASE64Encoder {

	private static final Base64.Encoder ENCODER = Base64.getMimeEncoder(76, new byte[] { '\n' });

	public String encode(byte[] data) {
		return ENCODER.encodeToString(data);
	}
}
