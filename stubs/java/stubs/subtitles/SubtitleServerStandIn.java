package stubs.subtitles;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A small local replacement for the subtitle service (the online subtitle database the app
 * searches), which is not here. It listens on 127.0.0.1 and answers what the app's client
 * (subtitle.SubtitleDownloader) asks, in the service's form:
 * <ul>
 * <li>{@code GET /search/query-<words>/sublanguageid-<codes>} with an X-User-Agent header: a JSON
 * array of the subtitles it holds whose movie name contains the words and whose language code is
 * one of the codes (IDSubtitleFile, SubFileName, SubLanguageID, LanguageName, SubSize, SubFormat,
 * SubDownloadLink); without a user agent it answers 403, as the service does;</li>
 * <li>{@code GET /download/<id>.gz}: the subtitle's text, gzip-compressed.</li>
 * </ul>
 * Subtitles are given with {@link #add}; every request line is recorded ({@link #getRequests()}).
 * Point the app at it by setting the system property "subtitle.server.url" to {@link #getUrl()}.
 */
public final class SubtitleServerStandIn {

    private static final class Entry {
        final String id;
        final String movie;
        final String fileName;
        final String languageCode;
        final String languageName;
        final byte[] text;

        Entry(String id, String movie, String fileName, String languageCode, String languageName, byte[] text) {
            this.id = id;
            this.movie = movie;
            this.fileName = fileName;
            this.languageCode = languageCode;
            this.languageName = languageName;
            this.text = text;
        }
    }

    private final List<Entry> entries = new ArrayList<>();
    private final List<String> requests = new ArrayList<>();
    private final ServerSocket socket;
    private final Thread thread;

    /**
     * Starts listening on 127.0.0.1 at the given port (0: any free port).
     */
    public SubtitleServerStandIn(int port) throws IOException {
        socket = new ServerSocket(port, 16, InetAddress.getByName("127.0.0.1"));
        thread = new Thread(this::serve, "SubtitleServerStandIn");
        thread.setDaemon(true);
        thread.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + socket.getLocalPort() + "/";
    }

    public synchronized void add(String movie, String fileName, String languageCode, String languageName, String text) {
        entries.add(new Entry(String.valueOf(entries.size() + 1), movie, fileName, languageCode, languageName,
                text.getBytes(StandardCharsets.UTF_8)));
    }

    public synchronized List<String> getRequests() {
        return new ArrayList<>(requests);
    }

    public void stop() throws IOException {
        socket.close();
    }

    private void serve() {
        while (!socket.isClosed()) {
            try (Socket client = socket.accept()) {
                handle(client);
            } catch (IOException e) {
                // Closed, or a client that went away: wait for the next one.
            }
        }
    }

    private void handle(Socket client) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
        String line = in.readLine();
        if (line == null) {
            return;
        }
        String userAgent = null;
        String header;
        while ((header = in.readLine()) != null && !header.isEmpty()) {
            int colon = header.indexOf(':');
            if (colon > 0 && header.substring(0, colon).trim().equalsIgnoreCase("X-User-Agent")) {
                userAgent = header.substring(colon + 1).trim();
            }
        }
        String[] parts = line.split(" ");
        String path = parts.length > 1 ? parts[1] : "/";
        synchronized (this) {
            requests.add(line);
        }
        OutputStream out = client.getOutputStream();
        if (!"GET".equals(parts[0])) {
            answer(out, 405, "text/plain", new byte[0]);
        } else if (path.startsWith("/search/")) {
            if (userAgent == null || userAgent.isEmpty()) {
                answer(out, 403, "text/plain", "no user agent".getBytes(StandardCharsets.UTF_8));
            } else {
                answer(out, 200, "application/json", search(path).getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.startsWith("/download/") && path.endsWith(".gz")) {
            Entry entry = find(path.substring("/download/".length(), path.length() - 3));
            if (entry == null) {
                answer(out, 404, "text/plain", new byte[0]);
            } else {
                ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
                    gz.write(entry.text);
                }
                answer(out, 200, "application/x-gzip", zipped.toByteArray());
            }
        } else {
            answer(out, 404, "text/plain", new byte[0]);
        }
    }

    private synchronized String search(String path) throws IOException {
        String query = "";
        List<String> codes = new ArrayList<>();
        for (String part : path.split("/")) {
            if (part.startsWith("query-")) {
                query = URLDecoder.decode(part.substring("query-".length()), "UTF-8").toLowerCase(Locale.ROOT);
            } else if (part.startsWith("sublanguageid-")) {
                codes.addAll(Arrays.asList(part.substring("sublanguageid-".length()).split(",")));
            }
        }
        JSONArray array = new JSONArray();
        try {
            for (Entry e : entries) {
                if (!e.movie.toLowerCase(Locale.ROOT).contains(query) || !codes.contains(e.languageCode)) {
                    continue;
                }
                JSONObject o = new JSONObject();
                o.put("IDSubtitleFile", e.id);
                o.put("SubFileName", e.fileName);
                o.put("SubLanguageID", e.languageCode);
                o.put("LanguageName", e.languageName);
                o.put("SubSize", String.valueOf(e.text.length));
                o.put("SubFormat", e.fileName.substring(e.fileName.lastIndexOf('.') + 1));
                o.put("SubDownloadLink", getUrl() + "download/" + e.id + ".gz");
                array.put(o);
            }
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
        return array.toString();
    }

    private synchronized Entry find(String id) {
        for (Entry e : entries) {
            if (e.id.equals(id)) {
                return e;
            }
        }
        return null;
    }

    private static void answer(OutputStream out, int code, String type, byte[] body) throws IOException {
        String head = "HTTP/1.1 " + code + " " + (code == 200 ? "OK" : "Error") + "\r\nContent-Type: " + type
                + "\r\nContent-Length: " + body.length + "\r\nConnection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.ISO_8859_1));
        out.write(body);
        out.flush();
    }
}
