/*
 * Checks that in a version-1 Cookie header, where cookies follow a $Version attribute after a
 * comma, the first cookie returned is clflg and not the version attribute.
 */
package com.cynorix.commons.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.cynorix.commons.FakeHttp;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;

class CookieUtilsHeaderTest {

	@Test
	void versionOneHeaderWithTheCookieAfterTheVersionKeepsItsName() {
		Cookie first = CookieUtils.getCookiesFromHeader(FakeHttp.request("GET", "/commons/", "Cookie: $Version=1,clflg=Yrad"))[0];
		assertEquals("clflg=Yrad", first.getName() + "=" + first.getValue());
	}
}
