package com.norbemex.haiyan.edu.util;

import java.util.ArrayList;
import java.util.HashMap;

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
	
	public V getValue(int index) {
		if (index < 0 || index >= keyList.size()) {
			return null;
		}
		
		return this.get(keyList.get(index));
	}
	
	public K getKey(int index) {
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
