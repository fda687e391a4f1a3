package com.cynorix.commons.session.util;

import java.util.HashMap;

/**
 * LoginSessionData is a typed view over a string map of login session attributes. Getters read
 * fixed keys and return null when a key is absent.
 */
public final class LoginSessionData 
{
	private HashMap<String,String> sessionData = null;
	
	private LoginSessionData()
	{
		
	}
	
	/**
	 * The given map is stored by reference. Changes through this object and through the caller's
	 * map are visible to each other.
	 */
	public LoginSessionData(HashMap<String,String> sessionData)
	{
		this.sessionData = sessionData;
	}
	
	/**
	 * The session id is added through put, so a null or blank id is not stored.
	 */
	public LoginSessionData(String sessionId)
	{
		this.sessionData = new HashMap<String,String>();
		this.put("loginSessId", sessionId);
	}
	
	/**
	 * Returns the HashMap containing the SkyMiles Profile
	 * 
	 * @return
	 */
	public HashMap<String,String> getSessionData()
	{
		return this.sessionData;
	}
	
	/**
	 * Set the SkyMiles Profile to the HashMap 
	 * 
	 * @param sessionData - HashMap containing the profile
	 */
	public void setSessionData(HashMap<String,String> sessionData)
	{
		this.sessionData = sessionData;
	}
	
	/**
	 * Returns the value against the key in Session HashMap. 
	 * Will return null if key is not present.
	 * 
	 * @param key
	 * @return String
	 */
	public String get(String key)
	{
		String value = null;
		// This is the only reader that tolerates a null map. Every other getter dereferences
		// sessionData directly.
		if(sessionData != null)
		{
			value = sessionData.get(key);  
		}
		return value;
	}
	
	/**
	 * Enters the key value pair to the Session HashMap.
	 * Will not enter values that are null or blanks.
	 * 
	 * @param key
	 * @param value
	 */
	public void put(String key,String value)
	{
		// Values are trimmed before storing. A null or blank value is ignored, not removed, so an
		// earlier value for the key remains.
		if(value != null)
		{
			value = value.trim();
			if(!value.equals(""))
			{
				// If the map is null (for example, one passed to the map constructor), this throws
				// NullPointerException.
				sessionData.put(key, value);  
				
			}
		}		
	}
	
	/**
	 * Determines if the customer is logged in; a null value means not logged in
	 * @return
	 */
	public boolean isLoggedIn()
	{
		boolean isLoggedIn = false;
		// Like the other is* flags, this is true only for "Y" in either case. Any other value, or
		// a missing key, gives false.
		String flag = this.sessionData.get("isLoggedIn");
		if(flag != null)
		{
			isLoggedIn = flag.equalsIgnoreCase("Y");
		}
		
		return isLoggedIn;
	}
	
	/**
	 * Returns the promo code indicator; a null value means false
	 * @return
	 */
	public boolean isPromoCdInd()
	{
		boolean isPromoCdInd = false;
		String flag = this.sessionData.get("promoCdInd");
		if(flag != null)
		{
			isPromoCdInd = flag.equalsIgnoreCase("Y");
		}
		return isPromoCdInd;
	}
	
	/**
	 * Returns the customer id
	 * @return
	 */
	public String getCustomerId()
	{
		return this.sessionData.get("Id");
	}
	
	/**
	 * This method returns the customer's primary email address
	 * @return Primary email address
	 */
	public String getPrimaryEmailAddr() {
		return this.sessionData.get("emailAddress");
	}
	
	/**
	 * This method returns the SkyMiles number
	 * @return SM number
	 */
	public String getSmNumber() {
		return this.sessionData.get("skymilesNumber");
	}
	

	/**
	 * Int the case the customer is a previous registered member or
	 * logged in, then the session Id should be populated
	 * @return
	 */
	public String getSessionId()
	{
		return this.sessionData.get("loginSessId");
	}
	
	/**
	 * Customer's SkyMiles balance.
	 * @return balanceMiles, if successful; null, otherwise or if not applicable (for non-SkyMiles accounts)
	 */
	public String getSMBalance(){
		return this.sessionData.get("balanceMiles");
	}

	/**
	 * returns the total miles information for SM Member 
	 * @return String, returns total miles for this member if not null.
	 */
	public String getTotalMiles() {
		return this.sessionData.get("totalMiles");
	}

