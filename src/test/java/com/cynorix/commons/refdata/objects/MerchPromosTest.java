/*
 * Checks the multiplier MerchPromos returns for a date and a medallion code, first from the
 * shipped file and then from one written into the content overlay; a date outside every range
 * gives 0.
 */
package com.cynorix.commons.refdata.objects;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cynorix.commons.util.CoreUtils;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

class MerchPromosTest {

	/**
	 * Parsed at local midnight in the default time zone, so 06152024 is 15 June 2024.
	 */
	private static Date date(String mmddyyyy) throws Exception {
		return new SimpleDateFormat("MMddyyyy").parse(mmddyyyy);
	}

	@Test
	void multiplierByDateRangeAndMedallion() throws Exception {
		MerchPromos merch = MerchPromos.getInstance();
		assertEquals(2, merch.getPromoMultiplNum(date("06152024"), "NM"));
		assertEquals(6, merch.getPromoMultiplNum(date("06152024"), "DM"));
		assertEquals(3, merch.getPromoMultiplNum(date("06152026"), "GM"));
		assertEquals(0, merch.getPromoMultiplNum(date("06152040"), "GM"));
		assertEquals(0, merch.getPromoMultiplNum(date("06152023"), "NM"));
		// The last day of 2024 still gives 2 and the next day gives 1, which pins where one range
		// ends and the next begins.
		assertEquals(2, merch.getPromoMultiplNum(date("12312024"), "NM"));
		assertEquals(1, merch.getPromoMultiplNum(date("01012025"), "NM"));
	}

	@Test
	void lineWithoutDatesIsNeverEligible() throws Exception {
		// The content overlay of the properties file is read first (PathUtil.getPropertiesFilePath).
		File file = new File(CoreUtils.getContentDirectory() + "/properties/merch/merchpromo.properties");
		file.getParentFile().mkdirs();
		// The first line has no date field; were it matched, 9 would come back instead of the
		// second line's 3.
		Files.writeString(file.toPath(), "9|9|9|9|9|9\n01012020,12312030|3|3|3|3|3|3\n");
		try {
			MerchPromos merch = new MerchPromos();
			assertEquals(3, merch.getPromoMultiplNum(date("06152026"), "GM"));
			assertEquals(3, merch.getPromoMultiplNum(date("06152026"), "GM"));
		} finally {
			file.delete();
			// Deletes empty parent folders upward, stopping at the data directory or at the first
			// folder whose delete fails because it still holds files.
			for (File dir = file.getParentFile(); !dir.equals(new File(CoreUtils.getDataDirectory())) && dir.delete();) {
				dir = dir.getParentFile();
			}
		}
	}
}
