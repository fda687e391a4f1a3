/*
 * Turns a phone entry into one of the integer result codes by checking the country code first.
 * Codes that match a North American entry go to separate three-digit area code and seven-digit
 * number checks in AddressUtils; all other codes go to a digit-count check on area code and number
 * joined together.
 */
package com.cynorix.commons.util.validation;

public class PhoneUtils
{
    /*
     * ERROR CODES
     */
    public static final int VALID = 0;
    public static final int INVALID_PHONE_COUNTRY_CODE = 1;
    public static final int INVALID_US_AREA_CODE = 2;
    public static final int INVALID_US_PHONE_NUMBER = 3;
    public static final int BLANK_PHONE_NUMBER = 4;
    public static final int INVALID_NON_US_PHONE_NUMBER = 5;
    
    public static final String EMPTY_STRING = "";
    
    /**
     * The loop in validatePhone reads exactly four entries, so this array must hold at least four.
     */
    public static String[] nanpCountryCodes = { "+001", "001", "+1", "1"};
    
    /**
     * Validates phone number.
     * 
     * @param phoneNo the phoneNo to be validated
     * @param areaCd the areaCd to be validated
     * @param countryCd the countryCd to be validated
     * @return error code.
     */
    public static final int validatePhone(String phoneNo, String areaCd, String countryCd)
    {
        String completePhNo = null;
        boolean requiredUSCheck = false;
    
        // A non-blank country code with no digits or more than ten digits fails here. A null or
        // empty code passes this line but later returns INVALID_PHONE_COUNTRY_CODE on the non-US
        // path.
        if (countryCd != null && !countryCd.equals(EMPTY_STRING) && !AddressUtils.isValidPhoneCountryCode(countryCd))
            return INVALID_PHONE_COUNTRY_CODE;

        if(countryCd != null)
        {
            for(int i = 0; i < 4; i++)
            {
                // Matching ignores only case, so "+1 " with a trailing space takes the non-US
                // path.
                if(nanpCountryCodes[i].equalsIgnoreCase(countryCd))
                {
                    requiredUSCheck = true;
                    break;
                }
            }
        }
        
        if(requiredUSCheck)
        {
            if (areaCd == null || areaCd.equals(EMPTY_STRING) || !AddressUtils.isValidUSAreaCode(areaCd))
            {
                return INVALID_US_AREA_CODE;
            }            
            else if (phoneNo != null && !phoneNo.equals(EMPTY_STRING))
            {
                // Only seven digits pass, so "(555) 123-4567" given as phoneNo fails here with ten
                // digits.
                if (!AddressUtils.isValidUSPhone(phoneNo))
                    return INVALID_US_PHONE_NUMBER;
            }
            else if(phoneNo == null || phoneNo.length() < 1)
            {
                return BLANK_PHONE_NUMBER;
            }
        }
        else
        {
  
            if (countryCd == null || countryCd.equals(EMPTY_STRING) || !AddressUtils.isValidPhoneCountryCode(countryCd))
            {
                return INVALID_PHONE_COUNTRY_CODE;
            }
            else
            {
                if (phoneNo != null && !phoneNo.equals(EMPTY_STRING)) 
                {
                    // A null areaCd joins as the text "null", which adds no digits. For example,
                    // null plus "7946 0000" leaves 8 digits, inside the allowed 4 to 14.
                    completePhNo = areaCd + phoneNo;
                    if (!AddressUtils.isValidNonUSPhone(completePhNo))
                    {
                        return INVALID_NON_US_PHONE_NUMBER;
                    }                    
                }
                else if(phoneNo == null || phoneNo.length() < 1)
                {
                    // A blank number on this path reports INVALID_NON_US_PHONE_NUMBER, not
                    // BLANK_PHONE_NUMBER as on the US path.
                    return INVALID_NON_US_PHONE_NUMBER;
                }
            }
        }
        /* everything goes well */
        return VALID;
    }
}
