/*
 * Wraps a string map of login-session attributes and gives typed read access to it. Plain getters
 * return the raw string stored under one fixed key. The boolean is-methods return true only when
 * that value equals a given code, ignoring case: usually "Y", "I" or "E" for the club member type,
 * and tier codes for membershipLevel. The map is either passed in by the caller and kept by
 * reference, or created empty by the session-id constructor. put trims values and drops null or
 * blank ones. Only get() tolerates a null map; every other reader and put dereference it directly.
 */
package com.cynorix.commons.session.util;

import java.util.HashMap;

/**
 * Encapsulates session data found in JSON loginSessId/Data combo.
 *
 */
public final class LoginSessionData {

    /**
     * Null only after the no-arg constructor, or when null is passed to the map constructor or
     * setSessionData; get() is the only member that allows that.
     */
    private HashMap<String,String> sessionData = null;


    /**
     * Private constructor to force use of another constructor.
     */
    @SuppressWarnings("unused")
    private LoginSessionData() {
    }

    /**
     * Constructor with key value pair.
     * @param sessionData
     */
    public LoginSessionData(final HashMap<String,String> sessionData) {
        // Keeps the caller's map itself, so later changes on either side, including put calls
        // here, show up in both.
        this.sessionData = sessionData;
    }


    /**
     * Creates session data holding the given login session id.
     * @param sessionId the login session id.
     */
    public LoginSessionData(final String sessionId) {
        // The new map exists before put runs. If sessionId is null or blank, put skips it, the map
        // stays empty and getSessionId returns null.
        this.sessionData = new HashMap<>();
        //store the session id under loginSessId
        put("loginSessId", sessionId);
    }



    /**
     * @return Returns the sessionData.
     */
    public HashMap<String,String> getSessionData() {
        // Returns the live map, not a copy.
        return sessionData;
    }

    /**
     * @param sessionData The sessionData to set.
     */
    public void setSessionData(final HashMap<String,String> sessionData) {
        this.sessionData = sessionData;
    }

    /**
     * Gets a session element from the sessionData hashmap.
     * @param key
     * @return
     */
    public String get(final String key) {
        String result = null;
        // Returns null both for a missing key and for an unset map.
        if(sessionData != null) {
            result = sessionData.get(key);
        }
        return result;
    }

    /**
     * Puts a trimmed, non-empty session element into the sessionData hashmap.
     * @param key
     * @param value
     */
    public void put(final String key, final String value) {
        // A null or blank value is ignored and does not clear an earlier value for the key. For
        // example, put("k","  ") leaves an old "x" in place, while put("k"," ab ") stores "ab".
        if (value == null) return;
        String trimmedValue = value.trim();
        if (trimmedValue.equals("")) return;

        sessionData.put(key, trimmedValue);
    }


    /**
     * Returns true if isLoggedIn status key is Y.
     */
    public boolean isLoggedIn() {
        // Only "Y" or "y" count as logged in; "Yes", "N" or a missing key give false.
        String flag = (String) sessionData.get("isLoggedIn");
        return (flag != null && flag.equalsIgnoreCase("Y")); 
    }

    public boolean isPromoCdInd() {
    	String flag = (String) sessionData.get("promoCdInd");
    	return (flag != null && flag.equalsIgnoreCase("Y")); 
    }

    public String getCustomerId() {
        // These getters cast and return the stored string unchanged, so a missing key gives null.
        return (String) sessionData.get("Id");
    }
    
    public String getPrimaryEmailAddr() {
    	return (String) sessionData.get("emailAddress");
    }
    	

    public String getSmNumber() {
        return (String) sessionData.get("skymilesNumber");
    }

    public String getSessionId() {
        return (String) sessionData.get("loginSessId");
    }

    public String getSMBalance() {
        // Balances and miles come back as the stored text, unparsed and without defaults.
        return (String) sessionData.get("balanceMiles");
    }

    public String getTotalMiles() {
        return (String) sessionData.get("totalMiles");
    }

    public String getMQMBalance() {
        return (String) sessionData.get("mqmBalance");
    }

    public String getMQSBalance() {
    	return (String) sessionData.get("mqSegmentBalance");
    }	
    
