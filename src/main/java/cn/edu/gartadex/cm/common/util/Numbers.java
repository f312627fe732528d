package cn.edu.gartadex.cm.common.util;

/**
 * float number utilities
 * 
 *
 */
public class Numbers {
	public static final double DEFAULT_DELTA = 1E-6;

	/**
	 * int numbers from {@code from} (included) to {@code to} (excluded) by {@code step}
	 * @throws IllegalArgumentException if step is 0
	 */
	public static int[] range(int from, int to, int step) {
		if (step == 0) {
			throw new IllegalArgumentException("step == 0");
		}
		int len = Math.max(0, (int) (((long) to - from + step - Integer.signum(step)) / step));
		int[] arr = new int[len];
		for (int i = 0; i < len; i++) {
			arr[i] = from + i * step;
		}
		return arr;
	}

	/**
	 * 
	 * int number in [a, b)
	 * @param x
	 * @param a
	 * @param b
	 * @return
	 */
	public static boolean between(double x, int a, int b) {
		// Half-open range: between(5, 0, 5) is false, between(0, 0, 5) is true.
		return (x >= a && x < b) ? true : false;
	}
	
	/**
	 * double number in [a, b)
	 * @param x
	 * @param a
	 * @param b
	 * @return
	 */
	public static boolean between(double x, double a, double b) {
		return (x >= a && x < b) ? true : false;
	}
	
	public static boolean isZero(double n) {
		return Math.abs(n) < DEFAULT_DELTA;
	}

	public static boolean isZero(double d, double delta) {
		return Math.abs(d) < delta;
	}

	/** real equals */
	public static boolean equals(double x, double y) {
		// Exact equality covers infinities. The signum check means 1e-7 and -1e-7 are not equal
		// even though they are within the delta, and NaN is never equal.
		return x == y || (Math.signum(x) == Math.signum(y)
				&& isZero(x - y));
	}
	
	/** real equals with defaut accuracy */
	public static boolean eq(double x, double y) {
		return equals(x, y);
	}
	
	/** real equals with the given accuracy */
	public static boolean eq(double x, double y, double delta) {
		return x == y || (Math.signum(x) == Math.signum(y)
							&& isZero(x - y, delta));
	}
}
