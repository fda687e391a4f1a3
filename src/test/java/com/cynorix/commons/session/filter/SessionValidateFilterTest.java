/*
 * Drives the request guard over real HTTP through Browser, a client that keeps cookies between
 * requests and never follows redirects, so each test can read the status, the Location header and
 * the cookies the guard sets. One test calls the login session helpers directly on FakeHttp
 * requests instead. Cases cover the start page, markup in parameters, login-required pages, login
 * sessions read from the stub login session server, language redirects, expired sessions and the
 * page hit limit.
 */
package com.cynorix.commons.session.filter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynorix.commons.FakeHttp;
import com.cynorix.commons.WebAppServer;
import com.cynorix.commons.session.util.LoginSessionUtils;
import com.cynorix.commons.util.CQUtils;
import com.cynorix.commons.util.LangUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The request guard as web.xml joins it, with its settings in data/properties/global. */
class SessionValidateFilterTest {

	/**
	 * Redirect targets all sit under the app's shared pages, so expected Location values are built
	 * from this prefix.
	 */
	private static final String PAGES = WebAppServer.APP + "/shared/pages/";

	@BeforeAll
	static void start() throws Exception {
		WebAppServer.start();
	}

	@Test
	void startPageIsServedWithANewSessionAndMobileAgentsGoToTheMobilePage() throws Exception {
		Browser browser = new Browser();
		Reply start = browser.get("/commons/");
		assertEquals(200, start.status);
		assertTrue(start.body.contains("<h1>Commons</h1>"));
		// A first request gets a new session, seen as the JSESSIONID cookie in the reply.
		assertNotNull(browser.cookies.get("JSESSIONID"));

		Reply mobile = new Browser().get("/commons/", "User-Agent", "Mozilla/5.0 (iPhone; CPU iPhone OS 17_0 like Mac OS X)");
		assertEquals(302, mobile.status);
		assertEquals(PAGES + "mobile.html", mobile.location);
	}

	@Test
	void markupInAParameterIsRedirectedToTheErrorPageWithItsSelector() throws Exception {
		Reply rejected = new Browser().get("/commons/?q=%3Cscript%3Ealert(1)%3C/script%3E");
		assertEquals(302, rejected.status);
		assertEquals(PAGES + "error.xs.rpt.html", rejected.location);
		// The error page itself is served with 200, so the guard does not turn away its own
		// target.
		assertEquals("200", WebAppServer.get(rejected.location)[0]);
	}

	@Test
	void loginRequiredPageWithoutTheLoginCookieIsForwardedToTheLoginPage() throws Exception {
		Reply reply = new Browser().get("/commons/account/");
		// A forward, not a redirect: the status is 200 and the body is the login page served at
		// the original URL.
		assertEquals(200, reply.status);
		assertTrue(reply.body.contains("<h1>Please log in</h1>"));
	}

	@Test
	void radLoginSessionIsReadFromTheLoginSessionServer() throws Exception {
		// stubs/data/custlogin/member-1.xml holds this member's login session
		Browser member = new Browser("clflg", "Yrad", "xssidsec", "member-1");
		// The first request gives the client its session cookie, so the account request arrives
		// inside a session.
		member.get("/commons/");
		Reply reply = member.get("/commons/account/");
		assertEquals(200, reply.status);
		assertTrue(reply.body.contains("<h1>My account</h1>"));
	}

	@Test
	void radLoginSessionGivesTheMembersDashJsonAndLevelSelector() {
		HttpServletRequest request = FakeHttp.request("GET", "/", "Cookie: clflg=Yrad; xssidsec=member-1");
		HttpServletResponse response = FakeHttp.response(new ArrayList<Cookie>());
		assertTrue(LoginSessionUtils.getDashJson(request, response).startsWith("{\"loggedIn\":true"));
		// addLoginSelectors puts the member's level selector before the .html extension of the
		// path.
		assertEquals("/content/home.smt-gold.html", CQUtils.addLoginSelectors(request, response, "/content/home.html"));
	}

	@Test
	void anonymousVisitorIsRedirectedToTheLanguageSiteOfItsBrowserUnlessItsPrefCookieSaysEnglish() throws Exception {
		Reply french = new Browser().get("/commons/", "Accept-Language", "fr-FR");
		assertEquals(302, french.status);
		assertTrue(french.location.startsWith("http://si-fr.localhost/commons/"), french.location);
		// A pref cookie of en-us keeps the visitor on this site despite the French browser
		// language.
		assertEquals(200, new Browser("pref", "en-us").get("/commons/", "Accept-Language", "fr-FR").status);
		assertTrue(LangUtils.langSiteExists("fr"));
		assertFalse(LangUtils.langSiteExists("xx"));
	}

