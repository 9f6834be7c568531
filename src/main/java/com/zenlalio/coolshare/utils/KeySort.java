/*
 * Declares how to derive a key of type K from a value of type V.
 */
package com.zenlalio.coolshare.utils;

public interface KeySort<K, V> {
	public K getKey(V value);
}
