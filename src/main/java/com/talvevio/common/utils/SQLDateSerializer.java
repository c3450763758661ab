/*
 * Gson serializer that writes a java.sql.Date as a plain JSON number of epoch milliseconds.
 */
package com.talvevio.common.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.sql.Date;

public class SQLDateSerializer implements JsonSerializer<Date> {
	@Override
	public JsonElement serialize(Date src, Type typeOfSrc,
			JsonSerializationContext context) {
		// getTime gives milliseconds since the epoch, so no time zone or format enters the output.
		return new JsonPrimitive(src.getTime());
	}
}
