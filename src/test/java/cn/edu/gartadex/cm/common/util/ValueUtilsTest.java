/*
 * Exercises plain-Java helpers without a Robolectric runner: boolean and null checks in
 * Conditions, rounding and sums in Maths, ranges and tolerance comparisons in Numbers, null
 * treated as empty in Strings and Objects, and the reuse and registration rules of ObjectPool. The
 * ObjectPool tests also show that a subclass must supply creation for any class other than byte[]
 * and int[].
 */
package cn.edu.gartadex.cm.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import org.junit.Test;

/** Conditions, Maths, Numbers, Strings, Objects and ObjectPool: plain Java, no Android needed. */
public class ValueUtilsTest {

	@Test
	public void conditionsCompareChooseAndTestNulls() {
		assertEquals("a", Conditions.choose(true, "a", "b"));
		assertEquals(2, Conditions.choose(false, 1, 2));
		assertTrue(Conditions.eq(3, 3) && Conditions.notEq(3, 4));
		assertTrue(Conditions.ge(3, 3) && Conditions.le(3, 3));
		assertFalse(Conditions.gt(3, 3) || Conditions.lt(3, 3));
		assertTrue(Conditions.gt(4, 3) && Conditions.lt(3, 4));

		// The casts select the List and int[] overloads, because a bare null would be ambiguous.
		assertTrue(Conditions.nullOrEmpty((List<String>) null));
		assertTrue(Conditions.nullOrEmpty(Collections.emptyList()));
		assertFalse(Conditions.nullOrEmpty(new String[] {"x"}));
		assertTrue(Conditions.nullOrEmpty(new byte[0]));
		assertTrue(Conditions.nullOrEmpty((int[]) null));
		assertTrue(Conditions.isNull(null) && Conditions.notNull(""));

		assertTrue(Conditions.anyNull("a", null));
		assertTrue(Conditions.anyNull("a", "b", "c", null));
		assertFalse(Conditions.anyNull("a", "b", "c"));
		assertTrue(Conditions.allNull(null, null, null, null));
		assertFalse(Conditions.allNull(null, null, "c"));
		assertFalse(Conditions.allNull(null, "b"));

		// A null Boolean in the varargs counts as false in all four.
		assertTrue(Conditions.anyFalse(true, true, true, null));
		assertFalse(Conditions.anyFalse(true, true, true));
		assertTrue(Conditions.anyTrue(false, false, false, true));
		// The cast makes null a single Boolean element rather than a null varargs array.
		assertFalse(Conditions.anyTrue(false, false, (Boolean) null));
		assertFalse(Conditions.allTrue(true, true, (Boolean) null));
		assertTrue(Conditions.allTrue(true, true, true));
		assertTrue(Conditions.allFalse(false, false, null, false));
		assertFalse(Conditions.allFalse(false, false, true));
		assertFalse(Conditions.allFalse(false, true));
	}

	@Test
	public void mathsRoundsAndSums() {
		assertEquals(3.14, Maths.round(3.14159, 2), 0);
		// 2.5 at zero places gives 3.0, so a half rounds up here rather than to the even 2.0.
		assertEquals(3.0, Maths.round(2.5, 0), 0);
		// NaN rounds to 0.0 instead of staying NaN.
		assertEquals(0.0, Maths.round(Double.NaN, 3), 0);
		assertThrows(IllegalArgumentException.class, () -> Maths.round(1.0, -1));
		assertEquals(1.234568, Maths.round6(1.23456789), 0);
		// 1.235001 is just above the half, so two places give 1.24.
		assertEquals(1.24, Maths.round2(1.235001), 0);
		assertEquals(0.0, Maths.round2(Double.NaN), 0);

		assertEquals(6L, Maths.sum(new long[] {1, 2, 3}));
		assertEquals(0L, Maths.sum((long[]) null));
		assertEquals(0, Maths.sum((int[]) null));
		// int sums wrap on overflow.
		assertEquals(Integer.MIN_VALUE, Maths.sum(new int[] {Integer.MAX_VALUE, 1}));
	}

