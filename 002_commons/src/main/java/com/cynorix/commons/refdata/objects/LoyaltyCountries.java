package com.cynorix.commons.refdata.objects;

import com.cynorix.commons.refdata.util.RefdataUtil;
import com.cynorix.commons.session.wxs.util.RefdataCacheUtils;
import com.cynorix.commons.util.DeltaLogger;
import com.cynorix.commons.util.ObjectUtil;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.log4j.Level;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 
 * LoyaltyCountries class - Contains an ArrayList of LoyaltyCountry instances.
 * This class is optimized for access - each get access also pulls
 * from HashMap and the get methods are static so easy to access country info by countryCode
 */
@SuppressWarnings("unchecked")
public class LoyaltyCountries extends AbstractRefdataObject implements RefdataObject {
    
    /**
     * PhoneInformation Class - Contains country phone codes
     */
    public static class PhoneInformation implements Serializable {

        /**
         * Serial version UID
         */
        private static final long serialVersionUID = 1L;
   
        private String countryCode;
        
        /**
         * This defaults to an empty string, while countryCode defaults to null.
         */
        private String countryPhoneCode = "";
    	
    	private String areaCodeMandatory = "";
    	
        public String getCountryCode() {
            return countryCode;
        }
        
        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }
        
        public String getCountryPhoneCode() {
            return this.countryPhoneCode;
        }

        public void setCountryPhoneCode(String countryPhoneCode) {
            this.countryPhoneCode = countryPhoneCode;
        }
        public String getAreaCodeMandatory() {
            return this.areaCodeMandatory;
        }

