/*
 * Adapts an Iterator to the Enumeration interface; each call forwards to the wrapped iterator, so
 * both share one position.
 */
package org.lorleto.util;

import java.util.Enumeration;
import java.util.Iterator;

public class IteratorToEnumerationAdapter implements Enumeration
{
    private final Iterator _iter;
    
	public IteratorToEnumerationAdapter(Iterator iter) {
        _iter = iter;  
	}
	
	public boolean hasMoreElements() {
		return _iter.hasNext();
	}

	public Object nextElement() {
		return _iter.next();
	}

}
