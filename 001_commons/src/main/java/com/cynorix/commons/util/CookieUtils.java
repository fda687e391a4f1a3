package com.cynorix.commons.util;

import com.cynorix.commons.refdata.objects.DeltaProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Utility class for getting cookies.
 * 
 */
public class CookieUtils {
    private static DeltaLogger log = new DeltaLogger(CookieUtils.class.getName());
    /**
     * Every character listed here is replaced by LEGAL_CHAR when a cookie is written. On reading,
     * formatCookieValue turns every '#' into a space, so a space written as '#' reads back as a
     * space.
     */
    public static final String ILLEGAL_COOKIE_CHARS = " [](),\"//?:;";
    public static final char SPACE_CHAR = 32; // 20 (h)
    public static final char LEGAL_CHAR = '#';
    public static final String HASH_STR = "#";
    public static final char HASH_CHAR = '#';
    public static final String LEGAL_CHAR_STR = String.valueOf( LEGAL_CHAR );
    public static final String COOKIE_PATH = "/";
    public static final String DELIMITER = "-";
    /**
     * 3650 days
     */
    public static final int MAX_AGE_10_YRS = 60 * 60 * 24 * 3650;
    public static final int MAX_AGE_3_YRS = 60 * 60 * 24 * 365 * 3;
    public static final int MAX_AGE_1_YRS = 60 * 60 * 24 * 365;
    public static final int MAX_AGE_1_MONTH = 60 * 60 * 24 * 30;
    public static final int MAX_AGE_1_DAY = 60 * 60 * 24;
    public static final int MAX_AGE = MAX_AGE_3_YRS;

    protected static DeltaProperties gProps;
    public static final String[] ALL_COOKIE_NAMES = { "sessionid", "acct", "name",
                                                      "accountBalance", "medallionMemberType",
                                                      "OASC", "CorpTS", "corpid" };

    public static final String PERZ_SKYMILES_NUMBER = "key_smnumber";
    public static final String PERZ_FIRST_NAME = "key_fname";
    public static final String PERZ_LAST_NAME = "key_lname";
    public static final String[] CUSTID_COOKIE_KEYS = { PERZ_SKYMILES_NUMBER, PERZ_FIRST_NAME };

    public static final String FLIGHT_NUMBER = "key_fnumber";
    public static final String FLIGHT_DATE = "key_fdate";
    public static final String[] FLIFO_COOKIE_KEYS = { FLIGHT_NUMBER, FLIGHT_DATE };

    public static final String COOKIE_HEADER="cookie";

    /**
     * Falls back to parsing the raw Cookie header when the container rejects the cookies. Returns
     * null when neither source gives any cookies.
     */
    public static Cookie[] getCookies(HttpServletRequest request){
        Cookie[] cookieList = null;
        try{
            cookieList = request.getCookies();
        }catch(IllegalArgumentException e){
            try{
                cookieList = getCookiesFromHeader(request);
            }finally{
                log.logException(DeltaLogger.ERROR, "request.getCookies() failed, called getCookiesFromHeader(): ", e, request);
                if(cookieList!=null){
                    for(int i=0;i<cookieList.length;i++){
                        log.log(DeltaLogger.INFO, "Cookie Name["+i+"]: "+cookieList[i].getName());
                    }
                }
            }
        }
        return cookieList;
    }