	/**
	 * Customer's Medallion Qualification Miles balance.
	 * @return mqmBalance , if successful; null, otherwise or if not applicable (for non-Medallion members)
	 */
	public String getMQMBalance(){
		return this.sessionData.get("mqmBalance");
	}

	/**
	 * Customer's Medallion Qualification Segments balance.
	 * @return mqSegmentBalance , if successful; null, otherwise or if not applicable (for non-Medallion members)
	 */
	public String getMQSBalance(){
		return this.sessionData.get("mqSegmentBalance");
	}

	/**
	 * Gets the indicator of how customer is eligible to pay with miles 
	 * @return payWithMilesEligibilityInd
	 */
	public String getPayWithMilesIndicator(){
		return this.sessionData.get("payWithMilesEligibilityInd");
	}

	/**
	 * Determines if Customer is Pay with miles eligible
	 * @return true if eligible else false
	 */
	public boolean isPWMElig(){
		boolean isPWMEligible = false;
		String flag = this.sessionData.get("isPayWithMilesEligible"); 
		if(flag != null){
			isPWMEligible = flag.equalsIgnoreCase("Y");
		}
		
		return isPWMEligible;
		
	}
	
	
	/**
	 * Get list of Credit Cards assocated with the customer.
	 * This method will give a comma delimited list of 
	 * values
	 * @return cobrandCardtypeDescList
	 */
	public String getCreditCardDescList(){
		return this.sessionData.get("cobrandCardtypeDescList");
	}
	
	/**
	 * Get list of Credit Cards assocated with the customer.
	 * This method will give a comma delimited list of 
	 * values
	 * @return cobrandCardtypeList
	 */
	public String getCreditCardTypeList(){
		return this.sessionData.get("cobrandCardtypeList");
	}
	
	/**
	 * Check to determine if this is a premium customer
	 * @return true or false
	 */
	public boolean isPremiumCust(){
		boolean isPremiumCustomer = false;
		String flag = this.sessionData.get("isPremiumCustomer");
		if(flag != null){
			isPremiumCustomer = flag.equalsIgnoreCase("Y");
		}		
		return isPremiumCustomer;
		
	}
	
	/**
	 * Check to determine if this is SkyClubMember
	 * @return
	 */
	public boolean isSkyClubMember(){
		boolean isSkyClubMember = false;
		
		String flag = this.sessionData.get("isSkyClubMember");
		if(flag != null){
			isSkyClubMember = flag.equalsIgnoreCase("Y");
		}
		return isSkyClubMember;
	}
	
	/**
	 * Provides the membership level of this member.
	 * @return membership level
	 */
	public String getMemberShipLevel(){
		String membershipLevel = this.sessionData.get("membershipLevel");
		
		return membershipLevel;
	}
	
	/**
	 *  Determines if the member is a Medallion member
	 * @return true if is a Medallion member else false.
	 */
	public boolean isMedallionMember(){
		boolean isMedallionMbr = false;
		
		String flag = this.sessionData.get("isMedallionMbr");
		if(flag != null){
			isMedallionMbr = flag.equalsIgnoreCase("Y");
		}
		return isMedallionMbr;
	}
	
	/**
	 *  Customer's First name.
	 * @return firstName
	 */
	public String getFirstName(){
		return this.sessionData.get("firstName");
	}

	/**
	 *  Customer's Last name.
	 * @return lastName
	 */
	public String getLastName(){
		return this.sessionData.get("lastName");
	}

	/**
	 *  Customer's name suffix.
	 * @return nameSuffix
	 */
	public String getNameSuffix(){
		return this.sessionData.get("suffix");
	}
	
	/**
	 *  Customer's Middle name.
	 * @return middleName
	 */
	public String getMiddleName(){
		return this.sessionData.get("middleName");
	}
	
	/**
	 *  Customer's name prefix.
	 * @return name prefix
	 */
	public String getNamePrefix(){
		// The prefix is stored under the key "title".
		return this.sessionData.get("title");
	}
	/**
	 * Returns the prefered name of the member
	 * @return preferredName
	 */
	public String getPreferredName(){
		return this.sessionData.get("preferredName");
	}
	
	

	
	/**
	 *  Customer's SkyPriority flag, "Y" if eligible.
	 * @return skyPriorityElig
	 */
	public String getSkyPriorityFlag(){
		return this.sessionData.get("skyPriorityElig");
	}
	
