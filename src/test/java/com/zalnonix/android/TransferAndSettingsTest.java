/*
 * Exercises the transfer list and the settings screens through the base screen test, with the
 * database and preferences set up before launch. The list test checks row order and switches the
 * worker, list and empty views as synchronization events are posted. The limit test fills the
 * upload-date file under external storage, then installs the paid package and relaunches. The
 * settings tests find entries by key in the list adapter and click them. Each click is checked by
 * the first event posted, by stored preferences or by the store link opened.
 */
package com.zalnonix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.BatteryManager;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.github.sellatec.simplesettingslibrary.entries.SettingEntry;
import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Transfer;
import com.zalnonix.android.events.CancelTransferEvent;
import com.zalnonix.android.events.StartTransferEvent;
import com.zalnonix.android.events.SynchronizationFinishedEvent;
import com.zalnonix.android.events.SynchronizationStartedEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The transfer list and the settings. */
public class TransferAndSettingsTest extends AbstractScreenTest {

    /**
     * Keys of SettingEntry items in the settings list, matched against getKey() by position.
     */
    private static final int IMAGES = 1, CHARGING = 4, WIZARD = 5, PRO = 6, LIMIT = 7, THANKS = 8;

    /** The service the screens ask for status and upload count; not created, so it uploads nothing. */
    private static UploadService service() {
        return Robolectric.buildService(UploadService_.class).get();
    }

    /**
     * Inserts an upload row for a WebDAV provider whose UId and local path both come from name;
     * errorReason -1 means not failed.
     */
    private static void transfer(String name, int errorReason, boolean done) {
        Transfer transfer = new Transfer();
        transfer.setUId(name);
        transfer.setLocalEntry("/sdcard/DCIM/" + name);
        transfer.setErrorReason(errorReason);
        transfer.setDone(done);
        transfer.setUpload(true);
        transfer.setProviderId(ApplicationConstants.PROVIDER_WEBDAV);
        DaoHelper.getTransferDao().insert(transfer);
    }

    /** The upload dates the service keeps on external storage. */
    private static void uploadsInTheLast30Days(int count) throws Exception {
        // The file lists upload times as milliseconds joined by ';'; the dates here are i minutes
        // apart, so count = 20 puts 20 dates inside the window.
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/data/persistent.com.zalnonix.android");
        dir.mkdirs();
        List<String> dates = new ArrayList<String>();
        for (int i = 0; i < count; i++)
            dates.add(String.valueOf(System.currentTimeMillis() - i * 60000L));
        Files.write(new File(dir, "data").toPath(), TextUtils.join(";", dates).getBytes());
    }

    private static void installPro() {
        PackageInfo pro = new PackageInfo();
        // Installing this package name is what turns the screens into their paid form in the tests
        // below.
        pro.packageName = "com.zalnonix.androidpro";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(pro);
    }

    private ListView list() {
        return (ListView) controller.get().findViewById(R.id.list);
    }

    private int visibility(int id) {
        return controller.get().findViewById(id).getVisibility();
    }

    /**
     * Reads the data URI of the last activity started from the screen, for the store links.
     */
    private String nextStartedActivity() {
        Intent intent = shadowOf(controller.get()).getNextStartedActivity();
        return intent.getData().toString();
    }

    /**
     * Scans the adapter linearly for the entry with the key; -1 when absent, which is how the paid
     * test checks a missing section.
     */
    private int position(int key) {
        for (int i = 0; i < list().getAdapter().getCount(); i++) {
            Object item = list().getAdapter().getItem(i);
            if (item instanceof SettingEntry && ((SettingEntry) item).getKey() == key)
                return i;
        }
        return -1;
    }

    private SettingEntry entry(int key) {
        return (SettingEntry) list().getAdapter().getItem(position(key));
    }

    /**
     * Clears the recorded events first, so the returned value is the first event posted by this
     * click, or null if none.
     */
    private Object clickEntry(int key) {
        events.clear();
        clickItem(position(key));
        return events.isEmpty() ? null : events.get(0);
    }

