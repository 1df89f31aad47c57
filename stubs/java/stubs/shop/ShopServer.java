package stubs.shop;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A small local replacement for the photo editor's resource server (the maker's download server is
 * outside this code). It serves the files of one folder over HTTP on 127.0.0.1: the group lists
 * (galleryprivate/*_editor.json) and the items they name, and answers "Range: bytes=N-" with 206
 * and the rest of the file, so stopped downloads can go on. interruptNext makes the next download of
 * a path (a request with a Range header) stop after some bytes, as a dropped connection does. The app finds it through the setting
 * app.network.UrlHelper.SERVER_SETTING (system property "resource.server.url").
 * Run alone: java stubs.shop.ShopServer FOLDER [PORT].
 */
public class ShopServer {

    /**
     * One request as the server saw it: the path and the Range header (null when none).
     */
    public static final class Hit {
        public final String path;
        public final String range;

        Hit(String path, String range) {
            this.path = path;
            this.range = range;
        }
    }

    private final File root;
    private final ServerSocket serverSocket;
    private final Map<String, Integer> interruptions = new HashMap<>();
    private final List<Hit> hits = new ArrayList<>();
    private volatile boolean running = true;

    public ShopServer(File root, int port) throws IOException {
        this.root = root;
        this.serverSocket = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::acceptLoop, "shop-server");
        thread.setDaemon(true);
        thread.start();
    }

    public static void main(String[] args) throws Exception {
        ShopServer server = new ShopServer(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 8765);
        System.out.println("Serving " + args[0] + " at " + server.getBaseUrl());
        Thread.currentThread().join();
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/";
    }

    /**
     * The next download of path (a request with a Range header) gets only the first bytes of the
     * body, then the connection closes.
     */
    public synchronized void interruptNext(String path, int bytes) {
        interruptions.put(path, bytes);
    }

    public synchronized List<Hit> getHits() {
        return new ArrayList<>(hits);
    }

    public void stop() throws IOException {
        running = false;
        serverSocket.close();
    }

    private void acceptLoop() {
        while (running) {
            try {
                Socket socket = serverSocket.accept();
                Thread worker = new Thread(() -> serve(socket), "shop-server-conn");
                worker.setDaemon(true);
                worker.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            InputStream in = s.getInputStream();
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
            String requestLine = reader.readLine();
            if (requestLine == null) {
                return;
            }
            String range = null;
            String line;
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                int colon = line.indexOf(':');
                if (colon > 0 && line.substring(0, colon).trim().equalsIgnoreCase("range")) {
                    range = line.substring(colon + 1).trim();
                }
            }
            String[] parts = requestLine.split(" ");
            String path = URLDecoder.decode(parts.length > 1 ? parts[1] : "/", "UTF-8");
            int query = path.indexOf('?');
            if (query >= 0) {
                path = path.substring(0, query);
            }
            path = path.startsWith("/") ? path.substring(1) : path;
            Integer cut;
            synchronized (this) {
                hits.add(new Hit(path, range));
                // Only a download (the app's downloader always sends a Range) is cut, not a
                // picture loader's plain request for the same file.
                cut = range != null ? interruptions.remove(path) : null;
            }
            OutputStream out = s.getOutputStream();
            File file = new File(root, path);
            if (path.contains("..") || !file.isFile()) {
                out.write("HTTP/1.1 404 Not Found\r\nContent-Length: 0\r\nConnection: close\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            long length = file.length();
            long start = 0;
            if (range != null && range.startsWith("bytes=") && range.endsWith("-")) {
                start = Long.parseLong(range.substring(6, range.length() - 1));
            }
            String head;
            if (start > 0) {
                head = "HTTP/1.1 206 Partial Content\r\nContent-Range: bytes " + start + "-" + (length - 1) + "/" + length + "\r\n";
            } else {
                head = "HTTP/1.1 200 OK\r\n";
            }
            head += "Content-Type: " + contentType(path) + "\r\nContent-Length: " + (length - start) + "\r\nConnection: close\r\n\r\n";
            out.write(head.getBytes(StandardCharsets.ISO_8859_1));
            long limit = cut != null ? Math.min(cut, length - start) : length - start;
            try (InputStream fileIn = new FileInputStream(file)) {
                fileIn.skip(start);
                byte[] buf = new byte[4096];
                long sent = 0;
                int n;
                while (sent < limit && (n = fileIn.read(buf, 0, (int) Math.min(buf.length, limit - sent))) != -1) {
                    out.write(buf, 0, n);
                    sent += n;
                }
            }
            out.flush();
        } catch (IOException e) {
            // the client went away; nothing to answer
        }
    }

    private static String contentType(String path) {
        String p = path.toLowerCase(Locale.ROOT);
        if (p.endsWith(".json")) {
            return "application/json";
        } else if (p.endsWith(".png")) {
            return "image/png";
        } else if (p.endsWith(".jpg") || p.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (p.endsWith(".html")) {
            return "text/html";
        }
        return "application/octet-stream";
    }
}
