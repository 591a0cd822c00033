/*
 * Performs blocking HTTP GETs and either returns the body as UTF-8 text or streams it into a file.
 * Both public forms go through get. It opens the connection, rejects any status outside 2xx,
 * copies the body into the given stream and always disconnects. Failures are logged and become
 * null or false rather than exceptions.
 */
package com.caltavia.ttplugins.core.common.httpconnector;

import android.net.Uri;
import android.util.Log;

import com.caltavia.ttplugins.core.common.TTPFileUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Plain HTTP GET requests. Blocking: callers run it off the main thread.
 */
public class TTPHttpConnector {

    /**
     * Applied to both the connect and the read timeout, so each may take up to 30000 ms.
     */
    private static final int DEFAULT_TIMEOUT_MS = 30000;

    /**
     * Returns the response body, or null on an error or a status other than 2xx.
     */
    public String startDownload(String url) {
        return startDownload(url, DEFAULT_TIMEOUT_MS);
    }

    public String startDownload(String url, int timeoutMs) {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        // The whole body is buffered in memory before decoding, and a failed get discards any
        // partial bytes.
        return get(url, timeoutMs, body) ? new String(body.toByteArray(), StandardCharsets.UTF_8) : null;
    }

    /**
     * Saves the response under dir, named by the URL's last path segment; false on failure.
     */
    public boolean startDownload(String url, String dir) {
        // The name comes from the URL path, so a path ending in /a/pack.zip is saved as pack.zip
        // inside dir.
        File file = new File(dir, Uri.parse(url).getLastPathSegment());
        try (OutputStream out = new FileOutputStream(file)) {
            if (get(url, DEFAULT_TIMEOUT_MS, out)) {
                return true;
            }
        } catch (IOException e) {
            Log.e("TTPHttpConnector", "startDownload " + url, e);
        }
        // Reached on a non-2xx status, on a copy error or when the file cannot be opened, with the
        // stream already closed. No partial or error download is left behind.
        file.delete();
        return false;
    }

    private boolean get(String url, int timeoutMs, OutputStream out) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            // Integer division groups statuses by hundreds: 204 / 100 = 2 passes, while 304 / 100
            // = 3 fails.
            if (connection.getResponseCode() / 100 != 2) {
                Log.w("TTPHttpConnector", url + " answered " + connection.getResponseCode());
                return false;
            }
            try (InputStream in = connection.getInputStream()) {
                TTPFileUtils.copy(in, out);
            }
            return true;
        } catch (IOException e) {
            Log.e("TTPHttpConnector", "startDownload " + url, e);
            return false;
        } finally {
            // connection stays null when URL parsing or openConnection throws, leaving nothing to
            // disconnect.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
