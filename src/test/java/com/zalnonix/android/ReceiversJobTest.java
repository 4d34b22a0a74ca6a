/*
 * Checks the app's broadcast receivers with a real UploadService_. Boot-completed and
 * package-replaced broadcasts each queue a start of the service. A network-state change after
 * Wi-Fi comes up lets a pending upload run through to the server. ServiceJobs provides the WebDAV
 * server, the device state and the executor that awaitIdle polls.
 */
package com.zalnonix.android;

import static com.zalnonix.android.ServiceJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Looper;

import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.Connection;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.database.dao.Transfer;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The manifest's receivers start the service and, on a Wi-Fi change, a transfer. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversJobTest {
    /**
     * A new one per test; its constructor resets the bus and starts the server.
     */
    private ServiceJobs jobs;

    @Before
    public void setUp() throws Exception {
        jobs = new ServiceJobs();
    }

    @After
    public void tearDown() throws Exception {
        jobs.tearDown();
    }

    /**
     * Sends the broadcast, drains the main looper so the receiver runs, then takes the next queued
     * service start; that consumes it, so every call needs a start of its own.
     */
    private void assertBroadcastStartsTheService(Intent broadcast) {
        jobs.app.sendBroadcast(broadcast);
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(jobs.app).getNextStartedService();
        assertEquals(UploadService_.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void bootAndUpgradeStartTheServiceAndAWifiChangeStartsATransfer() throws Exception {
        Account account = account();
        String name = jobs.uniqueName("Wifi");
        RemoteEntry folder = jobs.remoteFolder(account, name);
        File local = localFolder(name);
        // The mapping uses the name#id form that a connection's remote folders hold.
        Connection connection = connection(account, local.getPath(), name + "#" + folder.getId());
        Transfer transfer = transfer(connection, account, folder, write(new File(local, "w.jpg"), "w", System.currentTimeMillis()));
        // the service is running and waits for Wi-Fi
        jobs.device(false, false, BatteryManager.BATTERY_PLUGGED_AC);
        jobs.start();
        // One background task, which finishes while the transfer is still not done.
        jobs.awaitIdle(1);
        assertFalse(reload(transfer).getDone());

        assertBroadcastStartsTheService(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertBroadcastStartsTheService(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        // Null shows that no further service start is queued after the two consumed above.
        assertNull(shadowOf(jobs.app).getNextStartedService());

        // Wi-Fi comes up before the broadcast, so the receiver already sees it.
        jobs.device(true, false, BatteryManager.BATTERY_PLUGGED_AC);
        jobs.app.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        // The executor's task count is cumulative, so this waits for at least three tasks in
        // total, counting the one from the start, and for all of them to finish.
        jobs.awaitIdle(3);
        assertTrue(reload(transfer).getDone());
        // The file lands on the server in the folder named after the connection.
        assertTrue(new File(new File(ROOT, name), "w.jpg").isFile());
    }
}
