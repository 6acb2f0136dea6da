package com.zenvolor.util.collections;

import java.util.HashMap;
import java.util.List;

/**
 * A mutable map from keys to lists of values.
 */
public class MapOfLists<K, V> extends HashMap<K, List<V>> {

	private static final long serialVersionUID = 1L;

	public MapOfLists() {
		super();
	}
}
