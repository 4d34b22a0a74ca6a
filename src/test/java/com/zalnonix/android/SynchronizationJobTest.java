/*
 * Checks the service's first synchronization of a connection against the local folders and a
 * server tree under ROOT. Folders and media files are laid out on both sides, and the service is
 * started with uploads held back so queued rows stay in the table. The test then reads back the
 * connection's stored name#id mapping and the queued Transfer rows. A later file event is fed
 * straight into the observer registered for a folder. describe is shared by both tests: it asserts
 * each row is a pending upload owned by the connection and reduces it to "path>remote id".
 */
package com.zalnonix.android;

import static com.zalnonix.android.ServiceJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.FileObserver;

import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.Connection;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.database.dao.Transfer;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Synchronizing a connection's local folders with its remote folder, then watching them. */
@RunWith(RobolectricTestRunner.class)
public class SynchronizationJobTest {
    /**
     * Helper for service setup, waiting and teardown; the argument to awaitIdle grows with each
     * later wait in the same test.
     */
    private ServiceJobs jobs;
    /**
     * A fixed time 100 seconds back, so file dates are known exactly: the clip at past + 1000 is
     * the newest media file and becomes the connection's last upload.
     */
    private final long past = System.currentTimeMillis() - 100000;

    @Before
    public void setUp() throws Exception {
        jobs = new ServiceJobs();
        // uploads are held back (charger only, none plugged), so the queue stays as synchronized
        prefs().uploadOnlyOnLoading().put(true);
        // The arguments read as Wi-Fi on, not roaming, and plug type 0 (on battery), which
        // together with the charger-only setting blocks uploading.
        jobs.device(true, false, 0);
    }

    @After
    public void tearDown() throws Exception {
        jobs.tearDown();
    }

    @Test
    public void synchronizationQueuesMissingMediaAndStoresTheMappingThenWatches() throws Exception {
        Account account = account();
        String found = jobs.uniqueName("Found");
        String created = jobs.uniqueName("Created");
        File foundLocal = localFolder(found);
        File createdLocal = localFolder(created);
        // found exists on the server already, with old.jpg in it
        RemoteEntry foundRemote = jobs.remoteFolder(account, found);
        // old.jpg exists on the server and locally, so it must not be queued; new.jpg only exists
        // locally and notes.txt is not media.
        write(new File(new File(ROOT, found), "old.jpg"), "old", past);
        write(new File(foundLocal, "old.jpg"), "old", past);
        File fresh = write(new File(foundLocal, "new.jpg"), "new", past);
        write(new File(foundLocal, "notes.txt"), "no media", past);
        File video = write(new File(createdLocal, "clip.mp4"), "video", past + 1000);
        // a connection without a mapping is synchronized when the service starts; a chosen folder
        // that is gone from the phone is mapped to -1
        File gone = new File(foundLocal.getParentFile(), jobs.uniqueName("Gone"));
        // Chosen local folders are joined with ';' and the empty mapping string is what makes the
        // service synchronize on start.
        Connection connection = connection(account, foundLocal.getAbsolutePath() + ";" + gone.getAbsolutePath()
                + ";" + createdLocal.getAbsolutePath(), "");

        UploadService_ service = jobs.start();
        jobs.awaitIdle(3);

        // A chosen folder with no server counterpart gets one created under ROOT.
        assertTrue(new File(ROOT, created).isDirectory());
        // Clears the session cache so load reads the columns the service wrote instead of the
        // entity held by the test.
        DaoHelper.getSession().clear();
        connection = DaoHelper.load(Connection.class, connection.getId());
        // The mapping holds one name#id entry per chosen folder, in the same order as the local
        // folder list.
        String[] mapping = connection.getRemoteFolders().split(";");
        assertEquals(found + "#" + foundRemote.getId(), mapping[0]);
        assertEquals(gone.getName() + "#-1", mapping[1]);
        assertTrue(mapping[2].startsWith(created + "#"));
        RemoteEntry createdRemote = DaoHelper.load(RemoteEntry.class, Long.valueOf(mapping[2].split("#")[1]));
        assertEquals(created, createdRemote.getName());
        assertEquals(past + 1000, (long) connection.getLastUpload());

        List<Transfer> queued = DaoHelper.getTransferDao().loadAll();
        // Two rows: new.jpg and clip.mp4; old.jpg is already remote and notes.txt is skipped.
        assertEquals(2, queued.size());
        // Compared as sets because the order of the two rows is not fixed by the test.
        assertEquals(new HashSet<String>(Arrays.asList(fresh.getAbsolutePath() + ">" + foundRemote.getId(),
                        video.getAbsolutePath() + ">" + createdRemote.getId())),
                new HashSet<String>(Arrays.asList(describe(queued.get(0), connection), describe(queued.get(1), connection))));

        // a photo written later is queued by the folder's observer
        File later = write(new File(foundLocal, "later.jpg"), "later", System.currentTimeMillis());
        // The observer is looked up by absolute folder path and given a CLOSE_WRITE with the file
        // name relative to that folder.
        observers(service).get(foundLocal.getAbsolutePath()).onEvent(FileObserver.CLOSE_WRITE, later.getName());
        jobs.awaitIdle(4);
        // The new transfer is expected after the two from synchronization.
        Transfer watched = DaoHelper.getTransferDao().loadAll().get(2);
        assertEquals(later.getAbsolutePath() + ">" + foundRemote.getId(), describe(watched, connection));
    }

    @Test
    public void observersFollowTheNameIdMappingByPosition() throws Exception {
        // A and B get server folders and mapping entries; C is chosen but has no entry, so by
        // position only the first two folders are mapped.
        Account account = account();
        File a = localFolder(jobs.uniqueName("A"));
        File b = localFolder(jobs.uniqueName("B"));
        File unmapped = localFolder(jobs.uniqueName("C"));
        RemoteEntry remoteA = jobs.remoteFolder(account, a.getName());
        RemoteEntry remoteB = jobs.remoteFolder(account, b.getName());
        Connection connection = connection(account, a + ";" + b + ";" + unmapped,
                a.getName() + "#" + remoteA.getId() + ";" + b.getName() + "#" + remoteB.getId());

        UploadService_ service = jobs.start();
        jobs.awaitIdle(1);
        Map<String, FileObserver> observers = observers(service);
        // Only mapped folders get an observer, keyed by their path.
        assertEquals(new HashSet<String>(Arrays.asList(a.getPath(), b.getPath())), observers.keySet());

        File photo = write(new File(b, "b.jpg"), "b", System.currentTimeMillis());
        observers.get(b.getPath()).onEvent(FileObserver.CLOSE_WRITE, photo.getName());
        jobs.awaitIdle(2);
        List<Transfer> queued = DaoHelper.getTransferDao().loadAll();
        assertEquals(1, queued.size());
        assertEquals(photo.getAbsolutePath() + ">" + remoteB.getId(), describe(queued.get(0), connection));
    }

    /** "file>remote folder id" of a pending upload queued for connection. */
    private static String describe(Transfer transfer, Connection connection) {
        // A transfer's createdAt carries the id of the connection that queued it.
        assertEquals((long) connection.getId(), transfer.getCreatedAt());
        // An error reason of -1 marks a transfer that has not failed.
        assertEquals(-1, transfer.getErrorReason());
        assertTrue(transfer.getUpload() && !transfer.getDone());
        return transfer.getLocalEntry() + ">" + transfer.getRemoteEntryId();
    }
}
