/*
 * Classifies a servlet request into reporting attributes (site platform, device type, operating
 * system and referral type) by substring tests on the user agent, host domain, referrer, campaign
 * value, login session and a cookie. It also encodes such attributes into a short tracker string.
 * getRpadAttributes runs the four classifiers and packs their results, with an empty purchase
 * path, into an RpadAttributes. getGenerateTracker turns each of five values into one letter
 * through static lookup maps filled in the static block at the end, and the campaign matcher uses
 * the referral map's keys as its list of known markers.
 */
package com.cynorix.commons.util.rpad;

import com.cynorix.commons.session.util.LoginSessionUtils;
import com.cynorix.commons.util.CookieUtils;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.ReferrerUtils;
import com.cynorix.commons.util.RequestUtils;
import com.cynorix.commons.util.StringUtils;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Level;

public class RpadUtils {
	private static final DeltaLogger log = new DeltaLogger(RpadUtils.class.getName());

	/**
	 * These strings are both the values the classifiers return and, written out as literals in the
	 * static block, the keys of the tracker maps, so a value changed here without its map key
	 * encodes as the Others letter.
	 */
	private static final String MOBILE = "Mobile";
	private static final String TABLET = "Tablet";
	private static final String KIOSK = "Kiosk";
	private static final String PC = "PC";
	private static final String OTHERS = "Others";
	private static final String MOBI = "Mobi";
	private static final String PHONE = "Phone";
	private static final String PLAYBOOK = "PlayBook";
	private static final String WINDOWS = "Windows";
	private static final String IOS = "iOS";
	private static final String MAC = "Mac";
	private static final String ANDROID = "Android";
	private static final String BB = "BB";
	private static final String BLACKBERRY = "BlackBerry";
	private static final String MACINTOSH = "Macintosh";
	private static final String MAC_POWERPC = "Mac_PowerPC";
	private static final String IPHONE = "iPhone";
	private static final String IPAD = "iPad";
	private static final String DOT_DELTA_COM = ".cynorix.com";
	private static final String DELTA_COM = "cynorix.com";
	private static final String M_DELTA_COM = "m.cynorix.com";
	private static final String FLY_DELTA_IPHONE = "Fly Delta iPhone";
	private static final String FLY_DELTA_ANDROID = "Fly Delta Android";
	private static final String FLY_DELTA_IPAD = "Fly Delta iPad";
	private static final String FLY_DELTA_OTHER = "Fly Delta Other";
	private static final String CKO = "CKO";
	private static final String MYTRIPS = "My Trips";
	private static final String CKIN = "CKIN";
	private static final String DELTA_SKYCLUB = "Delta SkyClub";
	private static final String BGT = "BGT";
	private static final String DIRECT_TRAFFIC = "DT";
	private static final String META_KAYAK = "TA071219AKAYAAENUS";
	private static final String META_KAYA = "KAYA";
	private static final String META_GOOGLE = "MS_";
	private static final String EMAIL = "EM_";
	private static final String PAID_SEARCH = "SEzzz";
	private static final String NATURAL_SEARCH = "NS";
	private static final String CORPORATE_EDP = "CORPEDP";
	private static final String DISPLAY_AD = "DR_";
	private static final String OTHER_REFERRAL = "Other Referral";
	private static final String WIFI_PORTAL = "WF_";
	/**
	 * Same text as the app user-agent markers above, so the matched marker is returned unchanged
	 * as the referral type and is also an rtMap key.
	 */
	private static final String FLY_DELTA_IPHONE_REFERRAL = "Fly Delta iPhone";	
	private static final String FLY_DELTA_ANDROID_REFERRAL = "Fly Delta Android";	
	private static final String FLY_DELTA_IPAD_REFERRAL = "Fly Delta iPad";
	private static final String IPAD_APP_TYPE="iPadApp";
	private static final String IPAD_APP_TYPE_SPACED="iPad App";
	private static final String CORP_COOKIE="corp";
	
