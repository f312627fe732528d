// Stands in for the private com.jack helper library (com.jack.utils.TextUtil), which no registry serves.
package com.jack.utils;

public class TextUtil {

	/** True when the text is neither null nor empty. */
	public static boolean isValidate(String text) {
		return text != null && text.length() > 0;
	}
}
