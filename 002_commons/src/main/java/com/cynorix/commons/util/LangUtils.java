package com.cynorix.commons.util;

import com.cynorix.commons.refdata.objects.GlobalProperties;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Language-site settings are read once, when the class loads. getLanguageRedirect builds a URL on
 * a language subdomain from the user's cookie or Accept-Language header.
 */
public class LangUtils  {
	public static String[] LANGUAGES = null;
	public static Pattern LANGUAGES_PATTERN = null;
	public static String TP_HOSTED_LANGUAGES = null;

	private static final DeltaLogger logger = new DeltaLogger(LangUtils.class.getName());

	private static final String LANG="lang";
	private static final String LOC="loc";
	private static final String EN="en";
	private static final String ZH="zh";
	private static final String ZT="zt";
	private static final String ZH_TW="zh-tw";
	private static final String ZH_HK="zh-hk";
	public static final String TRANSLATE= "translate";
	private static final String DASH="-";
	private static final String MP_SUBDOMAIN="motionpoint.subdomain";
	
	private static final String TP_TEST_DOMAIN_PREFIX_STR = "transperfect.lang.test.domain.prefix";
	private static String MP_SUBDOMAIN_URL=".cynorix.com/sdsi";
	private static String TP_TEST_DOMAIN_PREFIX="si";
	private static final String USE_MP_OLD_URL="use.motionpoint.oldurl";
	private static final String DELTA_EN_PATH=".cynorix.com/delta/en";
	private static final String PATH_SUFFIX="/?24;";

	public static final String LANGUAGE_SITES ="language.sites";
	public static final String TP_HOSTED_LANGUAGE_SITES = "language.sites.tp.hosted";
	
	private static final String BIZ_PROGRAMS_SVCS_URL = "/business_programs_services/";

    //date formats
    public static final String MM_DD_YYYY = "MM/dd/yyyy";
    public static final String DD_MM_YYYY = "dd/MM/yyyy";
    public static final String YYYY_MM_DD = "yyyy/MM/dd";
    public static final String DD_MMM_YYYY = "dd/MMM/yyyy";

    public static final String MP_LANG_COOKIE = "MP_LANG";
    public static final String MPEL_COOKIE = "MPEL";

    public static final String MP_COUNTRY_COOKIE = "MP_COUNTRY";

    public static final String STOP_MOBI = "stop_mobi";

	static {
		init();
	}	

	/**
	 * Errors are logged, not thrown. If reading LANGUAGE_SITES throws, LANGUAGES and
	 * LANGUAGES_PATTERN keep whatever they held before, which is null at class load.
	 */
	private static final synchronized void init(){
		try {
			try {
				if (GlobalProperties.get(LANGUAGE_SITES) != null) {
					String langs = GlobalProperties.get(LANGUAGE_SITES);
					// The comma list becomes both an array and an alternation. "fr,ja" gives
					// {"fr","ja"} and the case-insensitive pattern "fr|ja". Entries are not
					// trimmed, so a space after a comma stays part of the entry.
					LANGUAGES = GlobalProperties.get(LANGUAGE_SITES).toLowerCase().split(",");
					LANGUAGES_PATTERN = Pattern.compile(StringUtils.replace(langs,",", "|"),Pattern.CASE_INSENSITIVE);

				} else {
					LANGUAGES = new String[0];
					// This literal is not a language tag, so ordinary Accept-Language headers will
					// not pass the pattern check.
					LANGUAGES_PATTERN = Pattern.compile("no_lang_pattern_prop",Pattern.CASE_INSENSITIVE);
				}
			} catch(Exception ex) {
				logger.log(DeltaLogger.ERROR, "Local property not found: " + LANGUAGE_SITES, ex);
			}
			if (GlobalProperties.get(TP_HOSTED_LANGUAGE_SITES) != null) {
				TP_HOSTED_LANGUAGES= GlobalProperties.get(TP_HOSTED_LANGUAGE_SITES);
			} else {
				TP_HOSTED_LANGUAGES = "";
			}

			if (GlobalProperties.get(TP_TEST_DOMAIN_PREFIX_STR) != null) {
				TP_TEST_DOMAIN_PREFIX= GlobalProperties.get(TP_TEST_DOMAIN_PREFIX_STR);
			} else {
				TP_TEST_DOMAIN_PREFIX = "si";
			}


			// Without the property, MP_SUBDOMAIN_URL keeps its default suffix.
			if (GlobalProperties.get(MP_SUBDOMAIN) != null) {
				MP_SUBDOMAIN_URL = GlobalProperties.get(MP_SUBDOMAIN);
			}

		} catch (Exception ex) {
			logger.log(DeltaLogger.ERROR, "init failes: ", ex);
		}

	}
	
