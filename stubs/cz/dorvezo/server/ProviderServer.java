// Stand-in for the provider server (https://provider.example/api/accounts) that the account
// wizard downloads its accounts list from, which can't be had here: an HTTP server on loopback
// that answers GET /api/accounts with the accounts XML the runner or a test gives it.
package cz.dorvezo.server;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class ProviderServer {
    private final HttpServer mServer;

    public ProviderServer(String accountsXml) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/api/accounts", exchange -> {
            if (!"GET".equals(exchange.getRequestMethod())) {
                exchange.sendResponseHeaders(HttpURLConnection.HTTP_BAD_METHOD, -1);
                exchange.close();
                return;
            }
            byte[] body = accountsXml.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=utf-8");
            exchange.sendResponseHeaders(HttpURLConnection.HTTP_OK, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        mServer.start();
    }

    /** The address of the accounts list. */
    public String url() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort() + "/api/accounts";
    }

    public void stop() {
        mServer.stop(0);
    }
}
