/*
 * Turns one doGetNext() supplier into an Iterator by holding one lookahead element in _next, where
 * null from doGetNext ends the sequence. hasNext fetches and caches, next hands the element over
 * and clears it.
 */
package org.lorleto.util;

import java.util.Iterator;
import java.util.NoSuchElementException;

public abstract class AbstractIterator<E> implements Iterator<E> {

    private E _next = null;

    public boolean hasNext() {
        if (_next == null)
            _next = doGetNext();
        return _next != null;
    }

    public E next() {
        if (_next == null)
            _next = doGetNext();
        if (_next == null)
            throw new NoSuchElementException();
        E next = _next;
        _next = null;
        return next;
    }

    public void remove() {
        throw new UnsupportedOperationException();
    }

    protected abstract E doGetNext();
    
    /**
     * Drops any prefetched element so the next call asks doGetNext again.
     */
    protected void reset() {
        _next = null;
    }

}
