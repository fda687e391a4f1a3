package com.cynorix.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cynorix.commons.InContainer;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;

class CookieUtilsHeaderTest {

	@Test
	void versionOneHeaderWithTheCookieAfterTheVersionKeepsItsName() throws Exception {
		String cookie = InContainer.run("GET /commons/ HTTP/1.1\r\nHost: localhost\r\nCookie: $Version=1,clflg=Yrad\r\n",
				(request, response) -> {
					Cookie first = CookieUtils.getCookiesFromHeader(request)[0];
					return first.getName() + "=" + first.getValue();
				});
		assertEquals("clflg=Yrad", cookie);
	}
}
