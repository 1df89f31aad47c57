/*
 * Builds one OkHttp client at class load and hands every caller that same instance.
 */
package http;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * The one OkHttp client the downloads share.
 */
public class HttpClientHolder {
    private static final HttpClientHolder instance = new HttpClientHolder();
    /**
     * A connect gives up after 15 seconds; a read waits at most 30 seconds for data.
     */
    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static HttpClientHolder getInstance() {
        return instance;
    }

    public OkHttpClient getClient() {
        return client;
    }
}
