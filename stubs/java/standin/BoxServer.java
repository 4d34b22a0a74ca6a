// A stand-in for Box's server, for running under Robolectric: the endpoints the app's Box code
// calls through boxjavalibv2 (token, current user, folder items, create folder, upload,
// download), answering on 127.0.0.1 with the files and folders kept in a folder on this machine.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Answers Box's OAuth and content API calls over HTTP from the folder on disk that FolderServer
 * manages. handle routes each request by method and path and lets the token endpoint through
 * without a token. Every other call has its bearer token checked against accessTokens, which
 * issueTokens fills with an expiry one hour ahead. Folder and file ids are mapped to files through
 * FolderServer's file and id helpers, and each reply is a JSON map shaped like Box's item and
 * error objects.
 */
public final class BoxServer extends FolderServer {

    /** The system property naming the folder an automatically started server keeps its files in. */
    private static final String ROOT_PROPERTY = "box.standin.root";

    private static final String ROOT_ID = "0";
    private static final int EXPIRES_IN = 3600;

    /** Access token to the time it expires. */
    private final Map<String, Long> accessTokens = new ConcurrentHashMap<String, Long>();
    private final Map<String, Boolean> refreshTokens = new ConcurrentHashMap<String, Boolean>();

    private BoxServer(File root) throws IOException {
        super(root);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server keeping its files in root. */
    public static BoxServer start(File root) throws IOException {
        return new BoxServer(root);
    }

    /** The folder the setting names, by default box-standin under java.io.tmpdir. */
    public static File defaultRoot() {
        return new File(System.getProperty(ROOT_PROPERTY,
                new File(System.getProperty("java.io.tmpdir"), "box-standin").getPath()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String[] segments = path.split("/");
            if (method.equals("POST") && path.equals("/api/oauth2/token")) {
                token(exchange);
                return;
            }
            if (!authorized(exchange)) {
                exchange.getResponseHeaders().set("WWW-Authenticate", "Bearer realm=\"Service\", error=\"invalid_token\"");
                error(exchange, 401, "unauthorized", "The access token is not valid");
            } else if (method.equals("GET") && path.equals("/2.0/users/me")) {
                currentUser(exchange);
            } else if (method.equals("GET") && segments.length == 5 && path.startsWith("/2.0/folders/") && segments[4].equals("items")) {
                folderItems(exchange, segments[3]);
            } else if (method.equals("POST") && path.equals("/2.0/folders")) {
                createFolder(exchange);
            } else if (method.equals("POST") && path.equals("/api/2.0/files/content")) {
                upload(exchange);
            } else if (method.equals("GET") && segments.length == 5 && path.startsWith("/2.0/files/") && segments[4].equals("content")) {
                download(exchange, segments[3]);
            } else {
                error(exchange, 404, "not_found", "Not found");
            }
        } catch (RuntimeException e) {
            error(exchange, 500, "internal_server_error", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private boolean authorized(HttpExchange exchange) {
        String token = bearer(exchange);
        Long expiresAt = token == null ? null : accessTokens.get(token);
        return expiresAt != null && expiresAt > System.currentTimeMillis();
    }

    private void token(HttpExchange exchange) throws IOException {
        Map<String, String> form = params(new String(body(exchange), StandardCharsets.UTF_8));
        String grant = form.get("grant_type");
        // Any non-empty code is accepted, and client_id and client_secret are never checked, where
        // Box rejects an unknown code or client.
        if ("authorization_code".equals(grant) && form.get("code") != null && !form.get("code").isEmpty()) {
            sendJson(exchange, 200, issueTokens());
        } else if ("refresh_token".equals(grant) && form.get("refresh_token") != null
                && refreshTokens.remove(form.get("refresh_token")) != null) {
            // Refresh tokens are used once: the old one is gone, a new pair is issued.
            sendJson(exchange, 200, issueTokens());
        } else if ("refresh_token".equals(grant)) {
            Map<String, Object> json = new LinkedHashMap<String, Object>();
            json.put("error", "invalid_grant");
            json.put("error_description", "Refresh token has expired");
            sendJson(exchange, 400, json);
        } else {
            Map<String, Object> json = new LinkedHashMap<String, Object>();
            json.put("error", "invalid_request");
            json.put("error_description", "Invalid grant_type parameter or parameter missing");
            sendJson(exchange, 400, json);
        }
    }

    private Map<String, Object> issueTokens() {
        String access = UUID.randomUUID().toString().replace("-", "");
        String refresh = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(access, System.currentTimeMillis() + EXPIRES_IN * 1000L);
        refreshTokens.put(refresh, Boolean.TRUE);
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("access_token", access);
        json.put("expires_in", EXPIRES_IN);
        json.put("restricted_to", new ArrayList<Object>());
        json.put("token_type", "bearer");
        json.put("refresh_token", refresh);
        return json;
    }

    private void currentUser(HttpExchange exchange) throws IOException {
        String user = System.getProperty("user.name");
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("type", "user");
        // The id comes from the root folder's path rather than from any account, so all clients of
        // one server see the same user.
        json.put("id", String.valueOf(root.getPath().hashCode() & 0x7fffffff));
        json.put("name", user);
        json.put("login", user + "@localhost");
        json.put("space_amount", root.getTotalSpace());
        json.put("space_used", used(root));
        sendJson(exchange, 200, json);
    }

    private void folderItems(HttpExchange exchange, String id) throws IOException {
        File folder = file(id, ROOT_ID);
        if (folder == null || !folder.isDirectory()) {
            error(exchange, 404, "not_found", "Item is trashed or does not exist");
            return;
        }
        Map<String, String> query = params(exchange.getRequestURI().getRawQuery());
        int limit = query.containsKey("limit") ? Integer.parseInt(query.get("limit")) : 100;
        int offset = query.containsKey("offset") ? Integer.parseInt(query.get("offset")) : 0;
        File[] children = folder.listFiles();
        Arrays.sort(children);
        List<Object> entries = new ArrayList<Object>();
        for (int i = offset; i < children.length && i < offset + limit; i++) {
            entries.add(item(children[i]));
        }
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("total_count", children.length);
        json.put("entries", entries);
        json.put("offset", offset);
        json.put("limit", limit);
        sendJson(exchange, 200, json);
    }

    @SuppressWarnings("unchecked")
    private void createFolder(HttpExchange exchange) throws IOException {
        Map<String, Object> request = GSON.fromJson(new String(body(exchange), StandardCharsets.UTF_8), Map.class);
        Object parentJson = request.get("parent");
        File parent = parentJson instanceof Map ? file(String.valueOf(((Map<String, Object>) parentJson).get("id")), ROOT_ID) : null;
        String name = safeName((String) request.get("name"));
        if (parent == null || !parent.isDirectory()) {
            error(exchange, 404, "not_found", "Parent folder not found");
        } else if (name == null) {
            error(exchange, 400, "bad_request", "Invalid folder name");
        } else if (new File(parent, name).exists()) {
            error(exchange, 409, "item_name_in_use", "Item with the same name already exists");
        } else {
            File folder = new File(parent, name);
            folder.mkdir();
            sendJson(exchange, 201, item(folder));
        }
    }

    @SuppressWarnings("unchecked")
    private void upload(HttpExchange exchange) throws IOException {
        String folderId = null;
        String name = null;
        String metadataName = null;
        byte[] content = null;
        for (Multipart.Part part : Multipart.parse(exchange.getRequestHeaders().getFirst("Content-Type"), body(exchange))) {
            String field = part.param("content-disposition", "name");
            if ("folder_id".equals(field)) {
                folderId = new String(part.body, StandardCharsets.UTF_8);
            } else if ("metadata".equals(field)) {
                // {"parent":{"id":...},"name":...}: the name the file gets (the file part is
                // sent under the name "filename").
                Map<String, Object> metadata = GSON.fromJson(new String(part.body, StandardCharsets.UTF_8), Map.class);
                metadataName = (String) metadata.get("name");
                if (metadata.get("parent") instanceof Map)
                    folderId = String.valueOf(((Map<String, Object>) metadata.get("parent")).get("id"));
            } else if (part.param("content-disposition", "filename") != null) {
                name = part.param("content-disposition", "filename");
                content = part.body;
            }
        }
        name = safeName(metadataName != null ? metadataName : name);
        File folder = folderId == null ? null : file(folderId, ROOT_ID);
        if (folder == null || !folder.isDirectory()) {
            error(exchange, 404, "not_found", "Parent folder not found");
        } else if (name == null || content == null) {
            error(exchange, 400, "bad_request", "No file was sent");
        } else if (new File(folder, name).exists()) {
            error(exchange, 409, "item_name_in_use", "Item with the same name already exists");
        } else {
            File target = new File(folder, name);
            OutputStream out = new FileOutputStream(target);
            try {
                out.write(content);
            } finally {
                out.close();
            }
            Map<String, Object> json = new LinkedHashMap<String, Object>();
            json.put("total_count", 1);
            json.put("entries", Arrays.asList(item(target)));
            sendJson(exchange, 201, json);
        }
    }

    private void download(HttpExchange exchange, String id) throws IOException {
        File file = file(id, ROOT_ID);
        if (file == null || !file.isFile()) {
            error(exchange, 404, "not_found", "Item is trashed or does not exist");
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        // Sends the bytes directly with 200, where Box answers this call with a 302 redirect to a
        // download URL.
        send(exchange, 200, Files.readAllBytes(file.toPath()));
    }

    private Map<String, Object> item(File file) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("type", file.isDirectory() ? "folder" : "file");
        json.put("id", id(file, ROOT_ID));
        json.put("name", file.getName());
        json.put("size", file.isDirectory() ? used(file) : file.length());
        json.put("modified_at", iso8601(file.lastModified()));
        Map<String, Object> parent = new LinkedHashMap<String, Object>();
        parent.put("type", "folder");
        parent.put("id", id(file.getParentFile(), ROOT_ID));
        json.put("parent", parent);
        return json;
    }

    private static String iso8601(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'+00:00'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    private static void error(HttpExchange exchange, int status, String code, String message) throws IOException {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("type", "error");
        json.put("status", status);
        json.put("code", code);
        json.put("message", message);
        sendJson(exchange, status, json);
    }
}
