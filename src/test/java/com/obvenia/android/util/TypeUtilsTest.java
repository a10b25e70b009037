/*
 * Checks the TypeUtils parsers, both the forms that take a default and the forms that take none.
 */
package com.obvenia.android.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Numbers parse, and null, empty or bad input gives the default.
 */
public class TypeUtilsTest {

	@Test
	public void parsesOrGivesDefault() {
		assertEquals(42, TypeUtils.parseInt("42", 7));
		assertEquals(7, TypeUtils.parseInt(null, 7));
		assertEquals(7, TypeUtils.parseInt("", 7));
		assertEquals(7, TypeUtils.parseInt("4x", 7));
		// 3000000000 overflows an int, so the one-argument parseInt gives 0, while parseLong
		// accepts the same text.
		assertEquals(0, TypeUtils.parseInt("3000000000"));
		assertEquals(3000000000L, TypeUtils.parseLong("3000000000", 7));
		// A leading space makes parseLong fall back to the default, yet parseFloat accepts " 2.5 "
		// with spaces on both sides.
		assertEquals(7L, TypeUtils.parseLong(" 5", 7));
		assertEquals(2.5f, TypeUtils.parseFloat(" 2.5 ", 7), 0);
		assertEquals(7f, TypeUtils.parseFloat("x", 7), 0);
		assertEquals(-1.5, TypeUtils.parseDouble("-1.5"), 0);
		assertEquals(7.0, TypeUtils.parseDouble(null, 7), 0);
	}
}
