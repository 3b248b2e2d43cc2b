/*
 * Wraps one shared Gson instance that turns server JSON into entity objects or lists and back.
 * Each parse helper catches any exception, prints its stack trace and returns null, so callers
 * must read null as a parse failure, not as empty data.
 */
package com.velvozo.oto.utils;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * JSON 解析（Gson）
 */
public class JsonUtil {
    private static Gson gson = new Gson();

    /**
     * 数组转成 ArrayList；分页的尾元素 {count,size,page} 不算数据。解析失败返回 null
     */
    public static <T> List<T> getListBean(String json, Class<T> cls) {
        try {
            ArrayList<T> list = new ArrayList<T>();
            // The input must be a JSON array; an object or malformed text throws and falls through
            // to the null return. Example: [{"id":1},{"count":9,"size":20,"page":1}] yields a
            // one-item list, since the trailer has all three keys. An object missing any one of
            // them is kept as data.
            for (JsonElement item : JsonParser.parseString(json).getAsJsonArray()) {
                if (item.isJsonObject()) {
                    JsonObject obj = item.getAsJsonObject();
                    if (obj.has("count") && obj.has("size") && obj.has("page")) {
                        continue;
                    }
                }
                list.add(gson.fromJson(item, cls));
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 对象，解析失败返回 null
     */
    public static Object jsonToBean(String json, Class<?> cls) {
        try {
            return gson.fromJson(json, cls);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 按 type 解析（如 TypeToken 的 List 类型），空串或解析失败返回 null
     */
    public static Object jsonToList(String json, Type type) {
        try {
            return gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 取对象第一层 key 的值（字符串），没有返回 null
     */
    public static Object getJsonValue(String jsonObject, String key) {
        try {
            JsonElement value = JsonParser.parseString(jsonObject).getAsJsonObject().get(key);
            if (value == null || value.isJsonNull()) {
                return null;
            }
            // Primitives come back as their plain string, so 5 becomes "5" and a JSON string loses
            // its quotes; nested objects or arrays come back as their JSON text.
            return value.isJsonPrimitive() ? value.getAsString() : value.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String objectToJson(Object o) {
        return gson.toJson(o);
    }
}
