/*
 * Classifies an HTTP request into five labels (platform, device type, operating system, referral
 * type, purchase path), and encodes any five such labels as a seven-character tracker code.
 * getRpadAttributes runs the four private classifiers in turn and stores their results in an
 * RpadAttributes; overrideCorpEDP reruns only the referral classifier with a flag that can ignore
 * corporate signals. getGenerateTracker maps each label to one letter through five static lookup
 * tables, which are filled once in static blocks. getMKCpgType also reads the referral table as a
 * set of substring patterns. The public methods catch exceptions, log them and return null.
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

public class RpadUtils{
	private static final DeltaLogger log = new DeltaLogger(RpadUtils.class.getName());
	
	//Device Type Constants
	private static final String MOBILE ="Mobile";
	private static final String TABLET ="Tablet";
	private static final String KIOSK = "Kiosk";
	private static final String SITE_KIOSK = "SiteKiosk";
	private static final String PC = "PC";
	private static final String OTHERS = "Others";
	private static final String MOBI = "Mobi";
	private static final String PHONE = "Phone";
	private static final String PLAYBOOK = "PlayBook";
	
	//OP String constants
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
	
	//DeltaPlatform Constants

	private static final String DOT_DELTA_COM = ".cynorix.com";
	private static final String DELTA_COM = "cynorix.com";
	private static final String M_DELTA_COM = "m.cynorix.com";
	private static final String FLY_DELTA_IPHONE = "Fly Delta iPhone";
	private static final String FLY_DELTA_ANDROID = "Fly Delta Android";
	private static final String FLY_DELTA_IPAD = "Fly Delta iPad";
	private static final String FLY_DELTA_OTHER = "Fly Delta Other";
	
	//Purchase path Constants
	private static final String CKO = "CKO";
	private static final String MYTRIPS = "My Trips";
	private static final String CKIN = "CKIN";
	private static final String DELTA_SKYCLUB = "Delta SkyClub";
	private static final String BGT = "BGT";
		
	//Referral Type Constants
	private static final String DIRECT_TRAFFIC = "DT";
	private static final String META_KAYAK = "TA071219AKAYAAENUS";
	private static final String META_KAYA = "KAYA";
	private static final String META_GOOGLE = "MS_GFSR";
	private static final String META_SKYSCANNER = "MS_SKYS";
	private static final String EMAIL = "EM_";
	private static final String PAID_SEARCH = "SEzzz";
	private static final String NATURAL_SEARCH = "NS";
	private static final String CORPORATE_EDP = "CORPEDP";
	private static final String DISPLAY_AD = "DR_";
	private static final String OTHER_REFERRAL = "Other Referral";
	private static final String WIFI_PORTAL = "WF_";

	//Mobi Referral values
	private static final String FLY_DELTA_IPHONEI = "Fly Delta iPhone";
	private static final String FLY_DELTA_ANDROIDA = "Fly Delta Android";
	private static final String FLY_DELTA_IPADP = "Fly Delta iPad";
	private static final String FLY_DELTA_IPADTYPE = "iPadApp";
	private static final String FLY_DELTA_IPADTYPEE = "iPad App";
	
	private static final String CORP_COOKIE = "corp";
	private static final String SKYSCANNER = "skyscanner";
	private static final String KAYAK = "kayak";
	private static final String GOOGLE = "Google";

	
	/**
	 * Purchase path is always set to the empty string here, which getGenerateTracker encodes as O.
	 * Referral type is computed with suppression off, so corporate signals can produce CORPEDP.
	 * Returns null when an exception escapes, so callers must check for null.
	 */
	public static RpadAttributes getRpadAttributes(HttpServletRequest request, HttpServletResponse response){
		try{
			RpadAttributes rpadAttr = new RpadAttributes();
		
			
			rpadAttr.setDeltaPlatform(getDeltaPlatform(request));
			rpadAttr.setDeviceType(getDeviceType(request));
			rpadAttr.setOperatingSystem(getOperatingSystem(request));
			rpadAttr.setPurchasePath("");
			rpadAttr.setReferralType(getReferralType(request,response,false));
			
				
			// Guards the log so the message is built only when DEBUG is enabled.
			if(log.isEnabledFor(Level.DEBUG)) {
			StringBuilder logStr = new StringBuilder();
			logStr.append("DeltaPlatform ="+rpadAttr.getDeltaPlatform()+"\n");
			logStr.append("DeviceType ="+rpadAttr.getDeviceType()+"\n");
			logStr.append("OperatingSystem ="+rpadAttr.getOperatingSystem()+"\n");
			logStr.append("ReferralType ="+rpadAttr.getReferralType()+"\n");
			log.debug("RpadUtils ::getRpadAttributes ..."+logStr);
			}
			return rpadAttr;
		}catch (Exception e) { 
			log.error("RpadUtils ::getRpadAttributes method throws Exception"+e);
			log.logException(Level.ERROR,"getRpadAttributes method throws Exception", e, request);
		}
	return null;	
	}

	/**
	 * Mutates and returns the same rpadAttr. With edpSupressFlag true, the login-session agreement
	 * flag and the corp cookie are skipped, so the result comes from campaign, app agent or
	 * referrer instead. A null rpadAttr throws, is caught, and yields null.
	 */
	public static RpadAttributes overrideCorpEDP(RpadAttributes rpadAttr, HttpServletRequest request, HttpServletResponse response,boolean edpSupressFlag){
		try{
	rpadAttr.setReferralType(getReferralType(request,response,edpSupressFlag));
			
			return rpadAttr;
		}catch (Exception e) { 
			log.error("RpadUtils ::overrideCorpEDP method throws Exception"+e);
			log.logException(Level.ERROR,"overrideCorpEDP method throws Exception", e, request);
		}
	return null;	
	}

	/**
	 * Gathers every input first, then chooses a single value by fixed priority. The result is
	 * either a raw vendor id or an rtMap key.
	 */
	private static String getReferralType(HttpServletRequest request, HttpServletResponse response,boolean edpSupressFlag){
		String corpEDP = null;
		String qStr = null; 
		String mkCpgnStr = null;
		String mobiReffStr = null;
			try{
			String vendor = ReferrerUtils.getVendorId(request, response);
			String sessReffType = ReferrerUtils.getMKCpgn(request, response);
			String mobiUserAgent = RequestUtils.getUserAgent(request);
			String referrer = ReferrerUtils.getReferrer(request, response);
			String corp = CookieUtils.getCookieValue(request, CORP_COOKIE);

			
			if(StringUtils.isNotEmpty(referrer)){
				// Yields NS, Other Referral, or null for a referrer on a .cynorix.com host that
				// has no q parameter.
				qStr = getQReferralType(referrer);
			}
			if(StringUtils.isNotEmpty(sessReffType)){
				// Yields the rtMap key found inside the campaign string, or null when none
				// matches.
				mkCpgnStr = getMKCpgType(sessReffType);
			}
			if(StringUtils.isNotEmpty(mobiUserAgent)){
				// The iPhone name is tested first, so an agent naming more than one app resolves
				// to Fly Delta iPhone.
				if(mobiUserAgent.contains(FLY_DELTA_IPHONEI)){
					mobiReffStr = FLY_DELTA_IPHONEI;
				}else if(mobiUserAgent.contains(FLY_DELTA_ANDROIDA)){
					mobiReffStr = FLY_DELTA_ANDROID;
				}else if(mobiUserAgent.contains(FLY_DELTA_IPADP)){
					mobiReffStr = FLY_DELTA_IPAD;
				}
			}
			if(LoginSessionUtils.hasLoginCookie(request)){
				corpEDP = LoginSessionUtils.getLoginSessionDataAttribute(request, response, "corporateAgreementFoundInd");
			}
			
			// Priority runs: vendor id, then a login agreement flag of Y, then any non-empty corp
			// cookie, then campaign key, app agent, and referrer. Example: with no vendor, corp or
			// campaign, a browser agent and a referrer ending "?q=fare" return NS.
			if(StringUtils.isNotEmpty(vendor)){
				return vendor;
			}else if(StringUtils.isNotEmpty(corpEDP) && ("Y").equals(corpEDP) && !edpSupressFlag){
				return CORPORATE_EDP ;
			}else if(StringUtils.isNotEmpty(corp) && !edpSupressFlag){
				return CORPORATE_EDP ;
			}else if(StringUtils.isNotEmpty(mkCpgnStr)){
				return mkCpgnStr;
			}else if(StringUtils.isNotEmpty(mobiReffStr)){
				return mobiReffStr;
			}else if(StringUtils.isNotEmpty(qStr)){
				return qStr;
			}else if(null != qStr || null != mkCpgnStr || null != mobiReffStr){
				return OTHERS;
			}
			   else{
					// Reached when no source gave a value, e.g. an empty referrer, no campaign and
					// a non-app agent.
					return DIRECT_TRAFFIC;
			       }
		}catch (Exception e) {
			log.error("RpadUtils ::getReferralType method throws Exception either in getMKCpgn |getUserAgent |getReferrer" +e);
			log.logException(Level.ERROR,"getReferralType method throws Exception either in getMKCpgn |getUserAgent |getReferrer", e, request);
			// Any failure while reading the inputs yields Others, which the tracker encodes as O.
			return OTHERS;
		}
	}
	
	private static String getDeviceType(HttpServletRequest request){
		
		//Device Type Identifier
		//PC
		//Mobile
		//Tablet
		//Kiosk
		//Others

		String dt = OTHERS;
		
		try{
		String userAgent = RequestUtils.getUserAgent(request);
		if(!StringUtils.isNotEmpty(userAgent)){
			return dt;
		}
		// This block handles agents naming a handheld platform. The BB test is a case-sensitive
		// substring match anywhere in the agent.
		if(userAgent.contains(ANDROID) || userAgent.contains(BLACKBERRY) || userAgent.contains(PLAYBOOK) || userAgent.contains(BB) || userAgent.contains(IPAD) || userAgent.contains(IPHONE)){
			
			// Every agent containing iPhone also contains Phone, so iPhone agents land here; iPad
			// agents are excluded and move on to the later tests.
			if(!(userAgent.contains(IPAD)) && (userAgent.contains(MOBI)||userAgent.contains(PHONE) || userAgent.contains(BB))){
				return MOBILE;
		
			}else if(!(userAgent.contains(IPAD)) && !(userAgent.contains(TABLET)) && (userAgent.contains(MOBI) || userAgent.contains(PHONE) || userAgent.contains(BB))){
				return dt;
				
			}else if((userAgent.contains(IPAD) || userAgent.contains(TABLET)) && userAgent.contains(SITE_KIOSK)){
				return TABLET;
		
			}else if(!(userAgent.contains(IPAD)) && !(userAgent.contains(TABLET)) && !(userAgent.contains(ANDROID))){
				return PC;
		
			}else {
				return TABLET;
			}

		}else if((userAgent.contains(KIOSK)) && !userAgent.matches("(?i).*SiteKiosk.*")){ 
			return KIOSK;

		}else{
			// Any other non-empty agent, e.g. a desktop Windows browser, counts as PC.
			return PC;
			}
		}catch (Exception e) {
			log.error("getDeviceType Parsing Exception in UserAgent  ", e);
			log.logException(Level.ERROR,"getDeviceType method throws Excepton", e, request);
		}
	return dt;
	}

	/**
	 * First match wins, and every returned value is an osMap key. Windows is tested first, so an
	 * agent naming both Windows and Android maps to Windows.
	 */
	private static String getOperatingSystem(HttpServletRequest request){
		String os = OTHERS;
		try{
		String userAgent = RequestUtils.getUserAgent(request);
		if(StringUtils.isNotEmpty(userAgent)){
			if(userAgent.contains(WINDOWS)){
			os = WINDOWS;
			}else if(userAgent.contains(MAC) && (userAgent.contains(MACINTOSH) || userAgent.contains(MAC_POWERPC))){
				os = MAC;
			}else if(userAgent.contains(ANDROID)){
				os = ANDROID;
			}else if(userAgent.contains(IOS) || userAgent.contains(IPHONE) || userAgent.contains(IPAD)){
				os = IOS;
			}else if(userAgent.contains(BLACKBERRY) || userAgent.contains(PLAYBOOK) || userAgent.contains(BB)){
				os = BB;
			}
		}
		} catch (Exception e) {
			log.error("getDeviceType Parsing Exception in UserAgent  ", e);
			log.logException(Level.ERROR,"getDeviceType method throws Excepton", e, request);
		}
	return os;
	}

	/**
	 * Needs both a user agent and a host domain; if either is empty the result is Others. App
	 * names in the agent outrank the host domain.
	 */
	private static String getDeltaPlatform(HttpServletRequest request){
		//FLY DELTA IPHONE
		//FLY DELTA ANDROID
		//FLY DELTA IPAD
		//FLY DELTA Other
		//Delta.com
		//m.cynorix.com
		//Kiosk

		try{
			
			String userAgent = RequestUtils.getUserAgent(request);
			String hostedDomain = RequestUtils.getHostDomain(request);
				if(!(StringUtils.isNotEmpty(userAgent)) || !(StringUtils.isNotEmpty(hostedDomain))){
					return OTHERS;
				}
				if(userAgent.contains(FLY_DELTA_IPHONE)){
					return FLY_DELTA_IPHONE;
				}
				else if(userAgent.contains(FLY_DELTA_IPAD)){
					return FLY_DELTA_IPAD;
				}
				else if(userAgent.contains(FLY_DELTA_ANDROID)){
					return FLY_DELTA_ANDROID;
				}
				else if(userAgent.contains(FLY_DELTA_OTHER)){
					return FLY_DELTA_OTHER;
				}
				else if(userAgent.contains(KIOSK) && !userAgent.matches("(?i).*SiteKiosk.*")){
					return KIOSK;
				}
				else if(hostedDomain.contains(M_DELTA_COM)){
					return M_DELTA_COM;
				}
				else if(hostedDomain.contains(DELTA_COM)){
					return DELTA_COM;
				}
		  }catch (Exception e) {
			log.error("DeltaPlatform Parsing Exception either in UserAgent or Refferer ", e);
			log.logException(Level.ERROR,"getDeltaPlatform method throws Excepton", e, request);
		}
	// Others is not a dpMap key, so getGenerateTracker encodes this result as L.
	return OTHERS;
	}

	/**
	 * Example: ("Mobile", "m.cynorix.com", "iOS", "NS", "") gives M, M, I, N, then O for the empty
	 * path, so the result is "MMINO**".
	 */
	public static String getGenerateTracker(String deviceType, String dlplatform, String opSystem, String refType, String purchPath){
	StringBuilder result = new StringBuilder();
	
		if(StringUtils.isNotEmpty(deviceType) && dtMap.containsKey(deviceType)){
		 result.append(dtMap.get(deviceType));
		}else {
		 result.append(dtMap.get(OTHERS));
		}

		if(StringUtils.isNotEmpty(dlplatform) && dpMap.containsKey(dlplatform)){
		 result.append(dpMap.get(dlplatform));
		}else{
		 // dpMap has no Others entry, so an unknown or empty platform falls back to the Fly Delta
		 // Other letter L.
		 result.append(dpMap.get(FLY_DELTA_OTHER));
		}

		if(StringUtils.isNotEmpty(opSystem) && osMap.containsKey(opSystem)){
		 result.append(osMap.get(opSystem));
		}else{
		 result.append(osMap.get(OTHERS));
		}

		// A raw vendor id from getReferralType is usually not a table key, and then it encodes as
		// O.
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
		// Each table value is one letter and each fallback key exists, so five letters are
		// appended here before the padding.
		if(result.length() == 5){
			//Convert 5 character string to 7 character string 
			result = result.append("**");
			if(log.isEnabledFor(Level.INFO)){
				log.info("RpadUtils :: getGenerateTracker Success .. = " +result);
				}
		}	
		return result.toString();
	}

	/**
	 * Scans every rtMap entry and keeps the last key contained in the value. HashMap order is
	 * unspecified, so when several keys match, which one wins can vary, though both Kayak keys
	 * encode as K either way. Matching is case-sensitive, and an empty input returns null.
	 */
	private static String getMKCpgType(String reffal){
		String matchedKey = null;
			for(Map.Entry<String, String> refEntry : rtMap.entrySet()) {
				if(StringUtils.isNotEmpty(reffal) && reffal.contains(refEntry.getKey())){
						matchedKey = refEntry.getKey();
				}
			}
		return matchedKey;
	}

	/**
	 * Returns null when the input is empty, or when it is a delta.com referrer with no "&q=" or
	 * "?q=" parameter.
	 */
	private static String getQReferralType(String referrer){
	// The q test runs first, so a .cynorix.com referrer carrying q= still counts as natural
	// search. The check needs the leading dot, so a referrer on the bare host cynorix.com becomes
	// Other Referral.
	String result = null;
		try{
			if(StringUtils.isNotEmpty(referrer)){
				// Either "&q=" or "?q=" counts as search.
				int qParamIndex = referrer.indexOf("&q=");
				if(qParamIndex != -1 || referrer.contains("?q=")){
					result = NATURAL_SEARCH;
				}
				else if(!(referrer.contains(DOT_DELTA_COM))){ 
					result = OTHER_REFERRAL;
				}
		} 
	}catch (Exception e) { 
		log.error("ReferralType Parsing Exceptin either in NATURAL_SEARCH or Other Referral Type ", e);
	}
	return result;
	}

	/**
	 * Keys are exactly the values getOperatingSystem returns.
	 */
	private static Map<String, String> osMap = new HashMap<String, String>();
