package com.zenvolor.util.collections;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A mutable map from keys to sets of values.
 */
public class MapOfSets<K, V> extends HashMap<K, Set<V>> {

	private static final long serialVersionUID = 1L;

	public MapOfSets() {
		super();
	}

	/**
	 * Adds the value to the set of the key, creating a new (mutable) set if the key has none.
	 *
	 * @return true if the set did not contain the value yet
	 */
	public boolean putToCorrectSet(K key, V value) {
		Set<V> set = get(key);
		if (set == null) {
			set = new LinkedHashSet<V>();
			put(key, set);
		}
		return set.add(value);
	}
}
