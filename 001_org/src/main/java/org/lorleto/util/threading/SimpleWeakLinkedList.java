/*
 * Keeps elements only through weak references, so the list does not stop the garbage collector
 * from reclaiming them. It supports adding, clear, size, isEmpty, removal by equality and forward
 * iteration, and every other List operation throws UnsupportedOperationException. Pruning happens
 * during iteration: the iterator copies each still-live reference into a fresh list and swaps that
 * list in once it reaches the end. Callers must call hasNext before each next, because hasNext
 * does the advancing and next only returns what hasNext found.
 */
package org.lorleto.util.threading;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;

public class SimpleWeakLinkedList<T> implements List<T> {

	/**
	 * Replaced wholesale by any iteration that runs to its end.
	 */
	private LinkedList<WeakReference<T>> _list = new LinkedList<WeakReference<T>>();
	
	@Override
	public boolean add(T e) {
		// A null element becomes a reference that reads null, so the next full iteration skips it
		// and drops it.
		return _list.add(new WeakReference<T>(e));
	}

	@Override
	public void add(int index, T element) {
		throw new UnsupportedOperationException("This is not the intended use of SimpleWeakLinkedList<T>");
	}

	@Override
	public boolean addAll(Collection<? extends T> c) {
		// Returns true even when c is empty.
		for (T t : c) {
			add(t);
		}
		return true;
	}

	@Override
	public boolean addAll(int index, Collection<? extends T> c) {
		throw new UnsupportedOperationException("This is not the intended use of SimpleWeakLinkedList<T>");
	}

	@Override
	public void clear() {
		_list.clear();
	}

	@Override
	public boolean contains(Object o) {
		throw new UnsupportedOperationException("This is not the intended use of SimpleWeakLinkedList<T>");
	}

	@Override
	public boolean containsAll(Collection<?> c) {
		throw new UnsupportedOperationException("This is not the intended use of SimpleWeakLinkedList<T>");
	}

	@Override
	public T get(int index) {
		throw new UnsupportedOperationException("This is not the intended use of SimpleWeakLinkedList<T>");
	}

	@Override
	public int indexOf(Object o) {
		throw new UnsupportedOperationException("This is not the intended use of SimpleWeakLinkedList<T>");
	}

	@Override
	public boolean isEmpty() {
		return _list.isEmpty();
	}

	@Override
	public Iterator<T> iterator() {
		return new Iterator<T>() {

			// Walks the list that was current when the iterator was created.
			Iterator<WeakReference<T>> iter = _list.iterator();
			// Holds a strong reference to the element found by hasNext, keeping it alive until the
			// next hasNext call.
			T nextRef = null;
			// Collects the live references seen so far, which become the new backing list at the
			// end.
			LinkedList<WeakReference<T>> liveList = new LinkedList<WeakReference<T>>();
			
			@Override
			public boolean hasNext() {
				// The loop skips every reference whose referent has been collected and stops at
				// the first live one or at the end.
				Boolean isThereNext = false;
				WeakReference<T> weakRef = null;
				while((isThereNext = iter.hasNext()) && (nextRef = (weakRef = iter.next()).get()) == null);
				if(isThereNext) {
					//keep only live references, dead ones are dropped
					liveList.add(weakRef);
				} else {
					// Dead references are only pruned when iteration reaches the end; an abandoned
					// iteration leaves the list unchanged.
					_list = liveList;
				}
				
				return isThereNext;
			}

			@Override
			public T next() {
				// Calling next twice without hasNext returns the same element, and calling it
				// before any hasNext returns null.
				return nextRef;
			}

			@Override
			public void remove() {
				throw new UnsupportedOperationException("This is not the intended use of SimpleWeakLinkedList<T>");
			}
			
		};
	}

	@Override
	public int lastIndexOf(Object o) {
		throw new UnsupportedOperationException("This is not the intended use of SimpleWeakLinkedList<T>");
	}

	@Override
	public ListIterator<T> listIterator() {
		throw new UnsupportedOperationException("This is not the intended use of SimpleWeakLinkedList<T>");
	}

	@Override
	public ListIterator<T> listIterator(int index) {
		throw new UnsupportedOperationException("This is not the intended use of SimpleWeakLinkedList<T>");
	}

	@Override
	public boolean remove(Object o) {
		// Finds the first reference whose live referent equals o; collected entries never match.
		WeakReference<T> ref = null;
		for(WeakReference<T> r : _list) {
			T t = r.get();
			if(t != null && t.equals(o)) {
				ref = r;
				break;
			}
		}
		if(ref == null) {
			return false;
		}
		
		// Removes that exact reference object, since the match was taken from the list itself.
		return _list.remove(ref);
	}

	@Override
	public T remove(int index) {
		throw new UnsupportedOperationException("This is not the intended use of SimpleWeakLinkedList<T>");
	}

	@Override
	public boolean removeAll(Collection<?> c) {
		throw new UnsupportedOperationException("This is not the intended use of SimpleWeakLinkedList<T>");
	}

	@Override
	public boolean retainAll(Collection<?> c) {
		throw new UnsupportedOperationException("This is not the intended use of SimpleWeakLinkedList<T>");
	}

	@Override
	public T set(int index, T element) {
		throw new UnsupportedOperationException("This is not the intended use of SimpleWeakLinkedList<T>");
	}

	@Override
	public int size() {
		// Counts dead references not yet pruned: after adding 3 elements and losing 1 to
		// collection, this reports 3 until an iteration runs to the end, then 2.
		return _list.size();
	}

	@Override
	public List<T> subList(int fromIndex, int toIndex) {
		throw new UnsupportedOperationException("This is not the intended use of SimpleWeakLinkedList<T>");
	}

	@Override
	public Object[] toArray() {
		throw new UnsupportedOperationException("This is not the intended use of SimpleWeakLinkedList<T>");
	}

	@Override
	public <T> T[] toArray(T[] a) {
		throw new UnsupportedOperationException("This is not the intended use of SimpleWeakLinkedList<T>");
	}

}
