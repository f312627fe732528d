package cn.edu.gartadex.cm.common.util;

/**
 * common math functions
 * 
 *
 */
public class Maths {

	/**
	 * sets the scales of input number
	 * @param f
	 * @param scale
	 * @return
	 */
	public static double round(double f, int scale) {
		double value;

		// A scale of 0 is allowed and rounds to a whole number.
		if (scale < 0) {
			throw new IllegalArgumentException("len <= 0");
		}
		
		if (Double.isNaN(f)) {
			// NaN becomes 0 instead of propagating.
			value = 0;
		} else {
			double multiple = Math.pow(10, scale);
			// Example: round(3.14159, 2) gives 314.159, rounded to 314, then 3.14. Very large
			// products saturate at the long range.
			long longValue = Math.round(f * multiple);
			value = longValue / multiple;
		}
		
		return value;
	}
	
	/**
	 * 保留6位精度
	 * @param d the input double number
	 * @return  a double which can keep scale 6
	 */
	public static double round6(double d) {
		long longValue;
		double value;
		
		if (Double.isNaN(d)) {
			value = 0;
		} else {
			// Example: 1.23456789 becomes 1234567.89, rounded to 1234568, then 1.234568.
			longValue = Math.round(d * 1E6);
			value = longValue / 1E6;
		}
		
		return value;
	}
	
	/**
	 * 保留两位精度
	 * @param d
	 * @return
	 */
	public static double round2(double d) {
		double value;
		long longValue;
		
		if (Double.isNaN(d)) {
			value = 0;
		} else {
			longValue = Math.round(d * 100);
			value = longValue / 100.0;
		}

		return value;
	}
	
	/**
	 * calc the sum of long array's element
	 * @param longArr the long array to be calc
	 * @return the sum of long array's element
	 */
	public static long sum(long[] longArr) {
		long sum = 0;
		
		if (longArr == null) {
			return 0;
		}
		
		for (int i = 0; i < longArr.length; i++) {
			sum += longArr[i];
		}
		
		return sum;
	}
	
	/**
	 * calc the sum of int array's element
	 * @param intArr the int array to be calc
	 * @return the sum of int array's element
	 */
	public static int sum(int[] intArr) {
		int sum = 0;
		
		if (intArr == null) {
			return 0;
		}
		
		for (int i = 0; i < intArr.length; i++) {
			// int addition wraps silently on overflow; the long overload wraps the same way.
			sum += intArr[i];
		}
		
		return sum;
	}
}
