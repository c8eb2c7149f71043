/*
 * Builds one Retrofit client that sends requests through OkHttp with a logging interceptor set to
 * log nothing, parses JSON bodies with Gson and returns RxJava2 types from service calls.
 * getInstance hands out a lazily created shared instance, and createApi turns the BackendApi
 * interface into a working service bound to this client's base URL.
 */
package app.net.api;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.Executor;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {

    public static ApiClient instance;

    public static ApiClient getInstance()
    {
        if(instance == null)
            instance = new ApiClient();
        return instance;
    }

    public Retrofit retrofit;

    public ApiClient() {
        // HTTP logging is switched off
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        HttpLoggingInterceptor.Level level = HttpLoggingInterceptor.Level.NONE;
        if (level == null) {
            throw new NullPointerException("level == null. Use Level.NONE instead.");
        }
        loggingInterceptor.setLevel(level);

        OkHttpClient.Builder httpClient = new OkHttpClient.Builder();
        // Added as an application interceptor, so it runs once per call; at level NONE it passes
        // requests through without logging them.
        httpClient.interceptors().add(loggingInterceptor);

        this.retrofit = new Retrofit.Builder()
                .baseUrl("http://temp.server.example:2020/api/v1/")
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(httpClient.build())
                .build();
    }

    public BackendApi createApi() {
        // Each call asks Retrofit for a new proxy, so callers can keep one and reuse it.
        return retrofit.create(BackendApi.class);
    }
}
