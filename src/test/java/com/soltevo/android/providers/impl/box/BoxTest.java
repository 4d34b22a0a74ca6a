/*
 * Each test runs against a local Box server that serves the files under store, with
 * BoxAndroidClient pointed at it through a system property and a plain Robolectric Activity as
 * host. The test object subscribes to EventBus, and its onEvent methods push accounts and other
 * events into a queue that tests poll with a timeout. runOAuth drives the sign-in activity until
 * it finishes. The remote methods are checked both by their results and by the files on disk.
 */
package com.soltevo.android.providers.impl.box;

import com.zalnonix.android.FreshEventBus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.box.boxandroidlibv2.BoxAndroidClient;
import com.box.boxandroidlibv2.activities.OAuthActivity;
import com.box.boxandroidlibv2.dao.BoxAndroidOAuthData;
import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.AccountDao;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.Provider;
import com.soltevo.android.providers.ProviderManager;
import com.soltevo.android.providers.methods.request.RequestStatus;
import com.soltevo.android.providers.methods.results.CreateFolderResult;
import com.soltevo.android.providers.methods.results.ListResult;
import com.soltevo.android.transfers.ui.events.AccountAddedEvent;
import com.soltevo.android.transfers.ui.events.WorkerFinishedEvent;
import com.zalnonix.android.AddAccountFragment_;
import com.zalnonix.android.ApplicationConstants;
import com.zalnonix.android.R;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.BoxServer;

/**
 * Box's sign-in and remote methods against the replacement server (standin.BoxServer), started
 * per test on a free local port with its files in a temporary folder.
 */
