package com.cynorix.commons.session.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cynorix.commons.InContainer;

import org.junit.jupiter.api.Test;

class SessionUtilsPersistedAttributesTest {

	@Test
	void persistedAttributeOutlivesASessionResetAndIsReadBackUntilPersistedOnesAreRemoved() throws Exception {
		String seen = InContainer.run("GET /commons/trips/ HTTP/1.1\r\nHost: localhost\r\n", (request, response) -> {
			SessionUtils.addHttpSessionPersistAttribute(request, response, "seat", "12A");
			SessionUtils.addToSession(request, response, "cart", "1");
			SessionUtils.removeAllSessionAttributes(request);
			String afterReset = SessionUtils.getFromSession(request, response, "seat") + ","
					+ SessionUtils.getFromSession(request, response, "cart");
			SessionUtils.removeAllPersistedSessionAttributes(request.getSession());
			return afterReset + "," + SessionUtils.getHttpSessionPersistAttribute(request, response, "seat");
		});
		assertEquals("12A,null,null", seen);
	}
}
