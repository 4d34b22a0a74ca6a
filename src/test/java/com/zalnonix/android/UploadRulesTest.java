/*
 * Checks the service's upload rules against a single connection mapped to one server folder, built
 * fresh for each test. Files are queued as Transfer rows, and the service runs its jobs after
 * being started or after a StartTransferEvent. Results are read back from the rows, the server
 * folder under ROOT, the upload-date file and the preferences. Device state (Wi-Fi, roaming, plug
 * type) and the paid package are switched between runs to hold uploads back or let them through.
 * One test calls the service's private date method by reflection while another thread reads the
 * count.
 */
package com.zalnonix.android;

import static com.zalnonix.android.ServiceJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Environment;

import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.Connection;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.database.dao.Transfer;
import com.zalnonix.android.events.StartTransferEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The upload rules: which transfers are due, back-off, dropping, the free tier, the held-back settings. */
@RunWith(RobolectricTestRunner.class)
public class UploadRulesTest {
    /**
     * One day in milliseconds, for placing dates inside or outside the 30-day window.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;
    private ServiceJobs jobs;
    private Account account;
    private String name;
    private RemoteEntry folder;
    private File local;
    private Connection connection;

    @Before
    public void setUp() throws Exception {
        jobs = new ServiceJobs();
        account = account();
        name = jobs.uniqueName("Rules");
        folder = jobs.remoteFolder(account, name);
        local = localFolder(name);
        // The mapping name#id ties the single local folder to the server folder created above.
        connection = connection(account, local.getPath(), name + "#" + folder.getId());
    }

    @After
    public void tearDown() throws Exception {
        jobs.tearDown();
    }

    private Transfer queue(String file) throws Exception {
        // Writes a file whose content is its own name, dated now, and queues it for this
        // connection's folder.
        return transfer(connection, account, folder, write(new File(local, file), file, System.currentTimeMillis()));
    }

    private List<String> uploaded() {
        // Lists the server folder; File.list gives no order, so only single-name lists are
        // compared.
        return Arrays.asList(new File(ROOT, name).list());
    }

    @Test
    public void onlyPendingTransfersWhoseRetryTimeHasPassedAreUploaded() throws Exception {
        // Four rows cover each case: done, failed (error reason 1), not yet due, and due.
        Transfer done = queue("done.jpg");
        done.setDone(true);
        done.update();
        Transfer failed = queue("failed.jpg");
        failed.setErrorReason(1);
        failed.update();
        Transfer waiting = queue("waiting.jpg");
        // updatedAt acts as the time of the next attempt, so a minute ahead keeps this row
        // waiting.
        waiting.setUpdatedAt(System.currentTimeMillis() + 60000);
        waiting.update();
        queue("due.jpg");

        jobs.start();
        jobs.awaitIdle(2);

        assertEquals(Arrays.asList("due.jpg"), uploaded());
    }

    @Test
    public void failedUploadsBackOffAndAreGivenUpAfterTheFourthFailure() throws Exception {
        // the folder is gone from the server, so each upload fails
        new File(ROOT, name).delete();
        Transfer first = queue("first.jpg");
        Transfer fourth = queue("fourth.jpg");
        // Three earlier retries make the next failure the fourth.
        fourth.setRetries(3);
        fourth.update();
        // a transfer's link id stays through the service's updates
        db().execSQL("UPDATE TRANSFER SET LINK_ID = ? WHERE ID = ?", new Object[] {7, first.getId()});
        DaoHelper.getSession().clear();

        long before = System.currentTimeMillis();
        jobs.start();
        jobs.awaitIdle(3);
        long after = System.currentTimeMillis();

        first = reload(first);
        assertEquals(1, first.getRetries());
        assertEquals(-1, first.getErrorReason());
        // The next attempt is put off from the time of failure: 30 seconds after one failure and
        // 120 seconds after four, both matching 30000 ms times the new retry count (1 × 30000, 4 ×
        // 30000).
        assertTrue(first.getUpdatedAt() >= before + 30000 && first.getUpdatedAt() <= after + 30000);
        fourth = reload(fourth);
        assertEquals(4, fourth.getRetries());
        // After the fourth failure the error reason becomes 1, the value the first test showed is
        // skipped.
        assertEquals(1, fourth.getErrorReason());
        assertTrue(fourth.getUpdatedAt() >= before + 120000 && fourth.getUpdatedAt() <= after + 120000);
        // A failed transfer is never marked done.
        assertFalse(first.getDone() || fourth.getDone());

        // The service's updates left the column at 7.
        assertEquals(7, linkId(first));
        db().execSQL("UPDATE TRANSFER SET LINK_ID = ? WHERE ID = ?", new Object[] {8, first.getId()});
        // refresh reads the row's current columns, including the new LINK_ID, before update writes
        // them back, so 8 survives.
        first.refresh();
        first.update();
        assertEquals(8, linkId(first));
    }

    private static SQLiteDatabase db() {
        return DaoHelper.getSession().getDatabase();
    }

    private static long linkId(Transfer transfer) {
        return DatabaseUtils.longForQuery(db(), "SELECT LINK_ID FROM TRANSFER WHERE ID = ?", new String[] {transfer.getId() + ""});
    }

    @Test
    public void transfersWhoseFileOrConnectionIsGoneAreDropped() throws Exception {
        Transfer noFile = queue("deleted.jpg");
        new File(noFile.getLocalEntry()).delete();
        Transfer noConnection = queue("orphan.jpg");
        // No connection has this id, so the row is orphaned.
        noConnection.setCreatedAt(connection.getId() + 100);
        noConnection.update();

        jobs.start();
        jobs.awaitIdle(3);

        // Both rows are deleted, not marked failed, and nothing reaches the server.
        assertNull(reload(noFile));
        assertNull(reload(noConnection));
        assertEquals(0, uploaded().size());
    }

    @Test
    public void afterTheFreeUploadsTwentyUploadsIn30DaysAreAllowedUnlessUnlocked() throws Exception {
        // 19 uploads in the last 30 days and two older ones in the count file
        long now = System.currentTimeMillis();
        // Two dates are older than 30 days and 19 fall inside the window, one per day back from
        // now.
        List<String> dates = new ArrayList<String>(Arrays.asList("" + (now - 31 * DAY), "" + (now - 40 * DAY)));
        for (int i = 0; i < 19; i++)
            dates.add("" + (now - i * DAY));
        File count = new File(Environment.getExternalStorageDirectory(), "Android/data/persistent.com.zalnonix.android/data");
        count.getParentFile().mkdirs();
        write(count, android.text.TextUtils.join(";", dates), now);
        // One free upload is left.
        prefs().freeUpload().put(1L);
        Transfer free = queue("free.jpg");
        Transfer twentieth = queue("twentieth.jpg");
        Transfer held = queue("held.jpg");

        jobs.start();
        jobs.awaitIdle(3);

        // The free upload uses the allowance and another brings the window to 20, so the third is
        // held.
        assertTrue(reload(free).getDone() && reload(twentieth).getDone());
        assertFalse(reload(held).getDone());
        assertEquals(0L, (long) prefs().freeUpload().get());
        String[] counted = read(count).trim().split(";");
        // 19 recent dates plus one added make 20, so only one of the two uploads was counted and
        // the 31- and 40-day dates were dropped.
        assertEquals(20, counted.length);
        for (String date : counted)
            assertTrue(Long.parseLong(date.trim()) >= now - 30 * DAY);

        // the unlocked app uploads past the limit
        PackageInfo pro = new PackageInfo();
        pro.packageName = "com.zalnonix.androidpro";
        shadowOf(jobs.app.getPackageManager()).installPackage(pro);
        // After installing the paid package, a new run is started by event.
        EventBus.getDefault().post(new StartTransferEvent());
        jobs.awaitIdle(5);
        assertTrue(reload(held).getDone());
    }

    @Test
    public void theCountFileKeepsEveryDateWhileTheTransferListReadsIt() throws Exception {
        final UploadService service = jobs.start();
        jobs.awaitIdle(1);
        // addToValidDates is private, so reflection makes it callable.
        Method add = UploadService.class.getDeclaredMethod("addToValidDates", long.class);
        add.setAccessible(true);
        final AtomicBoolean uploading = new AtomicBoolean(true);
        // TransferFragment reads the count on the UI thread while the upload thread adds dates.
        Thread list = new Thread() {
            @Override
            public void run() {
                while (uploading.get())
                    service.getValidDates();
            }
        };
        list.start();
        long now = System.currentTimeMillis();
        // Each date is now + i, so the 100 dates are distinct and all inside the window.
        for (int i = 0; i < 100; i++)
            add.invoke(service, now + i);
        uploading.set(false);
        list.join();
        // All 100 dates survive the concurrent reads.
        assertEquals(100, service.getValidDates());
    }

    @Test
    public void onTheMobileNetworkOnlyTheAllowedMediaTypesAreUploaded() throws Exception {
        Transfer video = queue("clip.mp4");
        Transfer photo = queue("photo.jpg");
        prefs().uploadPhotosOnMobileNetwork().put(true);
        // Device arguments mean no Wi-Fi, not roaming, and charging from AC.
        jobs.device(false, false, BatteryManager.BATTERY_PLUGGED_AC);
        jobs.start();
        jobs.awaitIdle(2);
        // Only photos are allowed on the mobile network, so the video stays pending.
        assertFalse(reload(video).getDone());
        assertTrue(reload(photo).getDone());

        // Allowing videos too and starting again uploads the clip.
        prefs().uploadVideosOnMobileNetwork().put(true);
        EventBus.getDefault().post(new StartTransferEvent());
        jobs.awaitIdle(4);
        assertTrue(reload(video).getDone());
    }

    @Test
    public void networkRoamingAndChargingSettingsHoldUploadsBack() throws Exception {
        Transfer transfer = queue("photo.jpg");

        // no Wi-Fi and no upload on the mobile network
        jobs.device(false, false, BatteryManager.BATTERY_PLUGGED_AC);
        jobs.start();
        jobs.awaitIdle(1);
        // No Wi-Fi and no mobile setting, so nothing is uploaded.
        assertFalse(reload(transfer).getDone());

        // photos allowed on the mobile network, but it is roaming
        prefs().uploadPhotosOnMobileNetwork().put(true);
        jobs.device(false, true, BatteryManager.BATTERY_PLUGGED_AC);
        EventBus.getDefault().post(new StartTransferEvent());
        jobs.awaitIdle(2);
        // Roaming holds the upload back even with photos allowed.
        assertFalse(reload(transfer).getDone());

        // upload only while charging, and the phone runs on its battery
        prefs().uploadOnlyOnLoading().put(true);
        jobs.device(false, false, 0);
        EventBus.getDefault().post(new StartTransferEvent());
        jobs.awaitIdle(3);
        assertFalse(reload(transfer).getDone());
        // Charging-only on battery (plug type 0) holds it back, and the server folder stays empty.
        assertEquals(0, uploaded().size());

        // charging over USB counts as charging
        jobs.device(false, false, BatteryManager.BATTERY_PLUGGED_USB);
        EventBus.getDefault().post(new StartTransferEvent());
        jobs.awaitIdle(5);
        // A USB plug counts as charging, so the photo finally goes up.
        assertTrue(reload(transfer).getDone());
        assertEquals(Arrays.asList("photo.jpg"), uploaded());
    }

    @Test
    public void withNoActiveNetworkTheRoamingRuleDoesNotStopTheUpload() throws Exception {
        Transfer transfer = queue("photo.jpg");
        prefs().uploadPhotosOnMobileNetwork().put(true);
        jobs.device(false, false, BatteryManager.BATTERY_PLUGGED_AC);
        ConnectivityManager cm = (ConnectivityManager) jobs.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // With no active network the roaming check has nothing to test; the Wi-Fi entry read
        // before is set back afterwards.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        jobs.start();
        jobs.awaitIdle(2);
        // The upload goes through, so a missing active network does not stop it.
        assertTrue(reload(transfer).getDone());
    }
}
