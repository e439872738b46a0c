package com.mironex.youlouk.Utils;

/**
 * Checks on text before it is shown.
 */
public class VerifyUtil {

    // True for text with something besides blanks; false for null, "" or only spaces.
    public static boolean isValid(String s) {
        // trim() strips every char up to U+0020, so tabs and newlines also count as blank.
        return s != null && !s.trim().isEmpty();
    }
}
