/*
 * Builds fake servlet requests, sessions and responses from dynamic proxies that answer by method
 * name alone, ignoring parameter types. request parses the header lines into a case-insensitive
 * map, splits the URI into path and query parameters, and derives cookies from the Cookie header.
 * Each request proxy answers from these values, and any name it does not handle falls to
 * attribute, which serves the attribute calls from a map of its own for the request and another
 * for the session. proxy then fits every answer to the method's primitive return type, so
 * unhandled boolean, int and long methods give false or zero rather than a null that cannot be
 * unboxed. response only records the cookies passed to addCookie.
 */
package com.cynorix.commons;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Request and response fakes (java.lang.reflect.Proxy) for the helpers that read a request: a
 * request to http://www.cynorix.com:80 with headers, cookies (from the Cookie header), query
 * parameters and attributes; a response that collects the cookies added to it.
 */
public final class FakeHttp {

	private FakeHttp() {
	}

	/** lines: "Name: value" headers, e.g. "User-Agent: ...", "Cookie: a=1; b=2". */
	public static HttpServletRequest request(String method, String uri, String... lines) {
		Map<String, String> headers = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
		for (String line : lines) {
			// Every line must contain a colon. The name is the text before the first colon and the
			// value is the trimmed rest, so "Cookie: a=1; b=2" stores Cookie -> "a=1; b=2". A
			// header repeated in lines keeps only its last value.
			headers.put(line.substring(0, line.indexOf(':')), line.substring(line.indexOf(':') + 1).trim());
		}
		// With no '?' the query stays null, and getQueryString returns that null as a servlet
		// request does when there is no query string.
		String query = uri.contains("?") ? uri.substring(uri.indexOf('?') + 1) : null;
		String path = uri.contains("?") ? uri.substring(0, uri.indexOf('?')) : uri;
		Map<String, String[]> params = new LinkedHashMap<String, String[]>();
		// Each pair must contain '='. Values are not URL-decoded, and a name repeated in the query
		// keeps only its last value in a one-element array, so getParameterValues never gives more
		// than one value.
		for (String pair : query == null ? new String[0] : query.split("&")) {
			params.put(pair.substring(0, pair.indexOf('=')), new String[] { pair.substring(pair.indexOf('=') + 1) });
		}
		List<Cookie> cookies = new ArrayList<Cookie>();
		// The cookie text is split on ';' plus any whitespace after it, so "a=1; b=2" gives the
		// cookies a=1 and b=2.
		for (String pair : headers.containsKey("Cookie") ? headers.get("Cookie").split(";\\s*") : new String[0]) {
			if (!pair.startsWith("$")) { // "$Version" and such are attributes of the header, not cookies
				cookies.add(new Cookie(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1)));
			}
		}
		Map<String, Object> attributes = new HashMap<String, Object>();
		Map<String, Object> sessionAttributes = new HashMap<String, Object>();
		// The session is built once per request, so every getSession call, with or without an
		// argument, returns the same object with the same id.
		HttpSession session = proxy(HttpSession.class, (name, args) -> name.equals("getId") ? "fake-session"
				: attribute(sessionAttributes, name, args));
		return proxy(HttpServletRequest.class, (name, args) -> {
			switch (name) {
			case "getMethod": return method;
			case "getRequestURI": case "getServletPath": return path;
			case "getRequestURL": return new StringBuffer("http://www.cynorix.com" + path);
			case "getQueryString": return query;
			case "getServerName": return "www.cynorix.com";
			case "getLocalPort": case "getServerPort": return 80;
			case "getScheme": return "http";
			case "getContextPath": return "";
			case "getRemoteAddr": return "127.0.0.1";
			case "getHeader": return headers.get(args[0]);
			case "getHeaderNames": return Collections.enumeration(headers.keySet());
			// With no cookies the answer is null, not an empty array, matching what the servlet
			// API gives for a request without cookies.
			case "getCookies": return cookies.isEmpty() ? null : cookies.toArray(new Cookie[0]);
			// The answer is the single stored value, or null for a name that is not in the query.
			case "getParameter": return params.containsKey(args[0]) ? params.get(args[0])[0] : null;
			case "getParameterValues": return params.get(args[0]);
			case "getParameterNames": return Collections.enumeration(params.keySet());
			case "getParameterMap": return params;
			case "getSession": return session;
			// Any other method, setAttribute and getAttribute included, is answered from this
			// request's own attribute map. Names that attribute does not know answer null, and
			// proxy then turns that null into false or zero for primitive return types.
			default: return attribute(attributes, name, args);
			}
		});
	}

	/** A response whose added cookies go to the list. */
	public static HttpServletResponse response(List<Cookie> added) {
		// The boolean from List.add is dropped because addCookie is void. Every other method
		// answers null, so int methods such as status getters give 0.
		return proxy(HttpServletResponse.class, (name, args) -> name.equals("addCookie") ? added.add((Cookie) args[0]) : null);
	}

	/**
	 * Shared by the request and the session, each with its own map. setAttribute returns the
	 * previous value, and proxy discards it because the method is void.
	 */
	private static Object attribute(Map<String, Object> map, String name, Object[] args) {
		switch (name) {
		case "getAttribute": return map.get(args[0]);
		case "setAttribute": return map.put((String) args[0], args[1]);
		case "removeAttribute": return map.remove(args[0]);
		case "getAttributeNames": return Collections.enumeration(map.keySet());
		default: return null;
		}
	}

	/**
	 * Only the method name and the arguments reach the answer, so overloads that share a name,
	 * such as getSession() and getSession(boolean), get the same answer.
	 */
	private interface Answer {
		Object answer(String name, Object[] args);
	}

	private static <T> T proxy(Class<T> type, Answer answer) {
		return type.cast(Proxy.newProxyInstance(FakeHttp.class.getClassLoader(), new Class<?>[] { type }, (p, m, args) -> {
			Object value = answer.answer(m.getName(), args);
			if (m.getReturnType() == boolean.class) {
				return value instanceof Boolean ? value : false;
			}
			// An Integer answer is kept, which is how getServerPort gives 80. Any other answer
			// becomes 0 or 0L, matching the declared return type.
			if (m.getReturnType() == int.class || m.getReturnType() == long.class) {
				return value instanceof Integer ? value : m.getReturnType() == long.class ? (Object) 0L : (Object) 0;
			}
			// Void methods always answer null, whatever value the Answer produced.
			return m.getReturnType() == void.class ? null : value;
		}));
	}
}
