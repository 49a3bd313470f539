package cn.com.syrabex.common.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON text to beans, with Gson.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    /**
     * Null for null or empty text.
     */
    public static <T> T parse(String json, Class<T> clazz) {
        // Malformed text makes Gson throw rather than return null.
        return GSON.fromJson(json, clazz);
    }

    /**
     * An empty list for null or empty text.
     */
    public static <T> List<T> parseList(String json, Class<T> clazz) {
        List<T> list = GSON.fromJson(json, TypeToken.getParameterized(List.class, clazz).getType());
        // Gson gives null for empty input; callers always get a list.
        return list == null ? new ArrayList<>() : list;
    }
}
