/*
 * Builds one string by joining fixed literal pieces with four pieces produced at run time. Two of
 * those pieces reverse a literal, and two rotate a literal's characters with alter. Callers get
 * the joined text from getPublicKey, and the order of the pieces decides the result.
 */
package com.evverel.voetbalapp.lib.util;

public class Base64PublicKeyBuilder {

    /**
     * Joins the pieces in a fixed order, so moving or changing any piece changes the returned
     * string.
     */
    public String getPublicKey() {
        return "MIIBIjANBgkqhki" +
               partOne() +
               partTwo() +
               "ntxgTNHZBwa65vqPO" +
               partThree() +
               "8+p/0BpfFKz7" +
               partFour();
    }

    private String partOne() {
        String str = "w0bgBxjRYcd4dY3sqxgJEyUT2FbCy1mIKBMJscJ9/URO4MBK5vsHCXPlMjAEQACKgCBIIMA8QACOAAFEQAB0w9G";
        // Reverses the characters, so the last character of the literal comes first.
        return new StringBuilder(str).reverse().toString();
    }

    private String partTwo() {
        String str = "gCwJa1PBHGCN2Y2awKw5P55pGo5gQmTFMNoMhjkPJG0bdU4Q4otcbhU8hZ+BI1Q0JZQyyaocJJbXWkEUpbhz/";
        // Rotates the literal right by its length minus 12, which is the same as rotating it left
        // by 12.
        return alter(str, str.length() - 12);
    }

    private String partThree() {
        String str = "Y/2UdGQ0A6N4gB4bApWcf03RrQNRqzCyLJLY4/iYlIctqISLDodikdl8LPS897V2L2lVs7l//lLeDYZbpeRyN5ggF";
        return new StringBuilder(str).reverse().toString();
    }

    private String partFour() {
        String str = "86PXp1VmIzsPh/VD/jVjlStECh8GLQwIDAQABg5Z//dtP9rI4Tf421k02FCzS9LAzhKlrRRN4fD0jCuVn05nWb/";
        return alter(str, str.length() - 37);
    }

    /**
     * Moves the character at index i to index (i + seed) modulo the length. For example, "abcd"
     * with seed 1 gives "dabc". The seed must not be negative, and an empty string returns empty.
     */
    private String alter(String str, int seed) {
        char[] chars = str.toCharArray();
        char[] result = new char[chars.length];

        for (int i = 0; i < chars.length; i++) {
            result[(i + seed) % chars.length] = chars[i];
        }

        return new String(result);
    }
}
