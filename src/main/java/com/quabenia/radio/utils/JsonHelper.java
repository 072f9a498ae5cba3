/*
 * Turns org.json trees into plain Java collections. toList walks an array and calls toValue on
 * each element, and toValue recurses back, so arrays become lists and objects become maps at every
 * depth. Strings, numbers and booleans pass through unchanged.
 */
package com.quabenia.radio.utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class JsonHelper {

    /** The array as a list, with nested objects as maps and nested arrays as lists. */
    public static List<Object> toList(JSONArray array) throws JSONException {
        List<Object> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(toValue(array.get(i)));
        }
        return list;
    }

    private static Object toValue(Object value) throws JSONException {
        if (value instanceof JSONArray) {
            return toList((JSONArray) value);
        }
        if (value instanceof JSONObject) {
            JSONObject object = (JSONObject) value;
            // A HashMap does not keep the order the keys had in the JSON text.
            Map<String, Object> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, toValue(object.get(key)));
            }
            return map;
        }
        // A JSON null comes back as the JSONObject.NULL marker, not as Java null.
        return value;
    }
}
