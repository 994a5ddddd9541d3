/*
 * Formats a float with a DecimalFormat pattern built fresh on each call.
 */
package com.selnonia.toolkit.utils;

import java.text.DecimalFormat;

public class NumberFormatter {
	public static String formatFloat(float value, String format) {
		return new DecimalFormat(format).format(value);
	}
}