//  Filled in a static block
	static{
		osMap.put(WINDOWS, "W");
		osMap.put(MAC, "M");
		osMap.put(ANDROID, "A");
		osMap.put(IOS, "I");
		osMap.put(BB, "B");
		osMap.put(OTHERS, "O");
}

	/**
	 * Keys are the values getDeviceType returns.
	 */
	private static Map<String, String> dtMap = new HashMap<String, String>();
//  Filled in a static block
	static{
		dtMap.put(PC, "P");
		dtMap.put(MOBILE, "M");
		dtMap.put(TABLET, "T");
		dtMap.put(KIOSK, "K");
		dtMap.put(OTHERS, "O");
	}
	/**
	 * Keys are the values getDeltaPlatform returns, apart from Others.
	 */
	private static Map<String, String> dpMap = new HashMap<String, String>();
//  Filled in a static block
	static{ 
		dpMap.put(DELTA_COM, "D");
		dpMap.put(M_DELTA_COM, "M"); 
		dpMap.put(FLY_DELTA_IPHONE, "I");
		dpMap.put(FLY_DELTA_ANDROID, "A");
		dpMap.put(FLY_DELTA_IPAD, "P");
		dpMap.put(FLY_DELTA_OTHER, "L");
		dpMap.put(KIOSK, "K");
}

	/**
	 * Serves both as the encoding table and as the substring pattern set for getMKCpgType. Several
	 * keys share a letter, e.g. the three iPad variants all give P.
	 */
	private static Map<String, String> rtMap = new HashMap<String, String>();
