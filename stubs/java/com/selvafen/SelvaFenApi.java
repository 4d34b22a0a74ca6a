/*
 * Stand-in for SelvaFen's API client, for running under Robolectric. Each user's files are kept in
 * a folder of that user's (URL-encoded) name under the folder that the system property
 * "selvafen.standin.root" names (default: selvafen-standin under java.io.tmpdir). Sign-in is a
 * plain stand-in: any user name with a non-empty password gets a refresh token that carries the
 * user name; an empty password is refused with SelvaFenException. Folders and files are addressed
 * by their path below the user's folder, URL-encoded; a null folder id is the user's root.
 */
package com.selvafen;

import com.selvafen.entites.SelvaFenEntry;
import com.selvafen.entites.SelvaFenUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SelvaFenApi {
    private String accessToken;
    private String refreshToken;

    public SelvaFenApi(String appId, String accessKey, String privateAccessKey) {
    }

    public SelvaFenApi(String accessToken, String refreshToken, String appId, String accessKey,
            String privateAccessKey) {
        this.accessToken = accessToken;
        this.refreshToken = refreshToken;
    }

    public String exchangeRefreshToken(String username, String password) throws IOException, SelvaFenException {
        if (password == null || password.isEmpty()) {
            throw new SelvaFenException("invalid credentials for " + username);
        }
        refreshToken = URLEncoder.encode(username, "UTF-8") + ":" + UUID.randomUUID();
        return refreshToken;
    }

    public String exchangeAccessToken() throws IOException, SelvaFenException {
        userFolder();
        accessToken = UUID.randomUUID().toString();
        return accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public SelvaFenUser getUser() throws IOException, SelvaFenException {
        final File folder = userFolder();
        final SelvaFenUser user = new SelvaFenUser();
        user.username = URLDecoder.decode(folder.getName(), "UTF-8");
        user.nickname = user.username;
        user.usage = sizeOf(folder);
        user.limit = folder.getTotalSpace() - user.usage;
        user.xml = "<user><username>" + user.username + "</username><nickname>" + user.nickname
                + "</nickname><usage>" + user.usage + "</usage><limit>" + user.limit + "</limit></user>";
        return user;
    }

    public List<SelvaFenEntry> getContents(String folderId) throws IOException, SelvaFenException {
        final File folder = find(folderId, true);
        final List<SelvaFenEntry> entries = new ArrayList<SelvaFenEntry>();
        for (File child : folder.listFiles()) {
            entries.add(describe(child));
        }
        return entries;
    }

    public SelvaFenEntry createFolder(String parentId, String name) throws IOException, SelvaFenException {
        final File folder = new File(find(parentId, true), name);
        if (folder.exists()) {
            throw new SelvaFenException(name + " exists");
        }
        if (!folder.mkdir()) {
            throw new IOException("cannot create " + folder);
        }
        return describe(folder);
    }

    /** Writes input as name into the folder, replacing a file of that name. */
    public SelvaFenEntry upload(String folderId, String name, InputStream input) throws IOException, SelvaFenException {
        final File file = new File(find(folderId, true), name);
        final OutputStream output = new FileOutputStream(file);
        try {
            final byte[] buffer = new byte[8192];
            int read;
            while ((read = input.read(buffer)) != -1) {
                output.write(buffer, 0, read);
            }
        } finally {
            output.close();
        }
        return describe(file);
    }

    public InputStream download(String fileId) throws IOException, SelvaFenException {
        return new FileInputStream(find(fileId, false));
    }

    private File userFolder() throws IOException, SelvaFenException {
        if (refreshToken == null || refreshToken.indexOf(':') < 0) {
            throw new SelvaFenException("no refresh token");
        }
        final File root = new File(System.getProperty("selvafen.standin.root",
                new File(System.getProperty("java.io.tmpdir"), "selvafen-standin").getPath()));
        final File folder = new File(root, refreshToken.substring(0, refreshToken.indexOf(':'))).getAbsoluteFile();
        folder.mkdirs();
        return folder;
    }

    private File find(String id, boolean folder) throws IOException, SelvaFenException {
        final File file = id == null ? userFolder() : new File(userFolder(), URLDecoder.decode(id, "UTF-8"));
        if (folder ? !file.isDirectory() : !file.isFile()) {
            throw new SelvaFenException("not found: " + id);
        }
        return file;
    }

    private SelvaFenEntry describe(File file) throws IOException, SelvaFenException {
        final String id = URLEncoder.encode(file.getPath().substring(userFolder().getPath().length() + 1), "UTF-8");
        final SelvaFenEntry entry = new SelvaFenEntry();
        entry.name = file.getName();
        entry.folder = file.isDirectory();
        entry.size = sizeOf(file);
        entry.modified = file.lastModified();
        entry.href = entry.folder ? "/folders/" + id + "/contents" : "/files/" + id + "/data";
        return entry;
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
}
