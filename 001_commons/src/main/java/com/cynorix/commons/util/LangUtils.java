/*
 * Loads a comma-separated list of language-site codes from global properties once, when the class
 * loads, and uses it to decide whether a GET request should be sent to a language-specific host.
 * getLanguageRedirect runs a chain of early exits, then picks a preferred language from the pref
 * cookie or the Accept-Language header through matchLanguage. It rewrites the request URL's domain
 * so that it starts with that language's two-letter code. LANGUAGES, LANGUAGES_PATTERN,
 * LANGUAGES_STR and ZT are shared static state that init sets and the other methods read. Helpers
 * also choose a date format by country and split the pref cookie into language and locale.
 */
package com.cynorix.commons.util;

import com.cynorix.commons.refdata.objects.GlobalProperties;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LangUtils {
	private static final DeltaLogger logger = new DeltaLogger(LangUtils.class.getName());
	/**
	 * Lowercased codes from the language.sites property, or an empty array when the property is
	 * absent; stays null if reading the property throws.
	 */
	public static String[] LANGUAGES = null;
	/**
	 * Case-insensitive alternation of the configured codes, used as a cheap pre-check on the
	 * Accept-Language header before it is split.
	 */
	public static Pattern LANGUAGES_PATTERN = null;
	/**
	 * Raw property text with its original casing; langSiteExists searches it by substring, so it
	 * must be set before that method is called.
	 */
	public static String LANGUAGES_STR = null;
	public static String TP_HOSTED_LANGUAGES = null;
	public static final String LANG = "lang";
	public static final String LOC = "loc";
	public static final String PREF = "pref";
	private static final String EN = "en";
	private static final String ZH = "zh";
	/**
	 * Not final, because init replaces it with "hk" when the configured list contains "hk";
	 * traditional Chinese preferences redirect to this code.
	 */
	private static String ZT = "zt";
	private static final String HK = "hk";
	private static final String ZH_TW = "zh-tw";
	private static final String ZH_HK = "zh-hk";
	private static final String ZH_HANT_HK = "zh-hant-hk";
	public static final String TRANSLATE = "translate";
	private static final String DASH = "-";
	private static final String MP_SUBDOMAIN = "motionpoint.subdomain";
	private static final String TP_TEST_DOMAIN_PREFIX_STR = "transperfect.lang.test.domain.prefix";
	private static String MP_SUBDOMAIN_URL = ".cynorix.com/sdsi";
	private static String TP_TEST_DOMAIN_PREFIX = "si";
	private static final String USE_MP_OLD_URL = "use.motionpoint.oldurl";
	private static final String DELTA_EN_URL = ".cynorix.com/delta/en";
	private static final String QUERY_SUFFIX = "/?24;";
	
	public static final String LANGUAGE_SITES = "language.sites";
	public static final String TP_HOSTED_LANGUAGE_SITES = "language.sites.tp.hosted";
	private static final String BIZ_PROGRAMS_SVCS_URL = "/business_programs_services/";
	
	// Date formats
	public static final String MM_DD_YYYY = "MM/dd/yyyy";
	public static final String DD_MM_YYYY = "dd/MM/yyyy";
	public static final String YYYY_MM_DD = "yyyy/MM/dd";
	public static final String DD_MMM_YYYY = "dd/MMM/yyyy";
	
	public static final String MP_LANG_COOKIE = "MP_LANG";
	public static final String MPEL_COOKIE = "MPEL";
	public static final String MP_COUNTRY_COOKIE = "MP_COUNTRY";
	public static final String STOP_MOBI = "stop_mobi";
	
	
	static {
		// Runs once per class load; nothing in this class calls init again, so later property
		// changes are not picked up.
		init();
	}

	/**
	 * The inner try keeps a failure while reading the language list from stopping the
	 * hosted-language, test-prefix and subdomain settings below.
	 */
	private static final synchronized void init() {
		try {
			try {
				if (GlobalProperties.get(LANGUAGE_SITES) != null) {
					String langs = GlobalProperties.get(LANGUAGE_SITES);
					LANGUAGES_STR = langs;
					// The check is case-insensitive and substring-based, so "fr,zh,HK" sets ZT to
					// "hk".
					if (langs != null && langs.toLowerCase().indexOf(HK) > -1)
						ZT = HK;
					LANGUAGES = GlobalProperties.get(LANGUAGE_SITES).toLowerCase().split(",");
					// For "fr,ja,ko" this compiles "fr|ja|ko", which matches anywhere in the
					// header text.
					LANGUAGES_PATTERN = Pattern.compile(StringUtils.replace(langs, ",", "|"), Pattern.CASE_INSENSITIVE);
				} else {
					LANGUAGES = new String[0];
					// This pattern matches only that literal text, so the Accept-Language branch
					// of getLanguageRedirect finds nothing, and only the pref cookie can pick a
					// language.
					LANGUAGES_PATTERN = Pattern.compile("no_lang_pattern_prop", Pattern.CASE_INSENSITIVE);
				}
			} catch (Exception ex) {
				logger.log(logger.ERROR, "Local property not found: " + LANGUAGE_SITES, ex);
			}
			if (GlobalProperties.get(TP_HOSTED_LANGUAGE_SITES) != null) {
				TP_HOSTED_LANGUAGES = GlobalProperties.get(TP_HOSTED_LANGUAGE_SITES);
			} else {
				TP_HOSTED_LANGUAGES = "";
			}
			if (GlobalProperties.get(TP_TEST_DOMAIN_PREFIX_STR) != null) {
				TP_TEST_DOMAIN_PREFIX = GlobalProperties.get(TP_TEST_DOMAIN_PREFIX_STR);
			} else {
				TP_TEST_DOMAIN_PREFIX = "si";
			}
			if (GlobalProperties.get(MP_SUBDOMAIN) != null) {
				MP_SUBDOMAIN_URL = GlobalProperties.get(MP_SUBDOMAIN);
			}
		} catch (Exception ex) {
			logger.log(logger.ERROR, "init failes: ", ex);
		}
	}
	
	/**
	 * Uses the full request URL and honours the lang parameter, since ignoreLang is false.
	 */
	public static final String getLanguageRedirect (HttpServletRequest request, HttpServletResponse response) {
		String sourceUrl = RequestUtils.getRequestURL(request);
		return getLanguageRedirect (request, response, sourceUrl, false);
	}

	
	/**
	 * Substring test against the raw list: with "fr,ja", both "fr" and "fr-CA" are true, the
	 * second through its two-letter prefix; null gives false.
	 */
	public static final boolean langSiteExists (String lang) {
		if ((lang != null && LANGUAGES_STR.indexOf(lang.toLowerCase())>-1) || 
				(lang != null && lang.length()>2 && LANGUAGES_STR.indexOf(lang.substring(0,2).toLowerCase()) > -1)) {
			return true;
		} else {
			return false;
		}
	}
	
	
	/**
	 * Returns the trimmed, lowercased preference when it contains "en" anywhere, or when it starts
	 * with a configured code; otherwise it returns null. For example, " JA-jp" with "ja"
	 * configured returns "ja-jp".
	 */
	public static final String matchLanguage(String prefLang) {
		boolean found = false;
		String user_lang = null;
		if (prefLang != null) {
			prefLang = prefLang.trim().toLowerCase();
			if (prefLang.indexOf(EN) > -1) {
				return prefLang;
			}
		}
		if (LANGUAGES != null) {
			for (int j = 0; j < LANGUAGES.length && !found; j++) {

				// The first code that is a prefix ends the loop, and the whole preference is
				// returned, not the code, so "fr;q=0.8" comes back unchanged.
				if (prefLang.startsWith(LANGUAGES[j])) {
					user_lang = prefLang;
					found = true;
				}
			}
		}
		return user_lang;
	}

	/**
	 * Returns the rewritten URL to redirect to, or null when no redirect should happen.
	 */
	public static final String getLanguageRedirect (HttpServletRequest request, HttpServletResponse response,String sourceUrl, boolean ignoreLang) {
		String lang_rd_pref = null;
		String lang = null;
		String referer = null;
		String mobileCookie = null;

		// POST requests, requests the filter utilities reject, and requests already on a language
		// site never redirect.
		if (RequestUtils.isPostReq(request))
			return null;
		if (! FilterUtils.isFilterable(request))
			return null;
		// Return if coming from a language site.
		if (RequestUtils.isLangSite(request))
			return null;
		// A non-blank lang parameter counts as an explicit language choice, unless the caller
		// asked for it to be ignored.
		if (!ignoreLang) {
			if ((lang = request.getParameter(LANG)) != null)
				if (!lang.trim().equals(""))
					return null;
		}
		// A mobile cookie with any value other than "N" stops the redirect, unless stop_mobi is
		// present as a parameter or a cookie.
		if ((mobileCookie = CookieUtils.getCookieValue(request,"mobile")) != null){
			if(! mobileCookie.equalsIgnoreCase("N")) 
				if (request.getParameter(STOP_MOBI)==null &&
					CookieUtils.getCookieValue(request,STOP_MOBI) == null)
					return null;
		}
		String forwardLang = null;
		// If the pref cookie exists, it alone decides; the header is not consulted even when the
		// cookie matches nothing.
		if ((lang_rd_pref = CookieUtils.getCookieValue(request, PREF)) != null) {
			String foundLang = matchLanguage(lang_rd_pref);
			if (foundLang != null) {
				forwardLang = foundLang;
			}
		} else {
			String accept_lang = request.getHeader("Accept-Language");
			// Header entries are tried in their written order; leading spaces after each comma are
			// removed by matchLanguage's trim.
			if (accept_lang != null && LANGUAGES_PATTERN.matcher(accept_lang).find()) {
				String[] accept_languages = accept_lang.toLowerCase().split(",");
				boolean found = false;
				for (int i = 0; i < accept_languages.length && !found; i++) {
					String foundLang = matchLanguage(accept_languages[i]);
					if (foundLang != null) {
						forwardLang = foundLang;
						found = true;
					}
				}
			}
		}
		// An English preference, or no match at all, means no redirect.
		if (forwardLang == null || forwardLang.indexOf(EN) > -1)
			return null;
		String userloc = null;
		String userlang = null;
		if (forwardLang != null) {
			// The first two characters become the host prefix; "ja-jp" gives userlang "ja" and
			// userloc "jp".
			userlang = forwardLang.substring(0, 2);
			if (forwardLang.length() > 2) {
				// "zh-tw", "zh-hk" and "zh-hant-hk" are sent to ZT instead of "zh".
				if (forwardLang.startsWith(ZH) && (forwardLang.equalsIgnoreCase(ZH_HK) || forwardLang.equalsIgnoreCase(ZH_TW) || forwardLang.equalsIgnoreCase(ZH_HANT_HK))) {
					userlang = ZT;
				}
				int locIndex = -1;
				if ((locIndex = forwardLang.indexOf(DASH)) > -1) {
					userloc = forwardLang.substring(locIndex + 1);
				}
			}
			// Don't redirect on Business Programs & Services pages
			if(sourceUrl.indexOf(BIZ_PROGRAMS_SVCS_URL)>-1)
				return null;
			
			RequestUtils.getScheme(request);
			sourceUrl = RequestUtils.addDomaintoURL(request, sourceUrl);
			String url="";
			String newDomain="";
			// Production replaces the first occurrence of the domain constant with "<lang>" +
			// DOT_DELTA_COM; other environments replace the request's server name with the test
			// prefix, a dash and the language, for example "si-ja" + DOT_DELTA_COM.
			if(CoreUtils.isProductionEnv()) {
				newDomain = userlang + RequestUtils.DOT_DELTA_COM;
				url = sourceUrl.replaceFirst(RequestUtils.DELTA_DOMAIN,newDomain);
			} else {
				newDomain = TP_TEST_DOMAIN_PREFIX + DASH + userlang + RequestUtils.DOT_DELTA_COM;
				String servername = RequestUtils.getDomain(request);
				url = sourceUrl.replaceFirst(servername, newDomain);
			}
			if (logger.isEnabledFor(logger.DEBUG)) {
				logger.log(logger.DEBUG, "*****language redirect to: " + url,request);
			}
			return url;
		}

		return null;
	}

	/**
	 * Null, empty or any code that is not two characters after trimming gives MM/dd/yyyy, as do
	 * the listed codes; JP, KR, HU, CN, HK and SE give yyyy/MM/dd, and every other code gives
	 * dd/MM/yyyy, so " gb" gives dd/MM/yyyy.
	 */
	public static String getLocalDateFormat(String countryCd) {
		if (countryCd != null && !countryCd.isEmpty()){
			countryCd = countryCd.trim().toUpperCase();
			if(countryCd.length() != 2 || countryCd.equals("US") || countryCd.equals("PR") || countryCd.equals("PR") || countryCd.equals("PA") || countryCd.equals("DO")
					|| countryCd.equals("HN") || countryCd.equals("NI") || countryCd.equals("SV"))
				return MM_DD_YYYY;
			else if(countryCd.equals("JP") || countryCd.equals("KR") || countryCd.equals("HU") || countryCd.equals("CN") || countryCd.equals("HK")
					|| countryCd.equals("SE"))
				return YYYY_MM_DD;
			else
				return DD_MM_YYYY;
		}else
			return MM_DD_YYYY;
	}
	
	/**
	 * Splits the pref cookie at its last dash: "fr-ca" gives "fr" and "zh-hant-hk" gives
	 * "zh-hant". A value with no dash, or one ending in a dash, is returned whole, and a missing
	 * cookie gives null.
	 */
	public static final String getPrefLang(HttpServletRequest request) {
		String pref = CookieUtils.getCookieValue(request, PREF);
		String lang = null;
		int splitIndex = 0;
		if(pref != null && (splitIndex=pref.lastIndexOf(DASH))>-1 && pref.length()>(splitIndex+1))
			lang = pref.substring(0,splitIndex);
		else
			lang = pref;
		return lang;
	}
	
	/**
	 * Counterpart of getPrefLang: "fr-ca" gives "ca", while a value with no dash, or with a dash
	 * as its last character, gives null.
	 */
	public static final String getPrefLoc (HttpServletRequest request) {
		String pref = CookieUtils.getCookieValue(request, PREF);
		String loc = null;
		int splitIndex = 0;
		if(pref != null && (splitIndex=pref.lastIndexOf(DASH))>-1 && pref.length()>(splitIndex+1))
			loc = pref.substring(splitIndex+1);
		return loc;			
	}

	
}
