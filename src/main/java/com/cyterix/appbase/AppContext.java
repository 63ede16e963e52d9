package com.cyterix.appbase;

import android.content.Context;

import com.cyterix.appbase.network.AppApiService;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * One per process: holds the Retrofit service for the app's backend calls. Every call names an
 * absolute URL; when the system property "appbase.api.base" holds a URL, its scheme, host and port
 * replace those of each request, so runs and tests reach a local server instead.
 */
public class AppContext {

    /**
     * Read on every request, so setting or clearing it during a run takes effect from the next
     * call.
     */
    public static final String PROPERTY_API_BASE = "appbase.api.base";

    private static volatile AppContext instance;

    private final AppApiService appApiService;

    private AppContext() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(redirect(chain.request())))
                .build();
        // Retrofit will not build without a base URL; calls that name an absolute URL do not use
        // this one.
        appApiService = new Retrofit.Builder()
                .baseUrl("http://localhost/")
                .client(client)
                .addConverterFactory(new StringBodyConverterFactory())
                .build()
                .create(AppApiService.class);
    }

    /**
     * The volatile field lets the lock be skipped once the instance exists; the second check keeps
     * two first callers from building two.
     */
    public static AppContext getInstance(Context context) {
        if (instance == null) {
            synchronized (AppContext.class) {
                if (instance == null) {
                    instance = new AppContext();
                }
            }
        }
        return instance;
    }

    public AppApiService getAppApiService() {
        return appApiService;
    }

    /**
     * The service posts plain strings as bodies; each is sent as it is, as UTF-8 text unless the
     * call names its own Content-Type.
     */
    private static class StringBodyConverterFactory extends Converter.Factory {
        private static final MediaType TEXT = MediaType.parse("text/plain; charset=UTF-8");

        @Override
        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
                                                              Annotation[] methodAnnotations, Retrofit retrofit) {
            // Null hands any other body type to the next converter factory.
            if (type != String.class) {
                return null;
            }
            return (Converter<String, RequestBody>) value -> RequestBody.create(TEXT, value);
        }
    }

    private static Request redirect(Request request) {
        String base = System.getProperty(PROPERTY_API_BASE);
        // A missing, empty or unparsable value leaves requests unchanged.
        HttpUrl baseUrl = base == null || base.isEmpty() ? null : HttpUrl.parse(base);
        if (baseUrl == null) {
            return request;
        }
        HttpUrl url = request.url().newBuilder()
                .scheme(baseUrl.scheme())
                .host(baseUrl.host())
                .port(baseUrl.port())
                .build();
        return request.newBuilder().url(url).build();
    }
}
