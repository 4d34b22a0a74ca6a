/*
 * Drives the setup wizard and the connection list through the running activity, and checks what
 * each action leaves in the preferences, the database and the shown fragment. Each test first
 * seeds state through the prefs and helper records (accounts, remote folders, connections, media
 * files on external storage), then launches, clicks and asserts. The local folder scan and the
 * remote listing finish in the background, so two tests poll with short sleeps until rows appear.
 * Another test swaps the background executor to hold back the scan, and then restores it. The
 * remote folder test needs a local WebDAV server, which a script starts.
 */
package com.zalnonix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.util.Base64;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.googlecode.androidannotations.api.BackgroundExecutor;
import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.Connection;
import com.soltevo.android.database.dao.RemoteEntry;
import com.zalnonix.android.events.StartSynchronizationEvent;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/** Local folders, complete setup and the connection list, and the wizard's steps. */
public class WizardTest extends AbstractScreenTest {

    /**
     * Decoded once and written as the content of every media file the tests create, so each file
     * holds the same bytes.
     */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGP4z8AAAAMBAQDJ/pLvAAAAAElFTkSuQmCC", Base64.DEFAULT);

    private static File media(String path, long modified) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        file.getParentFile().mkdirs();
        // The file is written before its time is set, because writing would otherwise replace the
        // chosen modification time with the current one.
        Files.write(file.toPath(), PNG);
        file.setLastModified(modified);
        return file;
    }

    /** Account and remote folder chosen, so the wizard opens with steps 1 and 2 done. */
    private RemoteEntry chooseAccountAndFolder() {
        // These prefs must be set before launch(), because the wizard reads the chosen account and
        // remote folder when it opens.
        Account account = webDavAccount("tester");
        RemoteEntry folder = remoteFolder(account, "Photos");
        prefs().lastAccountId().put(account.getId());
        prefs().lastRemoteFolderId().put(folder.getId());
        return folder;
    }

    @Test
    public void localFoldersAreFoundChosenAndStored() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        File camera = media("DCIM/Camera/old.jpg", 1000000000000L).getParentFile();
        media("DCIM/Camera/new.jpg", 1300000000000L);
        media("Pictures/Shots/p.png", 1000000000000L);
        // Hidden, Android/data, .nomedia and video-only folders are created only so the expected
        // name set at the end can show that the scan leaves them out.
        media(".hidden/h.jpg", 1000000000000L);
        media("Android/data/some.app/a.jpg", 1000000000000L);
        media("Private/n.jpg", 1000000000000L);
        new File(root, "Private/.nomedia").createNewFile();
        media("Videos/v.mp4", 1000000000000L);
        // a burst: many photos sharing a few modification times
        Random random = new Random(1);
        for (int i = 0; i < 200; i++)
            media("DCIM/Burst/b" + i + ".jpg", 1000000000000L + random.nextInt(3) * 1000);
        chooseAccountAndFolder();
        MainActivity_ activity = launch();

        click(R.id.containerStep3);
        assertTrue(shown() instanceof ChooseLocalFoldersFragment_);
        StickyListHeadersListView list = (StickyListHeadersListView) activity.findViewById(R.id.list);
        // The scan fills the adapter in the background, so the test polls up to 500 times with 10
        // ms sleeps, about five seconds, and stops as soon as any row exists.
        for (int i = 0; i < 500 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(10);
            idle();
        }
        Set<String> names = new HashSet<String>();
        ChooseLocalFoldersFragment.FolderRecord cameraRecord = null;
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ChooseLocalFoldersFragment.FolderRecord record = (ChooseLocalFoldersFragment.FolderRecord) list.getAdapter().getItem(i);
            names.add(record.folder.getName());
            if (record.folder.equals(camera)) {
                cameraRecord = record;
                position = i;
            }
        }
        assertEquals(new HashSet<String>(Arrays.asList("Camera", "Shots", "Burst")), names);
        // Camera holds old.jpg and new.jpg, and the first image is the one with the later time
        // (1300000000000 against 1000000000000), so images are ordered newest first.
        assertEquals("new.jpg", cameraRecord.image[0].getName());
        assertEquals(View.GONE, activity.findViewById(R.id.worker).getVisibility());

        // nothing chosen: a toast, and the screen stays
        click(R.id.done);
        assertEquals("Please choose at least one folder.", ShadowToast.getTextOfLatestToast());
        assertTrue(shown() instanceof ChooseLocalFoldersFragment_);

        // the row's view was recycled for another row, and the row came back in a new view
        View recycled = list.getAdapter().getView(position, null, list.getWrappedList());
        // Exactly three rows exist, so the index wraps around: position 2 gives row 0, and
        // position 0 gives row 1.
        list.getAdapter().getView((position + 1) % 3, recycled, list.getWrappedList());
        View shownNow = list.getAdapter().getView(position, null, list.getWrappedList());
        list.getWrappedList().performItemClick(null, position, position);
        assertTrue(cameraRecord.checked);
        assertTrue(((CheckBox) shownNow.findViewById(R.id.checkbox)).isChecked());
        // The recycled view now shows another, unchecked row, so its box must be clear even though
        // it was first built for the Camera row.
        assertFalse(((CheckBox) recycled.findViewById(R.id.checkbox)).isChecked());
        click(R.id.done);
        // Only Camera was checked, so the stored value is its absolute path on its own.
        assertEquals(camera.getAbsolutePath(), prefs().localFolders().get());
        assertTrue(shown() instanceof WizardFragment_);
        assertTrue(activity.findViewById(R.id.btnCompleteSetup).isEnabled());
    }

    @Test
    public void leavingStep3BeforeItsScanEndsGivesTheScanNoError() throws Exception {
        media("DCIM/Camera/new.jpg", 1300000000000L);
        chooseAccountAndFolder();
        launch();
        List<Runnable> held = new ArrayList<Runnable>();
        // Scans are queued in held and not run, so the fragment can be left before its scan
        // starts.
        BackgroundExecutor.setExecutor(held::add);
        click(R.id.containerStep3);
        controller.get().onBackPressed();
        idle();
        assertTrue(shown() instanceof WizardFragment_);
        // Each scan runs only after the wizard is back on screen, so its results arrive at a
        // fragment that is gone.
        for (Runnable scan : held)
            scan.run();
        // The pooled executor is put back before the assertion, so later tests in the same run get
        // background work done.
        BackgroundExecutor.setExecutor(Executors.newCachedThreadPool());
        // The check is that the generated fragment logged nothing under its own tag while the late
        // scan ran.
        assertTrue(ShadowLog.getLogsForTag("ChooseLocalFoldersFragment_").isEmpty());
    }

    /** The remote folder step on the local WebDAV server (.ci/webdav-server.sh; its files in webdav.root). */
    @Test
    public void aSubfolderOpensInItsOwnListAndIsChosen() throws Exception {
        // The script has to exit with 0, which means the server is up, before the app tries to
        // list from it.
        assertEquals(0, new ProcessBuilder("bash", ".ci/webdav-server.sh").inheritIO().start().waitFor());
        // The nanoTime suffix gives each run a new folder, so files left over from earlier runs
        // cannot match awaitRow.
        String name = "w" + System.nanoTime();
        File dir = new File(System.getProperty("webdav.root", "/tmp/zalnonix-webdav/root"), name);
        dir.mkdirs();
        Files.write(new File(dir, "in.jpg").toPath(), PNG);
        prefs().lastAccountId().put(webDavAccount("tester").getId());
        launch();
        click(R.id.containerStep2);

        int folder = awaitRow(name);
        RemoteEntry entry = (RemoteEntry) browsed().getAdapter().getItem(folder);
        // Opening the folder starts a new background listing, so in.jpg is awaited before done is
        // pressed. Done must then choose the opened subfolder itself and not a folder in its
        // listing.
        browsed().getWrappedList().performItemClick(null, folder, folder);
        idle();
        awaitRow("in.jpg");
        click(R.id.done);
        assertEquals((long) entry.getId(), (long) prefs().lastRemoteFolderId().get());
        assertTrue(shown() instanceof WizardFragment_);
    }

    private StickyListHeadersListView browsed() {
        // The list is looked up again on each call, because the shown fragment and its view change
        // when a subfolder opens.
        return (StickyListHeadersListView) shown().getView().findViewById(R.id.list);
    }

    /** Waits for the browser's background listing to show a row of that name. */
    private int awaitRow(String name) throws Exception {
        // This polls up to 1000 times with 10 ms sleeps, about ten seconds. The adapter can still
        // be null before the listing starts, and rows that are not RemoteEntry are skipped.
        for (int wait = 0; wait < 1000; wait++) {
            for (int i = 0; browsed().getAdapter() != null && i < browsed().getAdapter().getCount(); i++) {
                Object item = browsed().getAdapter().getItem(i);
                // The match uses endsWith, so a name given as a full path still matches its last
                // part.
                if (item instanceof RemoteEntry && ((RemoteEntry) item).getName().endsWith(name))
                    return i;
            }
            Thread.sleep(10);
            idle();
        }
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void completingTheSetupListsTheConnectionAndDoneStartsSynchronization() {
        RemoteEntry folder = chooseAccountAndFolder();
        String camera = Environment.getExternalStorageDirectory() + "/DCIM/Camera";
        prefs().localFolders().put(camera);
        MainActivity_ activity = launch();

        click(R.id.btnCompleteSetup);
        // Only one connection exists, so the first one loaded is the one just saved.
        Connection connection = DaoHelper.getConnectionDao().loadAll().get(0);
        assertEquals(folder.getId(), connection.getRemoteEntryId());
        assertEquals(camera, connection.getLocalFolders());
        // Completing the setup clears the wizard's choices: the account goes back to -1 and the
        // local folders to "", so the next wizard starts empty.
        assertEquals(-1L, (long) prefs().lastAccountId().get());
        assertEquals("", prefs().localFolders().get());
        assertTrue(shown() instanceof ConnectionFragment_);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.dialog).getVisibility());
        ListView list = (ListView) activity.findViewById(R.id.list);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("tester", ((TextView) row.findViewById(R.id.name)).getText().toString());
        assertEquals("/Photos/", ((TextView) row.findViewById(R.id.remoteFolder)).getText().toString());
        // The stored value is the absolute path under external storage, but the row shows it
        // relative to that directory: ".../DCIM/Camera" is shown as "/DCIM/Camera".
        assertEquals("/DCIM/Camera", ((TextView) row.findViewById(R.id.localFolders)).getText().toString());

        // The dialog that the setup showed is dismissed with No before done is pressed.
        click(R.id.btnNo);
        assertEquals(View.GONE, activity.findViewById(R.id.dialog).getVisibility());
        click(R.id.done);
        assertTrue(prefs().finishedWizard().get());
        // StartSynchronizationEvent must be the first event recorded, and it must come together
        // with the finished-wizard flag and the switch to TransferFragment.
        assertTrue(events.get(0) instanceof StartSynchronizationEvent);
        assertTrue(shown() instanceof TransferFragment_);
    }

    @Test
    public void anExistingAccountIsPickedFromTheProvidersAccountList() {
        Account account = webDavAccount("tester");
        launch();
        click(R.id.containerStep1);
        // The click position is wherever WebDAV stands in the providers array, so the test still
        // holds if that order changes.
        clickItem(Arrays.asList(ApplicationConstants.PROVIDERS).indexOf(ApplicationConstants.PROVIDER_WEBDAV));

        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("tester", picker.getListView().getAdapter().getItem(0));
        // Existing accounts come first in the picker and "Add account" comes last, so item 0 is
        // the single account created above.
        assertEquals("Add account", picker.getListView().getAdapter().getItem(1));
        Shadows.shadowOf(picker).clickOnItem(0);
        idle();
        assertEquals((long) account.getId(), (long) prefs().lastAccountId().get());
        assertTrue(shown() instanceof WizardFragment_);
    }

    @Test
    public void aConnectionToTheAccountRootListsAsTheRoot() {
        // A null remote folder means the account's root, and the row shows it as "/".
        connection(webDavAccount("tester"), null, "/sdcard/DCIM");
        MainActivity_ activity = launch();

        ListView list = (ListView) activity.findViewById(R.id.list);
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("/", ((TextView) row.findViewById(R.id.remoteFolder)).getText().toString());
    }

    @Test
    public void addingAnotherConnectionOpensTheWizardAndBackReturnsToTheList() {
        Account account = webDavAccount("tester");
        connection(account, remoteFolder(account, "Photos"), "/sdcard/DCIM");
        MainActivity_ activity = launch();

        click(R.id.add);
        assertTrue(shown() instanceof WizardFragment_);
        activity.onBackPressed();
        idle();
        assertTrue(shown() instanceof ConnectionFragment_);
    }

    @Test
    public void deletingTheLastConnectionReturnsToTheWizard() {
        Account account = webDavAccount("tester");
        RemoteEntry folder = remoteFolder(account, "Photos");
        connection(account, folder, "/sdcard/DCIM");
        connection(account, folder, "/sdcard/Pictures");
        MainActivity_ activity = launch();

        // Row 1 is clicked on every pass because the list closes up after each deletion. With left
        // at 1 and then 0, the pass that deletes the last connection ends in the wizard.
        for (int left = 1; left >= 0; left--) {
            clickItem(1);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
            assertEquals(left, UploadService.getNotDeletedConnections().size());
        }
        assertEquals(0, DaoHelper.getConnectionDao().count());
        assertTrue(shown() instanceof WizardFragment_);
    }

    @Test
    public void afterRecreationAnotherAccountResetsTheChosenFolder() {
        chooseAccountAndFolder();
        launch();
        Account other = webDavAccount("other");

        prefs().lastAccountId().put(other.getId());
        // Another account is put into the prefs while the folder id still belongs to the first
        // account. Recreating must then drop that folder, and the complete-setup button must turn
        // off with it.
        controller.recreate();
        idle();
        assertEquals(-1L, (long) prefs().lastRemoteFolderId().get());
        assertFalse(controller.get().findViewById(R.id.btnCompleteSetup).isEnabled());
    }
}