    @Test
    public void transferListShowsPendingThenFailedTransfersTheWorkerAndTheEmptyView() {
        UploadService service = service();
        prefs().finishedWizard().put(true);
        transfer("failed.mp4", 2, false);
        transfer("pending.jpg", -1, false);
        transfer("done.jpg", -1, true);
        // The transfers are inserted before launch so the first query of the list finds them.
        launch();

        assertTrue(shown() instanceof TransferFragment_);
        // The pending row comes at position 1 and the failed one at position 2, after it.
        assertEquals(3, list().getAdapter().getCount());
        View row = list().getAdapter().getView(1, null, list());
        assertEquals("pending.jpg", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertTrue(((ImageView) row.findViewById(R.id.fileType)).getDrawable() != null);
        assertTrue(((Transfer) list().getAdapter().getItem(2)).getLocalEntry().endsWith("failed.mp4"));
        assertEquals(View.VISIBLE, visibility(R.id.list));
        assertEquals(View.GONE, visibility(R.id.limit));

        // The status is set before posting, so the service and the event agree when the screen
        // updates.
        service.status = UploadService.Status.SYNCHRONIZING_FILESYSTEM;
        EventBus.getDefault().post(new SynchronizationStartedEvent());
        idle();
        assertEquals(View.VISIBLE, visibility(R.id.worker));
        assertEquals(View.GONE, visibility(R.id.list));

        service.status = UploadService.Status.IDLE;
        // With the table emptied, finishing synchronization leaves nothing to list and shows the
        // empty view.
        DaoHelper.getTransferDao().deleteAll();
        EventBus.getDefault().post(new SynchronizationFinishedEvent());
        idle();
        assertEquals(View.GONE, visibility(R.id.worker));
        assertEquals(View.VISIBLE, visibility(R.id.empty));
        assertEquals(View.GONE, visibility(R.id.list));
    }

    @Test
    public void anUnpaidUserAtTwentyUploadsSeesTheLimitWithItsStoreLinkAPaidUserDoesNot() throws Exception {
        service();
        prefs().finishedWizard().put(true);
        // No free uploads remain, so the 20 recent dates reach the limit of 20.
        prefs().freeUpload().put(0L);
        uploadsInTheLast30Days(20);
        launch();
        assertEquals(View.VISIBLE, visibility(R.id.limit));
        assertFalse(list().isEnabled());
        click(R.id.zalnonixPro);
        assertEquals("market://details?id=com.zalnonix.androidpro", nextStartedActivity());

        installPro();
        // Relaunched after installing the paid package, so the screen is rebuilt and checks again.
        launch();
        assertEquals(View.GONE, visibility(R.id.limit));
        assertTrue(list().isEnabled());
    }

    @Test
    public void settingsStoreTheTogglesStartOrCancelTransfersAndRestartTheWizard() throws Exception {
        service();
        uploadsInTheLast30Days(3);
        prefs().finishedWizard().put(true);
        launch();
        click(R.id.setting);
        assertTrue(shown() instanceof SettingFragment_);
        // The description counts recent uploads against the limit: 3 of 20.
        assertEquals("3/20", entry(LIMIT).getStringDescription());
        assertFalse(entry(LIMIT).isEnabled());

        // Turning photos on the mobile network on asks for a transfer; the second click turns it
        // off and cancels.
        assertTrue(clickEntry(IMAGES) instanceof StartTransferEvent);
        assertTrue(prefs().uploadPhotosOnMobileNetwork().get());
        View row = list().getAdapter().getView(position(IMAGES), null, list());
        assertTrue(((CheckBox) row.findViewById(R.id.cbActive)).isChecked());
        // off again without wifi
        assertTrue(clickEntry(IMAGES) instanceof CancelTransferEvent);
        assertFalse(prefs().uploadPhotosOnMobileNetwork().get());

        // A sticky broadcast for a discharging, unplugged battery, which the charging setting
        // reads when toggled.
        controller.get().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, 0).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // Charging-only switched on while on battery cancels transfers.
        assertTrue(clickEntry(CHARGING) instanceof CancelTransferEvent);
        assertTrue(prefs().uploadOnlyOnLoading().get());
        // charging over USB counts as charging
        clickEntry(CHARGING);
        controller.get().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        assertTrue(clickEntry(CHARGING) instanceof StartTransferEvent);

        clickEntry(PRO);
        assertEquals("market://details?id=com.zalnonix.androidpro", nextStartedActivity());

        // Restarting the wizard clears its finished flag and brings back the connection screen.
        clickEntry(WIZARD);
        assertFalse(prefs().finishedWizard().get());
        assertTrue(shown() instanceof ConnectionFragment_);
    }

    @Test
    public void aPaidUserHasNoUnpaidSection() {
        installPro();
        prefs().finishedWizard().put(true);
        launch();
        click(R.id.setting);
        // The paid form lists neither the store entry nor the limit.
        assertEquals(-1, position(PRO));
        assertEquals(-1, position(LIMIT));
        clickEntry(THANKS);
        // The thanks entry opens the store page of the app's own package.
        assertEquals("market://details?id=com.zalnonix.android", nextStartedActivity());
    }
}
