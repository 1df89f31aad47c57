package stubs.adconfig;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * A small local replacement for the ad-config server, which is not here. It listens on 127.0.0.1 (a
 * free port), answers every GET with the JSON text it was given (200, application/json), and records
 * the path of each request. Point the ad-config setting at {@link #getUrl(String)}.
 */
public final class AdConfigServer {

    private final ServerSocket serverSocket;
    private final String answer;
    private final List<String> requestedPaths = new ArrayList<>();

    private AdConfigServer(String answer) throws IOException {
        this.answer = answer;
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(this::serve, "AdConfigServer");
        thread.setDaemon(true);
        thread.start();
    }

    public static AdConfigServer start(String answer) throws IOException {
        return new AdConfigServer(answer);
    }

    /**
     * The address of path (starting with '/') on this server.
     */
    public String getUrl(String path) {
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + path;
    }

    public synchronized List<String> getRequestedPaths() {
        return new ArrayList<>(requestedPaths);
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                BufferedReader in = new BufferedReader(
                        new InputStreamReader(socket.getInputStream(), StandardCharsets.ISO_8859_1));
                String requestLine = in.readLine();
                String line;
                while ((line = in.readLine()) != null && !line.isEmpty()) {
                    // headers are not needed
                }
                if (requestLine != null) {
                    String[] parts = requestLine.split(" ");
                    synchronized (this) {
                        requestedPaths.add(parts.length > 1 ? parts[1] : "");
                    }
                }
                byte[] body = answer.getBytes(StandardCharsets.UTF_8);
                OutputStream out = socket.getOutputStream();
                out.write(("HTTP/1.1 200 OK\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: "
                        + body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                out.write(body);
                out.flush();
            } catch (IOException e) {
                // closed by stop(), or a client that went away: the loop checks which
            }
        }
    }
}
