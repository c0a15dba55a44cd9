// Stand-in for the log server that the SIP log is sent to (DeviceLogUtil's upload URL), which
// can't be had: an HTTP server on loopback that keeps the logs it receives. The runner and the
// tests start it and point the app's uploadLogUrl setting at it.
package cz.dorvezo.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import cz.dorvezo.util.DeviceLogUtilKt;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LogServer {
    /** What the app puts between the description and the log. */
    private static final String SEPARATOR = "\n" + "-".repeat(60) + "\n";

    public static class Upload {
        public final String description;
        public final String log;
        public final String userAgent;

        Upload(String description, String log, String userAgent) {
            this.description = description;
            this.log = log;
            this.userAgent = userAgent;
        }
    }

    public final List<Upload> uploads = new CopyOnWriteArrayList<>();
    private final HttpServer mServer;
    private final String mPath;

    private LogServer() throws IOException {
        mPath = new URL(DeviceLogUtilKt.UPLOAD_LOG_URL).getPath();
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext(mPath, this::handle);
        mServer.start();
    }

    public static LogServer start() throws IOException {
        return new LogServer();
    }

    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + mPath;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Keeps a POSTed log with its description; a log without a description is refused. */
    private void handle(HttpExchange exchange) throws IOException {
        int status;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
        } else {
            String body;
            try (InputStream in = exchange.getRequestBody()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            int at = body.indexOf(SEPARATOR);
            String description = at < 0 ? "" : body.substring(0, at).trim();
            if (description.isEmpty()) {
                status = 400;
            } else {
                uploads.add(new Upload(description, body.substring(at + SEPARATOR.length()),
                        exchange.getRequestHeaders().getFirst("User-Agent")));
                status = 200;
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
