/*
 * Checks CoreValidator's named formats, the error number EmailUtils gives for each kind of bad
 * address, phone validation by country code, the SkyMiles check digit and SkyPriority fare codes.
 */
package com.cynorix.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynorix.commons.util.email.EmailConstants;
import com.cynorix.commons.util.email.EmailUtils;
import com.cynorix.commons.util.validation.PhoneUtils;

import org.junit.jupiter.api.Test;

class ValidationTest {

	@Test
	void coreValidatorChecksNamedPatternsFromTheValidatorFile() throws Exception {
		assertTrue(CoreValidator.isValidFormat("30320-1234", "zipcode"));
		assertFalse(CoreValidator.isValidFormat("3032", "zipcode"));
		// A null value passes a known pattern; an unknown pattern throws while the validator is
		// active.
		assertTrue(CoreValidator.isValidFormat(null, "zipcode"));
		assertThrows(Exception.class, () -> CoreValidator.isValidFormat("x", "noSuchPattern"));
		// active is static, so the finally block sets it back for the tests that follow.
		CoreValidator.active = false;
		try {
			assertTrue(CoreValidator.isValidFormat("x", "noSuchPattern"));
		} finally {
			CoreValidator.active = true;
		}
	}

	/**
	 * Passes the address as its own confirmation, so only format errors can show.
	 */
	private static int email(String address) {
		return EmailUtils.validateEMail(address, address);
	}

	@Test
	void emailErrorNumbers() {
		assertEquals(0, email("ann.lee@mail.example.com"));
		assertEquals(EmailConstants.NO_EMAIL_ENTERED_ERR_MSG_NBR, email(""));
		assertEquals(EmailConstants.EMAIL_NO_MATCH_ERR_MSG_NBR, EmailUtils.validateEMail("ann@mail.com", "bob@mail.com"));
		assertEquals(EmailConstants.MORE_THAN_ONE_AT_ERR_MSG_NBR, email("ann@x@mail.com"));
		assertEquals(EmailConstants.SPACE_PRESENT_ERR_MSG_NBR, email("ann lee@mail.com"));
		assertEquals(EmailConstants.NO_AT_ERR_MSG_NBR, email("ann.mail.com"));
		assertEquals(EmailConstants.BAD_PERIOD_POSITION_ERR_MSG_NBR, email("ann.@mail.com"));
		// A digit in the last domain part gives the not-letter number.
		assertEquals(EmailConstants.NOT_LETTER_ERR_MSG_NBR, email("ann@mail.co1"));
		// A one-character user part is too short.
		assertEquals(EmailConstants.USERID_TOO_SHORT_ERR_MSG_NBR, email("a@mail.com"));
		assertEquals(EmailConstants.UNDERSCORE_IN_DOMAIN_ERR_MSG_NBR, email("ann@my_mail.com"));
		assertEquals(EmailConstants.NO_PERIOD_ERR_MSG_NBR, email("ann@mailcom"));
		assertEquals(EmailConstants.INVALID_CHARACTER_USED_ERR_MSG_NBR, email("ann<lee>@mail.com"));
	}

	@Test
	void phoneNumbersByCountry() {
		// Country codes 1, +1 and 001 all get the US rules, as the US-specific results show.
		assertEquals(PhoneUtils.VALID, PhoneUtils.validatePhone("555-1234", "404", "1"));
		// With a US country code the area code may not be blank.
		assertEquals(PhoneUtils.INVALID_US_AREA_CODE, PhoneUtils.validatePhone("555-1234", "", "+1"));
		assertEquals(PhoneUtils.INVALID_US_PHONE_NUMBER, PhoneUtils.validatePhone("55-1234", "404", "001"));
		assertEquals(PhoneUtils.BLANK_PHONE_NUMBER, PhoneUtils.validatePhone("", "404", "1"));
		assertEquals(PhoneUtils.VALID, PhoneUtils.validatePhone("7946 0958", "20", "+44"));
		assertEquals(PhoneUtils.INVALID_NON_US_PHONE_NUMBER, PhoneUtils.validatePhone("12", "", "44"));
		// Without a country code even the number accepted under +44 is refused.
		assertEquals(PhoneUtils.INVALID_PHONE_COUNTRY_CODE, PhoneUtils.validatePhone("7946 0958", "20", ""));
	}

	@Test
	void skyMilesCheckDigitsAndSkyPriorityFares() {
		assertTrue(SkyMilesUtil.isValidCheckDigit("123456782"));
		assertFalse(SkyMilesUtil.isValidCheckDigit("123456785"));
		assertTrue(SkyMilesUtil.isValidCheckDigit("4532015114"));
		assertFalse(SkyMilesUtil.isValidCheckDigit("4532015113"));
		// Leading zeros are allowed; 9- and 10-digit numbers pass when the digit fits, while 8
		// digits, a letter or an empty string fail.
		assertTrue(SkyMilesUtil.isValidCheckDigit("0000008800"));
		assertFalse(SkyMilesUtil.isValidCheckDigit(""));
		assertFalse(SkyMilesUtil.isValidCheckDigit("12345678"));
		assertFalse(SkyMilesUtil.isValidCheckDigit("12345678A"));
		assertTrue(SkyPriorityUtil.isSkyPriorityEnabled());
		assertTrue(SkyPriorityUtil.isSkyPriorityFare("J"));
		assertFalse(SkyPriorityUtil.isSkyPriorityFare("Y"));
		// A null fare is simply not a SkyPriority fare, with no exception thrown.
		assertFalse(SkyPriorityUtil.isSkyPriorityFare(null));
	}
}