	/**
	 * <p>
	 * This method prepares the respective RPAD values for the given request & response
	 * 
	 * @param request
	 *            raw HttpServletRequest object
	 * @param response
	 *            raw HttpServletResponse object
	 * @return The formed RPAD Attributes
	 */
	public static RpadAttributes getRpadAttributes(HttpServletRequest request,HttpServletResponse response){
		// Each classifier catches its own exceptions, so this catch only sees failures from the
		// constructor, setters or logging; callers then get null and must check for it.
		try {

			RpadAttributes rpadAttr = new RpadAttributes();
			rpadAttr.setDeltaPlatform(getDeltaPlatform(request));
			rpadAttr.setDeviceType(getDeviceType(request));
			rpadAttr.setOperatingSystem(getOperatingSystem(request));
			// Always empty here; getGenerateTracker encodes an empty purchase path as the Others
			// letter "O".
			rpadAttr.setPurchasePath("");  
			rpadAttr.setReferralType(getReferralType(request,response));
			if (log.isEnabledFor(Level.DEBUG)) {
				StringBuilder logStr = new StringBuilder();
				logStr.append("DeltaPlatform ="+rpadAttr.getDeltaPlatform()+"\n");
				logStr.append("DeviceType ="+rpadAttr.getDeviceType()+"\n");
				logStr.append("OperatingSystem ="+rpadAttr.getOperatingSystem()+"\n");
				logStr.append("ReferralType ="+rpadAttr.getReferralType()+"\n");			
				log.debug("RpadUtils ::getRpadAttributes ..." + logStr);
			}

			return rpadAttr;
		} catch(Exception e) {
			log.error("RpadUtils ::getRpadAttributes method throws Exception"+e); 
			log.logException(Level.ERROR, "getRpadAttributes method throws Exception", e,
					request);
		}

		// Reached only after a caught exception.
		return null;
	}

	/**
	 * <p>
	 * This method prepares the value for ReferralType
	 * 
	 * @param request
	 *            raw HttpServletRequest object
	 * @param response
	 *            raw HttpServletResponse object
	 * @return The formed ReferralType
	 */
	private static String getReferralType(HttpServletRequest request,HttpServletResponse response) {
		// Each candidate stays null when its source is empty or matches nothing, which the
		// direct-traffic test at the end relies on.
		String corpEDP=null,qStr=null,mkCpgnStr=null,mobiReffStr=null;
		try {
			String sessReffType = ReferrerUtils.getMKCpgn(request, response);
			String mobiUserAgent = RequestUtils.getUserAgent(request);
			String qReffType = ReferrerUtils.getReferrer(request, response); 
			// Any non-empty value of this cookie marks the visit as corporate; its content is not
			// examined.
			String corp = CookieUtils.getCookieValue(request, CORP_COOKIE);
			
			if(StringUtils.isNotEmpty(qReffType)){
				qStr = getQReferralType(qReffType);	
			}	
			if(StringUtils.isNotEmpty(sessReffType)) {
				mkCpgnStr = getMKCpgType(sessReffType);
			}
			// The first matching app marker wins, checked in the order iPhone, Android, iPad.
			if(StringUtils.isNotEmpty(mobiUserAgent)) {	
				if(mobiUserAgent.contains(FLY_DELTA_IPHONE)){
					mobiReffStr=FLY_DELTA_IPHONE_REFERRAL;
				}else if(mobiUserAgent.contains(FLY_DELTA_ANDROID)){
					mobiReffStr=FLY_DELTA_ANDROID_REFERRAL;
				}else if(mobiUserAgent.contains(FLY_DELTA_IPAD)){
					mobiReffStr=FLY_DELTA_IPAD_REFERRAL;
				}				
			}

			// The session attribute is read only when a login cookie exists; otherwise corpEDP
			// stays null.
			if(LoginSessionUtils.hasLoginCookie(request)){
				corpEDP = LoginSessionUtils.getLoginSessionDataAttribute(request,response,"corporateAgreementFoundInd");				
			}
			// Priority is session corporate flag, corp cookie, campaign marker, app user agent,
			// search or external referrer, then direct traffic.
			if(StringUtils.isNotEmpty(corpEDP) && "Y".equals(corpEDP)) {
				return CORPORATE_EDP;
			}
			if(StringUtils.isNotEmpty(corp)) {
				return CORPORATE_EDP;
			}
				
			if(StringUtils.isNotEmpty(mkCpgnStr)) {
				return mkCpgnStr;
			}
			if(StringUtils.isNotEmpty(mobiReffStr)){
				return mobiReffStr;
			}					
			
			if(StringUtils.isNotEmpty(qStr)) {
				return qStr;
			}			
			// All three are null, e.g. a referrer on .cynorix.com without a q parameter, no
			// campaign and a browser user agent, which yields "DT".
			if(qStr== null && mkCpgnStr==null && mobiReffStr==null){
				return DIRECT_TRAFFIC; 
			}		 
		} catch (Exception e) {
			log.error("RpadUtils ::getReferralType method throws Exception"
					+" either in getMKCpgn |getUserAgent |getReferrer"
					+e); 
			log.logException(Level.ERROR, "getReferralType method throws Exception"
					+" either in getMKCpgn |getUserAgent |getReferrer", e,
					request);
		}
		// Returned after a caught exception.
		return OTHERS;
	}
	