	/**
	 *  Whether or not customer is SkyPriority eligible.
	 * @return 
	 */
	public boolean isSkyPriorityElig(){
		boolean isSkyPriorityElig = false;
		String skyPriorityFlag = this.sessionData.get("skyPriorityElig");
		if(skyPriorityFlag != null){
			isSkyPriorityElig =  skyPriorityFlag.equalsIgnoreCase("Y");
		}

		return isSkyPriorityElig;		
	}
	
	/**
	 * Customer's full name.
	 * This is a concatenation of first name, last name, and the suffix if present.
	 * Returns null if first or last name is missing.
	 * @return name
	 */
	public String getName(){
		// For example, "Ann", "Lee", and suffix "Jr" give "Ann Lee Jr". A missing suffix gives
		// "Ann Lee".
		String firstName = getFirstName(); 
		String lastName = getLastName(); 
		String name = null;
		
		if (firstName != null && lastName != null) {
			name = firstName + " " + lastName;
			if (getNameSuffix() != null) {
				name += " " + getNameSuffix();
			}
		} 
	  
		return name;
	}
	
	/**
	 * Customer's SkyMiles enrollment date.
	 * @return smEnrollDate, if successful; null, otherwise or if not applicable (for non-SkyMiles accounts)
	 */
	public String getSmEnrollDate(){
		return this.sessionData.get("enrollmentDate");
	}

	/**
	 * Customer's Sky Club Membership enrollment date.
	 * @return scEnrollDate, if successful; null, otherwise
	 */
	public String getSkyClubEnrollDate(){
		return this.sessionData.get("skyClubMembershipEnrollDate");
	}

	/**
	 * Customer's Sky Club Membership discontinuation date.
	 * @return skyClubDiscontinueDate, if successful; null, otherwise
	 */
	public String getSkyClubDiscontinueDate(){
		return this.sessionData.get("skyClubMembershipDiscontinueDate");
	}
	
	/**
	 * Corporate agreement flag, "Y" if a corporate agreement was found
	 * @return true if a corporate agreement was found else false
	 */
	public boolean isCorporateAgreementFound(){
		boolean isCorporateAgreementFound = false;
		String flag = this.sessionData.get("corporateAgreementFoundInd");
		if(flag != null){
			isCorporateAgreementFound = flag.equalsIgnoreCase("Y");
		}
		
		return isCorporateAgreementFound;
	}
	
	/**
	 * MQM gift eligibility indicator
	 * @return mqmGiftElig
	 */
	public String getMQMGiftElig(){
		return this.sessionData.get("mqmGiftEligibilityInd");
	}
	
	/**
	 * rolloverMQM for customer
	 * @return rolloverMQM, if successful; null, otherwise or if not applicable (for non-Medallion accounts)
	 */
	public String getRolloverMQM(){
		return this.sessionData.get("rolloverMQM");
	}

	/**
	 * lifetimeMQM for customer
	 * @return lifetime, if successful; null, otherwise or if not applicable (for non-Medallion accounts)
	 */
	public String getLifetimeMQM(){
		return this.sessionData.get("lifetimeMQM");
	}
	
	/**
	 * prevYearMQM for customer
	 * @return previousYear, if successful; null, otherwise or if not applicable (for non-Medallion accounts)
	 */
	public String getPrevYearMQM(){
		return this.sessionData.get("prevYearMQM");
	}


	/**
	 * currentYearMQM for customer
	 * @return currentYear, if successful; null, otherwise or if not applicable (for non-Medallion accounts)
	 */
	public String getCurrYearMQM(){
		return this.sessionData.get("currentYearMQM");
	}

	/**
	 * Previous year MQS for customer
	 * @return prevYearMQS, if successful; null, otherwise or if not applicable (for non-Medallion accounts)
	 */
	public String getPrevYearMQS(){
		return this.sessionData.get("prevYearMQS");
	}

	/**
	 * Current year MQS for customer
	 * @return currentYearMQS, if successful; null, otherwise or if not applicable (for non-Medallion accounts)
	 */
	public String getCurrYearMQS(){
		return this.sessionData.get("currentYearMQS");
	}


	/**
	 * Previous year MQD for customer
	 * @return prevYearMQD, if successful; null, otherwise or if not applicable (for non-Medallion accounts)
	 */
	public String getPrevYearMQD(){
		return this.sessionData.get("prevYearMQD");
	}

