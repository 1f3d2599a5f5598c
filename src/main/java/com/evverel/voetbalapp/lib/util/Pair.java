/*
 * Holds two values that cannot be changed, returned by first and second; either value may be null.
 */
package com.evverel.voetbalapp.lib.util;

public class Pair<T1, T2> {

    private final T1 mFirst;
    private final T2 mSecond;

    /**
     * Package-private, so only code in this package, such as ParallelIterator, creates pairs.
     */
    Pair(T1 first, T2 second) {
        mFirst = first;
        mSecond = second;
    }

    public T1 first() {
        return mFirst;
    }

    public T2 second() {
        return mSecond;
    }

}