        public void setAreaCodeMandatory(String areaCodeMandatory) {
            this.areaCodeMandatory = areaCodeMandatory;
        }
    }
    
    /**
     * LoyaltyCountry class - Contains all information about a country.
     * This is just a Collection of Getters and Settors
     */
    public static class LoyaltyCountry implements Serializable {
        
        /**
         * Serial version UID
         */
        private static final long serialVersionUID = 1L;
       
        private String countryCode;
        
        /**
         * Unlike the other fields, this has no empty default and stays null until it is set.
         */
        private String  addressLine1RequiredIndicator;
        
		private String  addressLine2RequiredIndicator = "";
        
		private String  areaTerrPrefectureRequiredIndicator = "";
        
		private String  cityCountyWardRequiredIndicator = "";
        
		private String  countryName = "";
       
		private String  districtTownVillageRequiredIndicator = "";
      
		private String  JFAddressFormatMask = "";
        
		private String  postalCodeFixedLengthIndicator = "";
        
        private String  postalCodeFormat = "";
        
        private String postalCodeLength1AllowedNumber = "";
        
        private String  postalCodeLength2AllowedNumber = "";
        
        private String  postalCodeLength3AllowedNumber = "";
        
        private String  postalCodeLength4AllowedNumber = "";
        
        private String  postalCodeMaximum = "";
        
        private String postalCodeMinimum = "";
        
        private String  postalCodeValidation = "";
        
        private String stateProvinceRequiredIndicator = "";
        
        private String countryPhoneCode = "";
    	
    	private String areaCodeMandatory = "";
        
        public String getCountryCode() {
            return countryCode;
        }
        
        public void setCountryCode(String countryCode) {
            this.countryCode = countryCode;
        }
        
        public String getAddressLine1RequiredIndicator() {
            return addressLine1RequiredIndicator;
        }
        
        public void setAddressLine1RequiredIndicator(String addressLine1RequiredIndicator) {
            this.addressLine1RequiredIndicator = addressLine1RequiredIndicator;
        }
        
        public String getAddressLine2RequiredIndicator() {
            return addressLine2RequiredIndicator;
        }
        
        public void setAddressLine2RequiredIndicator(String addressLine2RequiredIndicator) {
            this.addressLine2RequiredIndicator = addressLine2RequiredIndicator;
        }
        
        public String getAreaTerrPrefectureRequiredIndicator() {
            return areaTerrPrefectureRequiredIndicator;
        }
        
        public void setAreaTerrPrefectureRequiredIndicator(String areaTerrPrefectureRequiredIndicator) {
            this.areaTerrPrefectureRequiredIndicator = areaTerrPrefectureRequiredIndicator;
        }
        
        public String getCityCountyWardRequiredIndicator() {
            return cityCountyWardRequiredIndicator;
        }
        
        public void setCityCountyWardRequiredIndicator(String cityCountyWardRequiredIndicator) {
            this.cityCountyWardRequiredIndicator = cityCountyWardRequiredIndicator;
        }
        
        public String getCountryName() {
            return countryName;
        }
        
        public void setCountryName(String countryName) {
            this.countryName = countryName;
        }
        
        public String getDistrictTownVillageRequiredIndicator() {
            return districtTownVillageRequiredIndicator;
        }
        
        public void setDistrictTownVillageRequiredIndicator(String districtTownVillageRequiredIndicator) {
            this.districtTownVillageRequiredIndicator = districtTownVillageRequiredIndicator;
        }
        
        public String getJFAddressFormatMask() {
            return JFAddressFormatMask;
        }
        
        public void setJFAddressFormatMask(String addressFormatMask) {
            this.JFAddressFormatMask = addressFormatMask;
        }
        
        public String getPostalCodeFixedLengthIndicator() {
            return postalCodeFixedLengthIndicator;
        }
        
        public void setPostalCodeFixedLengthIndicator(String postalCodeFixedLengthIndicator) {
            this.postalCodeFixedLengthIndicator = postalCodeFixedLengthIndicator;
        }
        
        public String getPostalCodeFormat() {
            return postalCodeFormat;
        }
        
        public void setPostalCodeFormat(String postalCodeFormat) {
            this.postalCodeFormat = postalCodeFormat;
        }
        
        public String getPostalCodeLength1AllowedNumber() {
            return postalCodeLength1AllowedNumber;
        }
        
        public void setPostalCodeLength1AllowedNumber(String postalCodeLength1AllowedNumber) {
            this.postalCodeLength1AllowedNumber = postalCodeLength1AllowedNumber;
        }
        
        public String getPostalCodeLength2AllowedNumber() {
            return postalCodeLength2AllowedNumber;
        }
        
        public void setPostalCodeLength2AllowedNumber(String postalCodeLength2AllowedNumber) {
            this.postalCodeLength2AllowedNumber = postalCodeLength2AllowedNumber;
        }
        
        public String getPostalCodeLength3AllowedNumber() {
            return postalCodeLength3AllowedNumber;
        }
        
        public void setPostalCodeLength3AllowedNumber(String postalCodeLength3AllowedNumber) {
            this.postalCodeLength3AllowedNumber = postalCodeLength3AllowedNumber;
        }
        
        public String getPostalCodeLength4AllowedNumber() {
            return postalCodeLength4AllowedNumber;
        }
        
        public void setPostalCodeLength4AllowedNumber(String postalCodeLength4AllowedNumber) {
            this.postalCodeLength4AllowedNumber = postalCodeLength4AllowedNumber;
        }
        
        public String getPostalCodeMaximum() {
            return postalCodeMaximum;
        }
        
        public void setPostalCodeMaximum(String postalCodeMaximum) {
            this.postalCodeMaximum = postalCodeMaximum;
        }
        
        public String getPostalCodeMinimum() {
            return postalCodeMinimum;
        }
        
        public void setPostalCodeMinimum(String postalCodeMinimum) {
            this.postalCodeMinimum = postalCodeMinimum;
        }
        
        public String getPostalCodeValidation() {
            return postalCodeValidation;
        }
        
        public void setPostalCodeValidation(String postalCodeValidation) {
            this.postalCodeValidation = postalCodeValidation;
        }
        
        public String getStateProvinceRequiredIndicator() {
            return stateProvinceRequiredIndicator;
        }
        
        public void setStateProvinceRequiredIndicator(String stateProvinceRequiredIndicator) {
            this.stateProvinceRequiredIndicator = stateProvinceRequiredIndicator;
        }
        
        public String getCountryPhoneCode() {
            return this.countryPhoneCode;
        }

        public void setCountryPhoneCode(String countryPhoneCode) {
            this.countryPhoneCode = countryPhoneCode;
        }
        public String getAreaCodeMandatory() {
            return this.areaCodeMandatory;
        }

        public void setAreaCodeMandatory(String areaCodeMandatory) {
            this.areaCodeMandatory = areaCodeMandatory;
        }
    }
    
    //logger for LoyaltyCountries class
    private static final DeltaLogger logger = new DeltaLogger(LoyaltyCountries.class.getName());
    //collection name for the refdata objects connection
    public static final String LOYALTY_COUNTRIES_COLLECTION_NAME = "LoyaltyCountries";
    //cache file name
    public static final String LOYALTY_COUNTRIES_CACHE_FILE = "loyaltycountries";
    //singleton instance
    protected static LoyaltyCountries instance = null;
    //contains lookup to retrieve individual LoyaltyCountry instances by countryCode
    private volatile HashMap<String, LoyaltyCountry> loyaltyCountriesByCountryCode = new HashMap<String, LoyaltyCountry>();
    //contains lookup to retrieve individual PhoneInformation instances by countryCode
   	private volatile HashMap<String, PhoneInformation> phoneInfoByCountryCode = new HashMap<String, PhoneInformation>();
    //ArrayList of all LoyaltyCountry instances
    private static volatile ArrayList<LoyaltyCountry> loyaltyCountries = new ArrayList<LoyaltyCountry>();
    
    protected void init() {
        // Every exception from the load is swallowed here, so a failed refresh leaves the
        // collections as they were. They are left empty if the load fails during construction.
        try {
            refreshLoyaltyCountriesFromRefdata();
        } catch (Exception e) {
            logger.log("Exception occured refreshing from Server Side ", e);
        }
    }
    
    /**
     * default constructor loads from the Refdata App
     */
    protected LoyaltyCountries() {
        this.setCollectionName(LOYALTY_COUNTRIES_COLLECTION_NAME);
        
        // The data is loaded inside the constructor, so getInstance() returns an already filled
        // instance. A failed load is only logged by init(), which leaves the maps empty rather
        // than failing construction.
        init();
    }
    
    /**
     * getter for the loyalty countries mapped by countryCode
     * 
     * @return HashMap of loyalty countries by "Country_Code"
     */
    public HashMap<String, LoyaltyCountry> getLoyaltyCountriesByCountryCode() {
        return loyaltyCountriesByCountryCode;
    }
    
    /**
     * getter for the loyalty countries phone codes mapped by countryCode
     * 
     * @return HashMap of loyalty countries PhoneInformation by "Country_Code"
     */
    public HashMap<String, PhoneInformation> getLoyaltyCountriesPhCdByCountryCode() {
        return phoneInfoByCountryCode;
    }
    
    /**
     * Returns the phone code for the passed in countryCode or null if not found
     * 
     * @param countryCode country code for country
     * @return phone code
     */
    public String getPhoneCodeForCountryCode(String countryCode) {
    	// A null countryCode throws NullPointerException here, before the null check inside
    	// getPhoneInfoForCountryCode can run.
    	PhoneInformation phoneInformation = getPhoneInfoForCountryCode(countryCode.toLowerCase());
        if (phoneInformation != null) {
            return phoneInformation.getCountryPhoneCode();
        } else {
            return null;
        }
    }
    
    /**
     * Returns the area code is mandatory or not  for countryCode 
     * 
     * @param countryCode country code
     */
    public String getIsAreaCodeMandatoryForCountryCode(String countryCode) {
    	// As in getPhoneCodeForCountryCode, a null countryCode fails here rather than returning
    	// null.
    	PhoneInformation phoneInformation = getPhoneInfoForCountryCode(countryCode.toLowerCase());
        if (phoneInformation != null) {
            return phoneInformation.getAreaCodeMandatory();
        } else {
            return null;
        }
    }
    
    /**
     * Returns the country name for the passed in countryCode, 
     * if incase countryName not available  from Loyaltycountries then populate from Countries
     * 
     * @param countryCode country code for country
     * @return country name
     */
    public static String getCountryName(String countryCode) {
        //get instance   
        getInstance();
        
        LoyaltyCountry loyaltyCountry = LoyaltyCountries.getLoyaltyCountry(countryCode);
        // The code itself is the final fallback. For example, an unknown "ZZ" with no entry in
        // Countries either returns "ZZ".
        String countryName = countryCode;
        if (loyaltyCountry != null) {
            countryName = loyaltyCountry.getCountryName();
        } else if ((countryName = Countries.getCountryName(countryCode)) == null) {
            countryName = countryCode;         
        }
        return countryName;
    }
    
    /**
     * Returns LoyaltyCountry instance for passed in countryCode or null if not found
     * 
     * @param countryCode country code for country
     * @return country instance
     */
    public static LoyaltyCountry getLoyaltyCountry(String countryCode) {
        HashMap<String, LoyaltyCountry> loyaltyCountriesByCountryCode = LoyaltyCountries.getInstance()
                .getLoyaltyCountriesByCountryCode();
        LoyaltyCountry loyaltyCountry = null;
        // An empty map is treated the same as a missing map and gives null without touching
        // countryCode. Only a non-empty map dereferences it, so a null code throws only once data
        // is loaded.
        if (loyaltyCountriesByCountryCode != null && !loyaltyCountriesByCountryCode.isEmpty()) {
            //Get from map by upper case so lookups aren't case sensitive
            loyaltyCountry = loyaltyCountriesByCountryCode.get(countryCode.toUpperCase());
        }
        return loyaltyCountry;
    }
    
    /**
     * Returns the addressLine1RequiredIndicator for the passed in countryCode or null if not found
     * 
     * @param countryCode country code for country
     * @return addressLine1RequiredIndicator
     */
    public static String getAddressLine1RequiredIndicator(String countryCode) {
        LoyaltyCountry country = null;
        // A null code skips the lookup and returns null. This differs from calling
        // getLoyaltyCountry directly, which can throw on null once data is loaded. The sibling
        // getters below follow the same pattern.
        if (countryCode != null) {
            country = LoyaltyCountries.getLoyaltyCountry(countryCode);
        }
        
        if (country != null) {
            return country.getAddressLine1RequiredIndicator();
        } else {
            return null;
        }
    }
    
    
    /**
     * Returns the addressLine2RequiredIndicator for the passed in countryCode or null if not found
     * 
     * @param countryCode country code for country
     * @return addressLine2RequiredIndicator
     */
    public static String getAddressLine2RequiredIndicator(String countryCode) {
        
        LoyaltyCountry country = null;
        if (countryCode != null) {
            country = LoyaltyCountries.getLoyaltyCountry(countryCode);
        }
        
        if (country != null) {
            return country.getAddressLine2RequiredIndicator();
        } else {
            return null;
        }
    }
    
    
    /**
     * Returns the areaTerrPrefectureRequiredIndicator for the passed in countryCode or null if not found
     * 
     * @param countryCode country code for country
     * @return areaTerrPrefectureRequiredIndicator
     */
    public static String getAreaTerrPrefectureRequiredIndicator(String countryCode) {
        LoyaltyCountry country = null;
        
        if (countryCode != null) {
            country = LoyaltyCountries.getLoyaltyCountry(countryCode);
        }
        
        if (country != null) {
            return country.getAreaTerrPrefectureRequiredIndicator();
        } else {
            return null;
        }
    }
    
    
    /**
     * Returns the cityCountyWardRequiredIndicator for the passed in countryCode or null if not found
     * 
     * @param countryCode country code for country
     * @return cityCountyWardRequiredIndicator
     */
    public static String getCityCountyWardRequiredIndicator(String countryCode) {
        LoyaltyCountry country = null;
        
        if (countryCode != null) {
            country = LoyaltyCountries.getLoyaltyCountry(countryCode);
        }
        
        if (country != null) {
            // This repeats the lookup already held in country. With no refresh in between it
            // returns the same entry.
            return LoyaltyCountries.getInstance().getLoyaltyCountry(countryCode).getCityCountyWardRequiredIndicator();
        } else {
            return null;
        }
    }
    
    /**
     * Returns the districtTownVillageRequiredIndicator for the passed in countryCode or null if not found
     * 
     * @param countryCode country code for country
     * @return districtTownVillageRequiredIndicator
     */
    public static String getDistrictTownVillageRequiredIndicator(String countryCode) {
        LoyaltyCountry country = null;
        
        if (countryCode != null) {
            country = LoyaltyCountries.getLoyaltyCountry(countryCode);
        }
        
        if (country != null) {
            return country.getDistrictTownVillageRequiredIndicator();
        } else {
            return null;
        }
    }
    
    /**
     * Returns the countryPhoneCode for the passed in countryCode or null if not found
     * 
     * @param countryCode country code for country
     * @return countryPhoneCode
     */
    public static String getCountryPhoneCode(String countryCode) {
        LoyaltyCountry country = null;
         
        if (countryCode != null) {
            country = LoyaltyCountries.getLoyaltyCountry(countryCode);
        }
        
        if (country != null) {
            return country.getCountryPhoneCode();
        } else {
            return null;
        }
    }
    
    /**
     * Returns the areaCodeMandatory for the passed in countryCode or null if not found
     * 
     * @param countryCode country code for country
     * @return areaCodeMandatory
     */
    public static String getAreaCodeMandatory(String countryCode) {
        LoyaltyCountry country = null;
        
        if (countryCode != null) {
            country = LoyaltyCountries.getLoyaltyCountry(countryCode);
        }
       
        if (country != null) {
            return country.getAreaCodeMandatory();
        } else {
            return null;
        }
    }
    
    /**
     * Returns the JFAddressFormatMask for the passed in countryCode or null if not found
     * 
     * @param countryCode country code for country
     * @return JFAddressFormatMask
     */
    public static String getJFAddressFormatMask(String countryCode) {
        LoyaltyCountry country = null;
       
        if (countryCode != null) {
            country = LoyaltyCountries.getLoyaltyCountry(countryCode);
        }
        
        if (country != null) {
            // This uses the same repeated lookup as getCityCountyWardRequiredIndicator, and it
            // returns the same entry as country.
            return LoyaltyCountries.getInstance().getLoyaltyCountry(countryCode).getJFAddressFormatMask();
        } else {
            return null;
        }
    }
    
    /**
     * Returns the postalCodeFixedLengthIndicator for the passed in countryCode or null if not found
     * 
     * @param countryCode country code for country
     * @return postalCodeFixedLengthIndicator
     */
    public static String getPostalCodeFixedLengthIndicator(String countryCode) {
        LoyaltyCountry country = null;
       
        if (countryCode != null) {
            country = LoyaltyCountries.getLoyaltyCountry(countryCode);
        }
        
        if (country != null) {
            return country.getPostalCodeFixedLengthIndicator();
        } else {
            return null;
        }
    }
    
    /**
     * Returns the postalCodeFormat for the passed in countryCode or null if not found
     * 
     * @param countryCode country code for country
     * @return postalCodeFormat
     */
    public static String getPostalCodeFormat(String countryCode) {
        LoyaltyCountry country = null;
        
        if (countryCode != null) {
            country = LoyaltyCountries.getLoyaltyCountry(countryCode);
        }
        
        if (country != null) {
            return country.getPostalCodeFormat();
        } else {
            return null;
        }
    }
    
    /**
     * Returns the postalCodeLength1AllowedNumber for the passed in countryCode or null if not found
     * 
     * @param countryCode country code for country
     * @return postalCodeLength1AllowedNumber
     */
    public static String getPostalCodeLength1AllowedNumber(String countryCode) {
        LoyaltyCountry country = null;
        
        if (countryCode != null) {
            country = LoyaltyCountries.getLoyaltyCountry(countryCode);
        }
        
        if (country != null) {
            return country.getPostalCodeLength1AllowedNumber();
        } else {
            return null;
        }
    }
    
    /**
     * Returns the postalCodeLength2AllowedNumber for the passed in countryCode or null if not found
     * 
     * @param countryCode country code for country
     * @return postalCodeLength2AllowedNumber
     */
    public static String getPostalCodeLength2AllowedNumber(String countryCode) {
        LoyaltyCountry country = null;
        
        if (countryCode != null) {
            country = LoyaltyCountries.getLoyaltyCountry(countryCode);
        }
        
        
        if (country != null) {
            return country.getPostalCodeLength2AllowedNumber();
        } else {
            return null;
        }
    }
    
    /**
     * Returns the postalCodeLength3AllowedNumber for the passed in countryCode or null if not found
     * 
     * @param countryCode country code for country
     * @return postalCodeLength3AllowedNumber
     */
    public static String getPostalCodeLength3AllowedNumber(String countryCode) {
        LoyaltyCountry country = null;
        
        if (countryCode != null) {
            country = LoyaltyCountries.getLoyaltyCountry(countryCode);
        }
        
        
        if (country != null) {
            return country.getPostalCodeLength3AllowedNumber();
        } else {
            return null;
        }
    }
    
    /**
     * Returns the postalCodeLength4AllowedNumber for the passed in countryCode or null if not found
     * 
     * @param countryCode country code for country
     * @return postalCodeLength4AllowedNumber
     */
    public static String getPostalCodeLength4AllowedNumber(String countryCode) {
        LoyaltyCountry country = null;
        
        if (countryCode != null) {
            country = LoyaltyCountries.getLoyaltyCountry(countryCode);
        }
        
        
        if (country != null) {
            return country.getPostalCodeLength4AllowedNumber();
        } else {
            return null;
        }
    }
    
    /**
     * Returns the postalCodeMaximum for the passed in countryCode or null if not found
     * 
     * @param countryCode country code for country
     * @return postalCodeMaximum
     */
    public static String getPostalCodeMaximum(String countryCode) {
        LoyaltyCountry country = null;
        
        if (countryCode != null) {
            country = LoyaltyCountries.getLoyaltyCountry(countryCode);
        }
        
        
        if (country != null) {
            return country.getPostalCodeMaximum();
        } else {
            return null;
        }
    }
    
    
    /**
     * Returns the postalCodeMinimum for the passed in countryCode or null if not found
     * 
     * @param countryCode country code for country
     * @return postalCodeMinimum
     */
    public static String getPostalCodeMinimum(String countryCode) {
        LoyaltyCountry country = null;
        
        if (countryCode != null) {
            country = LoyaltyCountries.getLoyaltyCountry(countryCode);
        }
        
        
        if (country != null) {
            return country.getPostalCodeMinimum();
        } else {
            return null;
        }
    }
    
    
    /**
     * Returns the postalCodeValidation for the passed in countryCode or null if not found
     * 
     * @param countryCode country code for country
     * @return postalCodeValidation
     */
    public static String getPostalCodeValidation(String countryCode) {
        LoyaltyCountry country = null;
        
        if (countryCode != null) {
            country = LoyaltyCountries.getLoyaltyCountry(countryCode);
        }
        
        
        if (country != null) {
            return country.getPostalCodeValidation();
        } else {
            return null;
        }
    }
    
    
    /**
     * Returns the stateProvinceRequiredIndicator for the passed in countryCode or null if not found
     * 
     * @param countryCode country code for country
     * @return stateProvinceRequiredIndicator
     */
    public static String getStateProvinceRequiredIndicator(String countryCode) {
        LoyaltyCountry country = null;
        
        if (countryCode != null) {
            country = LoyaltyCountries.getLoyaltyCountry(countryCode);
        }
        
        
        if (country != null) {
            return country.getStateProvinceRequiredIndicator();
        } else {
            return null;
        }
    }
    
    
    /**
     * Returns all of the LoyaltyCountry objects as a list
     * 
     * @return all loyalty countries
     */
    public static ArrayList<LoyaltyCountry> getAllCountries() {
        
        // Creating the instance first fills the static list before it is returned. The caller gets
        // the current list, not a copy; a refresh swaps in a new list instead of changing it.
        LoyaltyCountries.getInstance();
        return loyaltyCountries;
    }
    
    /**
     * Returns the single instance of LoyaltyCountries, creating it on first use
     * 
     * @return instance of Loyalty countries 
     */
    public static LoyaltyCountries getInstance() {
        // This first check runs without a lock so later calls skip synchronization. The
        // synchronized create() checks again so two threads that both see null still build only
        // one instance.
        if (LoyaltyCountries.instance == null) {
            LoyaltyCountries.instance = LoyaltyCountries.create();
        }
        
        return LoyaltyCountries.instance;
    }
    
    /**
     * Holding the class lock here means only one constructor runs, even if several threads enter
     * getInstance() at the same time. The constructor loads data through init(), so the first
     * caller waits for that load.
     */
    private static synchronized LoyaltyCountries create() {
        
        if (LoyaltyCountries.instance == null) {
            LoyaltyCountries.instance = new LoyaltyCountries();
        }
        
        return LoyaltyCountries.instance;
    }
    
    public static boolean hasInstance() {
        return LoyaltyCountries.instance != null;
    }
    
    //Do nothing if no instance has been created
    public static void refresh() throws Exception {
        try {
            if (LoyaltyCountries.hasInstance()) {
            	getInstance().refreshLoyaltyCountriesFromRefdata();
            }
        } catch (Exception e) {
            logger.log("Exception occured refreshing from Server Side ", e);
        }
    }

    /**
     * Clears out the hashmap and array used to store the loyalty countries
     */
    public void clearCache() {
        // All three collections are cleared together, so the maps and the list stay consistent for
        // addLoyaltyCountry to refill.
        this.loyaltyCountriesByCountryCode.clear();
        this.phoneInfoByCountryCode.clear();
        LoyaltyCountries.loyaltyCountries.clear();
    }
    
    /**
     * initLoyaltyCountries method sets loyaltycountries by countrycode from array 
     * replaces existing contents on update
     * 
     * @param allLoyaltyCountriesList ArrayList of LoyaltyCountry 
     */
    
    private void initLoyaltyCountries(ArrayList<LoyaltyCountry> allLoyaltyCountriesList) {
        
        int iLoyaltyCountriesSize = 0;
        
        // A null or empty list returns before anything is replaced, so existing countries survive a
        // bad load. Only a non-empty list replaces them.
        if (allLoyaltyCountriesList != null && !allLoyaltyCountriesList.isEmpty()) {
            iLoyaltyCountriesSize = allLoyaltyCountriesList.size();
            
            if (logger.isEnabledFor(DeltaLogger.DEBUG)) {
                logger.debug("Setting Loyalty Country cache : size= " + iLoyaltyCountriesSize);
            }
            
            //put the new countries in new collections and swap them in once complete
            HashMap<String, LoyaltyCountry> newCountriesByCountryCode = new HashMap<String, LoyaltyCountry>();
            ArrayList<LoyaltyCountry> newLoyaltyCountries = new ArrayList<LoyaltyCountry>();
            
            for (int i = 0; i < iLoyaltyCountriesSize; i++) {
                
                LoyaltyCountry country = allLoyaltyCountriesList.get(i);
                if (country != null) {
                    newLoyaltyCountries.add(country);
                    newCountriesByCountryCode.put(country.getCountryCode().toUpperCase(), country);
                }
                
            }
            this.loyaltyCountriesByCountryCode = newCountriesByCountryCode;
            this.phoneInfoByCountryCode = new HashMap<String, PhoneInformation>();
            LoyaltyCountries.loyaltyCountries = newLoyaltyCountries;
        }
    }

    /**
     * @return String value for the cachefilename 
     */
    public static String getLocalCacheFileName() {
        // The directory string is joined directly to the name and extension, so it must end with a
        // separator. For example, "dir/" + "loyaltycountries" + extension.
        return RefdataUtil.getRefdataCacheDirectory()+ LOYALTY_COUNTRIES_CACHE_FILE +RefdataUtil.XML_FILE_EXTENSION;
    }
    
    /*
     * refreshLoyaltyCountriesFromRefdata - initializes cache of loyalty countries
     * 
     * @param none
     * 
     * @return none
     */
    public void refreshLoyaltyCountriesFromRefdata() throws IOException {
        // The list reference is captured before loading so an IOException can put the same
        // reference back. initLoyaltyCountries swaps in a new list rather than refilling this one,
        // so the captured reference keeps the contents from before the refresh.
        ArrayList<LoyaltyCountry> allLoyaltyCountriesBackup = loyaltyCountries;
        InputStream refdataInputStream = null;
        ArrayList<LoyaltyCountry> allLoyaltyCountriesList = null;
        int iLoyCountrySize=0;
        
        try {
            // Load from CacheUtils/ Grid
            allLoyaltyCountriesList = (ArrayList<LoyaltyCountry>) RefdataCacheUtils.getObjectFromCache(LOYALTY_COUNTRIES_CACHE_FILE);
            
            // An empty list from the grid cache counts as a miss, just like null, so the next step
            // asks the refdata server.
            if ((allLoyaltyCountriesList == null) || allLoyaltyCountriesList.isEmpty()) {
                logger.info("LoyaltyCountries: Fetched from Object Grid cache size is 'null' so loading from RefdataApp");
                // Loads from server
                try {
                    refdataInputStream = RefdataUtil.getRefdataInputStream(LoyaltyCountries.LOYALTY_COUNTRIES_COLLECTION_NAME,"");
                    allLoyaltyCountriesList = (ArrayList<LoyaltyCountry>) ObjectUtil.receiveObject(refdataInputStream);
                } catch (IOException serverExcp) {
                    logger.log("Exception occured loading from RefdataApp ", serverExcp);
                }
            }
            
            // Server data replaces the cache only when it holds at least one entry. Otherwise the
            // local XML file is tried, so an empty server answer never wipes the countries already
            // loaded.
            if ((allLoyaltyCountriesList != null) && !allLoyaltyCountriesList.isEmpty()) {
                initLoyaltyCountries(allLoyaltyCountriesList);
                iLoyCountrySize = allLoyaltyCountriesList.size();
                logger.info("LoyaltyCountry: Fetched from Server Cache(RefdataApp) size is " + iLoyCountrySize);
            } else {
                //we do not have any succeeded one
                refreshLoyaltyCountriesFromLocalCache();
            }
            
        } catch (IOException ioExcp) {
            // The backup reference is restored before the exception is rethrown, so callers still
            // see the failure. init() and refresh() catch it and log it.
            loyaltyCountries = allLoyaltyCountriesBackup;
            throw ioExcp;
        } finally {
            // This runs on every path, including when the grid cache satisfied the load and
            // refdataInputStream is still null.
            RefdataUtil.closeInputStream(refdataInputStream);
        }
    }
    
    /*
     * refreshLoyaltyCountriesFromLocalCache - initializes cache of loyalty countries
     * 
     * @param none
     * 
     * @return none
     */
    public void refreshLoyaltyCountriesFromLocalCache() throws IOException {
        if (logger.isEnabledFor(DeltaLogger.DEBUG)) {
            logger.debug("Loading from file: " + LoyaltyCountries.getLocalCacheFileName());
        }
        ArrayList<LoyaltyCountry> allLoyaltyCountriesList = null;
        
        //LoadFrom xml-temp file
        allLoyaltyCountriesList = (ArrayList<LoyaltyCountry>) ObjectUtil.receiveObject(LoyaltyCountries.getLocalCacheFileName());
        //Check if array not null
        if ((allLoyaltyCountriesList != null) && !allLoyaltyCountriesList.isEmpty()) {
            logger.info("Retrived from local xml " + allLoyaltyCountriesList.size() + " countries");
            initLoyaltyCountries(allLoyaltyCountriesList);
        }
    }
    
    /*
     * updateLoyaltyCountriesToLocalCache - update the local file with loyalty countries
     * 
     * @param none
     * 
     * @return none
     */
    public void updateLoyaltyCountriesToLocalCache() throws IOException {
        // This writes the static list that the local cache loader later reads back.
        ObjectUtil.sendObject(getLocalCacheFileName(), loyaltyCountries);
    }
    
    public static void updateLocalCache() throws IOException {
        LoyaltyCountries.getInstance().updateLoyaltyCountriesToLocalCache();
    }
    
    /**
     * Adds a LoyaltyCountry entry to the hashmap which has countries by country 
     * code as well as the array with all loyalty countries in no particular order.
     * Nothing happens if LoyaltyCountry is null
     * 
     * @param loyaltyCountry
     */
    private void addLoyaltyCountry(LoyaltyCountry loyaltyCountry) {
        if (loyaltyCountry != null) {
            //add to array
            LoyaltyCountries.loyaltyCountries.add(loyaltyCountry);
            //add to map by country code
            this.loyaltyCountriesByCountryCode.put(loyaltyCountry.getCountryCode().toUpperCase(), loyaltyCountry);
        }
    }
    
    /**
     * Adds a PhoneInformation entry to the hashmap which has phone codes by country 
     * code.
     * Nothing happens if PhoneInformation is null
     * 
     * @param phnInfo
     */
    private void addLoyaltyCountryPhoneCode(PhoneInformation phnInfo) {
        if (phnInfo != null) {
     	   //add to map by country code
            this.phoneInfoByCountryCode.put(phnInfo.getCountryCode(), phnInfo);
            logger.debug("phoneCodeByCountryCodeMap size"+this.phoneInfoByCountryCode.size());
        }
    }
    
    /**
     * Return the PhoneInformation for a given countryCode
     * 
     * @param countryCode
     */
    private PhoneInformation getPhoneInfoForCountryCode(String countryCode) {
    	if (countryCode != null) {
    		// Input is lower-cased to line up with phone map keys. Callers also lower-case before
    		// calling, which has no further effect.
    		return this.phoneInfoByCountryCode.get(countryCode.toLowerCase());
        }
    	//If phone code not available return null
    	return null;
    }
    
    
    /**
     * Run test method: Compiled of various tests for easy testing
     * 
     * @param args
     */
    public static void main(String[] args) {
        // Each call creates and loads the singleton on first use.
        testCountry("AF");
        testCountry("LA");
        testCountry("US");
        
        testAllCountries();
    }
    
    /**
     * Tests a country and logs all country info
     * 
     * @param countryCode
     */
    private static void testCountry(String countryCode) {
        // All output goes to debug, so nothing appears unless DEBUG is enabled.
        if (logger.isEnabledFor(Level.DEBUG)) {
            logger.debug("TEST LoyaltyCountries: " + countryCode);
            logger.debug("LoyaltyCountries.getCountryName(): " + getCountryName(countryCode) );
            logger.debug("LoyaltyCountries.getAddressLine1RequiredIndicator(): " + getAddressLine1RequiredIndicator(countryCode) );
            logger.debug("LoyaltyCountries.getAddressLine2RequiredIndicator(): " + getAddressLine2RequiredIndicator(countryCode) );
            logger.debug("LoyaltyCountries.getAreaTerrPrefectureRequiredIndicator(): " + getAreaTerrPrefectureRequiredIndicator(countryCode) );
            logger.debug("LoyaltyCountries.getCityCountyWardRequiredIndicator(): " + getCityCountyWardRequiredIndicator(countryCode) );
            logger.debug("LoyaltyCountries.getDistrictTownVillageRequiredIndicator(): " + getDistrictTownVillageRequiredIndicator(countryCode) );
            logger.debug("LoyaltyCountries.getJFAddressFormatMask(): " + getJFAddressFormatMask(countryCode) );
            logger.debug("LoyaltyCountries.getPostalCodeFixedLengthIndicator(): " + getPostalCodeFixedLengthIndicator(countryCode) );
            logger.debug("LoyaltyCountries.getPostalCodeFormat(): " + getPostalCodeFormat(countryCode) );
            logger.debug("LoyaltyCountries.getPostalCodeLength1AllowedNumber(): " + getPostalCodeLength1AllowedNumber(countryCode) );
            logger.debug("LoyaltyCountries.getPostalCodeLength2AllowedNumber(): " + getPostalCodeLength2AllowedNumber(countryCode) );
            logger.debug("LoyaltyCountries.getPostalCodeLength3AllowedNumber(): " + getPostalCodeLength3AllowedNumber(countryCode) );
            logger.debug("LoyaltyCountries.getPostalCodeLength4AllowedNumber(): " + getPostalCodeLength4AllowedNumber(countryCode) );
            logger.debug("LoyaltyCountries.getPostalCodeMaximum(): " + getPostalCodeMaximum(countryCode) );
            logger.debug("LoyaltyCountries.getPostalCodeMinimum(): " + getPostalCodeMinimum(countryCode) );
            logger.debug("LoyaltyCountries.getPostalCodeValidation(): " + getPostalCodeValidation(countryCode) );
            logger.debug("LoyaltyCountries.getCountryPhoneCode(): " + getCountryPhoneCode(countryCode) );
            logger.debug("LoyaltyCountries.getAreaCodeMandatory(): " + getAreaCodeMandatory(countryCode) );
        }
    }
    
    /**
     * Tests all of the countries
     */
    private static void testAllCountries() {
        // The iteration runs over the upper-cased map keys, so each key can be fed back into the
        // static getters.
        HashMap<String, LoyaltyCountry> loyaltyCountries = LoyaltyCountries.getInstance().getLoyaltyCountriesByCountryCode();
        Iterator<String> iterator = loyaltyCountries.keySet().iterator();
        logger.debug("Countries List:");
        while (iterator.hasNext()) {
            String key = iterator.next();
            logger.debug(key + ":" + getCountryName(key)+":" + getCountryPhoneCode(key) );
        }
    }
    
    /**
     * Tests the getter method to retrieve all of the countries
     */
    private static void testGetAllCountries() {
        logger.debug("TEST getAllCountries: ");
        ArrayList<LoyaltyCountry> allCountries = getAllCountries();
        
        // This reads the live static list, so its size can change during a refresh.
        for (int i = 0; i < allCountries.size(); i++) {
            logger.debug("getAllCountries CountryCode: " + allCountries.get(i).getCountryCode());
            logger.debug("getAllCountries CountryName: " + allCountries.get(i).getCountryName());
        }
    }
    /**
     * Loads the loyalty countries from a test XML file into the cache
     */
    public static void getTestAllCountriesFromXML() {
     
      File xmlFile = new File("/temp/LoyaltyCountries.xml");
      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder dBuilder;
      int countryCodeAbsenceCounter=0;
      try {
    	  // External general and parameter entities are switched off, and entity references are
    	  // not expanded, so parsing reads only the named file.
    	  dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	  dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	  dbFactory.setExpandEntityReferences(false);
    	  dBuilder = dbFactory.newDocumentBuilder();
      } catch (ParserConfigurationException e) {
    	  logger.debug("new Doc builder failed");
          return;		 
     }
     Document doc;
     try {
         doc = dBuilder.parse(xmlFile);	 
     } catch (SAXException e) {
         logger.debug("builder.parse failed");
         return;		 
     } catch (IOException e) {
         logger.debug("builder.parse failed");
         return;		 
     }		 
      doc.getDocumentElement().normalize();
      logger.debug("Root element :" + doc.getDocumentElement().getNodeName());
      NodeList nList = doc.getElementsByTagName("CountryResponse");
      // Each CountryResponse element is cast to Element without checking its node type.
      // Getter-based lookups are not used, so attributes that are absent become empty strings.
      if ((nList != null) && (nList.getLength()>0)) {

 	     for (int temp = 0; temp < nList.getLength(); temp++) {
                Node nNode = nList.item(temp);
                Element element = (Element) nNode;
                LoyaltyCountry country = new LoyaltyCountries.LoyaltyCountry();
                country.setCountryCode(element.getAttribute("CountryCode"));
                country.setAddressLine1RequiredIndicator(element.getAttribute("AddressLine1RequiredIndicator"));
                country.setAddressLine2RequiredIndicator(element.getAttribute("AddressLine2RequiredIndicator"));
                country.setAreaTerrPrefectureRequiredIndicator(element.getAttribute("AreaTerrPrefectureRequiredIndicator"));
                country.setCityCountyWardRequiredIndicator(element.getAttribute("CityCountyWardRequiredIndicator"));
                country.setCountryName(element.getAttribute("CountryName"));
                country.setDistrictTownVillageRequiredIndicator(element.getAttribute("DistrictTownVillageRequiredIndicator"));
                country.setJFAddressFormatMask(element.getAttribute("JFAddressFormatMask"));
                country.setPostalCodeFixedLengthIndicator(element.getAttribute("PostalCodeFixedLengthIndicator"));
                country.setPostalCodeFormat(element.getAttribute("PostalCodeFormat"));
                country.setPostalCodeLength1AllowedNumber(element.getAttribute("PostalCodeLength1AllowedNumber"));
                country.setPostalCodeLength2AllowedNumber(element.getAttribute("PostalCodeLength2AllowedNumber"));
                country.setPostalCodeLength3AllowedNumber(element.getAttribute("PostalCodeLength3AllowedNumber"));
                country.setPostalCodeLength4AllowedNumber(element.getAttribute("PostalCodeLength4AllowedNumber"));
                country.setPostalCodeMaximum(element.getAttribute("PostalCodeMaximum"));
                country.setPostalCodeMinimum(element.getAttribute("PostalCodeMinimum"));
                country.setPostalCodeValidation(element.getAttribute("PostalCodeValidation"));
                country.setStateProvinceRequiredIndicator(element.getAttribute("StateProvinceRequiredIndicator"));
                // Phone data is copied only when the phone map already has this code in lower
                // case. This means getTestAllCountryPhoneCdFromXML must run first for phone codes
                // to appear.
                if(getInstance().phoneInfoByCountryCode.containsKey(country.getCountryCode().toLowerCase())){
                	country.setCountryPhoneCode(getInstance().getPhoneCodeForCountryCode(country.getCountryCode()));
                	country.setAreaCodeMandatory(getInstance().getIsAreaCodeMandatoryForCountryCode(country.getCountryCode()));
                }else{
                	logger.debug("Phone Code Not Present CountryCode:"+country.getCountryCode()+"-----CountryName:"+country.getCountryName());
                	countryCodeAbsenceCounter++;
                }
                logger.debug("Country "+country.getCountryCode()+" added..."+temp);
                // Countries are appended without clearCache, so calling this twice duplicates list
                // entries. The map keeps the last entry for each code.
                getInstance().addLoyaltyCountry(country);
 	     }
 	     logger.debug("size"+getInstance().phoneInfoByCountryCode.size());
         logger.debug("Country Code Absence Counter::"+countryCodeAbsenceCounter);
      }
    }
    /**
     * Loads the country phone codes from a test XML file into the cache
     */
    public static void getTestAllCountryPhoneCdFromXML() {
     
      File xmlFile = new File("/temp/CountryPhoneCodes.xml"); 
      DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
      DocumentBuilder dBuilder;
      
      try {
    	  dbFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    	  dbFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    	  dbFactory.setExpandEntityReferences(false);
    	  dBuilder = dbFactory.newDocumentBuilder();
      } catch (ParserConfigurationException e) {
     			logger.debug("new Doc builder failed");		 
      		return;		 
     }
     Document doc;
     try {
     doc = dBuilder.parse(xmlFile);	 
     } catch (SAXException e) {
     logger.debug("builder.parse failed");
      	  return;		 
     } catch (IOException e) {
     logger.debug("builder.parse failed");
      	  return;		 
     }
     
      doc.getDocumentElement().normalize();
      logger.debug("Root element :" + doc.getDocumentElement().getNodeName());
      NodeList nList = doc.getElementsByTagName("Country");
      logger.debug("-----------------------");
      for (int temp = 0; temp < nList.getLength(); temp++) {
       
         Node nNode = nList.item(temp);
         PhoneInformation phoneInfo = new PhoneInformation();
        		// A non-element node still adds an empty PhoneInformation whose country code is
        		// null, stored under the key null.
        		if (nNode.getNodeType() == Node.ELEMENT_NODE) {
        		   Element eElement = (Element) nNode;
		    logger.debug("PhoneCode : " + getPhoneCdValue("PhoneCode",eElement,phoneInfo));
		    logger.debug("CountryCode : " + getCountryCdValue("CountryCode",eElement,phoneInfo));
		    logger.debug("AreaCodeMandatory : " + getIsAreaCodeMandatory("MandatoryAreaCode",eElement,phoneInfo));
        	} 
            getInstance().addLoyaltyCountryPhoneCode(phoneInfo);

	     }
    }
    
    private static String getPhoneCdValue(String sTag, Element eElement,PhoneInformation phnInfo) {
        // The tag must be present. A missing tag makes item(0) null and throws. An empty element
        // has no child and stores "NA".
        NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
        Node nValue = nlList.item(0);
        if(nValue!=null){
            phnInfo.setCountryPhoneCode(nValue.getNodeValue());
        }else{
        	phnInfo.setCountryPhoneCode("NA");
        }
	    return phnInfo.getCountryPhoneCode();
  }

    private static String getCountryCdValue(String sTag, Element eElement,PhoneInformation phnInfo) {
                // This follows the same rule as getPhoneCdValue, and an empty element stores "NA"
                // as the country code key.
                NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
                Node nValue = nlList.item(0);
                if(nValue!=null){
                    phnInfo.setCountryCode(nValue.getNodeValue());
                }else{
                	phnInfo.setCountryCode("NA");
                }
                return phnInfo.getCountryCode();
    }
    
    private static String getIsAreaCodeMandatory(String sTag, Element eElement,PhoneInformation phnInfo) {
                // This follows the same rule as getPhoneCdValue. A missing MandatoryAreaCode tag
                // throws, and an empty one stores "NA".
                NodeList nlList = eElement.getElementsByTagName(sTag).item(0).getChildNodes();
                Node nValue = nlList.item(0);
                if(nValue!=null){
                	phnInfo.setAreaCodeMandatory(nValue.getNodeValue());
                }else{
                	phnInfo.setAreaCodeMandatory("NA");
                }
                return phnInfo.getAreaCodeMandatory();
    }
}