    public String getPayWithMilesIndicator() {
        // Reads payWithMilesEligibilityInd as raw text, while isPWMElig reads the separate key
        // isPayWithMilesEligible, so the two need not agree.
        return (String) sessionData.get("payWithMilesEligibilityInd");
    }
    
    public boolean isPWMElig(){
    	String ind = (String) sessionData.get("isPayWithMilesEligible");
    	return (ind != null && ind.equalsIgnoreCase("Y")); 
    }
    public String getCreditCardDescList() {	
    	return (String) sessionData.get("cobrandCardtypeDescList");
    }
    public String getCreditCardTypeList() {
    	return (String) sessionData.get("cobrandCardtypeList");
    }
    
    public boolean isPremiumCust() {
    	String flag = (String) sessionData.get("isPremiumCustomer");
        return (flag != null && flag.equalsIgnoreCase("Y")); 
    }
    public boolean isSkyClubMember() {
    	String flag = (String) sessionData.get("isSkyClubMember");
        return (flag != null && flag.equalsIgnoreCase("Y")); 
    }
    
   
    /** returns FF=skymiles member, FO=silver, GM=gold, PM=platinum, DM=diamond*/
    public String getMemberShipLevel() {
    	// The tier methods below all read this same key and compare it with these codes.
    	return (String) sessionData.get("membershipLevel");
    }
    public boolean isMedallionMember() {
        // Reads its own isMedallionMbr flag rather than deriving it from membershipLevel.
        String flag = (String) sessionData.get("isMedallionMbr");
        return (flag != null && flag.equalsIgnoreCase("Y")); 
    }
    public String getFirstName() {
       return (String) sessionData.get("firstName");
    }
    
    public String getLastName() {
       return (String) sessionData.get("lastName");
    }
    
    public String getNameSuffix() {
       return (String) sessionData.get("suffix");
    }
    
    public String getMiddleName() {
        return (String) sessionData.get("middleName");
     }

    public String getNamePrefix() {
        return (String) sessionData.get("title");
     }
    
    public String getPreferredName() {
        return (String) sessionData.get("preferredName");
     }
    
        /**
         * returns the skyPriorityElig flag value
         * @return
         */
    public String getSkyPriorityFlag(){
    	// Same key as isSkyPriorityElig; this gives the raw value, and that method reduces it to a
    	// Y check.
    	return (String) sessionData.get("skyPriorityElig");
    }
    
    /**
     * returns true if the skyPriorityElig is set to Y
     * @return 
     */
    public boolean isSkyPriorityElig(){
    	String priorityFlag = (String) sessionData.get("skyPriorityElig");
    	return (priorityFlag != null && priorityFlag.equalsIgnoreCase("Y"));
    }
    
    public String getName() {
        String fname = getFirstName();
        String lname = getLastName();
        String fullName = null;
        // Both first and last name must be present, or the result is null. For example, "Ann",
        // "Lee" and suffix "Jr" give "Ann Lee Jr", while a missing lastName gives null. Middle
        // name, title and preferred name are never included.
        if(fname != null && lname != null) {
            fullName = fname + " " + lname;
            if (getNameSuffix() != null){
                fullName = fullName + " " + getNameSuffix();
            }
        }
        return fullName;
    }
    
    public String getSmEnrollDate() {
    	// Date values are returned as stored text with no parsing, so their format is whatever the
    	// map holds.
    	return (String) sessionData.get("enrollmentDate");
    }
    
    public String getSkyClubEnrollDate() {
       return (String) sessionData.get("skyClubMembershipEnrollDate");
    }
    
    public String getSkyClubDiscontinueDate() {
       return (String) sessionData.get("skyClubMembershipDiscontinueDate");
    }
    
 
    public boolean isCorporateAgreementFound() {
    	String flag = (String) sessionData.get("corporateAgreementFoundInd");
    	return (flag != null && flag.equalsIgnoreCase("Y")); 
    }    
   
