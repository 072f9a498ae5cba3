/*
 * Stand-in for the converter library's JsonUtils (not served by any registry): JSON text to an
 * object, handed on to Gson.
 */
package converter;

import com.google.gson.Gson;

public class JsonUtils {

    public static <T> T stringObject(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }
}
