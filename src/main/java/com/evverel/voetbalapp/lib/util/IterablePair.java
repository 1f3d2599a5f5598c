/*
 * Zips two lists into one Iterable of pairs by walking them side by side with ParallelIterator,
 * padding the shorter list with nulls.
 */
package com.evverel.voetbalapp.lib.util;

import java.util.Iterator;
import java.util.List;

public class IterablePair<T1, T2> implements Iterable<Pair<T1, T2>> {

    private final List<T1> mFirst;
    private final List<T2> mSecond;

    public IterablePair(List<T1> first, List<T2> second) {
        mFirst = first;
        mSecond = second;
    }

    @Override
    public Iterator<Pair<T1, T2>> iterator() {
        return new ParallelIterator<T1, T2>(mFirst.iterator(), mSecond.iterator());
    }

}