	/**
	 * Current year MQD for customer
	 * @return currentYearMQD, if successful; null, otherwise or if not applicable (for non-Medallion accounts)
	 */
	public String getCurrYearMQD(){
		return this.sessionData.get("currentYearMQD");
	}
	
	/**
	 * Customer's Million Miler Status description.
	 * @return millionMilerDescr, if successful; null, otherwise or if not applicable (for non-SkyMiles or non-MM accounts)
	 */
	public String getMillionMilerDescr(){
		return this.sessionData.get("millionMilerMemberDesc");
	}
	/**
	 * Customer's Million Miler tier effective date.
	 */
	public String getMillionMilerEffDt(){
		return this.sessionData.get("millionMilerTierEffectiveDate");
	}
	/**
	 * gets Million Miler Tier 
	 * @return millionMilerTier, if present; null, otherwise
	 */
	public String getMillionMilerTier(){
		return this.sessionData.get("millionMilerMemberTier");
	}
	/**
	 * gets Million Miler Gift Eligibility Indicator 
	 * @return millionMilerGiftEligInd, if present; null, otherwise
	 */
	public String getMillionMilerGiftEligInd(){
		return this.sessionData.get("millionMilerGiftingEligibilityInd");
	}
	/**
	 * gets Choice Benefit indicator
	 * @return choiceBenefitEligInd
	 */
	public String getChoiceBenefitInd(){
		return this.sessionData.get("choiceBenefitInd");
	}
	
	/**
	 * Method for getting the member's Marketing communication language code
	 * @return langCd
	 */
	public String getMktgLangCd(){
		return this.sessionData.get("marketingCommLangCd");
	}
	
	/**
	 * Method for getting the member's preferred language code
	 * @return langCd
	 */
	public String getPreferredLangCd(){
		return this.sessionData.get("preferredLangCd");
	}
	
	/**
	 * Gets current year Tier Effective date
	 * @return currTierEffDt
	 */
	public String getCurrTierEffDt(){
		return this.sessionData.get("currentYearTierEffectiveDate");
	}
	
	/**
	 * Gets current year Tier Disc date
	 * @return currTierDiscDt
	 */
	public String getCurrTierDiscDt(){
		return this.sessionData.get("currentYearTierDiscontinueDate");
	}
	
	/**
	 * Gets future year Tier Eff date
	 * @return futureTierEffDt
	 */
	public String getFutureTierEffDt(){
		return this.sessionData.get("futureYearTierEffectiveDate");
	}
	
	/**
	 * Gets future year Tier disc date
	 * @return futureTierDiscDt
	 */
	public String getFutureTierDiscDt(){
		return this.sessionData.get("futureYearTierDiscontinueDate");
	}
	
	/**
	 * gets future year tier code
	 * @return futureTierCd
	 */
	public String getFutureTierCd(){
		return this.sessionData.get("futureYearTierCode");
	}
	
	/**
	 * Gets Home Airport Code
	 * @return homeAirportCd
	 */
	public String getHomeAirportCdPref(){
		return this.sessionData.get("custHomeAirportCdPref");
	}
	
	/**
	 * Gets Home Airport Derived Code
	 * @return homeAirportCdDrvd
	 */
	public String getHomeAirportCdDrvd(){
		return this.sessionData.get("custHomeAirportCdDerived");
	}
	
	/**
	 * Gets Home Address State Prov. Code
	 * @return custAddrStateProvCd
	 */
	public String getCustAddrStateProvCd(){
		return this.sessionData.get("custAddrStateProvCd");
	}
	
	/**
	 * Gets Home Address Country Code
	 * @return custAddrCountryCd
	 */
	public String getCustAddrCountryCd(){
		return this.sessionData.get("custAddrCountryCd");
	}
	
	
	
	/**
	 * Gets Home Address Postal Code
	 * @return custAddrStatePostalCd
	 */
	public String getCustAddrStatePostalCd(){
		return this.sessionData.get("custAddrPostalCd");
	}
	
	
	/**
	 * Gets User name type
	 * @return userNameType
	 */
	public String getUserNameType(){
		return this.sessionData.get("userNameType");
	}
	
	/**
	 * Gets Skymiles member indicator
	 * @return true if Skymiles member else false
	 */
	public boolean isSkymilesMbr(){
		boolean isSkymilesMbr = false;
		
		String flag = this.sessionData.get("isSkymilesMbr");
		if(flag != null){
			isSkymilesMbr = flag.equalsIgnoreCase("Y");
		}
		return isSkymilesMbr;
	}
	
