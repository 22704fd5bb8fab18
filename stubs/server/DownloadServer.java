// Stand-in for the game's download server, which is not rebuilt: a plain HTTP server for the tests,
// on this machine only (the loopback address, port 80: the code's URLs name no port). It serves
// download.php?orderid=..&file=<type> with the pak given for <type>, and answers checkdownload.php
// and setdownload.php with the reply given (success, daylimit, fulllimit or unbuyin, the words
// ResultCodeParser reads). The code's hosts lead here through the tests' hosts file
// (stubs/server/hosts, set as jdk.net.hosts.file in pom.xml).
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class DownloadServer {
    private static final String BASE = "/games/android/SteinsGate_2/";

    private final HttpServer http;
    private final Map<String, byte[]> paks = new ConcurrentHashMap<String, byte[]>();
    private volatile String reply = "success";

    private DownloadServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 80), 0);
        http.createContext(BASE + "download.php", this::download);
        http.createContext(BASE + "checkdownload.php", this::answer);
        http.createContext(BASE + "setdownload.php", this::answer);
        http.start();
    }

    public static DownloadServer start() throws IOException {
        return new DownloadServer();
    }

    /** The pak that download.php sends for file=TYPE. */
    public void serve(String type, byte[] pak) {
        paks.put(type, pak);
    }

    /** What checkdownload.php and setdownload.php answer. */
    public void reply(String word) {
        reply = word;
    }

    public void stop() {
        http.stop(0);
    }

    private void download(HttpExchange x) throws IOException {
        String type = null;
        String query = x.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("file=")) type = pair.substring(5);
        }
        byte[] pak = type == null ? null : paks.get(type);
        send(x, pak == null ? 404 : 200, pak == null ? new byte[0] : pak);
    }

    private void answer(HttpExchange x) throws IOException {
        x.getRequestBody().readAllBytes();
        send(x, 200, reply.getBytes(StandardCharsets.US_ASCII));
    }

    private static void send(HttpExchange x, int code, byte[] body) throws IOException {
        x.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }
}
