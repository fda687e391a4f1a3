/*
 * Runs against the started server. It checks that ContentCacheUtils returns a page with its import
 * resolved into the expected markup, and that a second identical call returns the cached result.
 * It also checks that findImports finds an import tag even when nothing follows it.
 */
package com.cynorix.commons.contentcache.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.cynorix.commons.WebAppServer;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ContentCacheUtilsTest {

	@BeforeAll
	static void start() throws Exception {
		WebAppServer.start();
	}

	@Test
	void includeIsPutInPlaceAndThePageCached() {
		ContentCacheUtils cache = ContentCacheUtils.getInstance();
		String url = WebAppServer.BASE + "/content/offers.html";
		String nl = System.lineSeparator();
		// The content comes back with the platform line separator after each line, which is why
		// the expected text is built with nl.
		String page = cache.retrieveHtmlContent(url, false, true, true);
		assertEquals("<div class=\"offers\">" + nl + "<p><strong>Spring offer</strong>" + nl + "</p>" + nl + "</div>" + nl, page);
		// assertSame, not assertEquals, requires the very same String object from the first call,
		// so a page fetched and built again would fail even with equal text.
		assertSame(page, cache.retrieveHtmlContent(url, false, true, true));
	}

	@Test
	void importTagEndingTheTextIsFound() {
		String tag = "<dltags:import url=\"http://localhost:8080/content/banner.html\"></dltags:import>";
		// The tag is the last thing in the text, with no characters after its closing tag.
		assertArrayEquals(new String[] { tag }, ContentCacheUtils.findImports("<p>" + tag));
	}
}
