/*
 * Checks that an attribute added as persisted survives removeAllSessionAttributes while an
 * ordinary one does not, and that removeAllPersistedSessionAttributes then clears it.
 */
package com.cynorix.commons.session.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cynorix.commons.FakeHttp;

import java.util.ArrayList;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.jupiter.api.Test;

class SessionUtilsPersistedAttributesTest {

	@Test
	void persistedAttributeOutlivesASessionResetAndIsReadBackUntilPersistedOnesAreRemoved() throws Exception {
		HttpServletRequest request = FakeHttp.request("GET", "/commons/trips/");
		HttpServletResponse response = FakeHttp.response(new ArrayList<>());
		SessionUtils.addHttpSessionPersistAttribute(request, response, "seat", "12A");
		SessionUtils.addToSession(request, response, "cart", "1");
		SessionUtils.removeAllSessionAttributes(request);
		// Both reads happen before the persisted attributes are removed; the expected
		// 12A,null,null reads as seat after the reset, cart after the reset, seat after the final
		// removal.
		String afterReset = SessionUtils.getFromSession(request, response, "seat") + ","
				+ SessionUtils.getFromSession(request, response, "cart");
		SessionUtils.removeAllPersistedSessionAttributes(request.getSession());
		assertEquals("12A,null,null", afterReset + "," + SessionUtils.getHttpSessionPersistAttribute(request, response, "seat"));
	}
}
