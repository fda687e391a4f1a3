/*
 * Performs int arithmetic exactly in BigInteger and converts the result back through getIntValue,
 * which throws IllegalArgumentException instead of letting the value wrap.
 */
package com.cynorix.commons.util;

import java.math.BigInteger;

public class IntegerUtils {
	public static int add(int a,int b) throws IllegalArgumentException{
		BigInteger result = null;
		BigInteger bi = BigInteger.valueOf(a);
		result = bi.add(BigInteger.valueOf(b));
		return getIntValue(result);

	}
	public static int subtract(int a,int b) throws IllegalArgumentException{
		BigInteger result = null;
		BigInteger bi = BigInteger.valueOf(a);
		result = bi.subtract(BigInteger.valueOf(b));
		return getIntValue(result);
	}
	public static int multiply(int a,int b) throws IllegalArgumentException{
		BigInteger result = null;
		BigInteger bi = BigInteger.valueOf(a);
		result = bi.multiply(BigInteger.valueOf(b));
		return getIntValue(result);
	}
	/**
	 * Division truncates toward zero, so divide(-7, 2) is -3. A b of 0 throws ArithmeticException
	 * from BigInteger, and divide(Integer.MIN_VALUE, -1) gives 2147483648, which getIntValue
	 * rejects.
	 */
	public static int divide(int a,int b) throws IllegalArgumentException{
		BigInteger result = null;
		BigInteger bi = BigInteger.valueOf(a);
		result = bi.divide(BigInteger.valueOf(b));
		return getIntValue(result);
	}
	public static int getIntValue(BigInteger bi) throws IllegalArgumentException{
		// Accepts only values within the int range, inclusive; add(Integer.MAX_VALUE, 1) gives
		// 2147483648, which exceeds it and throws.
		if (bi.compareTo(BigInteger.valueOf(Integer.MAX_VALUE))<=0 && bi.compareTo(BigInteger.valueOf(Integer.MIN_VALUE))>=0){
			return ((Integer)bi.intValue()).intValue();
		}
		else{
			throw new IllegalArgumentException("Integer overflow");
		}
		
	}
}
