/*
 * Walks two iterators in step and returns pairs of their elements until both are exhausted. The
 * shorter side is filled with null, so [a,b,c] with [x] gives (a,x), (b,null), (c,null).
 */
package com.evverel.voetbalapp.lib.util;

import java.util.Iterator;

public class ParallelIterator<T1, T2> implements Iterator<Pair<T1, T2>> {

    private final Iterator<T1> mFirstIterator;
    private final Iterator<T2> mSecondIterator;

    public ParallelIterator(Iterator<T1> firstIterator, Iterator<T2> secondIterator) {
        mFirstIterator = firstIterator;
        mSecondIterator = secondIterator;
    }

    @Override
    public boolean hasNext() {
        // Continues while either side has elements, not just while both do.
        return mFirstIterator.hasNext() || mSecondIterator.hasNext();
    }

    @Override
    public Pair<T1, T2> next() {
        // A side with no more elements yields null instead of throwing.
        T1 first = (mFirstIterator.hasNext()) ? mFirstIterator.next() : null;
        T2 second = (mSecondIterator.hasNext()) ? mSecondIterator.next() : null;
        return new Pair<T1, T2>(first, second);
    }

    @Override
    public void remove() {
        mFirstIterator.remove();
        mSecondIterator.remove();
    }

}