    /**
     * Enhances getCookies() by adding Parsing Logic for double Quotes, replacing Cookie.parse() for V1 cookies
     * @param request
     * @return Cookie[] list of cookies
     */
    public static Cookie[] getCookiesFromHeader(HttpServletRequest request){
        int version = 0;
        boolean illegalargExc=false;
        Cookie cookie = null;
        String cookieHeader = request.getHeader(COOKIE_HEADER);
        ArrayList<Cookie> cookies = new ArrayList<Cookie>();
        // A request without a Cookie header gives a null here, which throws.
        while( cookieHeader.length() > 0 ){
            int semicolon = cookieHeader.indexOf(';');
            if( semicolon < 0 ){
                semicolon = cookieHeader.length();
            }
            else if( semicolon == 0 ){
                // An empty token (";;" or a leading ';') ends the parse, and everything after it
                // is dropped.
                break;
            }
            String token = cookieHeader.substring(0, semicolon);
            if( semicolon < cookieHeader.length() ){
                cookieHeader = cookieHeader.substring(semicolon + 1);
            }
            else{
                cookieHeader = "";
            }
            String name = "";
            String value = "";
            int equals = token.indexOf('=');
            // A token starting with '=' has no name and is treated as a name with an empty value.
            if( equals > 0 ){
                name = token.substring(0, equals).trim(); //Netscape specification said
                // that spaces were to be
                // ignored
                value = token.substring(equals + 1).trim();
            }
            else{
                //no "=" -> "empty" value
                name = token.trim();
                value = "";
            }
            if( version > 0 ){//RFC 2109 - Quoted string
                value = unquote(value);
            }
            if( name.startsWith("$") ){ //treat as special token
                if( "$version".equalsIgnoreCase(name) ){
                    //set version - should always be "1"
                    //lets see if there's a trailing value - some clients do that
                    int coma = value.indexOf(',');
                    if( coma < 0 ){
                        //No
                        version = Integer.parseInt(unquote(value)); //unquote just in case the value is quoted
                    }
                    else{
                        //Yes
                        version = Integer.parseInt(unquote(value.substring(0, coma)));
                        //remove processed part
                        value = value.substring(coma + 1);
                        equals = value.indexOf('=');
                        if( equals > 0 ){
                            name = value.substring(0, equals).trim();
                            value = value.substring(equals + 1).trim();
                            value = unquote(value);
                        }
                        else{
                            //no "=" -> "empty" value
                            name = value.trim();
                            value = "";
                        }
                    }
                }
                else if( "$path".equalsIgnoreCase(name) ){
                    if( cookie != null )
                        cookie.setPath(value);
                    continue;
                }
                else if( "$domain".equalsIgnoreCase(name) ){
                    if( cookie != null )
                        cookie.setDomain(value);
                    continue;
                }
                else
                    continue; // ignore
            }
            // kludge to fill the craving of error checking of Cookie.setName(), Cookie.setValue()
            try{
                // The container may reject a name. Such a cookie is skipped rather than failing
                // the whole header.
                cookie = new Cookie(name, value);
                if( version > 0 )
                    cookie.setVersion(version);
                cookies.add(cookie);
            }
            catch(IllegalArgumentException e){
                // skip cookies the container rejects
            }
        }
        // Returns null rather than an empty array, the same as getCookies does when there are no
        // cookies.
        if(cookies.size()==0){
            return null;
        }
        return cookies.toArray(new Cookie[cookies.size()]);
    }




    /**
     * Gets coookie value using Map<name, value> of all cookies set at request level.
     *
     * @param request
     * @param cookieName
     * @return String
     */
    public static String getCookieValue(HttpServletRequest request, String cookieName) {
        if (request == null)
        {
            return null;
        }

        // The map is cached on the request, so later lookups and updateCookieMap share one
        // instance.
        HashMap<String, String> cookieMap = (HashMap<String, String>)request.getAttribute(
                "cookieMap");
        if (cookieMap == null)
        {
            cookieMap = getCookieMap(request);
            if(cookieMap!=null) request
                    .setAttribute("cookieMap", cookieMap);
        }

        // getCookieMap returns a map for any request that is not null, so this lookup is never
        // done on a null map.
        return cookieMap.get(cookieName);
    }


    /**
     * Refresh the cookie map request attribute.
     *
     * @param request
     */
    public static HashMap<String, String> refreshCookieMap(HttpServletRequest request) {
        HashMap<String, String> cookieMap = getCookieMap(request);
        if(cookieMap!=null) request.setAttribute("cookieMap", cookieMap);
        return cookieMap;
    }


