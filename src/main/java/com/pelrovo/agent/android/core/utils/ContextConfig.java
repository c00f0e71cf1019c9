/*
 * Holds a search string and a map of custom string attributes; setting the attributes builds a new
 * map that drops entries with a null key or value and shortens long ones.
 */
package com.pelrovo.agent.android.core.utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class ContextConfig {

	
	private String searchValue = "";    //搜索内容
	
	private HashMap<String, String> extra = new HashMap<String, String>();     //自定义属性
	
	public HashMap<String, String> getExtra() {
		return extra;
	}

	public String getSearchValue() {
		return searchValue;
	}

	public void setExtra(HashMap<String, String> extra) {
		// Null or empty input keeps the previous map rather than clearing it.
		if (null == extra || extra.size() == 0)
			return;

		HashMap<String, String> _extra = new HashMap<String, String>();
		Iterator<Entry<String, String>> it = extra.entrySet().iterator();
		while (it.hasNext()) {
			String key, value;
			Map.Entry<String, String> entry = it.next();
			key = entry.getKey();
			value = entry.getValue();
			if (key == null || value == null) {
				// null不放入
				continue;
			}

			// A 15-character key is cut to 14, while a 14-character key stays whole.
			if (key.length() >= 15) {
				key = key.substring(0, 14);
			}
			// A value of 49 characters stays whole, and one of 50 or more is cut to 49.
			if (value.length() >= 50) {
				value = value.substring(0, 49);
			}

			_extra.put(key, value);
		}
		// The copy replaces the old map, so earlier entries are not merged in.
		this.extra = _extra;
	}

	public void setSearchValue(String searchValue) {
		this.searchValue = searchValue;
	}

}
