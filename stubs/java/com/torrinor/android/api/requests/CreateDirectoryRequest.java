// A stand-in for Copy's SDK folder creation, for running under Robolectric.
package com.torrinor.android.api.requests;

import com.torrinor.android.api.Copy;
import com.torrinor.android.api.entities.FileSystemEntry;
import com.torrinor.android.api.entities.TokenPair;
import com.torrinor.android.exceptions.RequestFailedException;

import java.io.File;
import java.io.IOException;

public class CreateDirectoryRequest extends Request<FileSystemEntry> {

    public CreateDirectoryRequest(Copy copy, TokenPair tokenPair) {
        super(copy, tokenPair);
    }

    /** Creates the folder at path: 400 without a path, 403 when something is there, 404 without its parent. */
    @Override
    public FileSystemEntry execute() throws IOException, RequestFailedException {
        if (path == null) {
            throw new RequestFailedException(400, "no path");
        }
        File folder = local(path);
        if (folder.exists()) {
            throw new RequestFailedException(403, "already there: " + path);
        }
        if (!folder.getParentFile().isDirectory()) {
            throw new RequestFailedException(404, "no parent folder: " + path);
        }
        if (!folder.mkdir()) {
            throw new IOException("cannot create " + folder);
        }
        return entry(folder, path);
    }
}
