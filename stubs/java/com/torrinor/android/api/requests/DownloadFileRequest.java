// A stand-in for Copy's SDK download, for running under Robolectric.
package com.torrinor.android.api.requests;

import com.torrinor.android.api.Copy;
import com.torrinor.android.api.entities.FileSystemEntry;
import com.torrinor.android.api.entities.TokenPair;
import com.torrinor.android.exceptions.RequestFailedException;

import java.io.File;
import java.io.IOException;

public class DownloadFileRequest extends Request<FileSystemEntry> {

    private File file;

    public DownloadFileRequest(Copy copy, TokenPair tokenPair) {
        super(copy, tokenPair);
    }

    /** The local file the download is written to. */
    public DownloadFileRequest file(File file) {
        this.file = file;
        return this;
    }

    /** Downloads the remote file at path: 400 without a path, 404 when no file is there. */
    @Override
    public FileSystemEntry execute() throws IOException, RequestFailedException {
        if (path == null) {
            throw new RequestFailedException(400, "no path");
        }
        File remote = local(path);
        if (!remote.isFile()) {
            throw new RequestFailedException(404, "no file " + path);
        }
        copy(remote, file, null);
        return entry(remote, path);
    }
}
