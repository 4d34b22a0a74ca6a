// A stand-in for Copy's SDK folder listing, for running under Robolectric.
package com.torrinor.android.api.requests;

import com.torrinor.android.api.Copy;
import com.torrinor.android.api.entities.FileSystemEntry;
import com.torrinor.android.api.entities.TokenPair;
import com.torrinor.android.exceptions.RequestFailedException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class ListRequest extends Request<FileSystemEntry> {

    public ListRequest(Copy copy, TokenPair tokenPair) {
        super(copy, tokenPair);
    }

    /** Lists the folder at path, or the root when no path is set. */
    @Override
    public FileSystemEntry execute() throws IOException, RequestFailedException {
        String folderPath = path != null ? path : "/";
        File folder = local(folderPath);
        if (!folder.isDirectory()) {
            throw new RequestFailedException(404, "no folder " + folderPath);
        }
        FileSystemEntry entry = entry(folder, folderPath);
        entry.children = new ArrayList<FileSystemEntry>();
        for (File child : folder.listFiles()) {
            entry.children.add(entry(child, (folderPath.endsWith("/") ? folderPath : folderPath + "/") + child.getName()));
        }
        return entry;
    }
}
