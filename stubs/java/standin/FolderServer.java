// Part of the replacement servers for Box and Google Drive, for running under Robolectric: an
// HTTP server on this machine (127.0.0.1, a free port) whose items are the files and folders
// kept in one folder here. An item's id is its path below that folder, URL-safe Base64 coded.
package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;

public abstract class FolderServer {

    protected static final Gson GSON = new Gson();

    protected final File root;
    protected final HttpServer server;

    protected FolderServer(File root) throws IOException {
        this.root = root.getCanonicalFile();
        this.root.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, getClass().getSimpleName());
            t.setDaemon(true);
            return t;
        }));
    }

    /** "http://127.0.0.1:port", the address the clients are pointed at. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The id of a file or folder below the root; the root's own id is rootId. */
    protected String id(File file, String rootId) {
        String path = root.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
        if (path.isEmpty()) {
            return rootId;
        }
        return Base64.getUrlEncoder().withoutPadding().encodeToString(path.getBytes(StandardCharsets.UTF_8));
    }

    /** The file or folder an id names, or null when the id names nothing below the root. */
    protected File file(String id, String rootId) {
        if (id.equals(rootId)) {
            return root;
        }
        try {
            String path = new String(Base64.getUrlDecoder().decode(id), StandardCharsets.UTF_8);
            File file = new File(root, path).getCanonicalFile();
            return file.toPath().startsWith(root.toPath()) && file.exists() ? file : null;
        } catch (IllegalArgumentException | IOException e) {
            return null;
        }
    }

    /** Total size of the files below a folder. */
    protected static long used(File folder) {
        long used = 0;
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                used += child.isDirectory() ? used(child) : child.length();
            }
        }
        return used;
    }

    /** A child name the client sent, or null when it would leave its folder. */
    protected static String safeName(String name) {
        if (name == null || name.isEmpty() || name.equals(".") || name.equals("..") || name.contains("/")
                || name.contains("\\")) {
            return null;
        }
        return name;
    }

    protected static byte[] body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            in = new GZIPInputStream(in);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    /** Query or form parameters, decoded. */
    protected static Map<String, String> params(String encoded) {
        Map<String, String> params = new LinkedHashMap<String, String>();
        if (encoded == null || encoded.isEmpty()) {
            return params;
        }
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** The Bearer token of the request, or null. */
    protected static String bearer(HttpExchange exchange) {
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
            return null;
        }
        return auth.substring(7).trim();
    }

    protected static void sendJson(HttpExchange exchange, int status, Object json) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        send(exchange, status, GSON.toJson(json).getBytes(StandardCharsets.UTF_8));
    }

    protected static void send(HttpExchange exchange, int status, byte[] bytes) throws IOException {
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
