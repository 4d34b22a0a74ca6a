package com.zalnonix.android;

import static com.zalnonix.android.ServiceJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.Connection;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.database.dao.Transfer;
import com.soltevo.android.transfers.ui.events.RefreshTransferAdapterEvent;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The service uploads a due transfer through the account's provider. */
@RunWith(RobolectricTestRunner.class)
public class UploadJobTest {
    private ServiceJobs jobs;
    private NotificationManager notifications;
    private volatile CharSequence shownWhileUploading;

    @Before
    public void setUp() throws Exception {
        jobs = new ServiceJobs();
        notifications = (NotificationManager) jobs.app.getSystemService(Context.NOTIFICATION_SERVICE);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() throws Exception {
        EventBus.getDefault().unregister(this);
        jobs.tearDown();
    }

    /** Posted right after an upload attempt, while its notification is still up. */
    public void onEvent(RefreshTransferAdapterEvent event) {
        Notification notification = shadowOf(notifications).getNotification(1337);
        shownWhileUploading = shadowOf(notification).getContentText();
    }

    @Test
    public void theServiceUploadsTheQueuedPhotoToTheRemoteFolder() throws Exception {
        Account account = account();
        String name = jobs.uniqueName("Up");
        RemoteEntry folder = jobs.remoteFolder(account, name);
        File local = localFolder(name);
        File photo = write(new File(local, "photo.jpg"), "photo bytes", System.currentTimeMillis());
        Connection connection = connection(account, local.getPath(), name + "#" + folder.getId());
        Transfer transfer = transfer(connection, account, folder, photo);

        jobs.start();
        // the start's upload, then the one its StartTransferEvent starts, which finds nothing due
        jobs.awaitIdle(2);

        assertEquals("photo bytes", read(new File(new File(ROOT, name), "photo.jpg")));
        transfer = reload(transfer);
        assertTrue(transfer.getDone());
        assertEquals(0, transfer.getRetries());
        // a connection with a mapping starts the free allowance at 300; the upload used one
        assertEquals(299L, (long) prefs().freeUpload().get());
        assertEquals("Uploading 1 files.", shownWhileUploading.toString());
        // nothing is left, so the notification is gone
        assertNull(shadowOf(notifications).getNotification(1337));
    }
}
