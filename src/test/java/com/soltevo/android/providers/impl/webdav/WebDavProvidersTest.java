/*
 * Runs the WebDAV-based providers against a local WebDAV server whose files sit in ROOT, so each
 * test can create content on disk and check what the provider's remote calls did. Sign-in goes
 * through an AuthenticationBean that shows a WebDavDialog under the tag loginDialog. The test
 * either fills that dialog in and taps connect, or dismisses it and posts a WebDavLoginEvent
 * directly. Completion is seen through onEventMainThread setting signedIn on AccountAddedEvent,
 * which until polls while idling the main looper and sleeping, since the network work runs on
 * other threads. roundTrip shares one create, upload, list and download sequence across the
 * providers, and two tests drive the add-account and folder steps of MainActivity_.
 */
package com.soltevo.android.providers.impl.webdav;

import com.zalnonix.android.FreshEventBus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.AccountDao;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.Provider;
import com.soltevo.android.providers.ProviderManager;
import com.soltevo.android.providers.impl.hkn.HknAuthenticationBean_;
import com.soltevo.android.providers.impl.hkn.HknLoginDialog;
import com.soltevo.android.providers.impl.owncloud.OwncloudAuthenticationBean_;
import com.soltevo.android.providers.impl.yandex.YandexAuthenticationBean_;
import com.soltevo.android.providers.impl.yandex.YandexLoginDialog;
import com.soltevo.android.providers.methods.request.RequestStatus;
import com.soltevo.android.providers.methods.results.CreateFolderResult;
import com.soltevo.android.providers.methods.results.ListResult;
import com.soltevo.android.providers.ui.addaccount.bean.AuthenticationBean;
import com.soltevo.android.transfers.ui.events.AccountAddedEvent;
import com.zalnonix.android.ApplicationConstants;
import com.zalnonix.android.MainActivity_;
import com.zalnonix.android.R;
import com.zalnonix.android.StartupApplication;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * Sign-in and the remote methods of WebDAV, ownCloud, Yandex and HKN, and the wizard's add-account
 * and folder steps with WebDAV, against the local apache2 WebDAV server that .ci/webdav-server.sh
 * starts (files in webdav.root).
 */
@RunWith(RobolectricTestRunner.class)
public class WebDavProvidersTest {
    /**
     * Base address of the server; tests append paths to it, and two tests put it in place of their
     * dialog's fixed host.
     */
    static final String SERVER = "http://127.0.0.1:8089";
    /**
     * The server's file root on disk, read from the webdav.root property with a fallback; tests
     * write and delete here to change what the server sees.
     */
    static final File ROOT = new File(System.getProperty("webdav.root", "/tmp/zalnonix-webdav/root"));

    private Activity activity;
    /**
     * Only ever set to true within a test, so each test awaits at most one completed sign-in.
     */
    private boolean signedIn;

    /**
     * Delivered on the main thread, so it runs during the idle() calls.
     */
    public void onEventMainThread(AccountAddedEvent event) {
        signedIn = true;
    }

