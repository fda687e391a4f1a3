/*
 * Adds member-status selectors to page URLs so that a page ending in ".html" can render a variant
 * for the visitor's membership level. At class load, a static map from level code to selector is
 * filled from a built-in default list and then from the cq.sm.status.selectors.list property,
 * whose entries replace defaults with the same code. addLoginSelectors reads the login session and
 * picks a selector; addSelector splices selectors in just before ".html".
 */
package com.cynorix.commons.util;

import com.cynorix.commons.refdata.objects.GlobalProperties;
import com.cynorix.commons.session.util.LoginSessionData;
import com.cynorix.commons.session.util.LoginSessionUtils;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CQUtils {
	private static DeltaLogger logger = new DeltaLogger(CQUtils.class.getName());
	
	public static final String HTML_STRING = ".html";
	public static final String JSP_STRING = ".jsp";
	public static final String NON_SM_SELECTOR = "smt-loggedIn";
	public static final String CQ_SM_STATUS_LIST = "cq.sm.status.selectors.list";
	//default status selectors, extended by the CQ_SM_STATUS_LIST property
	private static String sm_status_selectorsList = "FF:smt-member, FO:smt-silver, GM:smt-gold, PM:smt-platinum, DM:smt-diamond";
	
	/**
	 * Written only during static initialisation and only read afterwards.
	 */
	private static HashMap<String, String> SM_STATUS_MAP = new  HashMap<String, String>();
	static{
		try {
			addStatusMap(sm_status_selectorsList);
			String value = GlobalProperties.get(CQ_SM_STATUS_LIST);
			// A null value, for an unset property, is ignored by addStatusMap.
			addStatusMap(value);
		} catch (Exception exp) {
			logger.log(DeltaLogger.WARN,"Exception initializing CQUTIL",exp);
		}
	}
	
	/**
	 * Expects comma-separated "code:selector" pairs; an entry without exactly one colon, such as
	 * "XX:a:b", is logged and skipped, and a repeated code keeps the last value.
	 */
	private static final void addStatusMap(String statusStr) {
		logger.debug("addStatusMap: statusStr="+statusStr);
		if(statusStr == null) return;
		try {
			//FF:smt-member, FO:smt-silver, GM:smt-gold, PM:smt-platinum, DM:smt-diamond
			String[] statusList = statusStr.trim().split(",");
			for(String status : statusList){
				// FF:smt-member
				String[] st = status.trim().split(":");
				if(st.length == 2) {
					logger.debug("Adding to SM_STATUS_MAP: "+st[0].trim()+ " :"+st[1].trim());
					//e.g., FF,smt-member
					SM_STATUS_MAP.put(st[0].trim(), st[1].trim());
				} else {
					logger.log(DeltaLogger.WARN,"Error adding status List, invalid status value :"+statusStr +" :statusvalue: "+status);
				}
			}
		}catch(Exception exp) {
			logger.log(DeltaLogger.WARN,"Exception adding status List :"+statusStr, exp);
		}
	}
	
	/** this will add Skymiles status selectors for WebPages in CQ to render content appropriately,i.e, for ex.,
	 * myskymiles.html
	 * myskymiles.smt-loggedIn.html
	 * myskymiles.smt-platinum.html
	 * selectors are only added when a Login Cookie is present
	 * @param request
	 * @param response
	 * @param url
	 * @return the url with the selectors added
	 */
	public static final String addLoginSelectors(HttpServletRequest request, HttpServletResponse response, String url) {
		String selectorURL = url;
		try {
			// Without a login cookie the URL is returned unchanged.
			if (LoginSessionUtils.hasLoginCookie(request)) {
				// logged in SkyMiles member with a membership level
				LoginSessionData loginSessionData = LoginSessionUtils.getLoginSessionData(request, response);
				// Falls back to the generic logged-in selector when there is no session, the user
				// is not a member, or the level is missing or not in the map.
				if(loginSessionData != null 
						&& loginSessionData.isSkymilesMbr() 
						&& loginSessionData.getMemberShipLevel() != null
						&& SM_STATUS_MAP.get(loginSessionData.getMemberShipLevel()) != null) {
					selectorURL = addSelector(selectorURL, SM_STATUS_MAP.get(loginSessionData.getMemberShipLevel()));
				} else {
					//non SM user
					selectorURL = addSelector(selectorURL, NON_SM_SELECTOR);
				}
			}
		}catch(Exception e){
			// On failure the URL built so far is returned.
			logger.log(e);
		}
		return selectorURL;
	}
	
	/**
	 * "/content/myskymiles.html" with "smt-gold" becomes "/content/myskymiles.smt-gold.html".
	 * Several selectors are added in the order given, and text after the first ".html" is not
	 * carried over.
	 */
	public static final String addSelector(String url, String... selectors) {
		String selectorURL = null;
		int idx = 0; boolean isHtml = false;
		idx = url.indexOf(HTML_STRING);
		if(idx > 0) {
			selectorURL = url.substring(0, idx);
			isHtml = true;
		} else if(idx == -1) {
			logger.debug("Unable to add Selector to CQ URL: URL="+url);
			return url;
		}
		// With no selectors the result is the stem plus ".html".
		if(selectors != null && selectors.length > 0) {
			for(String selector : selectors) {
				selectorURL = selectorURL + "." + selector;
				if(logger.isEnabledFor(DeltaLogger.DEBUG)) {
					logger.debug("Adding Selector to CQ URL: URL="+url +" selector="+selector+" \n"+"\t"+"\t"+":new URL="+selectorURL);
				}
			}
		}
		if(isHtml) {
			selectorURL = selectorURL + HTML_STRING;
		}
		if(logger.isEnabledFor(DeltaLogger.DEBUG)) {
			logger.debug("Selectors Added to CQ URL: URL="+url +" \n"+"\t"+"\t"+":new URL="+selectorURL);
		}
		return selectorURL;
	}
}