	/**
	 * Detects if user has subscribed to Email statements or not. 
	 * If "Y" then customer is subscribed to the eStatement.  
	 * @return true if subscribed else false
	 */
	public boolean isSubscribedToEmailStmts() {
		boolean isSubscribedToEmailStmts = false;
		String isSubscribedToEmailStmts_attrValue = this.sessionData.get("isSubscribedToEmailStmts");
		if(isSubscribedToEmailStmts_attrValue != null) {
			isSubscribedToEmailStmts = isSubscribedToEmailStmts_attrValue.equalsIgnoreCase("Y");
		}
		return isSubscribedToEmailStmts;
	}
	
	/**
	 * Returns the language prompt indicator.
	 */
	public String getLangPromptInd() {
		return this.sessionData.get("langPromptInd");
	}
	/**
	 * Returns the DASH JSON string.
	 * 
	 */
	public String getDashJsonStr() {
		return this.sessionData.get("dashJsonStr");

	}
	
	/**
	 * Returns the Medallion member descriptions.
	 * @return
	 */
	public String getMedallionMbrDescr() {
		String rtrnStr = null;
		
		// These codes match case-sensitively, unlike the is*MedallionMbr methods, which ignore
		// case. "FF" or any unlisted code returns null.
		String tier = this.sessionData.get("membershipLevel");
		if (tier == null) {
			rtrnStr = null;
		}		
		else if (tier.equals("FO")) {
			rtrnStr = "Silver Medallion";
		}
		else if (tier.equals("GM")) {
			rtrnStr = "Gold Medallion";
		}
		else if (tier.equals("PM")) {
			rtrnStr = "Platinum Medallion";
		}
		else if (tier.equals("DM")) {
			rtrnStr = "Diamond Medallion";
		}
		return rtrnStr;
	}
	
	/**
	 * Determines if this customer is a Silver Medallion member
	 * @return
	 */
	public boolean isSilverMedallionMbr() {
		
		String tier = this.sessionData.get("membershipLevel");
		// "FO" is the Silver code here, matching getMedallionMbrDescr.
		if (tier != null && tier.equalsIgnoreCase("FO")) {
			return true;
		} else {
			return false;
		}		
	}
	
	/**
	 * Determines if this customer is a Gold Medallion member
	 * @return
	 */
	public boolean isGoldMedallionMbr() {
		
		String tier = this.sessionData.get("membershipLevel");
		if (tier != null && tier.equalsIgnoreCase("GM")) {
			return true;
		} else {
			return false;
		}
		
	}
	
	/**
	 * Determines if this customer is a Platinum Medallion member
	 * @return
	 */
	public boolean isPlatinumMedallionMbr() {

		String tier = this.sessionData.get("membershipLevel");
		if (tier != null && tier.equalsIgnoreCase("PM")) {
			return true;
		} else {
			return false;
		}	
		
	}
	
	/**
	 * Determines if this customer is a Diamond Medallion member
	 * @return
	 */
	public boolean isDiamondMedallionMbr() {
		
		String tier = this.sessionData.get("membershipLevel");
		if (tier != null && tier.equalsIgnoreCase("DM")) {
			return true;
		} else {
			return false;
		}	
		
	}
	
	/**
	 * Determines if this customer is a Basic member
	 * @return
	 */
	public boolean isGeneralSkymilesMbr() {
		
		String tier = this.sessionData.get("membershipLevel");
		// "FF" is the only code treated as a general member. A missing level gives false.
		if (tier != null && tier.equalsIgnoreCase("FF")) {
			return true;
		} else {
			return false;
		}	
		
	}
	
	/**
	 * Returns partner tier level code 
	 * @return
	 */
	public String getPartnerTierLvl() {
		return this.sessionData.get("partnerTierLvl");
	}
	
	/**
	 * Returns partner code 
	 * @return
	 */
	public String getPartnerCode() {
		return this.sessionData.get("partnerCode");
	}
	
