// A stand-in for the Dropbox SDK's API client, for running under Robolectric. The account's
// files are kept in the folder StandInStorage names; a Dropbox path such as "/Photos/a.jpg" is
// that path below the folder, and every answer describes what is really there.
package com.dropbox.client2;

import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.Session;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public class DropboxAPI<SESS_T extends Session> {

    private final SESS_T session;

    public DropboxAPI(SESS_T session) {
        this.session = session;
    }

    public SESS_T getSession() {
        return session;
    }

    /**
     * Unlike the real service's account data, the display name here is the local OS user and the
     * quota is the total space of the disk holding the folder. Normal use is the summed size of
     * the files, and shared use is always 0.
     */
    public Account accountInfo() throws DropboxException {
        File root = file("/");
        Account account = new Account();
        account.uid = StandInStorage.uid();
        account.displayName = System.getProperty("user.name");
        account.quota = root.getTotalSpace();
        account.quotaNormal = usedBytes(root);
        account.quotaShared = 0;
        return account;
    }

    /**
     * The entry at path; with list, a folder's entry also holds its children. The stand-in keeps
     * no revisions, so hash and rev are not looked at.
     */
    public Entry metadata(String path, int fileLimit, String hash, boolean list, String rev)
            throws DropboxException {
        File file = file(path);
        if (!file.exists()) {
            throw new DropboxServerException(404, "not found: " + path);
        }
        Entry entry = entry(file, path);
        if (list && file.isDirectory()) {
            File[] children = file.listFiles();
            if (children.length > fileLimit) {
                throw new DropboxServerException(406, "more than " + fileLimit + " entries: " + path);
            }
            entry.contents = new ArrayList<Entry>();
            for (File child : children) {
                entry.contents.add(entry(child, childPath(path, child.getName())));
            }
        }
        return entry;
    }

    public Entry createFolder(String path) throws DropboxException {
        File folder = file(path);
        if (folder.exists()) {
            throw new DropboxServerException(403, "already exists: " + path);
        }
        if (!folder.getParentFile().isDirectory()) {
            throw new DropboxServerException(404, "no parent folder: " + path);
        }
        if (!folder.mkdir()) {
            throw new DropboxIOException(new IOException("cannot create " + folder));
        }
        return entry(folder, path);
    }

    /** Uploads length bytes of is to path, replacing a file that is there. */
    public UploadRequest putFileOverwriteRequest(final String path, final InputStream is, final long length,
            final ProgressListener listener) throws DropboxException {
        final File target = file(path);
        if (!target.getParentFile().isDirectory()) {
            throw new DropboxServerException(404, "no parent folder: " + path);
        }
        if (target.isDirectory()) {
            throw new DropboxServerException(403, "a folder is there: " + path);
        }
        return new UploadRequest() {
            private volatile boolean aborted;

            @Override
            public Entry upload() throws DropboxException {
                long written = 0;
                try {
                    OutputStream out = new FileOutputStream(target);
                    try {
                        byte[] buffer = new byte[8192];
                        int read;
                        while (written < length && (read = is.read(buffer, 0, (int) Math.min(buffer.length, length - written))) != -1) {
                            if (aborted) {
                                throw new IOException("upload aborted");
                            }
                            out.write(buffer, 0, read);
                            written += read;
                            if (listener != null) {
                                listener.onProgress(written, length);
                            }
                        }
                    } finally {
                        out.close();
                    }
                    if (written != length) {
                        throw new IOException("stream ended after " + written + " of " + length + " bytes");
                    }
                } catch (IOException e) {
                    target.delete();
                    throw new DropboxIOException(e);
                }
                return entry(target, path);
            }

            @Override
            public void abort() {
                aborted = true;
            }
        };
    }

    /**
     * The rev argument is ignored: the file as it is now is always streamed, as a plain
     * FileInputStream.
     */
    public InputStream getFileStream(String path, String rev) throws DropboxException {
        File file = file(path);
        if (!file.isFile()) {
            throw new DropboxServerException(404, "no file: " + path);
        }
        try {
            return new FileInputStream(file);
        } catch (IOException e) {
            throw new DropboxIOException(e);
        }
    }

    /** The file below the account's folder, for a linked session only. */
    private File file(String path) throws DropboxUnlinkedException {
        if (session.getAccessTokenPair() == null) {
            throw new DropboxUnlinkedException();
        }
        return new File(StandInStorage.root(), path);
    }

    private static String childPath(String path, String name) {
        return (path.endsWith("/") ? path : path + "/") + name;
    }

    private static Entry entry(File file, String path) {
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss Z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        Entry entry = new Entry();
        entry.path = path;
        entry.isDir = file.isDirectory();
        entry.bytes = entry.isDir ? 0 : file.length();
        entry.modified = format.format(new Date(file.lastModified()));
        // thumbExists is always false and isDeleted is never set, unlike real entries, whose
        // values come from the server. The modified field is the local file's time, formatted in
        // UTC.
        entry.thumbExists = false;
        entry.isDeleted = false;
        return entry;
    }

    private static long usedBytes(File file) {
        if (!file.isDirectory()) {
            return file.length();
        }
        long used = 0;
        for (File child : file.listFiles()) {
            used += usedBytes(child);
        }
        return used;
    }

    public static class Entry {
        public long bytes;
        public boolean isDir;
        public String path;
        /** For example "Tue, 05 Nov 2013 17:21:36 +0000". */
        public String modified;
        public boolean thumbExists;
        public boolean isDeleted;
        /** A listed folder's children, else null. */
        public List<Entry> contents;

        public String fileName() {
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    public static class Account {
        public String displayName;
        public long uid;
        public long quota;
        public long quotaNormal;
        public long quotaShared;
    }

    public interface UploadRequest {
        Entry upload() throws DropboxException;

        void abort();
    }
}
