/*
 * Checks request helpers against fake requests built by FakeHttp. It covers Rpad attributes and
 * tracker codes taken from the user agent and cookies, reading of the URL, language and headers,
 * cookie encoding and invalidation, the remember-me cookie, URL placeholders, selectors and mobile
 * redirect exclusions. The shared response records every cookie added into the list added, and the
 * tests check cookies by their place in that list.
 */
package com.cynorix.commons.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynorix.commons.FakeHttp;
import com.cynorix.commons.session.util.RememberMeUtil;
import com.cynorix.commons.util.rpad.RpadAttributes;
import com.cynorix.commons.util.rpad.RpadUtils;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

class RequestHelpersTest {

	/**
	 * JUnit's default lifecycle makes a new instance for each test, so this list starts empty and
	 * index 0 is the first cookie that test adds.
	 */
	private final List<Cookie> added = new ArrayList<Cookie>();
	private final HttpServletResponse response = FakeHttp.response(added);

	/**
	 * Joins the four attribute fields and the tracker built from them with "|", so one assertion
	 * checks all five values.
	 */
	private static String codes(RpadAttributes a, String purchasePath) {
		return a.getDeviceType() + "|" + a.getDeltaPlatform() + "|" + a.getOperatingSystem() + "|" + a.getReferralType() + "|"
				+ RpadUtils.getGenerateTracker(a.getDeviceType(), a.getDeltaPlatform(), a.getOperatingSystem(), a.getReferralType(), purchasePath);
	}

	@Test
	void rpadCodesForDevicePlatformAndReferral() {
		HttpServletRequest app = FakeHttp.request("GET", "/flights",
				"User-Agent: Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X) Fly Delta iPhone");
		// An app's user agent string gives device Mobile and system iOS, and sets both platform
		// and referral to the app's name.
		assertEquals("Mobile|Fly Delta iPhone|iOS|Fly Delta iPhone|MIIIO**", codes(RpadUtils.getRpadAttributes(app, response), null));
		HttpServletRequest corporate = FakeHttp.request("GET", "/flights",
				"User-Agent: Mozilla/5.0 (Windows NT 10.0; Win64; x64)", "Cookie: corp=ACME");
		RpadAttributes attributes = RpadUtils.getRpadAttributes(corporate, response);
		// The corp cookie sets the referral type to CORPEDP for a Windows desktop user agent.
		assertEquals("PC|cynorix.com|Windows|CORPEDP|PDWCC**", codes(attributes, "CKO"));
		// Passing true replaces the CORPEDP referral with DT.
		assertEquals("DT", RpadUtils.overrideCorpEDP(attributes, corporate, response, true).getReferralType());
		// A request with no user agent and no cookies gives Others for device, platform and
		// system, and DT for referral.
		assertEquals("Others|Others|Others|DT|OLODO**", codes(RpadUtils.getRpadAttributes(FakeHttp.request("GET", "/"), response), "none"));
	}

	@Test
	void requestUtilsReadsUrlLanguageAndHeaders() {
		HttpServletRequest request = FakeHttp.request("GET", "/dlhome/page.jsp?x=1", "Cookie: pref=fr-ca", "Accept: application/json");
		// The URL is rebuilt with scheme, host, an explicit port 80 and the query string.
		assertEquals("http://www.cynorix.com:80/dlhome/page.jsp?x=1", RequestUtils.getRequestURL(request));
		// The pref cookie "fr-ca" splits at the hyphen into language "fr" and location "ca".
		assertEquals("fr-ca", RequestUtils.getLanguage(request));
		assertEquals("fr", RequestUtils.getLanguageWithoutLocation(request));
		assertEquals("ca", RequestUtils.getLocation(request));
		assertEquals(".jsp", RequestUtils.getExtension(request));
		assertTrue(RequestUtils.isAcceptJson(request) && RequestUtils.isGetReq(request) && RequestUtils.isInternalRequest(request));
		// A pref value without the language-location shape, such as "french", falls back to "en".
		assertEquals("en", RequestUtils.getLanguage(FakeHttp.request("GET", "/", "Cookie: pref=french")));
		// a client-IP header from an outside peer does not make the request internal
		assertFalse(RequestUtils.isInternalIP(FakeHttp.request("GET", "/", "True-client-ip: 10.1.2.3")));
		assertEquals("fr", LangUtils.getPrefLang(request));
		assertEquals("ca", LangUtils.getPrefLoc(request));
		// " jp", even with its leading space, gives the year-first format, "GB" gives day-first,
		// and null gives the month-first default.
		assertEquals(LangUtils.YYYY_MM_DD, LangUtils.getLocalDateFormat(" jp"));
		assertEquals(LangUtils.DD_MM_YYYY, LangUtils.getLocalDateFormat("GB"));
		assertEquals(LangUtils.MM_DD_YYYY, LangUtils.getLocalDateFormat(null));
	}

