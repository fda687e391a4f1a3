package com.cynorix.commons.util;

/**
 * Builds a checksum string from a value, a random number and the current time.
 */
public final class ChecksumUtility
{

    // Checksum key
    private static final String TEXT_KEY = "CHANGE_ME_CHECKSUM_TEXT_KEY";

    private static final int TEXT_KEY_LENGTH = TEXT_KEY.length() - 1;

    private static final int KEY_LENGTH = 1;
    private static final String SEPARATOR = "*";


/** 
* Generate checksum based on inValue
* @param inValue value to build the checksum from
*/
public static final String createChecksum(String inValue)
{
 if(inValue==null)
  return null;
 int randomNumber = RandomNumberUtil.getNextInt(Integer.MAX_VALUE); //Generate random number
    // The first "+" adds the two ints numerically before any string joining. For example, 42 and 7
    // give "49" followed by the millisecond time.
    return randomNumber+createTempInt(randomNumber, inValue)+new Long(System.currentTimeMillis()).toString();
}

private static final int createTempInt(int randomNumber, String inValue){
        String key = null;
   int keyStart = 0;
   int tempInt = 0;
   // Find the position within the key to start
   // at based on the random number
   if ( randomNumber >= TEXT_KEY_LENGTH ) {
    // This keeps keyStart below TEXT_KEY_LENGTH, which is one less than the key's length, so the
    // substring below stays in bounds.
    keyStart = randomNumber % TEXT_KEY_LENGTH;
   }
   else {
    keyStart = randomNumber;
   }
   // Pull out the sub-string from the key
   // that will be used to encrypt the value
   key = TEXT_KEY.substring(keyStart, keyStart + KEY_LENGTH);
   // Create a temporary integer from the key
   for ( int i=0; i<KEY_LENGTH; i++ ) {
    // With KEY_LENGTH of 1 this is just the code of the chosen key character.
    tempInt = (key.charAt(i) ^ tempInt);
   }
   // Create the checksum integer by xor-ing
   // the inValue with the temp integer.
   for ( int i=0; i<inValue.length(); i++ ) {
    // XOR ignores character order, so "ab" and "ba" give the same value. The result never exceeds
    // 16 bits.
    tempInt = ((inValue.charAt(i)) ^ tempInt);
   }
  return tempInt;
}

}