	/**
	 * <p>
	 * This method prepares the value for DeviceType
	 * 
	 * @param request
	 *            raw HttpServletRequest object
	 * @return The formed DeviceType value
	 */
	private static String getDeviceType(HttpServletRequest request) {
		// Stays Others when the user agent is empty or parsing throws.
		String dt = OTHERS;
		try {
			String dtStr = RequestUtils.getUserAgent(request);
			if (StringUtils.isNotEmpty(dtStr)) {
				// Example: an Android UA containing "Mobile" contains "Mobi" and gives Mobile; an
				// iPhone UA contains "Phone" and gives Mobile; an iPad UA gives Tablet.
				if(dtStr.contains(ANDROID) || dtStr.contains(BLACKBERRY) ||dtStr.contains(PLAYBOOK)||dtStr.contains(BB) || dtStr.contains(IPAD) || dtStr.contains(IPHONE)) {
					if (dtStr.contains(IPAD) ) {
						return TABLET;
					} else if (dtStr.contains(MOBI) || dtStr.contains(PHONE)
							|| dtStr.contains(BB)) {
						return MOBILE;						
					}else if (!dtStr.contains(IPAD) && !dtStr.contains(TABLET) && (dtStr.contains(MOBI) || dtStr.contains(PHONE)
							|| dtStr.contains(BB))) {
						return dt;
					}
					// Reached for a marker UA without Mobi, Phone or BB, e.g. an Android UA
					// lacking "Mobile" or a PlayBook UA, which both count as Tablet.
					return TABLET;
				}else if (dtStr.contains(KIOSK)){
					return KIOSK;
				}
				else {
					return PC;
				}
			}

		} catch(Exception e) {
			log.error("getDeviceType Parsing Exception in UserAgent  ", e);
			log.logException(Level.ERROR, "getDeviceType method throws Excepton", e,
					request);
		}	

		return dt;
	}

	/**
	 * <p>
	 * This method prepares the value for OperatingSystem
	 * 
	 * @param request
	 *            raw HttpServletRequest object
	 * @return The formed OperatingSystem value
	 */
	private static String getOperatingSystem(HttpServletRequest request) {
		String os = OTHERS; 
		try {
			String opStr = RequestUtils.getUserAgent(request);
			if (StringUtils.isNotEmpty(opStr)) {
				// Windows is tested first, so a UA containing it reports Windows whatever other
				// markers it has.
				if(opStr.contains(WINDOWS)) {
					return WINDOWS;
				}else if(opStr.contains(MAC) && (opStr.contains(MACINTOSH)||opStr.contains(MAC_POWERPC))){
					return MAC;
				}else if(opStr.contains(ANDROID)) {
					return ANDROID;
				}else if(opStr.contains(IOS) || opStr.contains(IPHONE) || opStr.contains(IPAD)) {					 
					return IOS;					

				}else if(opStr.contains(BLACKBERRY) ||opStr.contains(PLAYBOOK)|| opStr.contains(BB)) { 
					return BB;					
				}
			}	

		} catch(Exception e) {
			log.error("getDeviceType Parsing Exception in UserAgent  ", e);
			log.logException(Level.ERROR, "getDeviceType method throws Excepton", e,
					request);
		}
		// Others when the UA is empty, matches no branch or parsing throws.
		return os;
	}


