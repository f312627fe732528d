/*
 * Null-tolerant size helpers for byte, int and generic arrays and collections, each returning 0
 * for null, plus a non-null test.
 */
package cn.edu.gartadex.cm.common.util;

import java.util.Collection;

/**
 * Generic methods that operate on all object reference types.
 * 
 *
 */
public class Objects {
	public static int len(byte[] b) {
		return b == null ? 0 : b.length;
	}
	
	public static int len(int[] arr) {
		return arr == null ? 0 : arr.length;
	}
	
	public static<T> int len(T[] arr) {
		return arr == null ? 0 : arr.length;
	}
	
	/**
	 * Uses size(), so an empty collection also gives 0.
	 */
	public static<T> int len(Collection<T> col) {
		return col == null ? 0 : col.size();
	}
	
	public static boolean notNull(Object obj) {
		return obj != null;
	}
}
