package http;

import java.io.IOException;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Plain HTTP GET requests for small text answers (configs), on the shared OkHttp client. Runs on
 * the calling thread.
 */
public final class HttpClient {

    private HttpClient() {
    }

    /**
     * The answer body as text when the server answers 2xx; null on any other answer, a network
     * failure or an address that is not an http(s) URL.
     */
    public static String get(String url) {
        Request request;
        try {
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            return null;
        }
        try (Response response = HttpClientHolder.getInstance().getClient().newCall(request).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return null;
            }
            return body.string();
        } catch (IOException e) {
            return null;
        }
    }
}
