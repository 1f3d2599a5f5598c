/*
 * Holds one static list helper. The copy is an ArrayList whatever the source type; a null list
 * throws NullPointerException.
 */
package com.evverel.voetbalapp.lib.util;

import java.util.ArrayList;
import java.util.List;

public class ListUtils {

    /**
     * Shallow copy: a new, modifiable list holding the same elements, so it can be sorted without
     * changing the original.
     */
    public static <T> List<T> clone(List<T> list) {
        return new ArrayList<T>(list);
    }
}
