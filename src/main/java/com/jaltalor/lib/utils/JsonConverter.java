/*
 * Turns nested HashMap and ArrayList values into JSONObject and JSONArray by mutual recursion,
 * then serializes the top map. Other values are put unchanged.
 */
package com.jaltalor.lib.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类描述：JSON字符串的对象转换工具类。
 */
public class JsonConverter {

	/**
	 * 转换为JSON字符串
	 * @param object 值可以是HashMap或ArrayList，会被转换为JSONObject或JSONArray
	 * @return JSON字符串，转换失败时返回空字符串
	 */
	public static String toJsonString(HashMap<String,Object> object)
	{
		// Any Throwable, such as a null map or a JSONException, gives the empty string.
		String json = "";
		try {
			json = toJsonObject(object).toString();
		} catch (Throwable e) {
			e.printStackTrace();
		}
		
		return json;
	}
	
    @SuppressWarnings("unchecked")
	private static JSONObject toJsonObject(HashMap<String,Object> object) throws JSONException {
        JSONObject jsonObject = new JSONObject();

        for(Map.Entry<String, Object> entry : object.entrySet()) {
            String key = entry.getKey();
            Object value = entry.getValue();

            // instanceof also matches subclasses such as LinkedHashMap; other Map or List types
            // are not converted.
            if(value instanceof HashMap<?,?>) {
                value = toJsonObject((HashMap<String,Object>)value);
            }
            else if(value instanceof ArrayList<?>) {
                value = toJsonArray((ArrayList<Object>)value);
            }
            // With a null value, org.json removes the key, so null entries are left out of the
            // output.
            jsonObject.put(key, value);
        }
        return jsonObject;
    }

    private static JSONArray toJsonArray(ArrayList<Object> array) throws JSONException {
        JSONArray jsonArray = new JSONArray();
        for(Object value : array) {
            if(value instanceof HashMap<?, ?>) {
                value = toJsonObject((HashMap<String,Object>)value);
            }
            else if(value instanceof ArrayList<?>) {
                value = toJsonArray((ArrayList)value);
            }
            jsonArray.put(value);
        }
        return jsonArray;
    }
 
}
