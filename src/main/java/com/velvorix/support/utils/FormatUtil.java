/*
 * String and JSON helpers that never throw for bad input.
 */
package com.velvorix.support.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 格式工具类
 */
public class FormatUtil {

	/**
	 * 字符串是否为空（null 或 ""）
	 * 
	 * @param str
	 * @return
	 */
	public static boolean isEmpty(String str) {
		// Only null or zero length counts, so a string of spaces is not empty.
		return (null == str || str.length() == 0);
	}

	/**
	 * JSON对象文本转换成Map，文本不是JSON对象时返回空Map
	 * 
	 * @param json
	 * @return
	 */
	public static Map<String, Object> jsonToMap(String json) {
		Map<String, Object> map = new HashMap<String, Object>();
		try {
			// Values keep their org.json types, so nested objects stay JSONObject and JSON null
			// becomes JSONObject.NULL; invalid text leaves the map empty.
			JSONObject jsonObject = new JSONObject(json);
			Iterator<String> keys = jsonObject.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				map.put(key, jsonObject.get(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return map;
	}
}