	@Test
	void cookiesAreReadWrittenAndInvalidated() throws Exception {
		HttpServletRequest request = FakeHttp.request("GET", "/", "Cookie: corp=A#B; old=1");
		// A '#' stored in the cookie reads back as a space.
		assertEquals("A B", CookieUtils.getCookieValue(request, "corp"));
		CookieUtils.setCookieValue(request, response, "fare", " Y (saver) ");
		// The value is trimmed, then each space and bracket becomes '#': " Y (saver) " is written
		// as "Y##saver#", on path "/" with max age -1, which the servlet API treats as a cookie
		// for this browser session only.
		assertEquals("Y##saver#", added.get(0).getValue());
		assertEquals("/", added.get(0).getPath());
		assertEquals(-1, added.get(0).getMaxAge());
		assertEquals("Y (saver)", CookieUtils.getCookieValue(request, "fare"));
		CookieUtils.invalidateCookie(request, response, "old");
		assertEquals("old", added.get(1).getName());
		// Max age 0 tells the browser to delete the cookie.
		assertEquals(0, added.get(1).getMaxAge());
		CookieUtils.invalidateAllPathCookies(request, response, "/trips");
		// The request's corp cookie is added again with the given path and max age 0, as the third
		// cookie in the list.
		assertEquals("corp /trips 0", added.get(2).getName() + " " + added.get(2).getPath() + " " + added.get(2).getMaxAge());
		// "DL12-12#25" is split on "-", and the part under FLIGHT_DATE has its '#' turned into a
		// space, giving "12 25".
		assertEquals("12 25", CookieUtils.parseCookieString(CookieUtils.FLIFO_COOKIE_KEYS, "DL12-12#25", "-").get(CookieUtils.FLIGHT_DATE));
		// A string with fewer parts than FLIFO_COOKIE_KEYS has keys is refused with an exception.
		assertThrows(Exception.class, () -> CookieUtils.parseCookieString(CookieUtils.FLIFO_COOKIE_KEYS, "DL12", "-"));
	}

	@Test
	void rememberMeCookieRoundTripsOnTheRequest() {
		HttpServletRequest request = FakeHttp.request("GET", "/");
		// With no remember-me cookie the user id reads as an empty string, not null.
		assertEquals("", RememberMeUtil.getUserID(request, response));
		RememberMeUtil.setRememberMe(request, response, "1234567890", "Lee", "Ann");
		// The cookie value joins id, last name and first name with "|".
		assertEquals("1234567890|Lee|Ann", added.get(0).getValue());
		// 94608000 seconds is 1095 days, three years of 365 days.
		assertEquals(94608000, added.get(0).getMaxAge());
		assertEquals("Lee", RememberMeUtil.getLastName(request, response));
		assertEquals("Ann", RememberMeUtil.getFirstName(request, response));
		RememberMeUtil.invalidateRememberMe(request, response);
		assertEquals(0, added.get(1).getMaxAge());
		assertEquals("", RememberMeUtil.getUserID(request, response));
	}

	@Test
	void urlsSelectorsAndMobileExclusions() {
		// The braced placeholder is replaced with the value configured for "commons", and the path
		// after it is kept.
		assertEquals("https://webservices-st.corp.example/svc/fares", URLUtils.update("commons", "{webservices.domain.https}/svc/fares"));
		assertEquals("http://rad.localhost/x", URLUtils.update("commons", "http://{appserver}/x")); // deltacom.host has no port
		// Placeholders come back with their braces, in the order they appear.
		assertArrayEquals(new String[] { "{a}", "{b}" }, URLUtils.findParamsToReplace("http://{a}/x/{b}"));
		assertEquals("2", URLUtils.getParamFromURL("http://h/p?a=1&b=2&c=3", "b"));
		// Selectors go in before ".html", each joined with a dot.
		assertEquals("/content/home.smt-gold.fr.html", CQUtils.addSelector("/content/home.html", "smt-gold", "fr"));
		// A path with no ".html" ending comes back unchanged.
		assertEquals("/content/home", CQUtils.addSelector("/content/home", "smt-gold"));
		// Both a POST request and a cookie mobile=N give no mobile redirect.
		assertNull(MobileUtils.getMobileRedirect(FakeHttp.request("POST", "/"), response, null));
		assertNull(MobileUtils.getMobileRedirect(FakeHttp.request("GET", "/", "Cookie: mobile=N"), response, null));
	}
}
