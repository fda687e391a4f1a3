package com.cynorix.commons.util;

import com.cynorix.commons.refdata.objects.GlobalProperties;

/**
 * SkyMilesUtil is used for validation of the SKYMILES Number
 */
public class SkyMilesUtil {
	private static final DeltaLogger logger = new DeltaLogger(SkyMilesUtil.class.getName());
	private static boolean checksumAuditEnabled = true;

	static {
		try {
			if (GlobalProperties.get("skymiles.checksumAudit.enabled") != null &&
					GlobalProperties.get("skymiles.checksumAudit.enabled").equalsIgnoreCase("false")) {
				checksumAuditEnabled = false;
			}
		} catch (Exception e) {
			logger.log(e);
		}
	}
	
	/**
	 * Validates the check digit of a 9 or 12 digit SkyMiles number:
	 * the last digit must equal the preceding digits modulo 7.
	 */
	private static boolean isValidWPCheckDigit(String smnumber) {
		boolean valid = true;
		Long smnbr = null;
		try {
			smnbr = Long.parseLong(smnumber.substring(0, smnumber.length() - 1));
		} catch (NumberFormatException e) {
			return false;
		}
		// Example: 123456785 gives 12345678 % 7 = 5, so it is valid.
		int checkDigit = (int) (smnbr % 7);
		// A non-digit last character gives -1, which never matches the check digit.
		int inputCheckDigit = Character.digit(smnumber.charAt(smnumber.length() - 1), 10);
		if (checkDigit != inputCheckDigit) {
			valid = false;
		}
		return valid;
	}

	/**
	 * Validates the smnumber check digit. 9 and 12 digit numbers use the modulo 7 check;
	 * 10 digit numbers are checked as follows: over the first nine digits, digits in even
	 * positions are added as they are, digits in odd positions are doubled (summing the two
	 * digits of results above 9) and added; the check digit is (10 - (sum MOD 10)) MOD 10.
	 */
	public static boolean isValidCheckDigit(String smnumber) {
		if (!checksumAuditEnabled) {
			return true;
		}
		
		if (logger.isEnabledFor(logger.DEBUG)) {
			logger.debug("isValidChecksum: " + smnumber);
		}

		boolean valid = true;
		try {
			if (StringUtils.isEmpty(smnumber)) {
				valid = false;
				return valid;
			}
			smnumber = smnumber.trim();
			// 9 and 12 digit numbers use the modulo 7 check digit
			if (smnumber.length() == 9 || smnumber.length() == 12) {
				return isValidWPCheckDigit(smnumber);
			} else if (smnumber.length() != 10) {
				valid = false;
				return valid;
			}

			Long smnbr = null;
			try {
				smnbr = Long.parseLong(smnumber);
			} catch (NumberFormatException e) {
				valid = false;
				return valid;
			}

			// Numbers in these ranges are accepted without any check digit test.
			if ((smnbr >= 8704L && smnbr <= 8999L) || (smnbr >= 900000L && smnbr <= 999999L)) {
				return true;
			}
			int even = 0;
			int odd = 0;

			// starting from position 1
			for (int pos = 1; pos < 10; pos++) {
				String digit = String.valueOf(smnumber.charAt(pos - 1));

				if ((pos % 2) == 0) {
					even = even + Integer.parseInt(digit); // add to the even sum
				} else {
					int oddTotal = Integer.parseInt(digit) * 2;
					if (oddTotal < 10) // single digit, so use it
					{
						odd = odd + oddTotal; // add to the sum
					} else // ten or more, so add its two digits
					{
						odd = odd + (oddTotal / 10) + (oddTotal % 10);
					}
				}
			}
			int total = odd + even; // add the sums
			int remainder = total % 10; // ones digit of the sum
			// Example: 4532015112 sums 8+5+6+2+0+1+2+1+2 = 27, remainder 7, check digit 3, so it
			// is rejected.
			int checkDigit = (remainder == 0) ? 0 : (10 - remainder); // a remainder of 0 gives a check digit of 0
			int inputCheckDigit = Integer.valueOf(String.valueOf(smnumber.charAt(9)));

			if (checkDigit != inputCheckDigit) {
				valid = false;
			}
			// Retry numbers in the 100000-199999 range with 100000 subtracted
			if (!valid && smnbr >= 100000L && smnbr <= 199999L) {
				smnbr = smnbr - 100000L;
				smnumber = StringUtils.leftPad(smnbr.intValue(), 10);
				// The retry works on the reduced value left-padded to ten characters, then goes
				// through the full check again.
				return isValidCheckDigit(smnumber);
			}
		} catch (Exception ex) {
			logger.log("Exception validating check digit for smnumber: " + smnumber, ex);
			// Unexpected errors accept the number rather than reject it.
			valid = true;
		}
		return valid;
	}

}