    /**
     * Get cookie map.
     *
     * @param request
     * @return
     */
    public static HashMap<String, String> getCookieMap(HttpServletRequest request){
        if (request == null)
            return null;

        HashMap<String, String> hMap = new HashMap<String, String>();
        String cookieValue = null;

        // get all the cookies
        Cookie[] cookieList = getCookies(request);
        if (cookieList != null) {
            for (int i = 0; i < cookieList.length; i++) {
                cookieValue = formatCookieValue(cookieList[i].getValue());
                // When a name occurs more than once, the first occurrence is kept.
                if (cookieList[i].getName()!=null && cookieValue!=null && hMap.get(cookieList[i].getName())==null){
                    hMap.put(cookieList[i].getName(), cookieValue);
                }
            }
        }

        return hMap;
    }


    /**
     * Formats cookie value by replacing "#" with white space.
     *
     * @param cookieValue
     * @return String
     */
    public static String formatCookieValue(String cookieValue) {
        if (cookieValue != null && cookieValue.indexOf(LEGAL_CHAR_STR) >= 0){
            cookieValue = cookieValue.replace(HASH_CHAR, SPACE_CHAR);
        }

        return cookieValue;
    }


    /**
     * Sets a cookie using the specified name, value, maxAge, path and isSecure.
     *
     * @param request
     * @param response
     * @param name
     * @param value
     * @param maxAge
     * @param deltaDomain
     * @param isSecure
     * @param path
     */
    public static void setCookieValue(HttpServletRequest request, HttpServletResponse response,
                                      String name, String value, int maxAge, boolean deltaDomain,
                                      boolean isSecure, String path) {
        String domain = null;

        if(deltaDomain)
        {
            String currentDomain = RequestUtils.getDomain(request);
            // The shared domain is set only when the current host already contains it.
            if(currentDomain!=null && currentDomain.indexOf(RequestUtils.DOT_DELTA_COM)>-1){
                domain = RequestUtils.DOT_DELTA_COM;
            }
        }

        setCookieValue(request, response, name, value, maxAge, isSecure, domain, path);
    }


    /**
     * Sets a cookie using the specified name, value, maxAge which expires when the browser is closed,
     * and path.
     *
     * @param request
     * @param response
     * @param name
     * @param value
     * @param deltaDomain
     * @param path
     */
    public static void setCookieValue(HttpServletRequest request, HttpServletResponse response,
                                      String name, String value, boolean deltaDomain, String path) {
        setCookieValue(request, response, name, value, -1, deltaDomain, false, path);
    }

    /**
     * Sets a cookie using the specified name, value, maxAge, isSecure, domain name, and path.
     *
     * @param request the HttpServletRequest
     * @param response the HttpServletResponse
     * @param name the cookie name
     * @param value the cookie value
     * @param maxAge the maximum age of the cookie in seconds
     * @param isSecure sets cookie secure or not
     * @param domainName the domain name
     * @param path the cookie path for specifying which servlets can reference this cookie
     */
    public static void setCookieValue(HttpServletRequest request, HttpServletResponse response,
                                      String name, String value, int maxAge, boolean isSecure,
                                      String domainName, String path)
    {
        setCookieValue(request, response, name, value, maxAge, isSecure, true, domainName, path);
    }

    /**
     * Sets a cookie using the specified name, value, maxAge, isSecure, domain name, and path.
     * A null or "null" value expires the cookie. Illegal cookie characters in the value are
     * replaced with a legal character (#), see substituteLegalCharForIllegalCookieChars.
     * The domain is not set in the RAD environment, and the secure flag is not set in the
     * RAD environment or for app server URLs. A null path defaults to "/".
     *
     * @param request the HttpServletRequest
     * @param response the HttpServletResponse
     * @param name the cookie name
     * @param value the cookie value
     * @param maxAge the maximum age of the cookie in seconds
     * @param isSecure sets cookie secure or not
     * @param isHttpOnly currently not applied to the cookie
     * @param domainName the domain name
     * @param path the cookie path for specifying which servlets can reference this cookie
     */
    public static void setCookieValue(HttpServletRequest request, HttpServletResponse response,
                                      String name, String value, int maxAge, boolean isSecure,
                                      boolean isHttpOnly, String domainName,
                                      String path)
    {
        // A null or "null" value deletes the cookie: the value becomes empty and maxAge becomes 0.
        if(value==null || value.equalsIgnoreCase("null")){
            value = "";
            maxAge = 0;
        }

        value = value.trim();
        //Set the cookie
        Cookie c = new Cookie(name,substituteLegalCharForIllegalCookieChars(value));
        c.setMaxAge(maxAge);

        // In the RAD environment no domain is set, so the cookie stays on the current host.
        if (domainName != null && !CoreUtils.isRadEnv())
        {
            c.setDomain(domainName.trim());
        }
        if (isSecure && !CoreUtils.isRadEnv() && !RequestUtils.isAppServerURL(request)) c.setSecure(true);

        // A null path defaults to "/".
        if(path==null) path = COOKIE_PATH;
        c.setPath(path);
        response.addCookie(c);
        if(log.isEnabledFor(DeltaLogger.DEBUG) || CoreUtils.isDvlRadEnv()){
            log.info("Adding cookie: name="+name
                    +" :maxAge="+maxAge
                    +" :isSecure="+isSecure
                    +" :domain="+domainName
                    +" :path="+path);
        }

        // Keeps getCookieValue in step with what was just written in this request. The request may
        // be null, as in setLoyaltySmNumber.
        updateCookieMap(request, name, value);
    }

