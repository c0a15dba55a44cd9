/*
 * Fetches one XML document over HTTP from a fixed URL with a fixed User-Agent header, and returns
 * its parsed root element or null. A non-200 status, an I/O error and a parse error each lead to a
 * logged warning and a null result, so callers only need to check for null. Once a connection has
 * been opened, the finally block disconnects it on every exit.
 */
package cz.dorvezo.util;

import cz.dorvezo.ali.Log;
import cz.dorvezo.ali.Xml;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads an XML document of a provider server, sending the app's user agent.
 */
public class ProviderContentDownloader {
    private static final Log LOG = new Log(ProviderContentDownloader.class);

    private final String mUrl;
    private final String mUserAgent;

    public ProviderContentDownloader(String url, String userAgent) {
        mUrl = url;
        mUserAgent = userAgent;
    }

    /**
     * The document's root element, or null when the server does not answer with a readable
     * document.
     */
    public Xml downloadXml() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(mUrl).openConnection();
            connection.setRequestProperty("User-Agent", mUserAgent);
            // getResponseCode sends the request, and any status other than 200, including 3xx and
            // 204, returns null.
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                LOG.warning("Download of %s failed: HTTP %d", mUrl, code);
                return null;
            }
            // The try-with-resources closes the stream even when the parse throws. The outer catch
            // then logs that parse failure.
            try (InputStream in = connection.getInputStream()) {
                return Xml.parse(in);
            }
        } catch (IOException | XmlPullParserException e) {
            LOG.warning("Download of %s failed: %s", mUrl, e.getMessage());
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
