/*
 * Wraps android.util.Base64 with NO_WRAP, so encoded strings have no line breaks, and turns
 * decoding failures into the checked Base64DecoderException.
 */
package com.evverel.voetbalapp.lib.iab;

/**
 * Standard Base64 (RFC 4648 alphabet, padded, no line breaks), used for the billing public key and
 * signatures and by PersistedQueue for stored queues.
 */
public class Base64 {

    public static String encode(byte[] source) {
        return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
    }

    public static byte[] decode(String s) throws Base64DecoderException {
        try {
            return android.util.Base64.decode(s, android.util.Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            // The message of the IllegalArgumentException is kept, so callers can log why decoding
            // failed.
            throw new Base64DecoderException(e.getMessage());
        }
    }
}
