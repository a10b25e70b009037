/*
 * Converts text to float, double, int or long without throwing: null, empty or unparsable input
 * yields a default, which is 0 unless the caller passes one. Each one-argument overload delegates
 * to its two-argument form.
 */
package com.obvenia.android.util;

public class TypeUtils {

	public static float parseFloat(String string) {
		return parseFloat(string, 0);
	}

	public static float parseFloat(String string, float defaultValue) {
		float result = defaultValue;
		// Null or "" returns defaultValue without calling the parser.
		if (string != null && string.length() != 0) {
			try {
				// Any exception from the parser, for example on "1.2x", leaves result at
				// defaultValue.
				result = Float.parseFloat(string);
			} catch (Exception e) {
			}
		}
		return result;
	}

	public static double parseDouble(String string) {
		return parseDouble(string, 0);
	}

	public static double parseDouble(String string, double defaultValue) {
		double result = defaultValue;

		if (string != null && string.length() != 0) {
			try {
				result = Double.parseDouble(string);
			} catch (Exception e) {
			}
		}
		return result;
	}

	public static int parseInt(String string) {
		return parseInt(string, 0);
	}

	public static int parseInt(String string, int defaultValue) {
		int result = defaultValue;
		if (string != null && string.length() != 0) {
			try {
				// Integer.parseInt accepts no decimal point, so parseInt("3.5", 7) returns 7;
				// out-of-range values also fall back.
				result = Integer.parseInt(string);
			} catch (Exception e) {
			}
		}
		return result;
	}

	public static long parseLong(String string) {
		return parseLong(string, 0);
	}

	public static long parseLong(String string, long defaultValue) {
		long result = defaultValue;
		if (string != null && string.length() != 0) {
			try {
				result = Long.parseLong(string);
			} catch (Exception e) {
			}
		}
		return result;
	}

}
