/*
 * Checks that UploadService_ turns the legacy preference keys into one Connection when it starts.
 * Those keys are the last account, remote folder id, local folders and latest upload time, and the
 * service then clears them. The already queued transfer is rebound to the new connection, and the
 * connection is synchronized against the WebDAV server. ServiceJobs supplies the server, the
 * device state and the background executor.
 */
package com.zalnonix.android;

import static com.zalnonix.android.ServiceJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.Connection;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.database.dao.Transfer;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** An old one-connection setup kept in preferences becomes a Connection at the service's start. */
@RunWith(RobolectricTestRunner.class)
public class MigrationJobTest {
    /**
     * Built anew for each test, because its constructor resets the event bus and starts the
     * server.
     */
    private ServiceJobs jobs;

    @Before
    public void setUp() throws Exception {
        jobs = new ServiceJobs();
        // uploads are held back, so the old transfer stays queued
        prefs().uploadOnlyOnLoading().put(true);
        // Wi-Fi up, no roaming, no charger plugged in.
        jobs.device(true, false, 0);
    }

    @After
    public void tearDown() throws Exception {
        // Waits out background work, destroys the service and deletes the server folders
        // registered through uniqueName.
        jobs.tearDown();
    }

    @Test
    public void theOldSetupBecomesAConnectionThatIsSynchronized() throws Exception {
        Account account = account();
        // Registering the name makes tearDown delete its server folder.
        String name = jobs.uniqueName("Old");
        File local = localFolder(name);
        // One minute before now, with the photo dated one second earlier still; the value must
        // reappear as the connection's last upload.
        long lastUpload = System.currentTimeMillis() - 60000;
        File photo = write(new File(local, "queued.jpg"), "q", lastUpload - 1000);
        // a transfer the old version queued
        Transfer old = new Transfer();
        old.setAccount(account);
        // -1 is the same error reason ServiceJobs.transfer gives a queued upload.
        old.setErrorReason(-1);
        old.setLocalEntry(photo.getAbsolutePath());
        old.setProviderId(ApplicationConstants.PROVIDER_WEBDAV);
        old.setUpload(true);
        // Placeholder uid; after migration it has to equal the uid generated from the transfer and
        // the new connection.
        old.setUId("old");
        DaoHelper.save(old, null);
        prefs().lastAccountId().put(account.getId());
        // Remote folder id 0, which the connection must keep as its remote entry id.
        prefs().lastRemoteFolderId().put(0L);
        prefs().localFolders().put(local.getPath());
        prefs().latestUploadedFile().put(lastUpload);

        // Creates the service from the intent the application queued at startup; the migration
        // happens in there.
        jobs.start();
        // the synchronization the empty mapping starts, the start's upload and the one after it
        jobs.awaitIdle(3);

        List<Connection> connections = DaoHelper.getConnectionDao().loadAll();
        assertEquals(1, connections.size());
        Connection connection = connections.get(0);
        assertEquals(account.getId(), connection.getAccountId());
        assertEquals(0L, (long) connection.getRemoteEntryId());
        assertEquals(local.getPath(), connection.getLocalFolders());
        assertEquals(lastUpload, (long) connection.getLastUpload());
        // All three legacy keys are reset to these values.
        assertEquals(-1L, (long) prefs().lastAccountId().get());
        assertEquals(-1L, (long) prefs().lastRemoteFolderId().get());
        assertEquals("", prefs().localFolders().get());

        old = reload(old);
        // createdAt carries the owning connection's id, the same link ServiceJobs.transfer sets.
        assertEquals((long) connection.getId(), old.getCreatedAt());
        assertEquals(DaoHelper.generateTransferUID(old, connection), old.getUId());

        // the migrated connection was synchronized: its remote folder exists and is mapped
        assertTrue(new File(ROOT, name).isDirectory());
        // remoteFolders has the form name#id, e.g. Old42#7 gives RemoteEntry id 7.
        RemoteEntry remote = DaoHelper.load(RemoteEntry.class, Long.valueOf(connection.getRemoteFolders().split("#")[1]));
        assertEquals(name, remote.getName());
        // Only the migrated transfer row exists.
        assertEquals(1, DaoHelper.getTransferDao().count());
    }
}
