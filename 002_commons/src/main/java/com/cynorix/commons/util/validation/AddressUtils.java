package com.cynorix.commons.util.validation;

public class AddressUtils
{
    /**
     * Validates phone country code.
     * 
     * @param phoneCountryCode the phoneCountryCode to be validated
     * @return a flag indicates if phone country code is valid
     */
    public static final boolean isValidPhoneCountryCode(String phoneCountryCode)
    {
        String temp = null;
        
        // Only the digits count, so "+44" passes as 44. A null input stays null here and is
        // rejected.
        temp = getDigits(phoneCountryCode);
        if(temp == null || temp.length() < 1 || temp.length() > 10)
            return false;
        else           
            return true;
    }
    
    /**
     * This method returns digits in the string.
     * 
     * @param string the string to be processed
     * @return the string containing digits
     */
    public static String getDigits(String string)
    {
        // Returns null for null input and an empty string when there are no digits. For example,
        // "(555) 123-4567" gives "5551234567".
        StringBuffer sb = new StringBuffer();

        if(string == null)
            return string;

        for(int i = 0; i < string.length(); i++)
        {
            if(Character.isDigit(string.charAt(i)))
                sb.append(string.charAt(i));
        }
        return sb.toString();
    }
    
    /**
     * Validates us area code.
     * 
     * @param areaCode the areaCode to be validated
     * @return a flag indicates if us area code is valid
     */
    public static final boolean isValidUSAreaCode(String areaCode)
    {
        String temp = null;
        
        // Blank input is rejected before stripping. Input with no digits still fails the length
        // check below.
        if(areaCode == null || areaCode.length() < 1)
            return false;
        
        temp = getDigits(areaCode);
        if(temp == null || temp.length() != 3)
            return false;
        else
            return true;

    }
    
    /**
     * Validates us phone. 
     * The method strips away all special characters like '.','(',')','-', etc and validates only the digits.
     * 
     * @param phone the phone to be validated
     * @return a flag indicates if us phone is valid
     */
    public static final boolean isValidUSPhone(String phone)
    {
        String temp = null;
        Float f = null;
        long telenum;

        if(phone == null || phone.length() < 1)
            return false;
            
        temp = getDigits(phone);
        // Exactly seven digits, with the area code excluded. For example, "555-1234" strips to
        // "5551234".
        if(temp == null || temp.length() != 7)
            return false;

        try
        {
            // The text holds only digits here, so this parse tests the value rather than the
            // format.
            f = new Float(temp);
        }
        catch(Exception exp)
        {
            return false;
        }

        telenum = f.longValue();
        // All-zero numbers such as "000-0000" are rejected.
        if(telenum == 0)
            return false;
        else
            return true;        
    }
    
    /**
     * Validates non us phone number. 
     * The method strips away all special characters like '.','(',')','-', etc and validates only the digits.
     * 
     * @param phone the phone to be validated
     * @return a flag indicates if non us phone is valid
     */
    public static final boolean isValidNonUSPhone(String phone)
    {
        String temp = null;
        Float f = null;
        long telenum;

        if(phone == null || phone.length() < 1)
            return false;

        temp = getDigits(phone);
        // Four to fourteen digits are accepted after stripping separators.
        if(temp == null || temp.length() < 4 || temp.length() > 14)
            return false;

        try
        {
            f = new Float(temp);
        }
        catch(Exception exp)
        {
            return false;
        }

        telenum = f.longValue();
        // All-zero numbers are rejected, as for US phones.
        if(telenum == 0)
            return false;
        else
            return true;
    }
}