//  Filled in a static block
	static{
		rtMap.put(DIRECT_TRAFFIC, "D");
		rtMap.put(META_KAYAK, "K");
		rtMap.put(META_KAYA, "K");
		rtMap.put(META_GOOGLE, "G");
		rtMap.put(META_SKYSCANNER, "M");
		rtMap.put(EMAIL, "E");
		rtMap.put(PAID_SEARCH, "S");
		rtMap.put(NATURAL_SEARCH, "N");
		rtMap.put(CORPORATE_EDP, "C");
		rtMap.put(DISPLAY_AD, "Y");
		rtMap.put(OTHER_REFERRAL, "R");
		rtMap.put(WIFI_PORTAL, "W");

		rtMap.put(FLY_DELTA_IPHONEI, "I");
		rtMap.put(FLY_DELTA_ANDROIDA, "A");
		rtMap.put(FLY_DELTA_IPADP, "P");
		rtMap.put(FLY_DELTA_IPADTYPE, "P");
		rtMap.put(FLY_DELTA_IPADTYPEE, "P");
		rtMap.put(OTHERS, "O");

		// These keys match case-sensitively, so a campaign value holding "Kayak" matches neither
		// this key nor the upper-case Kayak code.
		rtMap.put(SKYSCANNER, "M");
		rtMap.put(KAYAK, "K");
		rtMap.put(GOOGLE, "G");
}
	/**
	 * Purchase paths are only encoded when a caller passes one; getRpadAttributes leaves the path
	 * empty, which yields O.
	 */
	private static Map<String, String> ppMap = new HashMap<String, String>();
//  Filled in a static block

static{
	ppMap.put(CKO, "C");
	ppMap.put(MYTRIPS, "M");
	ppMap.put(CKIN, "K");
	ppMap.put(DELTA_SKYCLUB, "S");
	ppMap.put(BGT, "T");
	ppMap.put(OTHERS, "O");
	}

}