@RunWith(RobolectricTestRunner.class)
public class BoxTest {
    /**
     * Gives each test a new temporary folder, removed afterwards, for the server store and for
     * local files.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private BoxServer server;
    private File store;
    private Activity activity;
    /**
     * Filled by the onEvent methods and drained by nextAccount and by direct polls; each test
     * method gets its own instance, so it starts empty.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

    public void onEvent(AccountAddedEvent event) {
        // Only the account is queued, not the event, so nextAccount can pick it out by type.
        events.add(event.getAccount());
    }

    public void onEvent(WorkerFinishedEvent event) {
        events.add(event);
    }

    public void onEvent(BoxRefreshTokenExpiredEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        // Reset before this test registers itself at the end of setUp.
        FreshEventBus.reset();
        store = tmp.newFolder("box");
        server = BoxServer.start(store);
        // Set before any sign-in or request runs and cleared in tearDown, so no test leaves it
        // behind for the next.
        System.setProperty(BoxAndroidClient.URL_PROPERTY, server.getUrl());
        // setup() takes the activity through create, start and resume, so fragments can be added
        // to it.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Runs in reverse of setUp: stop receiving events, drop the URL, then stop the server.
        EventBus.getDefault().unregister(this);
        System.clearProperty(BoxAndroidClient.URL_PROPERTY);
        server.stop();
    }

    /** Runs the sign-in stand-in the intent starts until it has finished. */
    private ShadowActivity runOAuth(Intent intent) throws Exception {
        OAuthActivity oauth = Robolectric.buildActivity(OAuthActivity.class, intent).create().get();
        // At most 1000 rounds of 10 ms, about ten seconds, each idling the main looper so posted
        // work runs. It returns even if the activity never finished, leaving the caller's
        // assertions to fail.
        for (int i = 0; i < 1000 && !oauth.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return shadowOf(oauth);
    }

    private Account nextAccount() throws Exception {
        // Events that are not accounts are dropped; each poll waits up to ten seconds, so null
        // comes ten seconds after the last event seen.
        for (Object event = events.poll(10, TimeUnit.SECONDS); event != null; event = events.poll(10, TimeUnit.SECONDS)) {
            if (event instanceof Account)
                return (Account) event;
        }
        return null;
    }

    private long boxAccounts() {
        return DaoHelper.getAccountDao().queryBuilder().where(AccountDao.Properties.ProviderId.eq(ApplicationConstants.PROVIDER_BOX)).buildCount().count();
    }

    private static void write(File file, String text) throws Exception {
        // Creates missing parent folders such as Photos before writing.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void signInThroughTheProviderListStoresTheAccount() throws Exception {
        AddAccountFragment_ fragment = (AddAccountFragment_) AddAccountFragment_.builder().build();
        // commitNow runs the transaction at once, so the fragment's views exist for the lookup
        // that follows.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ((ListView) fragment.findViewById(R.id.list)).performItemClick(null, 3, 3);
        // The click on list position 3 must start an activity for a result; its intent is reused
        // below for the real sign-in.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();

        // A sign-in that failed comes back cancelled: a toast, no account.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, new Intent().putExtra("exception", "denied"));
        // The toast text joins "Auth fail:" with the exception extra, "denied".
        assertEquals("Auth fail:denied", ShadowToast.getTextOfLatestToast());
        assertEquals(0, boxAccounts());

        // The same intent now runs OAuthActivity against the local server.
        ShadowActivity oauth = runOAuth(started.intent);
        assertEquals(Activity.RESULT_OK, oauth.getResultCode());
        shadowOf(activity).receiveResult(started.intent, oauth.getResultCode(), oauth.getResultIntent());
        Account account = nextAccount();
        assertNotNull(account);
        assertEquals(1, boxAccounts());
        // The expected name is the JVM's user name at localhost.
        assertEquals(System.getProperty("user.name") + "@localhost", account.getName());
        BoxAndroidOAuthData oauthData = oauth.getResultIntent().getParcelableExtra("boxAndroidClient_oauth");
        // The access token is stored as the public key and the refresh token as the private key.
        assertEquals(oauthData.getAccessToken(), account.getPublicKey());
        assertEquals(oauthData.getRefreshToken(), account.getPrivateKey());
        // Expiry is in milliseconds and must be more than 3500 seconds ahead.
        assertTrue(account.getExpiresAt() > System.currentTimeMillis() + 3500 * 1000L);
    }

    @Test
    public void listsCreatesUploadsAndDownloads() throws Exception {
        // Three bytes in a subfolder and five at the root, so both sizes and order can be checked.
        write(new File(store, "Photos/a.jpg"), "abc");
        write(new File(store, "notes.txt"), "12345");
        ShadowActivity oauth = runOAuth(OAuthActivity.createOAuthActivityIntent(activity, "id", "secret", false));
        // Skips the fragment and feeds the sign-in result straight to the bean.
        BoxAuthenticationBean_.getInstance_(activity).onActivityResult(400, oauth.getResultCode(), oauth.getResultIntent());
        Account account = nextAccount();
        Provider provider = ProviderManager.getInstance().getProviderById(ApplicationConstants.PROVIDER_BOX);

        ListResult root = provider.getListMethod().execute(activity, account);
        assertEquals(RequestStatus.SUCCESS, root.getStatus());
        // Two root entries: the Photos folder first, then notes.txt with its 5 bytes.
        assertEquals(2, root.getFolderContents().size());
        RemoteEntry photos = root.getFolderContents().get(0);
        assertEquals("Photos", photos.getName());
        assertTrue(photos.getFolder());
        assertEquals(5, root.getFolderContents().get(1).getSize());

        CreateFolderResult created = provider.getCreateFolderMethod().execute(activity, photos, account, "2014");
        assertEquals(RequestStatus.SUCCESS, created.getStatus());
        assertTrue(new File(store, "Photos/2014").isDirectory());

        File local = tmp.newFile("b.jpg");
        write(local, "new photo");
        assertEquals(RequestStatus.SUCCESS, provider.getUploadMethod().execute(activity, created.getNewFolder(), account, local));
        // The upload lands in the folder that the create call returned.
        assertEquals("new photo", read(new File(store, "Photos/2014/b.jpg")));

        List<RemoteEntry> inPhotos = provider.getListMethod().execute(activity, photos).getFolderContents();
        assertEquals(2, inPhotos.size());
        // Index 1 is a.jpg, because the new 2014 folder comes first in the listing.
        RemoteEntry file = inPhotos.get(1);
        assertEquals("a.jpg", file.getName());
        File downloads = tmp.newFolder("downloads");
        assertEquals(RequestStatus.SUCCESS, DownloadMethod_.getInstance_(activity).execute(activity, file, account, downloads));
        // The download keeps the remote name inside the target folder.
        assertEquals("abc", read(new File(downloads, "a.jpg")));

        // A refused refresh while the access token still has time left is not fatal: the old
        // token goes on being used.
        account.setPrivateKey("revoked");
        assertEquals(RequestStatus.SUCCESS, provider.getListMethod().execute(activity, account).getStatus());
    }

    @Test
    public void anExpiredRefreshTokenMarksTheAccountExpired() throws Exception {
        Account account = new Account();
        account.setProviderId(ApplicationConstants.PROVIDER_BOX);
        account.setName("old");
        account.setPublicKey("old-access");
        account.setPrivateKey("old-refresh");
        account.setAuthToken("bearer");
        // One second in the past, so the stored access token has already expired.
        account.setExpiresAt(System.currentTimeMillis() - 1000);
        // Saved so the account has an id to reload it by at the end.
        DaoHelper.save(account, account.getId());

        ListResult result = ProviderManager.getInstance().getProviderById(ApplicationConstants.PROVIDER_BOX).getListMethod().execute(activity, account);
        assertEquals(RequestStatus.NO_PERMISSION_TO_ACCESS_REMOTE_FILE, result.getStatus());
        // The queue is new for this test, so its first event must be the expiry event.
        assertTrue(events.poll(10, TimeUnit.SECONDS) instanceof BoxRefreshTokenExpiredEvent);
        // Clearing the session makes load read the row from the database instead of returning the
        // cached object.
        DaoHelper.getSession().clear();
        // The expiry field now holds the Box refresh-expired error constant instead of a time.
        assertEquals(ApplicationConstants.ERROR_BOX_REFRESH_EXPIRED, DaoHelper.load(Account.class, account.getId()).getExpiresAt());
    }
}
