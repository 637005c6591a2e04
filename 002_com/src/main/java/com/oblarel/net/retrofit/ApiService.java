package com.oblarel.net.retrofit;

import com.oblarel.net.okhttp.OkHttpClientManager;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;

public class ApiService {
	/**
	 * One shared builder on the app's OkHttpClient. Calls may return RxJava Observables, and
	 * bodies are parsed with FastJson.
	 */
	private static Retrofit.Builder retrofitBuilder= new Retrofit.Builder()
			.baseUrl("https://api.travel.example")
			.client(OkHttpClientManager.getInstance().getOkHttpClient())
			.addCallAdapterFactory(RxJavaCallAdapterFactory.create())
			.addConverterFactory(FastJsonConverterFactory.create());

	/**
	 * Builds a Retrofit instance and creates an implementation of the given API interface.
	 */
	public static <T> T create(final Class<T> service){
		// A new Retrofit is built on every call; the builder's settings are shared.
		return retrofitBuilder.build().create(service);
	}
}
