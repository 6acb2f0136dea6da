package com.zenvolor.util.collections.unmodifiable;

import java.util.AbstractCollection;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

/**
 * A read-only view of a collection; all mutators throw {@link UnsupportedOperationException}.
 */
public class UnmodifiableCollection<E> extends AbstractCollection<E> {

	private final Collection<E> collection;

	private UnmodifiableCollection(Collection<? extends E> collection) {
		this.collection = Collections.unmodifiableCollection(collection);
	}

	/**
	 * Creates a read-only view of the collection.
	 *
	 * @return the view, or null if c is null
	 */
	public static <E> UnmodifiableCollection<E> create(Collection<? extends E> c) {
		return c == null ? null : new UnmodifiableCollection<E>(c);
	}

	@Override
	public Iterator<E> iterator() {
		return collection.iterator();
	}

	@Override
	public int size() {
		return collection.size();
	}
}
