// A stand-in for Google Drive's server (API v2), for running under Robolectric: the endpoints
// the app's Drive code calls through google-api-services-drive (files of a folder by a
// "'<id>' in parents" query, create a folder, multipart upload, file metadata and its download
// URL), answering on 127.0.0.1 with the files and folders kept in a folder on this machine.
// The root folder's id is "root". Point the app at it with -Ddrive.root.url=<getUrl()>/; the
// tests' DriveServerListener starts one on defaultRoot() and points each test that sets no such
// URL at it.
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLConnection;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves Drive v2 file calls from the folder on disk that FolderServer manages. handle routes by
 * method and path, and list pulls the parent id out of the q query with IN_PARENTS. insert,
 * reached both from the plain metadata POST and from upload's multipart body, writes a folder or
 * file under the first listed parent or the root. resource builds each file's JSON, including a
 * downloadUrl that points back at this server's /download/ route.
 */
public final class DriveServer extends FolderServer {

    private static final String ROOT_ID = "root";
    private static final String FOLDER_MIME = "application/vnd.google-apps.folder";
    private static final Pattern IN_PARENTS = Pattern.compile("'((?:[^'\\\\]|\\\\.)*)'\\s+in\\s+parents");

    private DriveServer(File root) throws IOException {
        super(root);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts a server keeping its files in root. */
    public static DriveServer start(File root) throws IOException {
        return new DriveServer(root);
    }

    /** The folder the setting drive.standin.root names, by default drive-standin under java.io.tmpdir. */
    public static File defaultRoot() {
        return new File(System.getProperty("drive.standin.root",
                new File(System.getProperty("java.io.tmpdir"), "drive-standin").getPath()));
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            String token = bearer(exchange);
            // Any non-empty bearer token is accepted, where Drive answers 401 to a token it did
            // not issue.
            if (token == null || token.isEmpty()) {
                error(exchange, 401, "required", "Login Required");
            } else if (method.equals("GET") && path.equals("/drive/v2/files")) {
                list(exchange);
            } else if (method.equals("POST") && path.equals("/drive/v2/files")) {
                insert(exchange, metadata(body(exchange)), null);
            } else if (method.equals("POST") && path.equals("/upload/drive/v2/files")) {
                upload(exchange);
            } else if (method.equals("GET") && path.startsWith("/drive/v2/files/")) {
                File file = file(path.substring("/drive/v2/files/".length()), ROOT_ID);
                if (file == null) {
                    error(exchange, 404, "notFound", "File not found");
                } else {
                    sendJson(exchange, 200, resource(file));
                }
            } else if (method.equals("GET") && path.startsWith("/download/")) {
                File file = file(path.substring("/download/".length()), ROOT_ID);
                if (file == null || !file.isFile()) {
                    error(exchange, 404, "notFound", "File not found");
                } else {
                    exchange.getResponseHeaders().set("Content-Type", mimeType(file));
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                }
            } else {
                error(exchange, 404, "notFound", "Not Found");
            }
        } catch (RuntimeException e) {
            error(exchange, 500, "internalError", String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private void list(HttpExchange exchange) throws IOException {
        String q = params(exchange.getRequestURI().getRawQuery()).get("q");
        // Only the first parents clause of q is used, and other conditions such as trashed or
        // title are ignored. All children come back in one reply with no nextPageToken, where
        // Drive pages them.
        Matcher matcher = IN_PARENTS.matcher(q == null ? "" : q);
        if (!matcher.find()) {
            error(exchange, 400, "invalid", "Invalid Value");
            return;
        }
        File folder = file(matcher.group(1).replaceAll("\\\\(.)", "$1"), ROOT_ID);
        if (folder == null || !folder.isDirectory()) {
            error(exchange, 404, "notFound", "File not found");
            return;
        }
        File[] children = folder.listFiles();
        Arrays.sort(children);
        List<Object> items = new ArrayList<Object>();
        for (File child : children) {
            items.add(resource(child));
        }
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("kind", "drive#fileList");
        json.put("items", items);
        sendJson(exchange, 200, json);
    }

    private void upload(HttpExchange exchange) throws IOException {
        Map<String, Object> metadata = null;
        byte[] content = null;
        for (Multipart.Part part : Multipart.parse(exchange.getRequestHeaders().getFirst("Content-Type"), body(exchange))) {
            String type = part.headers.get("content-type");
            if (metadata == null && type != null && type.startsWith("application/json")) {
                metadata = metadata(part.body);
            } else {
                content = part.body;
            }
        }
        if (metadata == null || content == null) {
            error(exchange, 400, "badContent", "Media and metadata are required");
            return;
        }
        insert(exchange, metadata, content);
    }

    /** Creates the folder, or the file with content, that metadata describes. */
    @SuppressWarnings("unchecked")
    private void insert(HttpExchange exchange, Map<String, Object> metadata, byte[] content) throws IOException {
        String parentId = ROOT_ID;
        Object parents = metadata.get("parents");
        if (parents instanceof List && !((List<Object>) parents).isEmpty()) {
            parentId = String.valueOf(((Map<String, Object>) ((List<Object>) parents).get(0)).get("id"));
        }
        File parent = file(parentId, ROOT_ID);
        String title = safeName((String) metadata.get("title"));
        if (parent == null || !parent.isDirectory()) {
            error(exchange, 404, "notFound", "File not found: " + parentId);
        } else if (title == null) {
            error(exchange, 400, "invalid", "Invalid title");
        } else if (FOLDER_MIME.equals(metadata.get("mimeType"))) {
            File folder = new File(parent, title);
            // When the name already exists, mkdir leaves the old folder and it is returned, where
            // Drive would create a second folder with that title.
            folder.mkdir();
            sendJson(exchange, 200, resource(folder));
        } else {
            // Drive keeps files of the same title side by side; a folder here holds one, the
            // newest.
            File file = new File(parent, title);
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(content);
            } finally {
                out.close();
            }
            sendJson(exchange, 200, resource(file));
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> metadata(byte[] json) {
        return GSON.fromJson(new String(json, StandardCharsets.UTF_8), Map.class);
    }

    private Map<String, Object> resource(File file) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        String id = id(file, ROOT_ID);
        json.put("kind", "drive#file");
        json.put("id", id);
        json.put("title", file.getName());
        json.put("mimeType", file.isDirectory() ? FOLDER_MIME : mimeType(file));
        json.put("modifiedDate", rfc3339(file.lastModified()));
        if (file.isFile()) {
            // int64 values travel as JSON strings.
            json.put("fileSize", String.valueOf(file.length()));
            json.put("downloadUrl", getUrl() + "/download/" + id);
        }
        if (!file.equals(root)) {
            Map<String, Object> parent = new LinkedHashMap<String, Object>();
            parent.put("kind", "drive#parentReference");
            parent.put("id", id(file.getParentFile(), ROOT_ID));
            parent.put("isRoot", file.getParentFile().equals(root));
            json.put("parents", Arrays.asList(parent));
        }
        Map<String, Object> labels = new LinkedHashMap<String, Object>();
        labels.put("trashed", false);
        json.put("labels", labels);
        return json;
    }

    private static String mimeType(File file) {
        String type = URLConnection.guessContentTypeFromName(file.getName());
        return type != null ? type : "application/octet-stream";
    }

    private static String rfc3339(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    private static void error(HttpExchange exchange, int status, String reason, String message) throws IOException {
        Map<String, Object> detail = new LinkedHashMap<String, Object>();
        detail.put("domain", "global");
        detail.put("reason", reason);
        detail.put("message", message);
        Map<String, Object> error = new LinkedHashMap<String, Object>();
        error.put("errors", Arrays.asList(detail));
        error.put("code", status);
        error.put("message", message);
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("error", error);
        sendJson(exchange, status, json);
    }
}
