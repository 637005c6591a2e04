/*
 * Plugs FastJson into Retrofit: create builds the factory, responseBodyConverter hands out a
 * reader for the declared type, and requestBodyConverter returns an inline converter that
 * serializes the value with toJSONBytes.
 */
package com.oblarel.net.retrofit;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * Reads response bodies with FastJson into the declared type, and writes request bodies and parts
 * as JSON text.
 */
public class FastJsonConverterFactory extends Converter.Factory {
	/**
	 * Parsed once and shared by every request body this factory creates.
	 */
	private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=UTF-8");

	public static FastJsonConverterFactory create() {
		return new FastJsonConverterFactory();
	}

	@Override
	public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
		// Never returns null, so Retrofit uses this factory for any response type it asks about.
		return new FastJsonResponseBodyConverter<>(type);
	}

	@Override
	public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
		// Ignores type and annotations and never returns null, so every body goes out as JSON.
		return new Converter<Object, RequestBody>() {
			@Override
			public RequestBody convert(Object value) throws IOException {
				return RequestBody.create(JSON_TYPE, JSON.toJSONBytes(value));
			}
		};
	}
}