	/**
	 * The source URL comes from the request. ignoreLang is false, so a non-empty lang parameter
	 * suppresses the redirect.
	 */
	public static final String getLanguageRedirect(HttpServletRequest request, HttpServletResponse response){
		String sourceUrl = RequestUtils.getRequestURL(request);
		return getLanguageRedirect(request, response, sourceUrl, false);//pick sourceUrl from request
	}	
		
	/**
	 * Get the matching language for the given preference.
	 * English preferences are returned as they are.
	 * @param prefLang language preference
	 * @return the trimmed lower-case preference if it matches a configured language, otherwise null
	 */
	public static final String matchLanguage(String prefLang){		
		// Any preference containing "en" counts as English and is returned unchecked. Other
		// preferences match by prefix, so " FR-CA " returns "fr-ca" when "fr" is configured. Null
		// or no match returns null.
		boolean found = false;
		String user_lang=null;
		if (prefLang == null) {
			return user_lang;
		}
		prefLang=prefLang.trim().toLowerCase();
		if ((prefLang != null) && (prefLang.indexOf(EN) > -1) ) {
			return prefLang;
		}
		if (LANGUAGES != null) {
			for (int j=0; j< LANGUAGES.length && !found; j++) {
				if (prefLang.startsWith(LANGUAGES[j])){
					user_lang = prefLang;
					found = true;
				}
			}
		}
		return user_lang;
	}		

