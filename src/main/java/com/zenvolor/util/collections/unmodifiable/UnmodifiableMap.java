package com.zenvolor.util.collections.unmodifiable;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * A read-only view of a map; all mutators throw {@link UnsupportedOperationException}.
 */
public class UnmodifiableMap<K, V> extends AbstractMap<K, V> {

	private final Map<K, V> map;

	private UnmodifiableMap(Map<? extends K, ? extends V> map) {
		this.map = Collections.unmodifiableMap(map);
	}

	/**
	 * Creates a read-only view of the map.
	 *
	 * @return the view, or null if m is null
	 */
	public static <K, V> UnmodifiableMap<K, V> create(Map<? extends K, ? extends V> m) {
		return m == null ? null : new UnmodifiableMap<K, V>(m);
	}

	@Override
	public Set<Map.Entry<K, V>> entrySet() {
		return map.entrySet();
	}

	@Override
	public V get(Object key) {
		return map.get(key);
	}

	@Override
	public boolean containsKey(Object key) {
		return map.containsKey(key);
	}
}
