package com.bw.gamecomb.lite.json;

import java.lang.reflect.Method;
import java.util.Map;

import org.json.JSONObject;

/**
 * Writes a request model as a JSON object: one member per public getter (getFooBar gives
 * "fooBar"); a Map becomes a nested object, a null value is left out.
 */
public class JsonEncoder {

	public String encode(Object obj) throws Exception {
		JSONObject json = new JSONObject();
		for (Method method : obj.getClass().getMethods()) {
			String name = method.getName();
			// Object's own methods are skipped, so getClass does not become a "class" member.
			if (name.startsWith("get") && name.length() > 3 && method.getParameterTypes().length == 0
					&& method.getDeclaringClass() != Object.class) {
				Object value = method.invoke(obj);
				if (value instanceof Map) {
					value = new JSONObject((Map) value);
				}
				// getBwOrderId gives "bwOrderId". Member order follows getMethods, which is
				// unspecified.
				json.put(Character.toLowerCase(name.charAt(3)) + name.substring(4), value);
			}
		}
		return json.toString();
	}
}
