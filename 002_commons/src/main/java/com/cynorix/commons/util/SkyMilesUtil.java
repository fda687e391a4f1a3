/*
 * Validates the check digit of a SkyMiles number, choosing the rule by trimmed length. Numbers of
 * 9 or 12 characters use a mod-7 rule. Numbers of 10 characters use a doubling digit-sum rule,
 * with two fixed ranges accepted outright and one retry for numbers in 100000-199999. Any other
 * length fails. A static block switches checksumAuditEnabled off only when its global property
 * equals "false", ignoring case.
 */
package com.cynorix.commons.util;

import com.cynorix.commons.refdata.objects.GlobalProperties;

public class SkyMilesUtil {
	
	private static final DeltaLogger logger = new DeltaLogger(SkyMilesUtil.class.getName());
	
	private static boolean checksumAuditEnabled = true;
    
	static {
		try {
			if (GlobalProperties.get("skymiles.checksumAudit.enabled") != null
					&& GlobalProperties.get("skymiles.checksumAudit.enabled").equalsIgnoreCase("false")){
				checksumAuditEnabled = false;
			}
		} catch (Exception e) {
			logger.log(e);
		}
	}
    
    /**
     * Checkdigit sequence modulus 7
     */
    private static boolean isValidWPCheckDigit(String smnumber){
    	boolean valid = true;
    	Long smnbr = null;
    	
    	try {
			// Everything but the last character is the base: for 123456782, 12345678 % 7 = 2,
			// which matches the final 2.
			smnbr = Long.parseLong(smnumber.substring(0, smnumber.length()-1));
		} catch (NumberFormatException e) {
			return false;
		}
		int checkDigit = (int) (smnbr % 7);
		// A non-digit last character gives -1, which never matches the check digit.
		int inputCheckDigit = Character.digit(smnumber.charAt(smnumber.length()-1), 10);
		
		if( checkDigit != inputCheckDigit ){
			return false;
		}
		
    	return valid;
    }
    
    public static boolean isValidCheckDigit(String smnumber) {
    	if(logger.isEnabledFor(DeltaLogger.DEBUG)){
    		logger.debug("isValidChecksum: " + smnumber);
    	}
    	
    	boolean valid = true;
        try {

			if (StringUtils.isEmpty(smnumber)) {
				return false;
			}

			smnumber = smnumber.trim();
			if( (smnumber.length() == 9) || (smnumber.length() == 12) ){ //WP SMNUMBER
				return isValidWPCheckDigit(smnumber);
			}

			if (smnumber.length() != 10) {
				return false;
			}

			Long smnbr = null;
			try {
				smnbr = Long.parseLong(smnumber);
			} catch (NumberFormatException e) {
				return false;
			}

			// These ranges pass without a checksum; as ten-character input they carry leading
			// zeros, for example 0000009000.
			if( (smnbr >= 8704L && smnbr <= 8999L) || (smnbr >= 900000L && smnbr <= 999999L) ){
				return true;
			}

			int pos = 1;
			int even = 0;
			int odd = 0;
			// Odd positions 1-9 are doubled and a two-digit product adds its digits, while even
			// positions add as is. For 0000000059, position 9 gives 5*2=10, which adds 1; the
			// total is 1, so the check digit is 10-1=9, which matches.
			while (pos < 10) {
				String digit = String.valueOf(smnumber.charAt(pos - 1));

                if (pos % 2 == 0) {
                    even = even + Integer.parseInt(digit);
                } else {
                    int oddTotal = (Integer.parseInt(digit)) * 2;
                    odd = (oddTotal < 10) ? (odd + oddTotal) : (odd + oddTotal / 10 + oddTotal % 10);
                }
                pos++;
            }
			int total = odd + even;
			int remainder = total % 10;
			int checkDigit = (remainder == 0) ? 0 : (10 - remainder);

            int inputCheckDigit = Integer.valueOf(String.valueOf(smnumber.charAt(9)));

            if( checkDigit != inputCheckDigit ){
                valid = false;
            }

            if( !valid ){ //numbers in the 100000-199999 range are retried with 100000 subtracted
            	// Example: 0000100001 totals 2, so its check digit is 8, not 1; the number is
            	// retried as 1, left-padded to ten characters, and that retry fails too.
            	if(smnbr >= 100000L && smnbr <= 199999L){
            		smnbr = smnbr - 100000L;
            		smnumber = StringUtils.leftPad(smnbr.intValue(), 10);
            		return isValidCheckDigit(smnumber); //if checkdigit was valid after subtracting 100000, then valid=true;
            	}
            }

        }
        catch (Exception ex) {
            // Unexpected errors are treated as a valid check digit
            logger.log("Exception validating check digit for smnumber: " + smnumber, ex);
            valid = true;
        }

        return valid;
    }
}
