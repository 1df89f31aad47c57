package http;

/**
 * HTTP status code checks.
 */
public final class HttpCodes {
    private HttpCodes() {
    }

    public static boolean isSuccessful(int code) {
        return code >= 200 && code < 300;
    }
}