    /**
     * Sets a session cookie using the specified name, value and isSecure.
     *
     * @param request
     * @param response
     * @param name
     * @param value
     * @param isSecure
     */
    public static void setCookieValue(HttpServletRequest request, HttpServletResponse response, String name, String value, boolean isSecure){
        setCookieValue(request, response, name, value, -1, isSecure, null, null);
    }


    /**
     * Sets a cookie using the specified name, value, maxAge and isSecure.
     *
     * @param request
     * @param response
     * @param name
     * @param value
     * @param maxAge
     * @param isSecure
     */
    public static void setCookieValue(HttpServletRequest request, HttpServletResponse response, String name, String value, int maxAge,
            boolean isSecure){
        setCookieValue(request, response, name, value, maxAge, isSecure, null, null);
    }


    /**
     * Sets a cookie using the specified name, value.
     *
     * @param request
     * @param response
     * @param name
     * @param value
     * @param maxAge
     * @param path
     * @param isSecure
     */
    public static void setCookieValue(HttpServletRequest request, HttpServletResponse response,
                                      String name, String value, int maxAge, String path,
                                      boolean isSecure) {
        setCookieValue(request, response, name, value, maxAge, isSecure, null, path);
    }

    /**
     * Sets a cookie using the specified name, value.
     *
     * @param request
     * @param response
     * @param name
     * @param value
     * @param maxAge
     * @param domainName
     * @param path
     */
    public static void setCookieValue(HttpServletRequest request, HttpServletResponse response,
                                      String name, String value, int maxAge,
                                      String domainName, String path)
    {
        setCookieValue(request, response, name, value, maxAge, false, domainName, path);
    }


    /**
     * Sets a cookie using the specified name, value.
     *
     * @param request
     * @param response
     * @param name
     * @param value
     * @param maxAge
     * @param path
     */
    public static void setCookieValue(HttpServletRequest request, HttpServletResponse response, String name, String value, int maxAge,
            String path) {
        setCookieValue(request, response, name, value, maxAge, false, null, path);
    }


    /**
     * Sets a session cookie using the specified name, value and path.
     *
     * @param request
     * @param response
     * @param name
     * @param value
     * @param path
     */
    public static void setCookieValue(HttpServletRequest request, HttpServletResponse response, String name, String value, String path){
        setCookieValue(request, response, name, value, -1, false, null, path);
    }


    /**
     * Sets a session cookie using the specified name, value, path and isSecure.
     *
     * @param request
     * @param response
     * @param name
     * @param value
     * @param path
     * @param isSecureCookie
     */
    public static void setCookieValue(HttpServletRequest request, HttpServletResponse response, String name, String value, String path, boolean isSecureCookie){
        setCookieValue(request, response, name, value, -1, isSecureCookie, null, path);
    }


    /**
     * Sets a session cookie using the specified name and value.
     *
     * @param request
     * @param response
     * @param name
     * @param value
     */
    public static void setCookieValue(HttpServletRequest request, HttpServletResponse response, String name, String value){
        setCookieValue(request, response, name, value, -1, false, null, null);
    }


