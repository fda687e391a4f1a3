/*
 * Checks that DebugUtil masks configured fields in request traces and in free text, and that the
 * debug processor it keeps on the request emits HTML-escaped entries.
 */
package com.cynorix.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cynorix.commons.DebugProcessor;
import com.cynorix.commons.FakeHttp;

import javax.servlet.http.HttpServletRequest;

import org.junit.jupiter.api.Test;

class DebugTest {

	@Test
	void configuredFieldsAreMaskedInTheRequestTraceAndInText() {
		HttpServletRequest request = FakeHttp.request("POST", "/pay?ccNumber=4111222233334444&name=Ann");
		String trace = DebugUtil.getBuffer(request);
		// Query values are masked one asterisk per character, so the 16-digit number becomes 16
		// asterisks, while an unlisted field shows in full.
		assertTrue(trace.contains("ccNumber=[****************]"), trace);
		assertTrue(trace.contains("name=[Ann]"), trace);
		assertFalse(trace.contains("4111222233334444"), trace);
		assertEquals("a=1,ccNumber=****************", DebugUtil.maskDebugData("a=1,ccNumber=4111222233334444"));
		// Inside XML elements and JSON strings the value is replaced by a fixed marker whatever
		// its length.
		assertEquals("<pay><ccNumber>***MASKEDDATA***</ccNumber></pay>",
				DebugUtil.maskDebugData("<pay><ccNumber>4111222233334444</ccNumber></pay>"));
		assertEquals("{\"cid\":\"***MASKEDDATA***\"}", DebugUtil.maskDebugData("{\"cid\":\"123\"}"));
	}

	@Test
	void debugProcessorWritesEscapedHtml() {
		HttpServletRequest request = FakeHttp.request("GET", "/page");
		DebugUtil.addDebug(request, "<b>fare & tax</b>", DebugProcessor.BOLD);
		DebugUtil.addDebug(request, "billingCardNumber=\"4111\"");
		DebugProcessor processor = (DebugProcessor) request.getAttribute(DebugUtil.DEBUG_PROCESSOR);
		// Each entry is escaped and wrapped in PRE with a BR after it; BOLD adds the B tags, and
		// the card number's 4 digits become 4 asterisks.
		assertEquals("<B><PRE>&lt;b&gt;fare &amp; tax&lt;/b&gt;</PRE></B><BR>"
				+ "<PRE>billingCardNumber=&quot;****&quot;</PRE><BR>", processor.getDebugData());
	}
}
