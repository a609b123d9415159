package com.lhw.qo.util;

import java.util.HashMap;

/**
 * one result row: column name to text.
 */
public class MyHashMap {
	HashMap map = new HashMap();

	public void put(String key, String value) {
		map.put(key, value);
	}

	/**
	 * the text, or "&nbsp;" where it is missing or empty.
	 */
	public String get(String key) {
		String value = get2(key);
		return value.length() == 0 ? "&nbsp;" : value;
	}

	/**
	 * the plain text, "" where it is missing.
	 */
	public String get2(String key) {
		String value = (String) map.get(key);
		return value == null ? "" : value;
	}
}