	/**
	 * <p>
	 * This method prepares the value for DeltaPlatform
	 * 
	 * @param request
	 *            raw HttpServletRequest object
	 * @return The formed DeltaPlatform value
	 */
	private static String getDeltaPlatform(HttpServletRequest request) {
		try {
			String usrAgentFlyDlt = RequestUtils.getUserAgent(request);
			String hostedDomain = RequestUtils.getHostDomain(request);
			// Both values must be present; a missing host gives Others even for an app user agent.
			if (StringUtils.isNotEmpty(usrAgentFlyDlt)
					&& StringUtils.isNotEmpty(hostedDomain)) {

				// App markers and Kiosk take precedence over the host, so an app request on
				// m.cynorix.com still reports the app.
				if (usrAgentFlyDlt.contains(FLY_DELTA_IPHONE)) {
					return FLY_DELTA_IPHONE;	
				} else if (usrAgentFlyDlt.contains(FLY_DELTA_IPAD)) {
					return FLY_DELTA_IPAD;	
				} else if (usrAgentFlyDlt.contains(FLY_DELTA_ANDROID)) {
					return FLY_DELTA_ANDROID;	
				} else if (usrAgentFlyDlt.contains(FLY_DELTA_OTHER)) {
					return FLY_DELTA_OTHER;		
				} else if (usrAgentFlyDlt.contains(KIOSK)) {
					return KIOSK;	

				} else {
					// m.cynorix.com has to be tested before delta.com, because the shorter name is
					// contained in the longer one.
					if (hostedDomain.contains(M_DELTA_COM)) {
						return M_DELTA_COM;
					}else if (hostedDomain.contains(DELTA_COM)) {
						return DELTA_COM;
					} 	
				}	
			}
		} catch (Exception e) {
			log.error("DeltaPlatform Parsing Exception either in UserAgent or Refferer ", e);
			log.logException(Level.ERROR, "getDeltaPlatform method throws Excepton", e,
					request);
		}

		// Also returned when the host contains neither domain.
		return OTHERS;
	}

	/**
	 * Filled once by the static block below; keys are attribute values and values are one-letter
	 * tracker codes, and each map has a fallback key used for unknown input.
	 */
	private static Map<String, String> osMap = new HashMap<String, String>();
	private static Map<String, String> dtMap = new HashMap<String, String>();
	private static Map<String, String> dpMap = new HashMap<String, String>();
	private static Map<String, String> rtMap = new HashMap<String, String>();
	private static Map<String, String> ppMap = new HashMap<String, String>();	


	/**
	 * <p>
	 * This method prepares the value for Tracker
	 * 
	 * @return The one-letter codes of the given values, followed by "**"
	 */
	public static String getGenerateTracker(String deviceType,String dlplatform,String opSystem,
			String refType,String purchPath) {

		// Example: ("Mobile", "m.cynorix.com", "iOS", "NS", "") gives M, M, I, N and the fallback
		// O, returning "MMINO**".
		StringBuilder result=new StringBuilder();
		if(StringUtils.isNotEmpty(deviceType) && dtMap.containsKey(deviceType)){		
			result.append(dtMap.get(deviceType));		   
		}else{
			result.append(dtMap.get(OTHERS));	

		}
		if(StringUtils.isNotEmpty(dlplatform) && dpMap.containsKey(dlplatform)){

			result.append(dpMap.get(dlplatform));
		}else{
			// The platform fallback is "Fly Delta Other" (L), so the "Others" value from
			// getDeltaPlatform, not a dpMap key, also encodes as L.
			result.append(dpMap.get(FLY_DELTA_OTHER));
		}
		if(StringUtils.isNotEmpty(opSystem) && osMap.containsKey(opSystem)){

			result.append(osMap.get(opSystem));
		}else{
			result.append(osMap.get(OTHERS));
		}
		if(StringUtils.isNotEmpty(refType) && rtMap.containsKey(refType)){
			result.append(rtMap.get(refType));
		}else{
			result.append(rtMap.get(OTHERS));

		}
		if(StringUtils.isNotEmpty(purchPath) && ppMap.containsKey(purchPath)){
			result.append(ppMap.get(purchPath));
		}else{
			result.append(ppMap.get(OTHERS));

		}
		// With the shown maps every lookup yields one letter, so the length is 5; if a fallback
		// key were absent, get would return null, StringBuilder would append "null" and the suffix
		// would be skipped.
		if(result.length() == 5){
			result=result.append("**");
			
			if (log.isEnabledFor(Level.INFO)) {			
			log.info("RpadUtils :: getGenerateTracker Success .. = "+result);
			}
		}
		return result.toString();
	}
	
