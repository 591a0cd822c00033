// Stand-in for the native campaign server (the configuration's "serverDomain"): a small loopback
// HTTP server serving a folder. The campaign config lies at <folder>/native-campaign/google/<appId>,
// the video zips wherever their videoUrl points; every request (impression and tracking hits too)
// is recorded in `hits` as path plus query, and a path with no file answers 404.
package com.caltavia.campaignserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CampaignServer {
    public final List<String> hits = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    /** Serves folder on 127.0.0.1:port (0 takes a free port) until stop(). */
    public CampaignServer(File folder, int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            String query = exchange.getRequestURI().getRawQuery();
            hits.add(query == null ? path : path + "?" + query);
            File file = new File(folder, path);
            boolean found = file.isFile() && file.getCanonicalPath().startsWith(folder.getCanonicalPath());
            byte[] body = found ? Files.readAllBytes(file.toPath()) : new byte[0];
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The serverDomain to configure, e.g. "http://127.0.0.1:8080". */
    public String getDomain() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }
}
