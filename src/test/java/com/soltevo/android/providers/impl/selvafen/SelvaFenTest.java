/*
 * Drives the SelvaFen provider end to end under Robolectric. Each test starts its authentication
 * bean, fills in and submits the login dialog found under the tag loginDialog, then checks the
 * account row stored through DaoHelper or the files that appear under a temporary store folder.
 * The folder's path goes out in the system property selvafen.standin.root before the activity is
 * built, and it is cleared again afterwards. Background work is awaited on a CountDownLatch that
 * onEvent counts down for each WorkerFinishedEvent on the default EventBus, so finished must be
 * replaced before each action whose end is awaited.
 */
package com.soltevo.android.providers.impl.selvafen;

import com.zalnonix.android.FreshEventBus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.EditText;

import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.AccountDao;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.Provider;
import com.soltevo.android.providers.ProviderManager;
import com.soltevo.android.providers.methods.request.RequestStatus;
import com.soltevo.android.providers.methods.results.CreateFolderResult;
import com.soltevo.android.providers.methods.results.ListResult;
import com.soltevo.android.transfers.ui.events.WorkerFinishedEvent;
import com.zalnonix.android.ApplicationConstants;
import com.zalnonix.android.FolderBrowserFragment_;
import com.zalnonix.android.R;
import com.zalnonix.android.StartupApplication;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * SelvaFen's sign-in dialog and remote methods against the SelvaFen stand-in, whose files are
 * kept in selvafen.standin.root.
 */
@RunWith(RobolectricTestRunner.class)
public class SelvaFenTest {
    /**
     * A fresh temporary folder per test holds both the provider's files and the local files to
     * upload, so no test sees another test's data.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Root the provider reads from; the tests place a user's files in a subfolder named after the
     * username.
     */
    private File store;
    private Activity activity;
    /**
     * Reassigned before each awaited action, because a latch with a count of one can be released
     * only once.
     */
    private CountDownLatch finished;

    /**
     * EventBus calls this for every WorkerFinishedEvent posted while this instance is registered,
     * so finished must be set before any such event arrives.
     */
    public void onEvent(WorkerFinishedEvent event) {
        finished.countDown();
    }

    @Before
    public void setUp() throws Exception {
        // Runs before the registration below, so this test subscribes after the reset.
        FreshEventBus.reset();
        store = tmp.newFolder("selvafen");
        // Must be set before signing in so that the provider works on this test's folder.
        System.setProperty("selvafen.standin.root", store.getPath());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Registering makes onEvent receive WorkerFinishedEvent; tearDown undoes it so the next
        // test's instance is the only subscriber.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Cleared so that a later test cannot pick up the path of a folder that has been deleted.
        System.clearProperty("selvafen.standin.root");
    }

    private static void write(File file, String text) throws Exception {
        // Creates missing parent folders so that nested paths, such as a user's Photos folder, can
        // be written in one call.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private AddSelvaFenDialog loginDialog() {
        // Runs pending main-looper work so that a dialog fragment shown by a just-committed
        // transaction is attached before the lookup; returns null if none is shown.
        shadowOf(Looper.getMainLooper()).idle();
        return (AddSelvaFenDialog) activity.getFragmentManager().findFragmentByTag("loginDialog");
    }

    /** Fills in the shown dialog, connects and waits for the sign-in to finish. */
    private AddSelvaFenDialog connect(String username, String password) throws Exception {
        AddSelvaFenDialog dialog = loginDialog();
        AlertDialog alert = (AlertDialog) dialog.getDialog();
        ((EditText) alert.findViewById(R.id.etUsername)).setText(username);
        ((EditText) alert.findViewById(R.id.etPassword)).setText(password);
        // A new latch for each connect, since the previous one may already be at zero.
        finished = new CountDownLatch(1);
        // Tapping the positive button starts the sign-in; idling the looper then lets main-thread
        // handlers run before the wait.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Waits at most ten seconds, so a sign-in that never reports finishing fails the test
        // instead of hanging it.
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        return dialog;
    }

    private Account signIn() throws Exception {
        SelvafenAuthenticationBean_.getInstance_(activity).startAuthentication(activity);
        connect("ada", "secret");
        // unique() gives the single account with this provider id, or null if the sign-in stored
        // none.
        return DaoHelper.getAccountDao().queryBuilder().where(AccountDao.Properties.ProviderId.eq(ApplicationConstants.PROVIDER_SELVAFEN)).unique();
    }

