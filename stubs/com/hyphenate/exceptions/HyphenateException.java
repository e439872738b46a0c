// Stand-in for the Hyphenate chat SDK's com.hyphenate.exceptions.HyphenateException.
package com.hyphenate.exceptions;

public class HyphenateException extends Exception {
    public HyphenateException(int errorCode, String description) {
        super(errorCode + ": " + description);
    }
}
