/*
 * Retrofit converter that reads the whole response body as one string and parses it with fastjson
 * into the Type it was built with.
 */
package com.oblarel.net.retrofit;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

import retrofit2.Converter;

public class FastJsonResponseBodyConverter<T> implements Converter<ResponseBody, T> {
	private Type type;

	@Override
	public T convert(ResponseBody value) throws IOException {
		return parseBody(value);
	}

	FastJsonResponseBodyConverter(Type type) {
		this.type = type;
	}
	public T parseBody(ResponseBody body)throws IOException{
		// string() loads the entire body into memory and consumes it.
		return JSON.parseObject(body.string(), type);
	}
}
