/*
 * Groups values into lists under a key from KeySort, with a key order list kept beside the map so
 * groups can be reached by position. With first letters as keys, adding apple, avocado and banana
 * gives keys [a, b] and size 2, and getValueIndex(0, 1) returns avocado.
 */
package com.zenlalio.coolshare.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Values grouped under the key that KeySort gives for each; keys keep their order of first
 * appearance until sortKeyComparator sorts them. size() is the number of keys.
 */
public class HashList<K, V> {
	private KeySort<K, V> keySort;
	private List<K> keyArr = new ArrayList<K>();
	private HashMap<K, List<V>> map = new HashMap<K, List<V>>();

	public HashList(KeySort<K, V> keySort) {
		this.keySort = keySort;
	}

	public void add(V value) {
		K key = keySort.getKey(value);
		List<V> list = map.get(key);
		if (list == null) {
			list = new ArrayList<V>();
			map.put(key, list);
			keyArr.add(key);
		}
		list.add(value);
	}

	public int size() {
		return keyArr.size();
	}

	public List<V> getValueListIndex(int index) {
		// Positions follow keyArr, so after sortKeyComparator the same index can name a different
		// group.
		return map.get(keyArr.get(index));
	}

	public V getValueIndex(int keyIndex, int valueIndex) {
		return getValueListIndex(keyIndex).get(valueIndex);
	}

	public int indexOfKey(K key) {
		return keyArr.indexOf(key);
	}

	public void sortKeyComparator(Comparator<K> comparator) {
		Collections.sort(keyArr, comparator);
	}
}
