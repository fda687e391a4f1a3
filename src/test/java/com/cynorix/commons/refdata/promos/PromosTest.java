/*
 * Exercises Promos, which keeps promo objects in a cache keyed by promo type and unique offer
 * name, writes each promo as an XML file in a local cache and on the servers, and reads them back.
 * The tests run against the web app started once in start(), and those that write files delete
 * them in finally blocks so a failed assertion leaves none behind.
 */
package com.cynorix.commons.refdata.promos;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynorix.commons.WebAppServer;

import java.io.File;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class PromosTest {

	private static final String TYPE = Promos.PROMO_TYPE_SMP;

	@BeforeAll
	static void start() throws Exception {
		WebAppServer.start();
	}

	@Test
	void shippedPromosLoadIntoTheCacheUnderTheirType() throws Exception {
		Promos promos = Promos.getInstance();
		promos.refreshPromosCacheFromXML();
		assertEquals("Spring miles offer", ((SmpPromo) promos.getPromo(TYPE, "spring_miles_offer")).getPromoName());
		assertEquals("1001", ((AcePromo) promos.getPromo(Promos.PROMO_TYPE_ACE, "ace_bonus_offer")).getRegistrationNumber());
		assertEquals("2001", ((ChoicePromo) promos.getPromo(Promos.PROMO_TYPE_CHOICE, "choice_award_offer")).getAwards()[0].getRegNum());
		assertEquals("3001", ((ActivationPromo) promos.getPromo(Promos.PROMO_TYPE_ACTIVATION, "activation_offer")).getRegistrationNumber());
		// The same offer name under another type is not found, so the type is part of the cache
		// key.
		assertNull(promos.getPromo(Promos.PROMO_TYPE_ACE, "spring_miles_offer"));
	}

	@Test
	void updateSendsThePromoToTheServersAndDeleteRemovesIt() throws Exception {
		Promos promos = Promos.getInstance();
		SmpPromo promo = new SmpPromo();
		promo.setUniqueOfferName("test_round_trip");
		promo.setPromoName("Round trip");
		File local = new File(Promos.getLocalCacheFileName(TYPE, "test_round_trip"));
		File onServer = new File("stubs/data/promos/" + TYPE + "/test_round_trip.xml");
		try {
			// Writes both the local cache file and the server copy, whose path here is the stub
			// directory for the type.
			promos.updatePromos(promo);
			assertTrue(local.isFile());
			assertTrue(onServer.isFile());
			assertEquals(1, Promos.copyToAllServers(promo));

			// After deletePromo the cache no longer holds the promo, yet updateFromStaging reads
			// it back from the server copy and puts it in the cache again.
			assertTrue(promos.deletePromo(TYPE, "test_round_trip"));
			assertNull(promos.getPromo(TYPE, "test_round_trip"));
			assertEquals("Round trip", ((SmpPromo) promos.updateFromStaging(TYPE, "test_round_trip")).getPromoName());
			assertEquals("Round trip", ((SmpPromo) promos.getPromo(TYPE, "test_round_trip")).getPromoName());

			// deleteFromAllServers removes the local file and the server copy alike, after which
			// staging has nothing to return.
			assertEquals("S2", promos.deleteFromAllServers(TYPE, "test_round_trip"));
			assertFalse(local.exists());
			assertFalse(onServer.exists());
			assertNull(promos.getPromoFromStaging(TYPE, "test_round_trip"));
		} finally {
			local.delete();
			onServer.delete();
		}
	}

	@Test
	void sameNameIsKeptApartPerType() throws Exception {
		Promos promos = Promos.getInstance();
		SmpPromo smp = new SmpPromo();
		AcePromo ace = new AcePromo();
		smp.setUniqueOfferName("test_shared_name");
		ace.setUniqueOfferName("test_shared_name");
		promos.updatePromosToCache(smp);
		promos.updatePromosToCache(ace);
		assertTrue(promos.getPromo(TYPE, "test_shared_name") instanceof SmpPromo);
		// The padded name still finds the entry, so the lookup trims the offer name.
		assertTrue(promos.getPromo(Promos.PROMO_TYPE_ACE, " test_shared_name ") instanceof AcePromo);
	}

	@Test
	void filesAreReadNewestFirst() throws Exception {
		Promos promos = Promos.getInstance();
		long now = System.currentTimeMillis();
		// Modification times one and two minutes ahead put these two files after any written
		// earlier in time, so they lead the newest-first list.
		File older = write(promos, "test_older", now + 60_000);
		File newer = write(promos, "test_newer", now + 120_000);
		try {
			List<Promos.Promo> read = Promos.getPromoObjects(TYPE);
			assertEquals("test_newer", read.get(0).getUniqueOfferName());
			assertEquals("test_older", read.get(1).getUniqueOfferName());
		} finally {
			older.delete();
			newer.delete();
		}
	}

	/**
	 * Writes the promo to its local cache file and then sets that file's modification time, which
	 * getPromoObjects orders by.
	 */
	private static File write(Promos promos, String name, long modified) {
		SmpPromo promo = new SmpPromo();
		promo.setUniqueOfferName(name);
		promos.writePromoXMLFile(promo);
		File file = new File(Promos.getLocalCacheFileName(TYPE, name));
		file.setLastModified(modified);
		return file;
	}
}