    public String getMQMGiftElig() {
    	// These indicators return the raw value rather than a Y check, unlike the is-methods.
    	return (String) sessionData.get("mqmGiftEligibilityInd");
    }
    public String getRolloverMQM() {
    	return (String) sessionData.get("rolloverMQM");
    }
    public String getLifetimeMQM() {
    	return (String) sessionData.get("lifetimeMQM");
    }
    public String getPrevYearMQM() {
    	return (String) sessionData.get("prevYearMQM");
    }
    public String getCurrYearMQM() {
    	return (String) sessionData.get("currentYearMQM");
    }
    public String getPrevYearMQS() {
    	return (String) sessionData.get("prevYearMQS");
    }
    public String getCurrYearMQS() {
    	return (String) sessionData.get("currentYearMQS");
    }
    public String getPrevYearMQD() {
    	return (String) sessionData.get("prevYearMQD");
    }    
    public String getCurrYearMQD() {
    	return (String) sessionData.get("currentYearMQD");
    }
    
    public String getMillionMilerDescr() {
    	return (String) sessionData.get("millionMilerMemberDesc");
    }
    
    public String getMillionMilerEffDt() {
    	return (String) sessionData.get("millionMilerTierEffectiveDate");
    }
    
    public String getMillionMilerTier() {
    	return (String) sessionData.get("millionMilerMemberTier");
    }
    
    public String getMillionMilerGiftEligInd() {
    	return (String) sessionData.get("millionMilerGiftingEligibilityInd");
    }
    
    public String getChoiceBenefitInd() {
    	return (String) sessionData.get("choiceBenefitInd");
    }    
    
    public String getMktgLangCd() {
    	return (String) sessionData.get("marketingCommLangCd");
    }
    public String getPreferredLangCd() {
    	return (String) sessionData.get("preferredLangCd");
    }

    
    public String getCurrTierEffDt() {
    	return (String) sessionData.get("currentYearTierEffectiveDate");
    }
    public String getCurrTierDiscDt() {
    	return (String) sessionData.get("currentYearTierDiscontinueDate");
    }    
    public String getFutureTierEffDt() {
    	return (String) sessionData.get("futureYearTierEffectiveDate");
    }    
    public String getFutureTierDiscDt() {
    	return (String) sessionData.get("futureYearTierDiscontinueDate");
    }    
    public String getFutureTierCd() {
    	return (String) sessionData.get("futureYearTierCode");
    }
    
    public String getHomeAirportCdPref(){
    	return (String) sessionData.get("custHomeAirportCdPref");
    }

    public String getHomeAirportCdDrvd(){
    	return (String) sessionData.get("custHomeAirportCdDerived");
    }
    
    public String getCustAddrStateProvCd(){
    	return (String) sessionData.get("custAddrStateProvCd");
    }
    
    public String getCustAddrCountryCd(){
    	return (String) sessionData.get("custAddrCountryCd");
    }
    
    public String getCustAddrStatePostalCd(){
    	return (String) sessionData.get("custAddrPostalCd");
    }

    public String getUserNameType(){
    	return (String) sessionData.get("userNameType");
    }
    
    public boolean isSkymilesMbr(){
    	String flag = (String) sessionData.get("isSkymilesMbr");
    	return (flag != null && flag.equalsIgnoreCase("Y")); 
    }
    
    public boolean isSubscribedToEmailStmts(){
    	String flag = (String) sessionData.get("isSubscribedToEmailStmts");
    	return (flag != null && flag.equalsIgnoreCase("Y")); 
    }
    
    public String getLangPromptInd(){
    	return (String) sessionData.get("langPromptInd");
    }
    
    public String getDashJsonStr(){
    	return (String) sessionData.get("dashJsonStr");
    }
    
    public String getMedallionMbrDescr() {
    	String tier = (String) sessionData.get("membershipLevel");
    	if (tier == null) {
    		return null;
    	}
    	// Matching here is case-sensitive: "gm" returns null even though isGoldMedallionMbr
    	// returns true for it. "FF" or any other code also gives null.
    	if (tier.equals("FO")) {
    		return "Silver Medallion"; 
    	}
    	if (tier.equals("GM")) {
    		return "Gold Medallion";
    	}
    	if (tier.equals("PM")) {
    		return "Platinum Medallion";
    	}
    	if (tier.equals("DM")) {
    		return "Diamond Medallion";
    	}
        return null;
    }
    