	@Test
	public void numbersRangesAndRealEquality() {
		// range: from included, to excluded, either direction; a zero step throws.
		assertArrayEquals(new int[] { 0, 2, 4, 6, 8 }, Numbers.range(0, 10, 2));
		// Counting down by 3 from 5 yields 5 and 2; the next value, -1, is past the excluded end
		// 0.
		assertArrayEquals(new int[] { 5, 2 }, Numbers.range(5, 0, -3));
		assertArrayEquals(new int[0], Numbers.range(3, 3, 1));
		// A step that points away from the end yields an empty array instead of looping.
		assertArrayEquals(new int[0], Numbers.range(0, 10, -1));
		assertThrows(IllegalArgumentException.class, () -> Numbers.range(0, 10, 0));

		// [a, b): the lower bound is inside, the upper one outside.
		assertTrue(Numbers.between(0, 0, 5));
		assertFalse(Numbers.between(5, 0, 5));
		assertTrue(Numbers.between(0.5, 0.0, 1.0));
		assertFalse(Numbers.between(1.0, 0.0, 1.0));

		// The default tolerance lies between 1e-7 and 1e-5: the first counts as zero and the
		// second does not.
		assertTrue(Numbers.isZero(1e-7));
		assertFalse(Numbers.isZero(1e-5));
		assertTrue(Numbers.isZero(0.05, 0.1));
		assertTrue(Numbers.equals(1.0, 1.0 + 1e-7));
		assertTrue(Numbers.eq(1.0, 1.0 + 1e-7));
		assertFalse(Numbers.eq(1.0, 1.001));
		// With tolerance 0.1, 1.0 and 1.05 differ by 0.05 and compare equal.
		assertTrue(Numbers.eq(1.0, 1.05, 0.1));
		// Equal infinities compare equal, but NaN never equals itself.
		assertTrue(Numbers.equals(Double.POSITIVE_INFINITY, Double.POSITIVE_INFINITY));
		assertFalse(Numbers.equals(Double.NaN, Double.NaN));
		// Values of opposite sign are never equal, however close.
		assertFalse(Numbers.equals(1e-7, -1e-7));
		// Even a tolerance of 1.0 does not join 0.01 and -0.01, though they differ by only 0.02.
		assertFalse(Numbers.eq(0.01, -0.01, 1.0));
	}

	@Test
	public void stringsAndObjectsTreatNullAsEmpty() {
		assertEquals("", Strings.nullToEmpty(null));
		assertEquals("42", Strings.nullToEmpty(42));
		assertTrue(Strings.nullOrEmpty(null) && Strings.nullOrEmpty(""));
		// A single space is not empty, because nothing is trimmed.
		assertFalse(Strings.nullOrEmpty(" "));

		assertEquals(0, Objects.len((byte[]) null));
		assertEquals(3, Objects.len(new byte[3]));
		assertEquals(0, Objects.len((int[]) null));
		assertEquals(2, Objects.len(new int[2]));
		assertEquals(0, Objects.len((String[]) null));
		assertEquals(1, Objects.len(new String[1]));
		assertEquals(0, Objects.len((List<String>) null));
		assertEquals(2, Objects.len(Arrays.asList("a", "b")));
		assertTrue(Objects.notNull("") && !Objects.notNull(null));
	}

	@Test
	public void objectPoolReusesReturnedObjects() {
		ObjectPool pool = new ObjectPool();
		pool.register(byte[].class);
		pool.register(int[].class);

		byte[] buf = (byte[]) pool.getObject(byte[].class);
		// Arrays the pool creates for both registered types are 8192 elements long.
		assertEquals(8192, buf.length);
		assertEquals(8192, ((int[]) pool.getObject(int[].class)).length);
		// With nothing returned yet, each getObject creates a new array.
		assertNotSame(buf, pool.getObject(byte[].class));

		buf[0] = 7;
		assertTrue(pool.returnObject(buf));
		// Returning a registered object puts it on that class's free list, so size becomes 1 and
		// the next get hands back the same array.
		assertEquals(1, pool.size(byte[].class));
		byte[] again = (byte[]) pool.getObject(byte[].class);
		assertSame(buf, again);
		assertEquals(7, again[0]); // handed out as returned, not reset
		assertEquals(0, pool.size(byte[].class));

		// clear empties the lists but keeps the registrations; destroy drops them too.
		pool.returnObject(again);
		pool.clear();
		assertEquals(0, pool.size(byte[].class));
		// clear dropped the returned array, so a fresh one is created.
		assertNotSame(buf, pool.getObject(byte[].class));
		pool.destroy();
		// After destroy the class is unknown, so getObject throws as it does for an unregistered
		// class.
		assertThrows(IllegalArgumentException.class, () -> pool.getObject(byte[].class));
	}

	@Test
	public void objectPoolRejectsUnknownAndUncreatableClasses() {
		ObjectPool pool = new ObjectPool();
		pool.register(StringBuilder.class);
		assertThrows(IllegalArgumentException.class, () -> pool.getObject(String.class));
		assertThrows(IllegalArgumentException.class, () -> pool.returnObject("not registered"));
		// Returning null fails with NullPointerException rather than the IllegalArgumentException
		// given for an unregistered object.
		assertThrows(NullPointerException.class, () -> pool.returnObject(null));
		// The base create() only knows byte[] and int[].
		assertThrows(NullPointerException.class, () -> pool.getObject(StringBuilder.class));

		ObjectPool custom = new ObjectPool() {
			@Override
			protected Object create(Class<?> c) {
				// Overriding create adds StringBuilder and leaves byte[] and int[] to the base
				// method.
				return c == StringBuilder.class ? new StringBuilder("new") : super.create(c);
			}
		};
		custom.register(StringBuilder.class);
		assertEquals("new", custom.getObject(StringBuilder.class).toString());
	}
}
