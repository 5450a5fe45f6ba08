/*
 * Wraps JsonDecoder and JsonEncoder so that any exception becomes a null result. The stack trace
 * is printed only when Logger.debugEnabled is set.
 */
package com.bw.gamecomb.lite.util;

import com.bw.gamecomb.lite.json.JsonDecoder;
import com.bw.gamecomb.lite.json.JsonEncoder;

public class JsonUtil {
    public static <T> T fromJson(String str, Class<T> cls) {
        Exception e;
        try {
            // Unchecked cast: the caller gets whatever object the decoder builds for cls.
            return (T) new JsonDecoder().decode(str, cls);
        } catch (Exception e2) {
            e = e2;
        }
        if (Logger.debugEnabled) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    public static String toJson(Object obj) {
        Exception e;
        try {
            // Callers cannot tell an encoding failure from other nulls unless debug logging is on.
            return new JsonEncoder().encode(obj);
        } catch (Exception e2) {
            e = e2;
        }
        if (Logger.debugEnabled) {
            e.printStackTrace();
            return null;
        }
        return null;
    }
}
