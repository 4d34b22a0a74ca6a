// Part of a stand-in for Copy's SDK, for running under Robolectric: the base of its requests.
// The account's files are kept in the folder the system property ROOT_PROPERTY names; a Copy path
// such as "/Photos/a.jpg" is that path below the folder.
package com.torrinor.android.api.requests;

import com.torrinor.android.api.Copy;
import com.torrinor.android.api.entities.FileSystemEntry;
import com.torrinor.android.api.entities.TokenPair;
import com.torrinor.android.exceptions.RequestFailedException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class Request<T> {

    private static final String ROOT_PROPERTY = "copy.standin.root";

    private final TokenPair tokenPair;
    /** Null until path is called. */
    protected String path;
    private volatile boolean aborted;

    protected Request(Copy copy, TokenPair tokenPair) {
        this.tokenPair = tokenPair;
    }

    public void path(String path) {
        this.path = path;
    }

    public abstract T execute() throws IOException, RequestFailedException;

    /** Stops a running transfer between two buffers. */
    public void abort() {
        aborted = true;
    }

    /** The account's folder, created when it does not exist yet. */
    protected static File root() {
        File root = new File(System.getProperty(ROOT_PROPERTY,
                new File(System.getProperty("java.io.tmpdir"), "copy-standin").getPath()));
        root.mkdirs();
        return root;
    }

    /** The file below the account's folder; a request without a token is refused with 401. */
    protected File local(String path) throws RequestFailedException {
        if (tokenPair == null || tokenPair.getToken() == null || tokenPair.getToken().length() == 0) {
            throw new RequestFailedException(401, "no token");
        }
        return new File(root(), path);
    }

    protected static FileSystemEntry entry(File file, String path) {
        FileSystemEntry entry = new FileSystemEntry(file.isDirectory());
        entry.name = file.getName();
        entry.path = path;
        entry.size = file.isDirectory() ? 0 : file.length();
        entry.date_last_synced = file.lastModified() / 1000;
        return entry;
    }

    /** Copies from into to; a failed or aborted copy leaves no part of to behind. */
    protected void copy(File from, File to, ProgressMultiPartEntity.IProgressListener listener) throws IOException {
        long total = from.length();
        long written = 0;
        try {
            InputStream in = new FileInputStream(from);
            try {
                OutputStream out = new FileOutputStream(to);
                try {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        if (aborted) {
                            throw new IOException("aborted");
                        }
                        out.write(buffer, 0, read);
                        written += read;
                        if (listener != null) {
                            listener.transferred(written, total);
                        }
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            to.delete();
            throw e;
        }
    }
}
