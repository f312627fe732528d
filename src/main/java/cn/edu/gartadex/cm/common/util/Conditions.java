package cn.edu.gartadex.cm.common.util;

import java.util.Collection;

/**
 * provide branch selection and many '<', '>' compare methods.
 * otherwise, such many methods calling in one selection statement
 * cause our source codes too complex to understand
 * 
 *
 */
public class Conditions {

	/**
	 * auxiliary method of C triple compare expression in Java
	 * @param b bool expression
	 * @param a value1 if b is true
	 * @param c value2 if b is false
	 * @return the value accord to b
	 */
	public static<T> T choose(boolean b, T a, T c) {
		// Both a and c are evaluated before the call, unlike ?:, so a null check cannot guard the
		// other argument and costly or side-effecting expressions always run.
		return b ? a : c;
	}
	
	/**
	 * auxiliary method of C triple compare expression in Java
	 * @param b bool expression
	 * @param a value1 if b is true
	 * @param c value2 if b is false
	 * @return the value accord to b
	 */
	public static int choose(boolean b, int a, int c) {
		// This overload avoids boxing when both values are ints.
		return b ? a : c;
	}
	
	/**
	 * not equals
	 * 
	 * @param a value a
	 * @param b value b
	 * @return a != b
	 */
	public static boolean notEq(int a, int b) {
		return a != b;
	}
	
	/**
	 * equals
	 * @param a value a
	 * @param b value b
	 * @return a == b
	 */
	public static boolean eq(int a, int b) {
		return a == b;
	}
	

	
	/**
	 * greater than
	 * @param a value a
	 * @param b value b
	 * @return a > b
	 */
	public static boolean gt(int a, int b) {
		return a > b;
	}
	
	/**
	 * less than
	 * @param a value a
	 * @param b value b
	 * @return a < b
	 */
	public static boolean lt(int a, int b) {
		return a < b;
	}
	
	/**
	 * greater than and equal
	 * @param a value a
	 * @param b value b
	 * @return a >= b
	 */
	public static boolean ge(int a, int b) {
		return a >= b;
	}
	
	/**
	 * less than and equal
	 * @param a value a
	 * @param b value b
	 * @return a <= b
	 */
	public static boolean le(int a, int b) {
		return a <= b;
	}
	
	
	
	/**
	 * @param c Collection to be tested
	 * @return true if the collection c is null or empty 
	 */
	public static<T> boolean nullOrEmpty(Collection<T> c) {
		// Both null and size zero count as empty, so callers need not null-check first.
		return (c == null || c.size() == 0) ? true : false;
	}
	
	/**
	 * @param arr a T array to be tested
	 * @return true if the array is null or empty 
	 */
	public static<T> boolean nullOrEmpty(T[] arr) {
		return (arr == null || arr.length == 0) ? true : false;
	}
	
	/**
	 * @param arr a byte array to be tested
	 * @return true if the array is null or empty
	 */
	public static boolean nullOrEmpty(byte[] arr) {
		return (arr == null || arr.length == 0) ? true : false;
	}
	
	/**
	 * @param arr a int array to be tested
	 * @return true if the array is null or empty 
	 */
	public static boolean nullOrEmpty(int[] arr) {
		return (arr == null || arr.length == 0) ? true : false;
	}
	
	/**
	 * 
	 * @param t a Object to be tested
	 * @return true if the Object is null
	 */
	public static boolean isNull(Object t) {
		return (t == null) ? true : false;
	}
	
	
	/**
	 * 
	 * @param t a Object to be tested
	 * @return true if the Object is not null
	 */
	public static boolean notNull(Object t) {
		return (t != null) ? true : false;
	}
	
	/**
	 * Are any argument null. it will return true,
	 * if any argument is null
	 * 
	 * @param t1
	 * @param t2
	 * @return
	 */
	public static boolean anyNull(Object t1, Object t2) {
		return (isNull(t1) || isNull(t2)) ? true : false;
	}
	
	/**
	 * Are any argument null. it will return true, 
	 * if any argument is null
	 * @param t1
	 * @param t2
	 * @param ts
	 * @return
	 */
	public static boolean anyNull(Object t1, Object t2, Object...ts) {
		// The first two arguments are checked before the varargs, so with no extra arguments the
		// result equals the two-argument overload.
		boolean b = anyNull(t1, t2);
		if (!b) {
			for (Object t : ts) {
				if (isNull(t)) {
					return true;
				}
			}
		}
		
		return b;
	}
	
	/**
	 * are all argument null.
	 * it will return true if all argument is null
	 * 
	 * @param t1
	 * @param t2
	 * @return
	 */
	public static boolean allNull(Object t1, Object t2) {
		return (isNull(t1) && isNull(t2)) ? true : false;
	}

	/**
	 * are all argument null.
	 * it will return true if all parameters is null
	 * 
	 * @param t1
	 * @param t2
	 * @param ts
	 * @return
	 */
	public static boolean allNull(Object t1, Object t2, Object...ts) {
		// Extra arguments are only scanned when the first two are both null; any non-null one ends
		// the scan with false.
		boolean b = allNull(t1, t2);
		
		if (b) {
			for (Object t : ts) {
				if (!isNull(t)) {
					return false;
				}
			}
		}

		return b;
	}
	
	/**
	 * Two-argument overloads let common calls avoid building a varargs array.
	 */
	public static boolean anyFalse(boolean b1, boolean b2) {
		return ((b1 == false) || (b2 == false)) ? true : false;
	}

	
	public static boolean anyFalse(boolean b1, boolean b2, Boolean...bs) {
		boolean b = anyFalse(b1, b2);
		if (!b) {
			for (Boolean b3 : bs) {
				// A null Boolean counts as false here, so it makes anyFalse true.
				if (b3 == null || b3 == false) {
					return true;
				}
			}
		}
		
		return b;
	}
	
	public static boolean anyTrue(boolean b1, boolean b2) {
		return (b1 || b2) ? true : false;
	}
	
	public static boolean anyTrue(boolean b1, boolean b2, Boolean...bs) {
		boolean b = anyTrue(b1, b2);
		if (!b) {
			for (Boolean b3 : bs) {
				// A null Boolean is not counted as true.
				if (b3 != null && b3 == true) {
					return true;
				}
			}
		}
		
		return b;
	}
	
	public static boolean allTrue(boolean b1, boolean b2) {
		return (b1 && b2) ? true : false;
	}
	
	public static boolean allTrue(boolean b1, boolean b2, Boolean...bs) {
		boolean b = allTrue(b1, b2);
		if (b) {
			for (Boolean b3 : bs) {
				// A null Boolean counts as false, so it makes allTrue false.
				if (b3 == null || b3 == false) {
					return false;
				}
			}
		}
		
		return b;
	}
	
	public static boolean allFalse(boolean b1, boolean b2) {
		return ((b1 == false) && (b2 == false)) ? true : false;
	}
	
	public static boolean allFalse(boolean b1, boolean b2, Boolean...bs) {
		boolean b = allFalse(b1, b2);
		if (b) {
			for (Boolean b3 : bs) {
				// A null Boolean is not counted as true, so it does not break allFalse.
				if (b3 != null && b3 == true) {
					return false;
				}
			}
		}
		
		return b;
	}
}
