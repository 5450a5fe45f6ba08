package com.bw.gamecomb.lite.json;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Fills a response model from a JSON object: each field (of the class and its superclasses) takes
 * the member of the same name; int, String and Map<String, String> fields are supported.
 */
public class JsonDecoder {

	/**
	 * cls needs an accessible no-argument constructor. A missing or null member leaves its field
	 * at the default, and any type other than int or Map is read as a string.
	 */
	public Object decode(String str, Class<?> cls) throws Exception {
		JSONObject json = new JSONObject(str);
		Object obj = cls.newInstance();
		// Walks up to Object so that inherited fields, such as CommnResp's code and msg, are
		// filled too.
		for (Class<?> c = cls; c != Object.class; c = c.getSuperclass()) {
			for (Field field : c.getDeclaredFields()) {
				String name = field.getName();
				if (Modifier.isStatic(field.getModifiers()) || json.isNull(name)) {
					continue;
				}
				field.setAccessible(true);
				if (field.getType() == int.class) {
					field.setInt(obj, json.getInt(name));
				} else if (field.getType() == Map.class) {
					JSONObject member = json.getJSONObject(name);
					Map<String, String> map = new HashMap<String, String>();
					for (Iterator<String> keys = member.keys(); keys.hasNext();) {
						String key = keys.next();
						map.put(key, member.getString(key));
					}
					field.set(obj, map);
				} else {
					field.set(obj, json.getString(name));
				}
			}
		}
		return obj;
	}
}
