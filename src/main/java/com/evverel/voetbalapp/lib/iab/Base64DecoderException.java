/*
 * Checked exception, so callers of Base64.decode must handle malformed input.
 */
package com.evverel.voetbalapp.lib.iab;

/**
 * Thrown by Base64.decode for input that is not valid Base64.
 */
public class Base64DecoderException extends Exception {
    private static final long serialVersionUID = 1L;

    public Base64DecoderException(String s) {
        super(s);
    }
}
