/*
 * Stand-in for the Live SDK's client, for running under Robolectric. It answers the paths the app
 * asks for from a folder on this machine that the system property "live.standin.root" names
 * (default: live-standin under java.io.tmpdir). "me/skydrive" is that folder; the folders and
 * files below it have the ids "folder.<path>" and "file.<path>", the path relative to it and
 * URL-encoded. The signed-in user's name comes from the system property "live.standin.user"
 * (default: this machine's user.name). A path that names nothing is answered with an "error"
 * object.
 */
package com.microsoft.live;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Serves every request from files under a local folder and never contacts the Live Connect REST
 * service that the real client calls. The JSON it returns uses the same shapes the real API
 * returns: id, name, type, size, updated_time, and an error object with code and message.
 */
public class LiveConnectClient {
    private static final String ROOT_ID = "me/skydrive";

    private final File root;

    /**
     * The session is never read or stored, so its tokens play no part in any request, whereas the
     * real client sends the session's access token with each call.
     */
    public LiveConnectClient(LiveConnectSession session) {
        root = new File(System.getProperty("live.standin.root",
                new File(System.getProperty("java.io.tmpdir"), "live-standin").getPath())).getAbsoluteFile();
        root.mkdirs();
    }

    public LiveOperation get(String path) throws LiveOperationException {
        try {
            if (path.equals("me")) {
                final String name = System.getProperty("live.standin.user", System.getProperty("user.name"));
                return new LiveOperation(new JSONObject().put("id", "user." + encode(name)).put("name", name));
            }
            if (path.equals(ROOT_ID + "/quota")) {
                final long quota = root.getTotalSpace();
                return new LiveOperation(new JSONObject().put("quota", quota).put("available", quota - sizeOf(root)));
            }
            if (path.endsWith("/files")) {
                final File folder = find(path.substring(0, path.length() - "/files".length()));
                if (folder == null || !folder.isDirectory()) {
                    return error("resource_not_found", path);
                }
                final JSONArray data = new JSONArray();
                for (File child : folder.listFiles()) {
                    data.put(describe(child));
                }
                return new LiveOperation(new JSONObject().put("data", data));
            }
            return error("resource_not_found", path);
        } catch (JSONException e) {
            throw new LiveOperationException(e.getMessage(), e);
        }
    }

    /** Creates the folder body.name in the folder path names. */
    public LiveOperation post(String path, JSONObject body) throws LiveOperationException {
        try {
            final File parent = find(path);
            if (parent == null || !parent.isDirectory()) {
                return error("resource_not_found", path);
            }
            final File folder = new File(parent, body.optString("name"));
            if (folder.exists()) {
                return error("resource_already_exists", folder.getName());
            }
            if (!folder.mkdir()) {
                throw new LiveOperationException("cannot create " + folder, null);
            }
            return new LiveOperation(describe(folder));
        } catch (JSONException e) {
            throw new LiveOperationException(e.getMessage(), e);
        }
    }

    /** Writes input as filename into the folder path names, replacing a file of that name. */
    public LiveOperation upload(String path, String filename, InputStream input) throws LiveOperationException {
        try {
            final File parent = find(path);
            if (parent == null || !parent.isDirectory()) {
                return error("resource_not_found", path);
            }
            final File file = new File(parent, filename);
            final OutputStream out = new FileOutputStream(file);
            try {
                copy(input, out);
            } finally {
                out.close();
            }
            return new LiveOperation(describe(file));
        } catch (IOException e) {
            throw new LiveOperationException(e.getMessage(), e);
        } catch (JSONException e) {
            throw new LiveOperationException(e.getMessage(), e);
        }
    }

    /** Opens the file "&lt;file id&gt;/content" names. */
    public LiveDownloadOperation download(String path) throws LiveOperationException {
        final File file = path.endsWith("/content") ? find(path.substring(0, path.length() - "/content".length())) : null;
        if (file == null || !file.isFile()) {
            throw new LiveOperationException("resource_not_found: " + path, null);
        }
        try {
            return new LiveDownloadOperation(new FileInputStream(file));
        } catch (IOException e) {
            throw new LiveOperationException(e.getMessage(), e);
        }
    }

    private File find(String id) {
        if (id.equals(ROOT_ID)) {
            return root;
        }
        final boolean folder = id.startsWith("folder.");
        if (!folder && !id.startsWith("file.")) {
            return null;
        }
        final File file = new File(root, decode(id.substring(id.indexOf('.') + 1)));
        return (folder ? file.isDirectory() : file.isFile()) ? file : null;
    }

    private JSONObject describe(File file) throws JSONException {
        final String path = encode(file.getPath().substring(root.getPath().length() + 1));
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return new JSONObject()
                .put("id", (file.isDirectory() ? "folder." : "file.") + path)
                .put("name", file.getName())
                .put("type", file.isDirectory() ? "folder" : "file")
                .put("size", sizeOf(file))
                .put("updated_time", format.format(new Date(file.lastModified())));
    }

    private static LiveOperation error(String code, String message) throws JSONException {
        return new LiveOperation(new JSONObject().put("error",
                new JSONObject().put("code", code).put("message", message)));
    }

    private static long sizeOf(File file) {
        long size = file.length();
        if (file.isDirectory()) {
            size = 0;
            for (File child : file.listFiles()) {
                size += sizeOf(child);
            }
        }
        return size;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        final byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
