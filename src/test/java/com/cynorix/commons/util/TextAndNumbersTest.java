/*
 * Checks the text, date and number helpers. It covers DateUtil conversion between templates and to
 * the template configured in GlobalProperties, DateHelper checks of HHmm times, dates and ranges,
 * StringUtils formatting, IntegerUtils overflow refusal, and checksum creation.
 */
package com.cynorix.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynorix.commons.refdata.objects.GlobalProperties;
import com.cynorix.commons.util.DateUtil.DateTemplate;
import com.cynorix.commons.util.date.DateHelper;
import com.cynorix.commons.util.string.StringHelper;

import java.text.ParseException;

import org.junit.jupiter.api.Test;

class TextAndNumbersTest {

	@Test
	void dateUtilFormatsBetweenTemplatesAndConvertsToTheConfiguredOne() throws Exception {
		assertEquals("25/12/2024", DateUtil.format("12/25/2024", DateTemplate.US_DATE_ONLY, DateTemplate.UK_DATE_ONLY));
		// Month 13 is refused with ParseException instead of being rolled into the next year.
		assertThrows(ParseException.class, () -> DateUtil.format("13/25/2024", DateTemplate.US_DATE_ONLY, DateTemplate.UK_DATE_ONLY));
		// Text that does not parse under the template is returned unchanged.
		assertEquals("not a date", DateUtil.convert("not a date", DateTemplate.US_DATE_ONLY));
		// The property named after the source pattern gives the target pattern, so the 24-hour
		// time 14:30 comes out as "02:30 PM".
		GlobalProperties.getGlobalProperties().setProperty("date.template.convert.dd/MM/yyyy HH:mm", "MM/dd/yyyy hh:mm a");
		assertEquals("12/25/2024 02:30 PM", DateUtil.convert("25/12/2024 14:30", DateTemplate.UK_DATE_WITH_TIME_24HR));
	}

	@Test
	void dateHelperTimesAndDurations() {
		// Valid times are four-digit HHmm up to 2359; "9999", "-5", the three-digit "930" and
		// words are refused.
		assertTrue(DateHelper.isValidTime("0930"));
		assertTrue(DateHelper.isValidTime("2359"));
		assertFalse(DateHelper.isValidTime("9999"));
		assertFalse(DateHelper.isValidTime("-5"));
		assertFalse(DateHelper.isValidTime("930"));
		assertFalse(DateHelper.isValidTime("noon"));
		// "1015" is 10 × 60 + 15 = 615 minutes, and "143" is read as 1:43, that is 103.
		assertEquals(615, DateHelper.convertToMins("1015"));
		assertEquals(103, DateHelper.convertToMins("143"));
		assertEquals("2024-12-25", DateHelper.format(DateHelper.parse("12/25/2024"), DateHelper.DATE_PATTERN));
		// A thirtieth day in February is not a date, so the check fails.
		assertFalse(DateHelper.isDate("02/30/2007"));
		assertTrue(DateHelper.isValidStartEndTime(DateHelper.parse("12/24/2024"), DateHelper.parse("12/25/2024")));
		// An equal start and end is not valid; the start must be strictly before the end.
		assertFalse(DateHelper.isValidStartEndTime(DateHelper.parse("12/25/2024"), DateHelper.parse("12/25/2024")));
		// Day 32 does not parse, so the range check is false.
		assertFalse(DateHelper.isDateWithinRange("12/01/2024", "12/31/2024", "12/32/2024", "MM/dd/yyyy"));
	}

	@Test
	void stringUtils() {
		// Each word and each hyphenated part starts with a capital letter, and the rest is lower
		// case.
		assertEquals("John Smith-Lee", StringUtils.toNameCase("jOhN smith-LEE"));
		assertEquals("005", StringUtils.leftPad(5, 3));
		assertEquals("5551234567", StringUtils.getDigits("(555) 123-4567"));
		// The spaces in "This is a test" are at indexes 4 and 7, so the second one is at 7.
		assertEquals(7, StringUtils.nthIndexOf("This is a test", " ", 2));
		// The text is trimmed first, then cut to three characters.
		assertEquals("abc", StringUtils.truncateString("  abcdef ", 3));
		assertEquals("a-b-c", StringUtils.replace("a.b.c", ".", "-"));
		// Both helpers keep the error code after the bracketed prefixes.
		assertEquals("SQL0803N", StringUtils.parseDatabaseError("[IBM][CLI Driver][DB2] SQL0803N"));
		assertEquals("SQL0803N", StringHelper.parseDatabaseError("[IBM][CLI Driver][DB2] SQL0803N"));
	}

	@Test
	void integerUtilsRefusesOverflow() {
		assertEquals(5, IntegerUtils.add(2, 3));
		assertThrows(IllegalArgumentException.class, () -> IntegerUtils.add(Integer.MAX_VALUE, 1));
		assertThrows(IllegalArgumentException.class, () -> IntegerUtils.subtract(Integer.MIN_VALUE, 1));
		// 46341 × 46341 = 2147488281, above Integer.MAX_VALUE of 2147483647.
		assertThrows(IllegalArgumentException.class, () -> IntegerUtils.multiply(46341, 46341));
	}

	@Test
	void checksumIsMadeOnEveryCall() {
		// A null input gives a null checksum rather than an exception.
		assertNull(ChecksumUtility.createChecksum(null));
		// Each of 64 calls must give only digits.
		for (int i = 0; i < 64; i++) {
			assertTrue(ChecksumUtility.createChecksum("4111").matches("[0-9]+"));
		}
	}
}
