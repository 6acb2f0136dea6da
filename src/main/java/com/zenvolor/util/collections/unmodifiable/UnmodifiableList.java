package com.zenvolor.util.collections.unmodifiable;

import java.util.AbstractList;
import java.util.Collections;
import java.util.List;

/**
 * A read-only view of a list in its order; all mutators throw
 * {@link UnsupportedOperationException}.
 */
public class UnmodifiableList<E> extends AbstractList<E> {

	private final List<E> list;

	private UnmodifiableList(List<? extends E> list) {
		this.list = Collections.unmodifiableList(list);
	}

	/**
	 * Creates a read-only view of the list.
	 *
	 * @return the view; an empty list if list is null
	 */
	public static <E> UnmodifiableList<E> create(List<? extends E> list) {
		return new UnmodifiableList<E>(list == null ? Collections.<E>emptyList() : list);
	}

	@Override
	public E get(int index) {
		return list.get(index);
	}

	@Override
	public int size() {
		return list.size();
	}
}
