package subtitle;

import android.app.Activity;

import com.lb.country.Language;
import com.prisario.gallery.module.video.subtitle.download.SubtitleInfo;
import com.prisario.gallery.module.video.subtitle.download.SubtitleRequest;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import executor.BackgroundExecutor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import progress.SubtitleDownloadManager;
import subtitle.listener.SubtitleDownloadListener;
import util.Logger;

/**
 * The client of the subtitle service. A search asks
 * {@code GET <server>search/query-<name>/sublanguageid-<codes>} (name without its extension, lower
 * case and URL-encoded; ISO 639-2 codes joined by commas) with the app's user agent in the
 * X-User-Agent header; the answer is a JSON array of subtitles (IDSubtitleFile, SubFileName,
 * SubLanguageID, LanguageName, SubSize, SubFormat, SubDownloadLink). A download fetches the
 * subtitle's gzip-compressed download link and writes the file, unpacked, into the given folder
 * under the requested name with the subtitle's format as extension.
 * <p>
 * The server is a setting: the system property "subtitle.server.url", a server on this machine
 * unless set. The work runs in the background; the listener is told on the activity's main thread
 * (an empty list when the search failed, a null path when the download failed).
 */
public final class SubtitleDownloader {
    private static final String TAG = "SubtitleDownloader";
    public static final String SERVER_SETTING = "subtitle.server.url";
    private static final String DEFAULT_SERVER = "http://127.0.0.1:8766/";

    private static OkHttpClient client;

    private SubtitleDownloader() {
    }

    public static String getServerUrl() {
        String server = System.getProperty(SERVER_SETTING, DEFAULT_SERVER);
        return server.endsWith("/") ? server : server + "/";
    }

    private static synchronized OkHttpClient getClient() {
        if (client == null) {
            client = new OkHttpClient.Builder().connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
        }
        return client;
    }

    /**
     * Searches the subtitles of the request.
     */
    public static void download(Activity activity, SubtitleRequest request, SubtitleDownloadListener listener) {
        SubtitleDownloadManager.showProgress();
        BackgroundExecutor.get().execute(() -> {
            ArrayList<SubtitleInfo> list = new ArrayList<>();
            try {
                list.addAll(search(request));
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            activity.runOnUiThread(() -> listener.onSearchResult(request, list));
        });
    }

    /**
     * Downloads a subtitle of the request into dir.
     */
    public static void download(Activity activity, SubtitleRequest request, SubtitleInfo info, String dir, SubtitleDownloadListener listener) {
        SubtitleDownloadManager.showProgress();
        BackgroundExecutor.get().execute(() -> {
            String path = null;
            try {
                path = fetch(request, info, dir);
            } catch (Exception e) {
                Logger.error(TAG, e);
            }
            String result = path;
            activity.runOnUiThread(() -> listener.onSubtitleDownloaded(request, info, result));
        });
    }

    static ArrayList<SubtitleInfo> search(SubtitleRequest request) throws Exception {
        StringBuilder codes = new StringBuilder();
        for (Object language : request.getLanguages()) {
            if (codes.length() > 0) {
                codes.append(',');
            }
            codes.append(((Language) language).getCode());
        }
        String url = getServerUrl() + "search/query-" + URLEncoder.encode(baseName(request.getFileName()).toLowerCase(Locale.ROOT), "UTF-8")
                + "/sublanguageid-" + codes;
        Request get = build(url, request);
        ArrayList<SubtitleInfo> list = new ArrayList<>();
        try (Response response = getClient().newCall(get).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("search answered " + response.code());
            }
            JSONArray array = new JSONArray(response.body().string());
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                list.add(new SubtitleInfo(o.optString("IDSubtitleFile"), o.optString("SubFileName"), o.optString("LanguageName"),
                        o.optLong("SubSize"), o.optString("SubFormat", "srt"), o.optString("SubDownloadLink")));
            }
        }
        return list;
    }

    static String fetch(SubtitleRequest request, SubtitleInfo info, String dir) throws IOException {
        Request get = build(info.getDownloadLink(), request);
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs()) {
            throw new IOException("no folder " + dir);
        }
        File target = new File(folder, baseName(request.getFileName()) + "." + info.getFormat());
        File tmp = new File(target.getPath() + ".tmp");
        try (Response response = getClient().newCall(get).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                throw new IOException("download answered " + response.code());
            }
            try (InputStream in = new GZIPInputStream(response.body().byteStream()); OutputStream out = new FileOutputStream(tmp)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            }
        } catch (IOException e) {
            tmp.delete();
            throw e;
        }
        if (target.exists() && !target.delete() || !tmp.renameTo(target)) {
            tmp.delete();
            throw new IOException("cannot write " + target);
        }
        return target.getPath();
    }

    private static Request build(String url, SubtitleRequest request) {
        Request.Builder builder = new Request.Builder().url(url).get();
        if (request.getUserAgent() != null) {
            builder.header("X-User-Agent", request.getUserAgent());
        }
        return builder.build();
    }

    private static String baseName(String name) {
        String base = name == null ? "" : new File(name).getName();
        int dot = base.lastIndexOf('.');
        return dot > 0 ? base.substring(0, dot) : base;
    }
}
