package com.zalnonix.android;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import standin.DriveServer;

/**
 * Test set-up that surefire runs with: a test that leaves drive.root.url unset reaches Drive's
 * replacement server (standin.DriveServer), started once with its files in drive.standin.root.
 */
public class DriveServerListener extends RunListener {
    private DriveServer server;

    @Override
    public void testStarted(Description description) throws Exception {
        if (System.getProperty("drive.root.url") == null) {
            if (server == null)
                server = DriveServer.start(DriveServer.defaultRoot());
            System.setProperty("drive.root.url", server.getUrl() + "/");
        }
    }
}
