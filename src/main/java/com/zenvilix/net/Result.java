/*
 * Parses a server reply into code, msg and a raw data element, and lets callers convert all of
 * data, or one member of it, into typed objects when they need them. parse never returns null.
 * Text that fails to parse, or that is not a JSON object, becomes code 505 with a fixed message.
 * The converters return null when data or the requested member is missing.
 */
package com.zenvilix.net;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import org.dorvivia.lib.net.HttpResponseResult;

/**
 * 服务器返回结果 {"code":0,"msg":"...","data":{...}}；code 不为 0 表示出错，msg 提示给用户。
 */
public class Result {

	private static final Gson gson = new Gson();

	// 返回码，0 为成功
	public int code;
	// 提示信息
	public String msg;
	// 返回数据
	public JsonElement data;

	/**
	 * 解析服务器返回的字符串；无法解析时按服务器异常处理
	 */
	public static Result parse(String json) {
		Result result = null;
		try {
			// parseString throws on malformed text, and on null text as well, and both cases land
			// in the catch. A reply that is a JSON array or a primitive skips the if and also ends
			// as 505.
			JsonElement element = JsonParser.parseString(json);
			if (element != null && element.isJsonObject()) {
				result = gson.fromJson(element, Result.class);
			}
		} catch (Exception e) {
			result = null;
		}
		if (result == null) {
			result = new Result();
			result.code = HttpResponseResult.code_505;
			result.msg = "服务器异常，请稍后再试！";
		}
		return result;
	}

	/**
	 * data 整体转为对象，没有 data 时返回 null
	 */
	public <T> T toObject(Class<T> clazz) {
		if (data == null || data.isJsonNull()) {
			return null;
		}
		return gson.fromJson(data, clazz);
	}

	/**
	 * data[key] 转为对象，没有时返回 null
	 */
	public <T> T toObject(Class<T> clazz, String key) {
		JsonElement value = get(key);
		if (value == null || value.isJsonNull()) {
			return null;
		}
		return gson.fromJson(value, clazz);
	}

	/**
	 * data[key] 转为列表，没有时返回 null
	 */
	public <T> ArrayList<T> toArray(Class<T> clazz, String key) {
		JsonElement value = get(key);
		if (value == null || !value.isJsonArray()) {
			return null;
		}
		// TypeToken builds the runtime type ArrayList<clazz>. Without it Gson would fill the list
		// with its own map objects instead of clazz instances.
		return gson.fromJson(value, TypeToken.getParameterized(ArrayList.class, clazz).getType());
	}

	private JsonElement get(String key) {
		// When data is an array or a primitive, every key gives null, so toObject(clazz, key) and
		// toArray return null as well.
		if (data == null || !data.isJsonObject()) {
			return null;
		}
		JsonObject obj = data.getAsJsonObject();
		return obj.get(key);
	}

	@Override
	public String toString() {
		return "Result [code=" + code + ", msg=" + msg + ", data=" + data + "]";
	}
}
