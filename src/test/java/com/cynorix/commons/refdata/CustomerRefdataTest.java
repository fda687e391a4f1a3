/*
 * Starts the server, then checks one lookup per reference-data class over countries, states,
 * currencies, passports, profile lists, charges and fare classes. Several lookups take codes in
 * either case, as "fr" and "FR" both find France. Lists are read by position, so the tests depend
 * on the order of the served data.
 */
package com.cynorix.commons.refdata;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cynorix.commons.WebAppServer;
import com.cynorix.commons.refdata.objects.AncillaryAirComponents;
import com.cynorix.commons.refdata.objects.Attributes;
import com.cynorix.commons.refdata.objects.COSMappings;
import com.cynorix.commons.refdata.objects.Countries;
import com.cynorix.commons.refdata.objects.Currencies;
import com.cynorix.commons.refdata.objects.CustPfrnOptions;
import com.cynorix.commons.refdata.objects.FrequentFlyerPrograms;
import com.cynorix.commons.refdata.objects.LoyaltyCountries;
import com.cynorix.commons.refdata.objects.LoyaltyPrefixes;
import com.cynorix.commons.refdata.objects.LoyaltyStateProvinces;
import com.cynorix.commons.refdata.objects.LoyaltySuffixes;
import com.cynorix.commons.refdata.objects.MbspPgms;
import com.cynorix.commons.refdata.objects.PassportCountries;
import com.cynorix.commons.refdata.objects.Referrals;
import com.cynorix.commons.refdata.objects.SecurityQuestions;
import com.cynorix.commons.refdata.objects.TaxDetailsByCountry;
import com.cynorix.commons.refdata.objects.TaxesAndFees;
import com.cynorix.commons.refdata.objects.TrvlCustAcct;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Lookups of countries, money, profile lists and charges, each loaded from the reference-data stand-in. */
class CustomerRefdataTest {

	@BeforeAll
	static void start() throws Exception {
		// Every lookup below answers from data served over HTTP, so the server has to run before
		// the first one.
		WebAppServer.start();
	}

	@Test
	void countriesStatesCurrenciesPassports() {
		assertEquals("France", LoyaltyCountries.getCountryName("fr"));
		assertEquals("33", LoyaltyCountries.getCountryPhoneCode("FR"));
		assertEquals("PAR", Countries.getPOSCityCode("FR"));
		assertEquals("Ontario", LoyaltyStateProvinces.getInstance().getStateProvinceName("on"));
		// States are listed by the country's name, not by its code.
		assertEquals(2, LoyaltyStateProvinces.getAllLoyaltyStateProvinceByCountryCode("United States").size());
		assertEquals("PAB", Currencies.getCurrencyCode("PA"));
		// the currency in use, from currency.properties
		assertEquals("USD", Currencies.getActualCurrencyCode("PA"));
		assertEquals("\u20ac", Currencies.getCurrencySymbolFromCode("EUR"));
		assertEquals("USA", PassportCountries.getPassportByCountryCode("us").get(0).getPassportCode());
	}

	@Test
	void profileLists() {
		assertEquals("Doctor", LoyaltyPrefixes.getPrefixDescription("DR"));
		// The suffixes come back in the order of the data.
		assertArrayEquals(new String[] { "JR", "SR", "III" }, LoyaltySuffixes.getSuffixes());
		assertEquals("In what city were you born?", SecurityQuestions.getQuestionText("2"));
		// get(1) is the second option of type SEATT, so the check depends on the order of the
		// data.
		assertEquals("Aisle", CustPfrnOptions.getCustPfrnOptionListByCustPfrnOptnTypCd("SEATT").get(1).getCustPfrnOptionDs());
		assertEquals(2, MbspPgms.getMbspPgmListByMbspPgmTypCd("CLUB").size());
		assertEquals("KLM Royal Dutch Airlines", FrequentFlyerPrograms.getAirlineNameByProgramCode("KL"));
		assertEquals("R02", Referrals.getReferralCodeByKey("AD"));
		assertEquals("Harbor Travel", TrvlCustAcct.getAllTrvlCustAcctList().get(1).getAcctTradeNm());
		assertEquals("Kosher meal", Attributes.getAttributeListByAttrTyCd("MEAL").get(1).getValueDescriptionText());
	}

	@Test
	void taxesFareClassesAncillaries() {
		assertEquals("FRA", TaxDetailsByCountry.getTaxDetailsByCountry("FR").get(0).getCountryShortName());
		assertEquals("Passenger facility charge", TaxesAndFees.getDescription("XF"));
		// The same carrier and class code give both a description and a rank, and the rank comes
		// back as the String "3".
		assertEquals("Business", COSMappings.getCompartmentDescription("AF", "J"));
		assertEquals("3", COSMappings.getRankNb("AF", "J"));
		assertEquals(2, AncillaryAirComponents.getAncillaryAirCompntByCompntSubTyCd("BAG").size());
	}
}