    public boolean isSilverMedallionMbr() {
    	String tier = (String) sessionData.get("membershipLevel");
    	// Each tier check below ignores case and is false when the key is missing.
    	if (tier != null && tier.equalsIgnoreCase("FO")) {
    		return true;
    	}
    	return false;
    }
    
    public boolean isGoldMedallionMbr() {
    	String tier = (String) sessionData.get("membershipLevel");
    	if (tier != null && tier.equalsIgnoreCase("GM")) {
    		return true;
    	}
    	return false;
    }
    
    public boolean isPlatinumMedallionMbr() {
    	String tier = (String) sessionData.get("membershipLevel");
    	if (tier != null && tier.equalsIgnoreCase("PM")) {
    		return true;
    	}
    	return false;
    }
    
    public boolean isDiamondMedallionMbr() {
    	String tier = (String) sessionData.get("membershipLevel");
    	if (tier != null && tier.equalsIgnoreCase("DM")) {
    		return true;
    	}
    	return false;
    }

    public boolean isGeneralSkymilesMbr() {
    	String tier = (String) sessionData.get("membershipLevel");
    	// "FF" is the general member code from the getMemberShipLevel list.
    	if (tier != null && tier.equalsIgnoreCase("FF")) {
    		return true;
    	}
    	return false;
    }
    
    public String getPartnerTierLvl() {
    	return (String) sessionData.get("partnerTierLvl");
    }
    public String getPartnerCode() {
    	return (String) sessionData.get("partnerCode");
    }

    public boolean isOptinSPG() {
        String flag = (String) sessionData.get("isOptinSPG");
        return (flag != null && flag.equalsIgnoreCase("Y")); 
    }

    
    //Alias for getSessionId.
    public String getKey() {
        // Same result as getSessionId: the loginSessId value.
        return getSessionId();
    }

    //Alias for getSessionData.
    public HashMap<String, String> getMap() {
    	// Returns the same live map as getSessionData.
    	return getSessionData();
    }

    public boolean isIrop() {
        String iropInd = (String) sessionData.get("iropInd");
        return (iropInd != null && iropInd.equalsIgnoreCase("Y")); 
    }
    
    public String getCurrYearCobrandSpent(){
    	return (String) sessionData.get("currYearAnnualCobrandSpent");		
    }
    
    public String getPrevYearCobrandSpent(){
    	return (String) sessionData.get("prevYearAnnualCobrandSpent");		
    }
    public String getCurrYearCobrandSpentThroughDate(){
    	return (String) sessionData.get("currYearCobrandSpentThroughDate");		
    }    
    
    public String getCobrandPartnerCode(){
    	return (String) sessionData.get("cobrandPartnerCode");
    }
    
    public String getCobrandProductCode(){
    	return (String) sessionData.get("cobrandProductCode");
    }
    
    public String getCobrandProductDesc(){
    	return (String) sessionData.get("cobrandProductDesc");
    }
    
    public boolean is360TierMbr(){
    	// Reads the key tierInd360; only Y counts.
    	String flag = (String) sessionData.get("tierInd360");
    	return (flag != null && flag.equalsIgnoreCase("Y"));
    }
    
    public String getSkyClubMemberType(){
    	return (String) sessionData.get("skyClubMemberType");
    }
    
    public boolean isIndividualSkyClubMbr(){
    	String flag = (String) sessionData.get("skyClubMemberType");
    	// "I" and "E" are the only codes these two checks accept, so any other value makes both
    	// false.
    	return (flag != null && flag.equalsIgnoreCase("I"));
    }
    
    public boolean  isExecutiveSkyClubMbr(){
    	String flag = (String) sessionData.get("skyClubMemberType");
    	return (flag != null && flag.equalsIgnoreCase("E"));		
    }
    
    public String getSkyClubGuestCnt() {
    	// The guest count is returned as text, not parsed to a number.
    	return (String) sessionData.get("skyClubGuestCnt");		
    }
    
    public String getSkyClubCurrentYearDiscDate(){
    	// Returned as stored text with no date parsing; null when the key is absent.
    	return (String) sessionData.get("skyClubCurrentYearDiscDate");
    }
}