    public static void updateCookieMap(HttpServletRequest request, String name, String value){
        if(request!=null){
            HashMap<String, String> cookieMap = (HashMap<String, String>)request.getAttribute("cookieMap");
            if(cookieMap==null){
                cookieMap = getCookieMap(request);
                if(cookieMap!=null) request.setAttribute("cookieMap", cookieMap);
            }
            if(cookieMap!=null){
                if(value==null){
                    cookieMap.remove(name);
                }else{
                    cookieMap.put(name, value);
                }
            }
        }
    }

    /**
     * Substitutes a legal character for all illegal characters in a cookie value. The legal
     * character is passed as the first parameter (e.g. $).
     *
     * @param legalChar the substitute character
     * @param cookieValue the cookie value
     * @return the legal string
     */
    public static String substituteLegalCharForIllegalCookieChars(char legalChar, String cookieValue)
    {
        if ( cookieValue == null )
        {
            return null;
        }
        StringBuffer sb = new StringBuffer( cookieValue );
        for ( int i=0; i<sb.length(); i++ )
        {
            // The space is in the list, so spaces are written as the legal character.
            if ( ILLEGAL_COOKIE_CHARS.indexOf( sb.charAt(i) ) != -1 )
            {
                sb.setCharAt( i, legalChar );
            }
        }
        return sb.toString();
    }

    /**
     * Substitutes a legal character for all illegal characters in a cookie value. The legal
     * character set as a constant (i.e. '#').
     *
     * @param cookieValue the cookie value
     * @return the legal string
     */
    public static String substituteLegalCharForIllegalCookieChars(String cookieValue)
    {
        return substituteLegalCharForIllegalCookieChars( LEGAL_CHAR, cookieValue );
    }

    /**
     * Invalidates every request cookie with the given name by adding it to the response with an
     * empty value and a maxAge of 0. A cookie without a path gets the path "/".
     *
     * @param request the HttpServletRequest
     * @param response the HttpServletResponse
     * @param cookieName the cookie that needs to be invalidated
     */
    public static void invalidateCookie( HttpServletRequest request,
                                         HttpServletResponse response, String cookieName )
    {
        // get all the cookies
        Cookie[] cookieList = getCookies(request);

        // find the cookie and expire it in the response
        if ( cookieList != null )
        {
            for ( int i=0; i<cookieList.length; i++ )
            {
                // Every cookie with this name is expired. The expiry is sent with the path of the
                // incoming cookie, or "/" when it has none.
                if ( cookieList[i].getName().equals( cookieName ) )
                {
                    // set the value to empty and set the age to zero in order to delete
                    cookieList[i].setMaxAge( 0 );
                    cookieList[i].setValue("");

                    if ( cookieList[i].getPath() != null )
                    {
                        cookieList[i].setPath( cookieList[i].getPath() );
                    }
                    else
                    {
                        cookieList[i].setPath( "/" );
                    }
                    if ( cookieList[i].getDomain() != null )
                    {
                        cookieList[i].setDomain( cookieList[i].getDomain() );
                    }
                    response.addCookie( cookieList[i] );
                    String currentDomain = RequestUtils.getDomain( request );
                    if ( cookieList[i].getDomain() == null && !CoreUtils.isRadEnv()
                         && currentDomain != null && currentDomain.indexOf( RequestUtils.DOT_DELTA_COM ) > -1 )
                    {
                        Cookie sharedCookie = (Cookie) cookieList[i].clone();
                        sharedCookie.setDomain( RequestUtils.DOT_DELTA_COM );
                        response.addCookie( sharedCookie );
                    }
                }
            }
        }
    }


