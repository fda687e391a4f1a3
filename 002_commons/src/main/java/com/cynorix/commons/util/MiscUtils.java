package com.cynorix.commons.util;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;

import javax.servlet.http.HttpServletRequest;

/**
 * Miscellaneous utilities, including the SkyMiles number encoding and tab index handling.
 */
public class MiscUtils{ 
    private static final DeltaLogger logger = new DeltaLogger(MiscUtils.class.getName());
    
    private static final int NINE_DIGIT_IND = 25;
    private static final int SM_DIV_1 = 25;
	private static final int SM_DIV_2 = 11;
	
	private static final String TAB_INDEX = "tabIndex";
	private static final char ZERO_CHAR = '0';
	private static final String ZERO_STR = "0";
	
	/**
	 * Gets the serialized byte size of an object
	 * @param o Object to measure
	 * @return size in bytes
	 */
	public static final long getByteSize(Object o){
		// This is the length of the Java serialization stream, header included. Null gives 0. A
		// non-serializable object is logged and also gives 0.
		if(o==null)
			return 0;
		long iSize = 0L;
		ObjectOutputStream oos = null;
		ByteArrayOutputStream baos = null;
		try{
			baos = new ByteArrayOutputStream(); 
			oos = new ObjectOutputStream(baos);
			oos.writeObject(o);
			oos.flush();
			iSize = baos.toByteArray().length;
			baos.close();
			oos.close();
		}
		catch(Exception ex){
			logger.log(ex);
		}
		return iSize; 
	}

	//Encodes a SkyMiles number as "div2-mod1-mod2", keeping leading zeros
    public static final String encryptSM(String sm) {
    	// Worked example: "0012345" parses to 12345. 12345 % 25 = 20 and 12345 / 25 = 493. 493 %
    	// 11 = 9 and 493 / 11 = 44. That gives "44-20-9", and the two leading zeros give
    	// "0044-20-9".
    	String encryptValue=null;
		try {
		        //Return null if sm is null; non-numeric input ends in the catch below
		        if ((sm == null) || (sm.length() == 9 && sm.length()==10 && sm.length()==12)) {
		        	return null;
		        }
		        
		        
		        // Non-numeric input throws NumberFormatException here, and the catch turns it into
		        // null.
		        long num = Long.valueOf(sm); //parse the input SM number
		        int mod1 = (int)((num % SM_DIV_1));
		        long div1 = num/SM_DIV_1;
		        int mod2 = (int)((div1 % SM_DIV_2));
		        long div2 = div1/SM_DIV_2;
		        encryptValue = div2 + "-" + mod1 + "-" + mod2;
		       
		        //Pad Leading zeros
		        if (sm != null && !sm.equals("")) {
		        	// One "0" is prepended for each leading '0' in the input, which carries
		        	// leading zeros that the numeric parse drops.
		        	for (int i = 0; i < sm.length() && (sm.charAt(i) == ZERO_CHAR); ++i) {
		        		encryptValue = ZERO_STR + encryptValue;
		        	}
		        }
		}
        catch (Exception ex) {
        	encryptValue=null;
        }
		return encryptValue;
	}


    
	
	//Reverses encryptSM; returns the input unchanged if it cannot be decoded
    public static final String decryptSM(String value) {
    	// Null input and input that is not three dash-separated parts return null. A part that
    	// fails to parse returns the input unchanged.
    	String sm=value;
        long sm_num = 0;
        try {		
	        //Algorithm: Value = ((part1 * SM_DIV_2) + part3) * SM_DIV_1 + Part2
	        if (value == null) return null;   
	        String[] st;
	        st = value.split("-");
	        if (st.length != 3) return null;     
	        // Worked example: "0044-20-9" gives (44*11 + 9) * 25 + 20 = 12345. Its two leading
	        // zeros are re-added, giving "0012345".
	        sm_num = (Long.valueOf(st[0]) * SM_DIV_2 + Long.valueOf(st[2])) * SM_DIV_1 + Long.valueOf(st[1]);
	        sm = String.valueOf(sm_num);
	
	        //Pad Leading zeros
	        if (value != null && !value.equals("")) {
	        	for (int i = 0; i < value.length() && (value.charAt(i) == ZERO_CHAR); ++i) {
	        		sm = ZERO_STR + sm;
	        	}
	        }
        }
        catch (Exception ex) {
        	sm=value;
        }
		return sm;
	}
	
    
    /**
     * Gets the tab index.
     *
     * @param request the request
     * @return the tab index
     */
    public static final String getTabIndex(HttpServletRequest request) {
    	
    	if (request == null) {
    		return "";
    	}
    	
    	String tabIndexAttr = null;
    	// Each call increments the request attribute and returns the new value: "1", then "2", and
    	// so on. A non-numeric or non-String attribute returns "" and leaves the attribute
    	// unchanged.
    	int newTabIndex = 1;
    	
    	try{
    		tabIndexAttr = (String) request.getAttribute(TAB_INDEX);    		
    		if( tabIndexAttr != null && !tabIndexAttr.equalsIgnoreCase("") ) {
    			newTabIndex += Integer.parseInt(tabIndexAttr.trim());
    		}    		
    		request.setAttribute(TAB_INDEX, Integer.toString(newTabIndex));
    		
    		return Integer.toString(newTabIndex);
    	}
    	catch (Exception e) {
    		return "";
    	}
    }
    
    /**
     * Sets the tab index.
     *
     * @param request the request
     * @param newIndex the tab index value
     */
    public static final void setTabIndex(HttpServletRequest request, String newIndex) {
    	if (request == null) {
    		return;
    	}
    	
    	// newIndex must not be null, because this check is outside the try.
    	if( newIndex.equalsIgnoreCase("") ) {
    		return;
    	}
    	
    	try{
    		// Only values that Integer.valueOf accepts are stored, and they are stored as given. "
    		// 5" is rejected and ignored.
    		Integer.valueOf( newIndex );    		    		
    		request.setAttribute(TAB_INDEX, newIndex);    		
    	}
    	catch( NumberFormatException exp ) {
    		return;
    	}
    	catch (Exception e) {
    		return;
    	}
    }
}
