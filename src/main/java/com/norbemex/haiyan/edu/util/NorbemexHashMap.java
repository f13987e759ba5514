package com.norbemex.haiyan.edu.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Records non-null keys in first-insertion order in keyList so entries can be read by position.
 */
public class NorbemexHashMap<K, V> extends HashMap<K, V> {
	
	/** 自定义序列化号 */
	private static final long serialVersionUID = -4086899961415936789L;
	
	/** 关键字列表 */
	private ArrayList<K> keyList;
	
	public NorbemexHashMap() {
		keyList = new ArrayList<K>();
	}
	
	@Override
	public V put(K key, V value) {
		// A null key is stored in the map but never indexed, so getKey and getValue cannot reach
		// it.
		if (key == null) {
			return super.put(key, value);
		}
		
		// Appends the key only when it is absent; putting an existing key again keeps its original
		// position.
		if (keyList.size() > 0) {
			for (int i = 0; i < keyList.size(); i++) {
				if (keyList.get(i).equals(key)) {
					break;
				} else if (i == keyList.size() - 1) {
					keyList.add(key);
				}
			}
		} else {
			keyList.add(key);
		}
		
		return super.put(key, value);
	}
	
	/**
	 * HashMap's putAll goes past put, so each entry is put here in the given map's order.
	 */
	@Override
	public void putAll(Map<? extends K, ? extends V> m) {
		for (Map.Entry<? extends K, ? extends V> entry : m.entrySet()) {
			put(entry.getKey(), entry.getValue());
		}
	}
	
	// The single-key methods below go past put and remove; track keeps keyList in step after them.
	@Override
	public V putIfAbsent(K key, V value) {
		return track(key, super.putIfAbsent(key, value));
	}
	
	@Override
	public V compute(K key, BiFunction<? super K, ? super V, ? extends V> f) {
		return track(key, super.compute(key, f));
	}
	
	@Override
	public V computeIfAbsent(K key, Function<? super K, ? extends V> f) {
		return track(key, super.computeIfAbsent(key, f));
	}
	
	@Override
	public V computeIfPresent(K key, BiFunction<? super K, ? super V, ? extends V> f) {
		return track(key, super.computeIfPresent(key, f));
	}
	
	@Override
	public V merge(K key, V value, BiFunction<? super V, ? super V, ? extends V> f) {
		return track(key, super.merge(key, value, f));
	}
	
	private V track(K key, V result) {
		if (key != null && containsKey(key) != keyList.contains(key)) {
			if (containsKey(key)) {
				keyList.add(key);
			} else {
				keyList.remove(key);
			}
		}
		return result;
	}
	
	/**
	 * The copy gets its own keyList, so changing one map leaves the other's order alone.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Object clone() {
		NorbemexHashMap<K, V> copy = (NorbemexHashMap<K, V>) super.clone();
		copy.keyList = new ArrayList<K>(keyList);
		return copy;
	}
	
	public V getValue(int index) {
		// Keys removed through keySet, entrySet, values or their iterators leave keyList here.
		keyList.retainAll(keySet());
		if (index < 0 || index >= keyList.size()) {
			return null;
		}
		
		return this.get(keyList.get(index));
	}
	
	public K getKey(int index) {
		keyList.retainAll(keySet());
		if (index < 0 || index >= keyList.size()) {
			return null;
		}
		
		return keyList.get(index);
	}
	
	/**
	 * An out-of-range index throws IndexOutOfBoundsException, unlike getKey and getValue, which
	 * return null.
	 */
	public V remove(int index) {
		keyList.retainAll(keySet());
		K key = keyList.get(index);
		
		return this.remove(key);
	}
	
	@Override
	public V remove(Object key) {
		if (key != null) {
			for (int i = 0; i < keyList.size(); i++) {
				if (keyList.get(i).equals(key)) {
					keyList.remove(i);
					break;
				}
			}
		}
		
		return super.remove(key);
	}
	
	@Override
	public void clear() {
		keyList.clear();
		super.clear();
	}
}
