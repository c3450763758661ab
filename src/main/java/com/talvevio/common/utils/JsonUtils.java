/*
 * Converts between JSON text and objects through one shared Gson instance with custom adapters for
 * java.util.Date and java.sql.Date.
 */
package com.talvevio.common.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Date;

/**
 * JSON 与对象互转（Gson，宽松解析；日期写作毫秒数）
 * */
public class JsonUtils {
	private static final Gson gson = new GsonBuilder()
			.registerTypeAdapter(Date.class, new UtilDateSerializer())
			.registerTypeAdapter(java.sql.Date.class, new SQLDateSerializer()).create();

	public static <T> T json2bean(String json, Class<T> clazz) {
		return gson.fromJson(json, clazz);
	}

	public static String bean2json(Object bean) {
		return gson.toJson(bean);
	}
}