	/**
	 * Determines if this customer has Opted into SPG or not
	 * @return
	 */
	public boolean isOptinSPG() {
		
		boolean isOptinSPG = false;
		String flag = this.sessionData.get("isOptinSPG");
		if (flag != null) {
			isOptinSPG = flag.equalsIgnoreCase("Y");
		}
		return isOptinSPG;
		
	}	
		/**
	 * getKey() returns a key that can be used to access the session map cache
	 * unique on a per-session basis
	 * @return
	 */
	public String getKey() {
		// The cache key is the login session id, so it is null when no id was stored.
		return getSessionId();
	}
	/**
	 * getMap() returns the map that is cached for the session
	 * @return
	 */
	public HashMap<String, String> getMap() {
		return getSessionData();
	}
	
	/**
	 * isIrop() returns whether transaction is going through irop or not
	 * @return true if iropInd is "Y", false otherwise
	 */
	public boolean isIrop(){
		boolean isIrop = false;
		String flag = this.sessionData.get("iropInd");
		if (flag != null) {
			isIrop = flag.equalsIgnoreCase("Y");
		}
		return isIrop;
	}
	/**
	 * Returns the member's current year cobrand spent.
	 * @return currYearAnnualCobrandSpent
	 */
	public  String getCurrYearCobrandSpent(){
		return this.sessionData.get("currYearAnnualCobrandSpent");
	}
	
	//Previous year spent
	public  String getPrevYearCobrandSpent(){
		return this.sessionData.get("prevYearAnnualCobrandSpent");
	}
	
	//Current year spent through date 
	public  String getCurrYearCobrandSpentThroughDate(){
		return this.sessionData.get("currYearCobrandSpentThroughDate");
	}

	/**
	 *returns partner code
	 * @return partnerCode
	 */
	
	public String getCobrandPartnerCode() {
		return this.sessionData.get("cobrandPartnerCode");
	}
	
	/**
	 *returns product code
	 * @return productCode
	 */
	
	public String getCobrandProductCode() {
		return this.sessionData.get("cobrandProductCode");
	}
	
	/**
	 *returns product desc
	 * @return productDesc
	 */
	
	public String getCobrandProductDesc() {
		return this.sessionData.get("cobrandProductDesc");
	}
	
	/**
	 * Returns true if the 360 tier indicator is "Y"
	 *
	 */
	public boolean is360TierMbr() {
		
        boolean is360TierMbr = false;
		
		String flag = this.sessionData.get("tierInd360");
		if (flag != null) {
			is360TierMbr = flag.equalsIgnoreCase("Y");
		}
		return is360TierMbr;

	}
	
	/**
	 * Method to get the sky club member type of the member.
	 * @return
	 */
	public String getSkyClubMemberType() {
		return this.sessionData.get("skyClubMemberType");
	}
	
	/**
	 * Determines if this customer is an Individual member or not.
	 * @return Boolean
	 */
	public boolean isIndividualSkyClubMbr() {
		
		boolean isIndividualSkyClubMbr = false;
		String flag = this.sessionData.get("skyClubMemberType");
		if (flag != null) {
			// Member type "I" means individual and "E" means executive, both compared ignoring
			// case.
			isIndividualSkyClubMbr = flag.equalsIgnoreCase("I");
		}
		return isIndividualSkyClubMbr;
		
	}	
	
	/**
	 * Determines if this customer is an Executive member or not.
	 * @return Boolean
	 */
	public boolean isExecutiveSkyClubMbr() {
		boolean isExecutiveSkyClubMbr = false;
		String flag = this.sessionData.get("skyClubMemberType");
		if (flag != null) {
			isExecutiveSkyClubMbr = flag.equalsIgnoreCase("E");
		}
		return isExecutiveSkyClubMbr;
		
	}
	
	/**
	 * Method to return the sky club guest count
	 * @return
	 */
	public  String getSkyClubGuestCnt(){
		return this.sessionData.get("skyClubGuestCnt");
	}
	
	public String getSkyClubCurrentYearDiscDate() {
		return this.sessionData.get("skyClubCurrentYearDiscDate");
	}
	/**
	 * Returns the loyalty promo indicator.
	 * 
	 */
	public  String getLoyaltyPromoInd(){
		return this.sessionData.get("loyaltyPromoInd");
	}

	
	/**
	 * method to get the loyalty promo link.
	 */
	public String getLoyaltyPromoLink() {
		return this.sessionData.get("loyaltyPromoLink");
	}
	
		/**
	 * method to get the loyalty promo code.
	 */
	public String getLoyaltyPromoCode() {
		return this.sessionData.get("loyaltyPromoCode");
	}
}
