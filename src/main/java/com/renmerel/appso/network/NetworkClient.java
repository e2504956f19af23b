package com.renmerel.appso.network;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.renmerel.appso.R;
import com.renmerel.appso.application.ApplicationHolder;
import com.renmerel.appso.util.AppPreferences;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit services. Every request goes to the server of the setting "appso.server"
 * (system property, else R.string.server_url): only scheme, host and port of a URL are replaced,
 * its path and query stay.
 */
public class NetworkClient {

    private static Retrofit retrofit;
    private static Retrofit publicRetrofit;

    /**
     * Requests carry the saved login token ("Bearer ...") as Authorization header when logged in.
     */
    public static synchronized <T> T createService(Class<T> service) {
        if (retrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(NetworkClient::toServer)
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        String token = AppPreferences.getInstance().get("token", "");
                        if (!TextUtils.isEmpty(token) && request.header("Authorization") == null) {
                            request = request.newBuilder().header("Authorization", token).build();
                        }
                        return chain.proceed(request);
                    })
                    .build();
            retrofit = buildRetrofit(client);
        }
        return retrofit.create(service);
    }

    /**
     * No token header and no redirects followed: the login chain reads each 302 and its Location
     * itself.
     */
    public static synchronized <T> T createPublicService(Class<T> service) {
        if (publicRetrofit == null) {
            OkHttpClient client = new OkHttpClient.Builder()
                    .addInterceptor(NetworkClient::toServer)
                    .followRedirects(false)
                    .followSslRedirects(false)
                    .build();
            publicRetrofit = buildRetrofit(client);
        }
        return publicRetrofit.create(service);
    }

    /**
     * Callbacks of enqueued calls run on the main thread.
     */
    private static Retrofit buildRetrofit(OkHttpClient client) {
        return new Retrofit.Builder()
                .baseUrl(serverUrl())
                .client(client)
                .callbackExecutor(command -> new Handler(Looper.getMainLooper()).post(command))
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    private static Response toServer(Interceptor.Chain chain) throws IOException {
        HttpUrl server = serverUrl();
        Request request = chain.request();
        HttpUrl url = request.url().newBuilder()
                .scheme(server.scheme())
                .host(server.host())
                .port(server.port())
                .build();
        return chain.proceed(request.newBuilder().url(url).build());
    }

    public static HttpUrl serverUrl() {
        String server = System.getProperty("appso.server");
        if (TextUtils.isEmpty(server)) {
            server = ApplicationHolder.getApplication().getString(R.string.server_url);
        }
        return HttpUrl.get(server).newBuilder().encodedPath("/").build();
    }
}
