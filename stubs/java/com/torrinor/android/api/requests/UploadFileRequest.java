// A stand-in for Copy's SDK upload, for running under Robolectric.
package com.torrinor.android.api.requests;

import com.torrinor.android.api.Copy;
import com.torrinor.android.api.entities.FileSystemEntry;
import com.torrinor.android.api.entities.TokenPair;
import com.torrinor.android.exceptions.RequestFailedException;

import java.io.File;
import java.io.IOException;

public class UploadFileRequest extends Request<FileSystemEntry> {

    private File file;
    private ProgressMultiPartEntity.IProgressListener progressListener;

    public UploadFileRequest(Copy copy, TokenPair tokenPair) {
        super(copy, tokenPair);
    }

    public UploadFileRequest file(File file) {
        this.file = file;
        return this;
    }

    public UploadFileRequest progressListener(ProgressMultiPartEntity.IProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    /** Uploads the file into the folder at path (the root when no path is set), replacing one of the same name. */
    @Override
    public FileSystemEntry execute() throws IOException, RequestFailedException {
        String folderPath = path != null ? path : "/";
        File folder = local(folderPath);
        if (!folder.isDirectory()) {
            throw new RequestFailedException(404, "no folder " + folderPath);
        }
        File target = new File(folder, file.getName());
        if (target.isDirectory()) {
            throw new RequestFailedException(403, "a folder is there: " + target.getName());
        }
        copy(file, target, progressListener);
        return entry(target, (folderPath.endsWith("/") ? folderPath : folderPath + "/") + file.getName());
    }
}
