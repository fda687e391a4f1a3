/*
 * Holds one process-wide random generator, created once when the class loads and shared by every
 * caller, either directly or through the two int helpers.
 */
package com.cynorix.commons.util;

import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Random;

import org.apache.log4j.Logger;

public class RandomNumberUtil {

	private static final Logger log = Logger.getLogger(RandomNumberUtil.class
			.getName());

	private static Random random = null;

	private static final String ALGORITHM_SHA1 = "SHA1PRNG";
	

	static {

		try {
			random = SecureRandom.getInstance(ALGORITHM_SHA1);
		} catch (NoSuchAlgorithmException e) {
			log.error("Error generating RandomNumber", e);
			// Falls back to a plain non-secure Random, so the shared field is never left null when
			// SHA1PRNG is unavailable.
			random = new Random();
		}

	}

	public static final Random getGenerator() {
		return random;
	}

	public static final int getNextInt() {
		return random.nextInt();
	}

	public static final int getNextInt(int range) {

		return random.nextInt(range);

	}

}