    @Before
    public void setUp() throws Exception {
        FreshEventBus.reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    @Test
    public void webDavSignsInFromItsDialogAndMovesFiles() throws Exception {
        // open starts the bean and returns the dialog it shows.
        WebDavDialog dialog = open(WebDavAuthenticationBean_.getInstance_(activity));
        connect(dialog, SERVER + "/webdav/", "tester-pw");
        awaitSignIn();
        Account account = account(ApplicationConstants.PROVIDER_WEBDAV);
        // The stored private key is the address without its scheme, and the auth token holds the
        // string 0 for this sign-in.
        assertEquals("127.0.0.1:8089/webdav/", account.getPrivateKey());
        assertEquals("0", account.getAuthToken());
        roundTrip(account);
    }

    @Test
    public void ownCloudSignsInFromItsDialogAndMovesFiles() throws Exception {
        WebDavDialog dialog = open(OwncloudAuthenticationBean_.getInstance_(activity));
        // This provider gets only the server base, without the /webdav path that the plain WebDAV
        // test enters.
        connect(dialog, SERVER, "tester-pw");
        awaitSignIn();
        roundTrip(account(ApplicationConstants.PROVIDER_OWN_CLOUD));
    }

    @Test
    public void yandexSignsInAndMovesFiles() throws Exception {
        YandexLoginDialog dialog = (YandexLoginDialog) open(YandexAuthenticationBean_.getInstance_(activity));
        // The dialog's address and SSL flag are already set before any input; after dismissing it,
        // the posted event alone completes the sign-in.
        assertEquals("webdav.yandex.com", dialog.getUrl());
        assertTrue(dialog.getSSL());
        dialog.dismiss();
        // the fixed host is replaced by the local server
        post(new WebDavLoginEvent(SERVER, "tester", "tester-pw", false));
        roundTrip(account(ApplicationConstants.PROVIDER_YANDEX));
    }

    @Test
    public void hknSignsInAndMovesFilesInTheBriefcase() throws Exception {
        HknLoginDialog dialog = (HknLoginDialog) open(HknAuthenticationBean_.getInstance_(activity));
        // This dialog builds its address from the username, so the username is set before getUrl
        // is read.
        dialog.etUsername.setText("tester");
        assertEquals("https://hknmail.de/dav/tester/briefcase/", dialog.getUrl());
        dialog.dismiss();
        // Only the host part is replaced, which keeps the per-user path the dialog derived.
        post(new WebDavLoginEvent(dialog.getUrl().replace("https://hknmail.de", SERVER), "tester", "tester-pw", false));
        roundTrip(account(ApplicationConstants.PROVIDER_HKN));
    }

    @Test
    public void wrongPasswordOpensTheDialogAgainAndCancelEndsTheSignIn() throws Exception {
        WebDavAuthenticationBean_ bean = WebDavAuthenticationBean_.getInstance_(activity);
        final WebDavDialog first = open(bean);
        // A wrong password fails the sign-in; the wait below ends once a different dialog instance
        // appears under the same tag.
        connect(first, SERVER + "/webdav", "wrong");
        until(new Callable<Boolean>() {
            public Boolean call() {
                Object shown = activity.getFragmentManager().findFragmentByTag("loginDialog");
                return shown != null && shown != first;
            }
        });
        // No account row for this provider is stored after the refusal, so unique() yields null.
        assertNull(DaoHelper.getAccountDao().queryBuilder().where(AccountDao.Properties.ProviderId.eq(ApplicationConstants.PROVIDER_WEBDAV)).build().unique());

        WebDavDialog again = (WebDavDialog) activity.getFragmentManager().findFragmentByTag("loginDialog");
        // The reopened dialog shows the address without its scheme and keeps the username.
        assertEquals("127.0.0.1:8089/webdav", again.etUrl.getText().toString());
        assertEquals("tester", again.etUsername.getText().toString());
        // The bean stays registered while the retry dialog is shown; cancelling that dialog
        // unregisters it.
        assertTrue(EventBus.getDefault().isRegistered(bean));
        again.getDialog().cancel();
        idle();
        assertFalse(EventBus.getDefault().isRegistered(bean));

        // a server that can't be reached opens the dialog again too
        final WebDavDialog third = open(bean);
        // An address on port 1, given without a scheme, cannot be reached, and the failure reopens
        // the dialog with the bean still registered.
        connect(third, "127.0.0.1:1/webdav", "tester-pw");
        until(new Callable<Boolean>() {
            public Boolean call() {
                Object shown = activity.getFragmentManager().findFragmentByTag("loginDialog");
                return shown != null && shown != third;
            }
        });
        assertTrue(EventBus.getDefault().isRegistered(bean));
    }

    @Test
    public void anEmptyAddressEndsTheSignInSoTheNextTapSignsInOnce() throws Exception {
        WebDavAuthenticationBean_ bean = WebDavAuthenticationBean_.getInstance_(activity);
        // A blank address ends the sign-in at once and unregisters the bean, so opening the dialog
        // again registers it only once.
        connect(open(bean), " ", "tester-pw");
        idle();
        assertFalse(EventBus.getDefault().isRegistered(bean));

        connect(open(bean), SERVER + "/webdav", "tester-pw");
        awaitSignIn();
        // The private key keeps the address as typed, with the scheme removed.
        assertEquals("127.0.0.1:8089/webdav", account(ApplicationConstants.PROVIDER_WEBDAV).getPrivateKey());
    }

    @Test
    public void uploadIntoAFolderGoneFromTheServerReportsIt() throws Exception {
        // Dismissing the dialog leaves the bean registered, so the posted event alone signs in.
        open(WebDavAuthenticationBean_.getInstance_(activity)).dismiss();
        post(new WebDavLoginEvent(SERVER + "/webdav", "tester", "tester-pw", false));
        Account account = account(ApplicationConstants.PROVIDER_WEBDAV);
        Provider provider = ProviderManager.getInstance().getProviderById(ApplicationConstants.PROVIDER_WEBDAV);
        // nanoTime keeps folder names unique on the shared server root across runs.
        String name = "gone" + System.nanoTime();
        // A null parent creates the folder at the account's root.
        RemoteEntry folder = provider.getCreateFolderMethod().execute(activity, null, account, name).getNewFolder();
        // Deleting the folder on disk removes the upload target from the server without the
        // provider knowing.
        Files.delete(new File(ROOT, name).toPath());

        assertEquals(RequestStatus.REMOTE_FOLDER_NOT_FOUND,
                provider.getUploadMethod().execute(activity, folder, account, write(new File(activity.getCacheDir(), "a.jpg"), "a")));
    }

    @Test
    public void wizardAddsAWebDavAccount() throws Exception {
        // A full MainActivity_ runs the wizard, and tapping step 1 opens the provider list.
        MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        idle();
        main.findViewById(R.id.containerStep1).performClick();
        idle();
        ListView providers = (ListView) main.findViewById(R.id.list);
        // The list has one row per entry of PROVIDERS in that array's order, so the WebDAV row's
        // index is looked up in it.
        assertEquals(ApplicationConstants.PROVIDERS.length, providers.getAdapter().getCount());
        int position = Arrays.asList(ApplicationConstants.PROVIDERS).indexOf(ApplicationConstants.PROVIDER_WEBDAV);
        // getView builds the row outside the list's layout so that its label can be read and the
        // click simulated on it.
        View row = providers.getAdapter().getView(position, null, providers);
        assertEquals("WebDAV", ((TextView) row.findViewById(R.id.name)).getText().toString());
        providers.performItemClick(row, position, providers.getItemIdAtPosition(position));
        idle();

        connect((WebDavDialog) main.getFragmentManager().findFragmentByTag("loginDialog"), SERVER + "/webdav", "tester-pw");
        awaitSignIn();
        // The new account's id becomes the last-used account in preferences.
        assertEquals((long) account(ApplicationConstants.PROVIDER_WEBDAV).getId(), StartupApplication.getPreferences().lastAccountId().get());
        // back in the wizard with step 1 done: step 2 is the highlighted one
        assertHighlighted(main, R.id.containerStep2);
    }

    @Test
    public void wizardBrowsesCreatesAndUsesAWebDavFolder() throws Exception {
        // A unique base folder serves as the account's root for this test and is created with sub
        // and sub/inner.
        String base = "b" + System.nanoTime();
        final File sub = new File(ROOT, base + "/sub");
        assertTrue(new File(sub, "inner").mkdirs());
        // Opened for writing by all users, so that folders can be created under sub through the
        // server.
        sub.getParentFile().setWritable(true, false);
        sub.setWritable(true, false);
        open(WebDavAuthenticationBean_.getInstance_(activity)).dismiss();
        post(new WebDavLoginEvent(SERVER + "/webdav/" + base, "tester", "tester-pw", false));
        // what the add-account screen stores on AccountAddedEvent
        StartupApplication.getPreferences().lastAccountId().put(account(ApplicationConstants.PROVIDER_WEBDAV).getId());

        final MainActivity_ main = Robolectric.buildActivity(MainActivity_.class).setup().get();
        idle();
        main.findViewById(R.id.containerStep2).performClick();
        // Step 2 opens the folder browser; waitForRow polls until the root listing shows sub.
        int position = waitForRow(main, "sub");
        StickyListHeadersListView list = (StickyListHeadersListView) main.findViewById(R.id.list);
        // The id of sub's row is kept to compare with the folder that done later saves.
        long subId = ((RemoteEntry) list.getAdapter().getItem(position)).getId();
        // The click goes to the wrapped ListView, with no view and an id of 0.
        list.getWrappedList().performItemClick(null, position, 0);
        waitForRow(main, "inner");

        // Created on disk behind the browser's back, so only the refresh action can make it
        // appear.
        assertTrue(new File(sub, "later").mkdir());
        shadowOf(main).clickMenuItem(R.id.action_refresh);
        waitForRow(main, "later");

        // The blank name goes first; the directory check after the next creation shows it made
        // nothing.
        createFolder(main, "  ");
        createFolder(main, "made here");
        waitForRow(main, "made here");
        // the blank name, handled before the other on the same thread, created nothing
        assertEquals(new HashSet<String>(Arrays.asList("inner", "later", "made here")),
                new HashSet<String>(Arrays.asList(sub.list())));

        main.findViewById(R.id.done).performClick();
        idle();
        // done stores the folder being browsed, sub, and moves the wizard on to step 3.
        assertEquals(subId, StartupApplication.getPreferences().lastRemoteFolderId().get());
        assertHighlighted(main, R.id.containerStep3);
    }

    /** Creates a folder (a space in its name), uploads into it, lists root and folder, downloads. */
    private void roundTrip(Account account) throws Exception {
        Provider provider = ProviderManager.getInstance().getProviderById(account.getProviderId());
        // The space, plus and percent sign test how names are escaped in request paths; nanoTime
        // keeps the name unique.
        String name = "j" + System.nanoTime() + " f+1%";
        CreateFolderResult created = provider.getCreateFolderMethod().execute(activity, null, account, name);
        assertEquals(RequestStatus.SUCCESS, created.getStatus());
        File dir = new File(ROOT, name);
        assertTrue(dir.isDirectory());
        // Written straight to disk, so it can be seen only through the server's listing.
        write(new File(dir, "on server+100%.txt"), "from the server");

        File local = write(new File(activity.getCacheDir(), "up.jpg"), "uploaded");
        assertEquals(RequestStatus.SUCCESS,
                provider.getUploadMethod().execute(activity, created.getNewFolder(), account, local));
        assertEquals("uploaded", read(new File(dir, "up.jpg")));

        // A creation with a null parent puts the folder at the account root, so it must be listed
        // there.
        RemoteEntry folder = find(provider.getListMethod().execute(activity, account), name);
        assertTrue(folder.getFolder());
        // the listing keeps the row the creation stored
        assertEquals(created.getNewFolder().getId(), folder.getId());
        ListResult inside = provider.getListMethod().execute(activity, folder);
        // Two entries: the uploaded file and the one written on disk.
        assertEquals(2, inside.getFolderContents().size());
        assertNotNull(find(inside, "up.jpg"));
        RemoteEntry file = find(inside, "on server+100%.txt");
        // 15 is the byte length of "from the server" in UTF-8.
        assertEquals(15, file.getSize());
        assertFalse(file.getFolder());

        // without a folder nothing is listed
        assertEquals(RequestStatus.UNKNOWN_ERROR, provider.getListMethod().execute(activity, (RemoteEntry) null).getStatus());

        File back = new File(activity.getCacheDir(), "back.txt");
        // The file entry found in the listing is enough to download it into back.txt.
        assertEquals(RequestStatus.SUCCESS, provider.getDownloadMethod().execute(activity, file, account, back));
        assertEquals("from the server", read(back));
    }

    /**
     * Starts the sign-in and idles so the dialog fragment is attached before the tag lookup; the
     * cast expects every bean used here to show a WebDavDialog or a subtype of it.
     */
    private WebDavDialog open(AuthenticationBean bean) {
        bean.startAuthentication(activity);
        idle();
        return (WebDavDialog) activity.getFragmentManager().findFragmentByTag("loginDialog");
    }

    /** Fills the dialog in and taps its connect button. */
    private static void connect(WebDavDialog dialog, String url, String password) {
        // Every sign-in uses the same user; only the address and the password vary.
        dialog.etUrl.setText(url);
        dialog.etUsername.setText("tester");
        // The click below does not wait, so callers follow it with until, awaitSignIn or idle.
        dialog.etPassword.setText(password);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private void post(WebDavLoginEvent event) throws Exception {
        // Posting skips the dialog; the registered bean takes the event, and awaitSignIn waits for
        // the account.
        EventBus.getDefault().post(event);
        awaitSignIn();
    }

    private void awaitSignIn() throws Exception {
        until(new Callable<Boolean>() {
            public Boolean call() {
                return signedIn;
            }
        });
    }

    /** Runs the main looper until done holds, while background work goes on. */
    private static void until(Callable<Boolean> done) throws Exception {
        // At most 600 rounds of 50 ms, about 30 seconds plus idle time, before the final assertion
        // fails.
        for (int i = 0; i < 600 && !done.call(); i++) {
            idle();
            Thread.sleep(50);
        }
        // Checked once more so that a timeout fails here, then idled once more so that work queued
        // by the last change also runs.
        assertTrue(done.call());
        idle();
    }

    private static Account account(int providerId) {
        Account account = DaoHelper.getAccountDao().queryBuilder()
                .where(AccountDao.Properties.ProviderId.eq(providerId)).build().unique();
        // Every sign-in here uses the user tester, and the password entered is expected in the
        // public key field.
        assertEquals("tester", account.getRemoteId());
        assertEquals("tester-pw", account.getPublicKey());
        return account;
    }

    private static RemoteEntry find(ListResult result, String name) {
        assertEquals(RequestStatus.SUCCESS, result.getStatus());
        for (RemoteEntry entry : result.getFolderContents()) {
            if (entry.getName().equals(name))
                return entry;
        }
        // Fails with the missing name and does not return null.
        throw new AssertionError(name + " not listed");
    }

    private static void createFolder(Activity main, String name) {
        shadowOf(main).clickMenuItem(R.id.action_create_folder);
        idle();
        // The create-folder menu shows an AlertDialog whose custom view holds the name field as
        // its first child.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0)).setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /** Waits until the folder browser on screen lists name and returns its position. */
    private static int waitForRow(final Activity main, final String name) throws Exception {
        final Callable<Integer> position = new Callable<Integer>() {
            public Integer call() {
                StickyListHeadersListView list = (StickyListHeadersListView) main.findViewById(R.id.list);
                // Allows for the list or its adapter not existing yet while the fragment loads; -1
                // means the name was not found.
                for (int p = 0; list != null && list.getAdapter() != null && p < list.getAdapter().getCount(); p++) {
                    Object item = list.getAdapter().getItem(p);
                    if (item instanceof RemoteEntry && ((RemoteEntry) item).getName().equals(name))
                        return p;
                }
                return -1;
            }
        };
        until(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return position.call() >= 0;
            }
        });
        // Read again after until, so the returned position comes from the current adapter.
        return position.call();
    }

    private static void assertHighlighted(Activity main, int id) {
        // A highlighted wizard step has a ColorDrawable background in this light gray; the cast
        // fails for any other kind of background.
        assertEquals(Color.parseColor("#d3d3d3"), ((ColorDrawable) main.findViewById(id).getBackground()).getColor());
    }

    private static void idle() {
        // Runs every task queued on the main looper, including committed fragment transactions and
        // main-thread event delivery.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Creates no parent folders and returns the file, so a call can write it and pass it on in one
     * step.
     */
    private static File write(File file, String text) throws Exception {
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