	@Test
	void loginSessionTheServerDoesNotHoldIsRedirectedToTheSessionExpiredUrl() throws Exception {
		Reply reply = new Browser("clflg", "Yrad", "xssidsec", "nobody").get("/commons/trips/");
		assertEquals(302, reply.status);
		assertEquals(PAGES + "sessionExpired.html?sessionexpired=true&source=logintimeout&sourceURI=/commons/trips/", reply.location);
	}

	@Test
	void pageOutsideASessionIsForwardedToTheSessionExpiredPageOrAnsweredInJson() throws Exception {
		// the forward path is the global property sessionExpiredForwardPath
		Reply page = new Browser().get("/commons/trips/");
		assertEquals(200, page.status);
		assertTrue(page.body.contains("<h1>Session expired</h1>"));

		Reply xhr = new Browser().get("/commons/trips/", "X-Requested-With", "XMLHttpRequest", "Accept", "application/json");
		assertEquals(200, xhr.status);
		assertEquals("{\"sessionexpired\":true,\"redirectURL\":\"" + PAGES
				+ "sessionExpired.html?sessionexpired=true\\u0026source=ajaxtimeout\\u0026sourceURI=/commons/trips/\"}", xhr.body.trim());
	}

	@Test
	void pageAskedForPastTheLimitIsBlockedAndItsUriRejectedThroughTheCookie() throws Exception {
		Browser browser = new Browser();
		browser.get("/commons/");
		Reply reply = null;
		// So the 21st hit is the first one past the limit, and only its reply is checked.
		for (int hit = 1; hit <= 21; hit++) { // excessive.hits.maxpagehits.sev.1=20
			reply = browser.get("/commons/trips/?from=ATL");
		}
		assertEquals(PAGES + "error.hhc.html", reply.location);
		// The blocked query is kept in the eh_sess cookie the browser now holds.
		assertTrue(browser.cookies.get("eh_sess").contains("ATL"));

		// the page's URI (all its queries together) is past the limit too: it joins the cookie
		reply = browser.get("/commons/trips/?from=BOS");
		assertEquals(PAGES + "error.hhc.html", reply.location);
		assertTrue(browser.cookies.get("eh_sess").contains("ATL"));
		assertTrue(browser.cookies.get("eh_sess").contains("p_uri"));

		// a client holding that cookie is turned away from the URI with any query, session or not
		reply = new Browser("eh_sess", browser.cookies.get("eh_sess")).get("/commons/trips/?from=JFK");
		assertEquals(PAGES + "error.hhc.html", reply.location);
	}

	/**
	 * location is null when the reply has no Location header; body is empty when the server sends
	 * no stream.
	 */
	private record Reply(int status, String location, String body) {
	}

	/** A client that keeps the cookies it is given, as a browser does. */
	private static final class Browser {
		final Map<String, String> cookies = new LinkedHashMap<>();

		/**
		 * Takes cookie name, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
		 * the missing value.
		 */
		Browser(String... nameValues) {
			for (int i = 0; i < nameValues.length; i += 2) {
				cookies.put(nameValues[i], nameValues[i + 1]);
			}
		}

		/** A GET of the path with the given header name/value pairs. */
		Reply get(String path, String... headers) throws IOException {
			HttpURLConnection connection = (HttpURLConnection) new URL(WebAppServer.BASE + path).openConnection();
			// Redirects are not followed, so a 302 and its Location reach the test instead of the
			// target page.
			connection.setInstanceFollowRedirects(false);
			for (int i = 0; i < headers.length; i += 2) {
				connection.setRequestProperty(headers[i], headers[i + 1]);
			}
			// Sends every kept cookie in insertion order in one header; with none kept the header
			// is empty.
			connection.setRequestProperty("Cookie",
					cookies.entrySet().stream().map(c -> c.getKey() + "=" + c.getValue()).collect(Collectors.joining("; ")));
			int status = connection.getResponseCode();
			for (String set : connection.getHeaderFields().getOrDefault("Set-Cookie", List.of())) {
				// Only the name=value part before the first semicolon is kept, split at the first
				// equals sign so a value may itself contain one.
				String[] nameValue = set.split(";", 2)[0].split("=", 2);
				// A Max-Age=0 cookie is how the server drops a cookie, so the client forgets it
				// too.
				if (set.contains("Max-Age=0")) {
					cookies.remove(nameValue[0]);
				} else {
					cookies.put(nameValue[0], nameValue[1]);
				}
			}
			// HttpURLConnection throws on getInputStream for error statuses, so those bodies come
			// from the error stream, which may be null.
			InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
			return new Reply(status, connection.getHeaderField("Location"), in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