	/**
	 * Get redirect url to a locale-specific site if various criteria met
	 * @param request HttpServeltRequest
	 * @param response HttpServeltResponse
	 * @param sourceUrl url to redirect from
	 * @param ignoreLang - ignore url contains "lang=*"
	 * @return redirect url, or null if no redirect is needed
	 */
	public static final String getLanguageRedirect(HttpServletRequest request, HttpServletResponse response, String sourceUrl, boolean ignoreLang){
		// The checks run in this order: POST, filterable and language-site requests; then a lang
		// parameter; then mobile; then the pref cookie or Accept-Language; then English. The first
		// check that fails returns null.
		String lang_rd_pref = null;
		String lang = null;
		String referer=null;
		String mobileCookie = null;
		
		// redirection logic only hit in case of non-post methods and filterable req(css, jsp, jpg, gif etc. filtered out)
		if( !RequestUtils.isPostReq(request) && FilterUtils.isFilterable(request) && (!RequestUtils.isLangSite(request)) ) 
		{ 
			// don't redirect if lang param exists and it is not empty
			if( !ignoreLang && ( ( lang = request.getParameter(LANG) )!= null && !lang.trim().equals("") ) )
			{
				return null;
			}
			
			// A "mobile" cookie other than "N" suppresses the redirect. A stop_mobi parameter or
			// cookie lifts that suppression.
			if(!((mobileCookie=CookieUtils.getCookieValue(request,"mobile"))==null ||
					mobileCookie.equalsIgnoreCase("N")||
					request.getParameter(STOP_MOBI)!=null||
					CookieUtils.getCookieValue(request, STOP_MOBI)!=null
					)){
				//mobile user;
				return null;
			}
			
			// A pref cookie decides on its own. If it matches no configured language,
			// Accept-Language is not consulted.
			String forwardLang = null;
	
			//pull explicit language preference from cookie
			if( ( lang_rd_pref = CookieUtils.getCookieValue(request, "pref") )!= null) {
				//make sure that there is a matching language in redirect list before redirect
				String foundLang = matchLanguage(lang_rd_pref);
				if (foundLang != null) {
					forwardLang = foundLang;
				}
			} else {

				String accept_lang = request.getHeader("Accept-Language"); 
				// The pattern find is only a prefilter. Header entries are then tried in written
				// order, ignoring q-values, and the first match wins.
				if(accept_lang != null && LANGUAGES_PATTERN.matcher(accept_lang).find()) {
					String[] accept_languages = accept_lang.toLowerCase().split(",");
					boolean found = false;
					for( int i=0; i<accept_languages.length && !found; i++ ) {
						String foundLang = matchLanguage(accept_languages[i]);
						if (foundLang != null) {
							forwardLang = foundLang;
							found = true;
						}
					}
				}
			
			}
			//if user has English preference		
			if (forwardLang == null || forwardLang.indexOf(EN) > -1) {
				// No preference, or any preference containing "en", means no redirect.
				return null;
			}
	
		
			//take user to proper locale
			String userloc = null;
			// The language is the first two characters and the locale is whatever follows the
			// first dash. "pt-br" gives lang "pt", loc "br". "zh-tw" and "zh-hk" give lang "zt"
			// with loc "tw" or "hk".
			String userlang=null;
			if (forwardLang != null) {
				//user has preference for specific language/locale, redirect to corresponding locale site
				userlang=forwardLang.substring(0, 2);
				if (forwardLang.length() > 2) {
					if (forwardLang.startsWith(ZH) &&
							(forwardLang.equalsIgnoreCase(ZH_HK) || forwardLang.equalsIgnoreCase(ZH_TW))) {
						userlang = ZT;
					}
					int locIndex = -1;
					if ((locIndex = forwardLang.indexOf(DASH)) > -1) {
						userloc = forwardLang.substring(locIndex + 1);
					}
				}
				
				// Business program pages are checked only after a non-English preference is known,
				// and before the URL is touched.
				if ( sourceUrl.indexOf(BIZ_PROGRAMS_SVCS_URL) > -1 ) {
					return null;//business programs pages are not redirected to a language site
				}
	
				RequestUtils.getScheme(request);
				// The URL must be absolute so that the host-replacement step below finds the
				// domain.
				sourceUrl = RequestUtils.addDomaintoURL(request,sourceUrl);//make sourceUrl absolute
				
				sourceUrl = RequestUtils.appendParam(sourceUrl, LANG, userlang);
				if (userloc != null) {
					sourceUrl = RequestUtils.appendParam(sourceUrl, LOC, userloc);
				}

				String url="";//final redirect url
				String newDomain = "";//domain based on lang and locale
				if (CoreUtils.isProductionEnv()) {
					newDomain=userlang+RequestUtils.DOT_DELTA_COM;
					// replaceFirst treats its first argument as a regular expression, and only the
					// first match is replaced.
					url = sourceUrl.replaceFirst(RequestUtils.DELTA_DOMAIN,newDomain);
				} else {//test/dev env support
					// This is a substring test on the raw property text, not a list lookup. Hosted
					// languages get "<prefix>-<lang>" plus the domain suffix. Other languages get
					// "<lang>" plus MP_SUBDOMAIN_URL, whose suffix may carry a path after the
					// host.
					if (TP_HOSTED_LANGUAGES.indexOf(userlang) > -1) {
						newDomain = TP_TEST_DOMAIN_PREFIX+"-"+userlang+RequestUtils.DOT_DELTA_COM;
					} else {
						//test env is using prefix and path based on lang
						newDomain = userlang+MP_SUBDOMAIN_URL;
					}
					//get domain from the request
					String servername = RequestUtils.getDomain(request);
					url = sourceUrl.replaceFirst(servername,newDomain);
				}
				if (logger.isEnabledFor(DeltaLogger.DEBUG)) {
					logger.log(DeltaLogger.DEBUG,"*****language redirect to: " + url,request);
				}
				return url;
			}
		}	
		return null;
	}

	/**
	 * Determine local date format from country code
	 * @param countryCd two-letter country code
	 * @return date format pattern
	 */
	public static String getLocalDateFormat(String countryCd){
		// Null, empty and non-two-letter codes give MM/dd/yyyy. Codes are trimmed and upper-cased,
		// so " jp" gives yyyy/MM/dd. Any other two-letter code gives dd/MM/yyyy.
		if (countryCd == null || countryCd.isEmpty()) {
			return MM_DD_YYYY;
		} else {
			countryCd = countryCd.trim().toUpperCase();
			if (countryCd.length() == 2) {
				//return MM/dd/yyyy
				if(countryCd.equals("US") || countryCd.equals("PR") || countryCd.equals("PR") || countryCd.equals("PA") || countryCd.equals("DO") || countryCd.equals("HN") || countryCd.equals("NI") || countryCd.equals("SV")) {
					return MM_DD_YYYY;
				}

				//return yyyy/MM/dd
				if (countryCd.equals("JP") || countryCd.equals("KR") || countryCd.equals("HU") || countryCd.equals("CN") || countryCd.equals("HK") || countryCd.equals("SE")) {
					return YYYY_MM_DD;
				}

				//return dd/MM/yyyy
				return DD_MM_YYYY;
			} else {
				return MM_DD_YYYY;
			}			
		}
	}	
		
}
