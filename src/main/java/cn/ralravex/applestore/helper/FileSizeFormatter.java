/*
 * Turns a byte count into a size string with a one-letter unit and picks decimal places by
 * magnitude; it also treats the literal text "null" as blank.
 */
package cn.ralravex.applestore.helper;

import android.content.Context;

import cn.buding.common.util.StringUtil;

public class FileSizeFormatter extends StringUtil {
	public static String formatSize(Context context, long bytes) {
		return formatSize(context, bytes, false);
	}

	public static String formatSize(Context context, long bytes, boolean isShort) {
		if (context == null)
			return "";

		float value = bytes;
		String unit = "B";

		// Each step divides by 1024 once the value passes 900, so 950 bytes gives 0.93K, not 950B;
		// 1,500,000 bytes gives 1464.84K, then 1.43M.
		if (value > 900.0F) {
			unit = "K";
			value /= 1024.0F;
		}
		if (value > 900.0F) {
			unit = "M";
			value /= 1024.0F;
		}
		if (value > 900.0F) {
			unit = "G";
			value /= 1024.0F;
		}
		if (value > 900.0F) {
			unit = "T";
			value /= 1024.0F;
		}
		if (value > 900.0F) {
			unit = "P";
			value /= 1024.0F;
		}

		// Below 10 the short form keeps one decimal (1.43M prints as 1.4M), and below 100 none;
		// String.format uses the default locale, so the separator can be a comma.
		String displayValue = "";
		if (value < 1.0F)
			displayValue = String.format("%.2f", value);
		else if (value < 10.0F) {
			if (isShort)
				displayValue = String.format("%.1f", value);
			else
				displayValue = String.format("%.2f", value);
		} else if (value < 100.0F) {
			if (isShort)
				displayValue = String.format("%.0f", value);
			else
				displayValue = String.format("%.2f", value);
		} else {
			displayValue = String.format("%.0f", value);
		}

		return displayValue + unit;
	}

	public static String formatSizeShort(Context context, long bytes) {
		return formatSize(context, bytes, true);
	}

	public static boolean isBlank(String text) {
		return (text == null) || (text.trim().length() <= 0) || (text.equalsIgnoreCase("null"));
	}
}