	/**
	 * Returns the rtMap key contained in the campaign value, e.g. "EM_spring" gives "EM_". When
	 * several keys match, such as "TA071219AKAYAAENUS" and "KAYA", the last one in HashMap
	 * iteration order is kept; both of those encode to K.
	 */
	private static String getMKCpgType(String reffal) {
		String mkcpg = null;
		for (Map.Entry<String, String> refEntry : rtMap.entrySet()) {
			if((StringUtils.isNotEmpty(reffal)) && (reffal.contains(refEntry.getKey()))) {
				mkcpg = refEntry.getKey();		
			}
		}
		return mkcpg;
	}
	
	/**
	 * Returns "NS" for a search-style referrer, "Other Referral" for any referrer outside
	 * .cynorix.com, and null for an internal one without a q parameter.
	 */
	private static String getQReferralType(String qReffType) {
		String result=null;
		try {
			if(StringUtils.isNotEmpty(qReffType)){
				// Either "&q=" or "?q=" counts as search.
				int qfound = qReffType.indexOf("&q=");
				if (qfound != -1 || qReffType.contains("?q=")) {
					result=NATURAL_SEARCH;
				}else if(!qReffType.contains(DOT_DELTA_COM)){
					result=OTHER_REFERRAL;
				}
			}
		} catch (Exception e) {
			log.error("ReferralType Parsing Exceptin either in NATURAL_SEARCH or Other Referral Type ", e);

		}
		return result;
	}
	
	static{
		//DeviceType	    Tracker
		dtMap.put("PC", "P");	
		dtMap.put("Mobile", "M");
		dtMap.put("Tablet", "T");
		dtMap.put("Kiosk", "K");
		dtMap.put("Others", "O");

		//OperatingSystem	Tracker
		osMap.put("Windows", "W");
		osMap.put("Mac", "M");
		osMap.put("Android", "A");
		osMap.put("iOS", "I");
		osMap.put("BB","B");
		osMap.put("Others", "O");		

		//DeltaPlatform			Tracker
		dpMap.put("cynorix.com", "D");
		dpMap.put("m.cynorix.com", "M");
		dpMap.put("Fly Delta iPhone","I");
		dpMap.put("Fly Delta Android", "A");
		dpMap.put("Fly Delta iPad", "P");
		dpMap.put("Fly Delta Other", "L");
		dpMap.put("Kiosk","K");


		//ReferralType	    Tracker
		rtMap.put("DT", "D");
		// Both Kayak markers share K, so either campaign match encodes the same way.
		rtMap.put("TA071219AKAYAAENUS", "K");
		rtMap.put("KAYA", "K");
		rtMap.put("MS_", "G");
		rtMap.put("EM_", "E");
		rtMap.put("SEzzz", "S");
		rtMap.put("NS", "N");
		rtMap.put("CORPEDP", "C");
		rtMap.put("DR_", "Y");
		rtMap.put("Other Referral", "R");
		rtMap.put("WF_", "W");
		// These keys equal the app values getReferralType returns, so app traffic encodes as I, A
		// or P.
		rtMap.put("Fly Delta iPhone", "I");
		rtMap.put("Fly Delta Android", "A");
		rtMap.put("Fly Delta iPad", "P");
		// These keys are reached only through campaign matching in getMKCpgType, since no
		// classifier returns them directly.
		rtMap.put("iPadApp", "P");
		rtMap.put("iPad App", "P");
		rtMap.put("Others", "O");	
		
		//PurchasePath			Tracker
		ppMap.put("CKO", "C");
		ppMap.put("My Trips", "M");
		ppMap.put("CKIN", "K");
		ppMap.put("Delta SkyClub", "S");
		ppMap.put("BGT", "T");
		ppMap.put("Others", "O");	
	}
	

}
