// Part of a stand-in for the Dropbox SDK, for running under Robolectric: the folder on this
// machine that holds the signed-in account's files.
package com.dropbox.client2;

import java.io.File;
import java.io.IOException;

public final class StandInStorage {

    /** The system property naming the account's folder. */
    private static final String ROOT_PROPERTY = "dropbox.standin.root";

    private StandInStorage() {
    }

    /** The account's folder, created when it does not exist yet. */
    public static File root() {
        File root = new File(System.getProperty(ROOT_PROPERTY,
                new File(System.getProperty("java.io.tmpdir"), "dropbox-standin").getPath()));
        root.mkdirs();
        return root;
    }

    /** One account per folder: its uid comes from the folder's path. */
    public static long uid() {
        try {
            return root().getCanonicalPath().hashCode() & 0x7fffffffL;
        } catch (IOException e) {
            return root().getAbsolutePath().hashCode() & 0x7fffffffL;
        }
    }
}
