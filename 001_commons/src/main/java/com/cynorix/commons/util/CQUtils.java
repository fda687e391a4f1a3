/*
 * Rewrites page URLs in two ways: it swaps the locale path segment for one chosen from the
 * request, and it inserts selectors before ".html" according to the visitor's login membership
 * level. The static initializer runs once at class load. It reads global properties into shared
 * static tables: valid locales, locale aliases, status-to-selector pairs, the default locale and
 * the locale format. localize and addLoginSelectors then only read those tables. Failures while
 * loading are logged, and the built-in defaults stay in place.
 */
package com.cynorix.commons.util;

import com.cynorix.commons.refdata.objects.GlobalProperties;
import com.cynorix.commons.session.util.LoginSessionData;
import com.cynorix.commons.session.util.LoginSessionUtils;

import java.util.HashMap;
import java.util.HashSet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CQUtils {
    private static DeltaLogger logger = new DeltaLogger(CQUtils.class.getName());

    /**
     * These two patterns are the only values accepted for the locale.format property. The first
     * builds "/loc/lang" and the second builds "/lang_LOC".
     */
    private static final String LOCALE_FORMAT_1 = "/xx/xx";

    private static final String LOCALE_FORMAT_2 = "/xx_XX";

    public static final String HTML_STRING = ".html";
    public static final String JSP_STRING = ".jsp";

    public static final String NON_SM_SELECTOR = "smt-loggedIn";

    public static final String CQ_SM_STATUS_LIST = "cq.sm.status.selectors.list";
    /**
     * Built-in "code:selector" pairs separated by commas. They are loaded before the property
     * list, so a property entry with the same code overwrites the built-in selector.
     */
    private static String sm_status_selectorsList = "FF:smt-member, FO:smt-silver, GM:smt-gold, PM:smt-platinum, DM:smt-diamond";

    public static final String LOC = "loc";
    public static final String LANG = "lang";
    public static final String PREF = "pref";

    /**
     * Keyed by membership level code. It is filled only during class initialization through
     * addStatusMap.
     */
    private static HashMap<String, String> SM_STATUS_MAP = new HashMap<String, String>();
    /**
     * Maps an alias locale to the real locale it stands for. localize also uses it to resolve the
     * site language locale.
     */
    public static HashMap<String, String> LOCALE_MAP = new HashMap<String, String>();
    public static boolean LOCALIZE_FLAG = false;
    public static HashSet<String> VALID_LOCALES = new HashSet<String>();
    public static String DEFAULT_LOCALE = "/gb/en";
    public static String LOCALE_FORMAT=LOCALE_FORMAT_1;

    static{
        try{
            String VALID_LOCALIZATION_STR = GlobalProperties.get("valid.locales");
            // Because && binds tighter than ||, a RAD environment turns localization on even when
            // localization.on is absent or false.
            if(GlobalProperties.get("localization.on")!=null && GlobalProperties.get("localization.on").trim().equalsIgnoreCase("true") 
                    || CoreUtils.isRadEnv()){
                LOCALIZE_FLAG = true;
            }
            if(VALID_LOCALIZATION_STR!=null){
                // entries are separated by "|", each is locale[:alias]
                String[] locales = VALID_LOCALIZATION_STR.split("\\|");
                for(String locale: locales){
                    String[] locStr = locale.split(":");
                    VALID_LOCALES.add(locStr[0].trim());
                    // For an entry such as "/gb/en:/uk/en", "/gb/en" becomes valid and the alias
                    // "/uk/en" maps to it. Any text after a second ":" is ignored.
                    if(locStr.length>1) CQUtils.LOCALE_MAP.put(locStr[1].trim(), locStr[0].trim());
                }
            }
        }catch(Exception exp){
            logger.log(DeltaLogger.WARN, "Exception initializing CQUTIL", exp);
        }

        try{
            addStatusMap(sm_status_selectorsList);
            addStatusMap(GlobalProperties.get(CQ_SM_STATUS_LIST));
        }catch(Exception exp){
            logger.log(DeltaLogger.WARN, "Exception initializing CQUTIL", exp);
        }
        String locale = GlobalProperties.get("locale.default");

        if(locale!=null) DEFAULT_LOCALE = locale;
        
        if(GlobalProperties.get("locale.format")!=null){
            String localeFormat = GlobalProperties.get("locale.format").trim();
            // An unrecognised format is only logged, so LOCALE_FORMAT keeps "/xx/xx".
            if(!localeFormat.equalsIgnoreCase(LOCALE_FORMAT_1) && !localeFormat.equalsIgnoreCase(LOCALE_FORMAT_2)){
                logger.error("***************Invalid locale.format in Props: "+localeFormat);
            }
            else LOCALE_FORMAT=localeFormat;
        }
    }

    public static String localize(HttpServletRequest request, String url){
        return localize(request, url, null, null);
    }

    /**
     * Replaces the locale in the url with the one chosen for the request.
     * The new locale is taken, in order, from the site language locale, the loc and lang
     * arguments or request parameters (/loc/lang or /lang_LOC depending on LOCALE_FORMAT),
     * and the pref request parameter or cookie (lang-loc). Locales are mapped through
     * LOCALE_MAP and must be in VALID_LOCALES.
     *
     * @param request
     * @param url
     * @param loc
     * @param lang
     * @return the localized url, or the url unchanged if localization is off or no locale applies
     */

    public static String localize(HttpServletRequest request, String url, String loc, String lang){

        if(!LOCALIZE_FLAG) return url;

        String newurl = url;

        try{

            // Explicit arguments win over request parameters. A null request leaves everything
            // null except the arguments.
            if(loc==null && request!=null) loc = request.getParameter(LOC);
            if(lang==null && request!=null) lang = request.getParameter(LANG);

            int splitIndex=0;
            String pref=null, langSiteLocale=null;
            if(request!=null){
                pref = request.getParameter(PREF);
                langSiteLocale = RequestUtils.getLangLocale(request);
            }

            if(pref==null && request!=null)
                pref = CookieUtils.getCookieValue(request, PREF);

            String newlocale=null;

            // The site language locale counts only when LOCALE_MAP has an entry for it. Otherwise
            // newlocale stays null and the later sources are tried.
            if(langSiteLocale!=null) newlocale = LOCALE_MAP.get(langSiteLocale);

            if(lang!=null && loc!=null && newlocale==null){ // lang=:en, loc=:gb
                // For lang "en" and loc "gb", format "/xx_XX" gives "/en_GB" and format "/xx/xx"
                // gives "/gb/en".
                if(LOCALE_FORMAT.equalsIgnoreCase(LOCALE_FORMAT_2)) newlocale = "/"+lang+"_"+loc.toUpperCase();
                else newlocale = "/"+loc+"/"+lang;
                if(LOCALE_MAP.get(newlocale)!=null) newlocale = LOCALE_MAP.get(newlocale);
                // Clearing the candidate lets the pref value below still pick a locale instead of
                // the url being rewritten to an invalid one.
                if(!VALID_LOCALES.contains(newlocale)){
                    lang=null;
                    loc=null;
                    newlocale=null;
                }
            }

            // pref splits at its last hyphen and needs at least one character after it. So "en-gb"
            // gives lang "en" and loc "gb", and the result is always "/gb/en" whatever
            // LOCALE_FORMAT is. An invalid pref locale returns the url untouched.
            if(newlocale==null && pref!=null && (splitIndex = pref.lastIndexOf("-"))>-1 && pref.length()>splitIndex+1){ // pref=:en-gb    lang en loc gb
                lang = pref.substring(0, splitIndex);
                loc = pref.substring(splitIndex+1);
                newlocale = "/"+loc+"/"+lang;
                if(LOCALE_MAP.get(newlocale)!=null) newlocale = LOCALE_MAP.get(newlocale);
                if(!VALID_LOCALES.contains(newlocale)){
                    return url;
                }
            }

            String domain = URLUtils.getDomain(url);
            int domainIndex = url.indexOf(domain);
            // uri is everything after the domain, so the locale search below ignores the host.
            String uri = url.substring(domainIndex+domain.length());

            // When the url contains the default locale, that locale is swapped directly without
            // parsing the path.
            if(url.indexOf(DEFAULT_LOCALE)>-1){
                newurl = StringUtils.replace(url, DEFAULT_LOCALE, newlocale);
                return newurl;
            }

            String locale=null;

            // The locale is taken as the uri prefix before the index nthIndexOf returns. When that
            // index is -1, the prefix ends at the first ".".
            int localeIndex = StringUtils.nthIndexOf(uri, "/", 3);
            if(localeIndex==-1) localeIndex = uri.indexOf(".");
            if(localeIndex!=-1){
                locale = uri.substring(0, localeIndex);
            }else if(VALID_LOCALES.contains(uri)){
                locale = uri;
            }

            // A replacement happens only when the prefix differs from the chosen locale and is
            // itself a known valid locale. Any other path falls through to return the original
            // url.
            if(locale!=null && !locale.equalsIgnoreCase(newlocale)){
                if(VALID_LOCALES.contains(locale)){
                    newurl = StringUtils.replace(url, locale, newlocale);
                    return newurl;
                }
            }

        }catch(Exception exp){
            logger.log(DeltaLogger.WARN, "Exception in localize", exp);
            // newurl is assigned only just before each successful return, so on an exception this
            // gives back the url unchanged.
            return newurl;
        }
        return url;
    }

    /**
     * Each comma-separated entry must split on ":" into exactly two parts. Other entries are
     * logged and skipped, and a repeated code keeps its last selector. A null list is ignored,
     * which lets the optional property be absent.
     */
    private static final void addStatusMap(String statusStr){
        logger.debug("addStatusMap: statusStr="+statusStr);
        if(statusStr==null) return;
        try{
            String[] statusList = statusStr.trim().split(",");
            String[] st;
            for(String status: statusList){
                st = status.trim().split(":");
                if(st.length==2){
                    logger.debug("Adding to SM_STATUS_MAP: "+st[0].trim()+" :"+st[1].trim());
                    SM_STATUS_MAP.put(st[0].trim(), st[1].trim());
                }else{
                    logger.log(DeltaLogger.WARN,"Error adding status List, invalid status value :"+statusStr+" :statusvalue: "+ status);
                }
            }
        }catch(Exception exp){
            logger.log(DeltaLogger.WARN,"Exception adding status List :"+statusStr, exp);
        }
    }

    /**
     * Used to add login selectors to cq urls.
     * 
     * @param request
     * @param response
     * @param url
     * @return
     */
    public static final String addLoginSelectors(HttpServletRequest request, HttpServletResponse response, String url){
        String selectorURL = url;
        try{
            // Only requests carrying a login cookie get a selector. A member whose level is in
            // SM_STATUS_MAP gets that level's selector. Any other logged-in visitor gets
            // NON_SM_SELECTOR. Exceptions are logged and the url is returned unmodified.
            if (LoginSessionUtils.hasLoginCookie(request)) {
                LoginSessionData loginSessionData = LoginSessionUtils.getLoginSessionData(request, response);
                if(loginSessionData!=null && loginSessionData.isSkymilesMbr() && loginSessionData.getMemberShipLevel()!=null
                        && SM_STATUS_MAP.get(loginSessionData.getMemberShipLevel())!=null)
                    selectorURL = addSelector(selectorURL, SM_STATUS_MAP.get(loginSessionData.getMemberShipLevel()));
                else selectorURL = addSelector(selectorURL, NON_SM_SELECTOR);
            }
        }catch(Exception e){
            logger.log(e);
        }
        return selectorURL;

    }

    /**
     * Used to add selectors to URLs
     * @param url
     * @param selectors
     * @return
     */
    public static final String addSelector(String url, String... selectors){
        String selectorURL = null;
        boolean isHtml = false;
        int idx = 0;
        // Only the first ".html" is used. For example, "/gb/en/home.html" with the selector
        // "smt-gold" becomes "/gb/en/home.smt-gold.html".
        idx = url.indexOf(HTML_STRING);
        if(idx>0){
            selectorURL=url.substring(0, idx);
            isHtml=true;
        }else if(idx==-1){
            logger.debug("Unable to add Selector to CQ URL: URL="+url);
            // A url without ".html" cannot take selectors, so it is returned as given.
            return url;
        }

        if(selectors!=null && selectors.length>0){
            for(String selector: selectors){
                // Each selector is appended with a leading dot in argument order, so "a" then "b"
                // yields "page.a.b".
                selectorURL= selectorURL+"."+selector;
                if(logger.isEnabledFor(DeltaLogger.DEBUG))
                    logger.debug("Adding Selector to CQ URL: URL="+url+" selector="+selector+" \n\t\t:new URL="+selectorURL);
            }
        }
        // The ".html" suffix removed above is restored after the selectors.
        if(isHtml) selectorURL=selectorURL+HTML_STRING;

        if(logger.isEnabledFor(DeltaLogger.DEBUG))
            logger.debug("Selectors Added to CQ URL: URL="+url+" \n\t\t:new URL="+selectorURL);
        return selectorURL;
    }
}