    /**
     * Invalidates all cookies based on the cookie path.
     *
     * @param request the HttpServletRequest
     * @param response the HttpServletResponse
     * @param pathname the cookie path that needs to be invalidated
     */
    public static void invalidateAllPathCookies( HttpServletRequest request,
                                                 HttpServletResponse response, String pathname )
    {
        // get all the cookies
        Cookie[] cookieList = request.getCookies();

        // find the associated cookies and expire them in the response
        if ( cookieList != null )
        {
            for ( int i=0; i<cookieList.length; i++ )
            {
                // A cookie sent without a path, as browsers send them, is expired at pathname; one
                // that carries a path is expired when that path starts with pathname.
                if ( cookieList[i].getPath() == null ||
                     cookieList[i].getPath().startsWith( pathname ) )
                {
                    // set the value to empty and set the age to zero in order to delete
                    cookieList[i].setMaxAge( 0 );
                    cookieList[i].setValue("");
                    if ( cookieList[i].getPath() == null )
                    {
                        cookieList[i].setPath( pathname );
                    }

                    response.addCookie( cookieList[i] );
                }
            }
        }
    }


    /**
     * Invalidates the cookies listed in ALL_COOKIE_NAMES.
     *
     * @param req
     * @param res
     */
    public static void invalidateAllCookies( HttpServletRequest req, HttpServletResponse res )
    {
        // Loop through the cookie names and invalidate each one
        for ( int i=0; i<ALL_COOKIE_NAMES.length; i++ )
        {
            invalidateCookie( req, res, ALL_COOKIE_NAMES[i] );
        }
    }

    public static void invalidateAllDeltaComCookies( HttpServletRequest req, HttpServletResponse res )
    {
        // Uses the header fallback, so this still works when the container rejects a cookie.
        Cookie[] cookieList = getCookies(req);
        // Loop through the cookie names and invalidate each one

        for ( int i=0; cookieList !=null && i< cookieList.length; i++ )
        {
            invalidateCookie( req, res, cookieList[i].getName() );
        }
    }


    /**
     * @param req
     * @return String
     */
    public static String getCorporateCookie( HttpServletRequest req )
    {
        return CookieUtils.getCookieValue( req, "corpid" );
    }

    /**
     * Returns the sky miles number looked up from cookies.
     *
     * @param req the HttpServletRequest
     * @return the sky miles number from cookies
     */
    public static String getLoyaltySmNumber( HttpServletRequest req )
    {
        return MiscUtils.decryptSM( CookieUtils.getCookieValue(req, "lyltId") );
    }

    /**
     * Sets the encoded sky miles number as a cookie.
     *
     * @param response the HttpServletResponse
     * @param sm the sky miles number
     */
    public static void setLoyaltySmNumber( HttpServletResponse response, String sm )
    {
        // The request is null here, so no request cookie cache is updated.
        CookieUtils.setCookieValue( null, response, "lyltId", MiscUtils.encryptSM(sm),
                                    CookieUtils.MAX_AGE, null );
    }

    /**
     * Parse Cookie string to HashMap based on the passed array of keys.
     * Generic function for parsing delimited cookie strings.
     * @param ckeys the keys, one per token
     * @param value the cookie value
     * @param delimiter the token delimiter
     * @return HashMap of key to token, with "#" replaced by white space
     * @throws Exception if the number of tokens differs from the number of keys
     */
    public static HashMap<String, String> parseCookieString( String[] ckeys, String value, String delimiter) throws Exception {

        String data = null;
        String replacedData = null;
        HashMap<String, String> hmap = new HashMap<String, String>();

        int index = 0;

        if( value != null) {
            StringTokenizer st = new StringTokenizer( value, delimiter );

            int numTokens = st.countTokens();
            // Tokens are counted without empty ones, because StringTokenizer merges repeated
            // delimiters. The key count must match exactly or an exception is thrown.
            if (ckeys.length != numTokens)
                throw new Exception("Array Size Mismatch");
            while( st.hasMoreTokens() ) {
                data = st.nextToken();
                if ( data.indexOf(HASH_STR) >= 0)
                    replacedData = data.replace( HASH_CHAR, SPACE_CHAR );
                else
                    replacedData = data;
                hmap.put(ckeys[index++], replacedData);
            }
        }
        return hmap;
    }

    /**
     * Strips one matching pair of double or single quotes, e.g. "\"1\"" gives "1". Anything else
     * is returned unchanged.
     */
    public static String unquote(String s) {
        if (s != null
                && ((s.startsWith("\"") && s.endsWith("\"")) || (s
                        .startsWith("'") && s.endsWith("'")))) {
            s = s.substring(1, s.length() - 1);
        }
        return s;
    }
}