    @Test
    public void signInThroughTheDialogStoresTheAccount() throws Exception {
        Account account = signIn();
        assertEquals("ada", account.getRemoteId());
        // The quota is expected to equal the total space of the file system that holds the user's
        // folder.
        assertEquals(new File(store, "ada").getTotalSpace(), account.getQuota());
    }

    @Test
    public void refusedSignInShowsTheDialogAgain() throws Exception {
        SelvafenAuthenticationBean_.getInstance_(activity).startAuthentication(activity);
        // An empty password is refused but still ends with a WorkerFinishedEvent, because connect
        // waits for one.
        AddSelvaFenDialog refused = connect("ada", "");
        AddSelvaFenDialog again = loginDialog();
        // A refused sign-in shows a new dialog instance, prefilled with the username, and does not
        // reuse the old one.
        assertNotSame(refused, again);
        assertEquals("ada", ((EditText) again.getDialog().findViewById(R.id.etUsername)).getText().toString());
        assertEquals(0, DaoHelper.getAccountDao().count());
        // Cancelling lets the bean go off the event bus.
        ((AlertDialog) again.getDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After cancelling, no subscriber for SelvaFenLoginEvent remains.
        assertFalse(EventBus.getDefault().hasSubscriberForEvent(SelvaFenLoginEvent.class));
    }

    @Test
    public void listsCreatesUploadsAndDownloads() throws Exception {
        Account account = signIn();
        // Written straight to disk after sign-in, so the listing has to read the folder afresh.
        write(new File(store, "ada/Photos/a.jpg"), "abc");
        Provider provider = ProviderManager.getInstance().getProviderById(ApplicationConstants.PROVIDER_SELVAFEN);

        ListResult root = provider.getListMethod().execute(activity, account);
        assertEquals(RequestStatus.SUCCESS, root.getStatus());
        RemoteEntry photos = root.getFolderContents().get(0);
        assertEquals("Photos", photos.getName());
        // Folder entries carry remote ids ending in /contents, while file entries end in /data.
        assertTrue(photos.getRemoteId().endsWith("/contents"));

        // The 2014 folder is created inside Photos and must appear as a real directory in the
        // store.
        CreateFolderResult created = provider.getCreateFolderMethod().execute(activity, photos, account, "2014");
        assertEquals(RequestStatus.SUCCESS, created.getStatus());
        assertTrue(new File(store, "ada/Photos/2014").isDirectory());

        File local = tmp.newFile("b.jpg");
        write(local, "bytes");
        assertEquals(RequestStatus.SUCCESS,
                provider.getUploadMethod().execute(activity, created.getNewFolder(), account, local));
        assertEquals("bytes", read(new File(store, "ada/Photos/2014/b.jpg")));

        // This list overload takes only the folder entry and no account; the new 2014 folder is
        // listed first and a.jpg second, so index 1 is the file.
        List<RemoteEntry> inPhotos = provider.getListMethod().execute(activity, photos).getFolderContents();
        assertEquals(2, inPhotos.size());
        RemoteEntry file = inPhotos.get(1);
        assertTrue(file.getRemoteId().endsWith("/data"));
        // copy.jpg does not exist beforehand, so the download has to create it.
        File copy = new File(tmp.getRoot(), "copy.jpg");
        assertEquals(RequestStatus.SUCCESS, provider.getDownloadMethod().execute(activity, file, account, copy));
        assertEquals("abc", read(copy));
    }

    @Test
    public void theRootCannotBeChosen() throws Exception {
        Account account = signIn();
        new File(store, "ada/Photos").mkdirs();
        // Storing the account as the last one used makes the folder browser open on it.
        StartupApplication.getPreferences().lastAccountId().put(account.getId());

        // The browser's first listing ends with a WorkerFinishedEvent, which is awaited before
        // done is pressed.
        finished = new CountDownLatch(1);
        activity.getFragmentManager().beginTransaction()
                .add(android.R.id.content, FolderBrowserFragment_.builder().build()).commit();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        // A second idle lets the listing result reach the UI on the main thread.
        shadowOf(Looper.getMainLooper()).idle();

        // Pressing done while still at the root shows a toast and stores no remote folder id.
        activity.findViewById(R.id.done).performClick();
        assertEquals("You cannot choose this folder for SelvaFen.", ShadowToast.getTextOfLatestToast());
        assertFalse(StartupApplication.getPreferences().lastRemoteFolderId().exists());
    }
}
