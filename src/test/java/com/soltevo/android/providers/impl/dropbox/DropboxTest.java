/*
 * Tests Dropbox sign-in and the provider's remote methods under Robolectric, with the remote files
 * kept in a per-test temporary folder whose path the dropbox.standin.root property carries.
 * Sign-in is finished by taking the host through pause, stop, restart, start and resume, as on
 * return from the sign-in screen; the account then comes from the AccountAddedEvent that onEvent
 * queues. The first test checks the stored row's name, quota, used space and the last-account
 * preference, that a plain return signs nobody in, and that a repeat sign-in updates the same row
 * with a new key. The second test checks list, create-folder, upload and download against the
 * folder.
 */
package com.soltevo.android.providers.impl.dropbox;

import com.zalnonix.android.FreshEventBus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.ListView;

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
import com.zalnonix.android.AddAccountFragment_;
import com.zalnonix.android.ApplicationConstants;
import com.zalnonix.android.R;
import com.zalnonix.android.StartupApplication;
import com.zalnonix.android.events.StartAddAccountEvent;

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
import org.robolectric.android.controller.ActivityController;

/**
 * Dropbox's sign-in and remote methods against the SDK stand-in, whose files are kept in
 * dropbox.standin.root.
 */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File store;
    /**
     * The controller is kept so tests can drive the host's lifecycle again after setUp.
     */
    private ActivityController<Activity> controller;
    private Activity activity;
    private final BlockingQueue<Account> added = new LinkedBlockingQueue<Account>();

    public void onEvent(AccountAddedEvent event) {
        added.add(event.getAccount());
    }

    @Before
    public void setUp() throws Exception {
        FreshEventBus.reset();
        store = tmp.newFolder("dropbox");
        // Set before any sign-in or provider call; tearDown clears it.
        System.setProperty("dropbox.standin.root", store.getPath());
        // setup() takes the host through create, start and resume.
        controller = Robolectric.buildActivity(Activity.class).setup();
        activity = controller.get();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        System.clearProperty("dropbox.standin.root");
    }

    /**
     * Creates missing parent folders first, so nested paths can be seeded, and writes the text as
     * UTF-8.
     */
    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Counts Dropbox rows, showing whether a sign-in added a row or updated one.
     */
    private long dropboxAccounts() {
        return DaoHelper.getAccountDao().queryBuilder().where(AccountDao.Properties.ProviderId.eq(ApplicationConstants.PROVIDER_DROPBOX)).buildCount().count();
    }

    /** The host comes back to the front, as after the Dropbox sign-in screen. */
    private Account returnFromSignIn() throws Exception {
        // The full lifecycle cycle brings the host back to start and resume, where the pending
        // sign-in is picked up and its account is posted.
        controller.pause().stop().restart().start().resume();
        Account account = added.poll(10, TimeUnit.SECONDS);
        assertNotNull(account);
        // Idling the main looper runs work posted during the return before the test continues.
        shadowOf(Looper.getMainLooper()).idle();
        return account;
    }

    @Test
    public void signInThroughTheProviderListStoresTheAccountOnce() throws Exception {
        // This 5-byte file is the used quota checked after sign-in.
        write(new File(store, "notes.txt"), "12345");
        AddAccountFragment_ fragment = (AddAccountFragment_) AddAccountFragment_.builder().build();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ((ListView) fragment.findViewById(R.id.list)).performItemClick(null, 1, 1);
        // Row 1 of the provider list is Dropbox here; the tap starts the sign-in that the return
        // completes.
        Account account = returnFromSignIn();
        assertEquals(1, dropboxAccounts());
        assertEquals(System.getProperty("user.name"), account.getName());
        // Quota is the total space of the disk holding the store, and used quota is 5, the size of
        // the single file.
        assertEquals(store.getTotalSpace(), account.getQuota());
        assertEquals(5, account.getQuotaUsed());
        // The preference for the last account must hold the new account's id.
        assertEquals(account.getId().longValue(), StartupApplication.getPreferences().lastAccountId().get());

        // Coming back once more finds no new sign-in.
        controller.pause().stop().restart().start().resume();
        // After a return with no sign-in started and the looper idled, an empty queue shows that
        // no account was posted.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(added.isEmpty());

        // "Add account" in the picker signs in to the same Dropbox account: its row is updated.
        String firstKey = account.getPublicKey();
        // The event starts the sign-in again without the fragment, and returnFromSignIn completes
        // it.
        EventBus.getDefault().post(new StartAddAccountEvent(ApplicationConstants.PROVIDER_DROPBOX));
        Account again = returnFromSignIn();
        assertEquals(1, dropboxAccounts());
        assertEquals(account.getId(), again.getId());
        // The repeat sign-in stores a different public key on the same row.
        assertFalse(firstKey.equals(again.getPublicKey()));
    }

    @Test
    public void listsCreatesUploadsAndDownloads() throws Exception {
        write(new File(store, "Photos/a.jpg"), "abc");
        write(new File(store, "notes.txt"), "12345");
        DropboxAuthenticationBean_ bean = DropboxAuthenticationBean_.getInstance_(activity);
        // Calling startAuthentication and then onStart directly takes the place of the lifecycle
        // cycle that returnFromSignIn uses.
        bean.startAuthentication(activity);
        bean.onStart();
        // Not checked for null; if no account arrives, the calls below fail.
        Account account = added.poll(10, TimeUnit.SECONDS);
        Provider provider = ProviderManager.getInstance().getProviderById(ApplicationConstants.PROVIDER_DROPBOX);

        ListResult root = provider.getListMethod().execute(activity, account);
        assertEquals(RequestStatus.SUCCESS, root.getStatus());
        assertEquals(2, root.getFolderContents().size());
        RemoteEntry photos = root.getFolderContents().get(0);
        assertEquals("Photos", photos.getName());
        assertTrue(photos.getFolder());
        RemoteEntry notes = root.getFolderContents().get(1);
        // Remote ids are paths from the root, such as "/notes.txt", while names are bare.
        assertEquals("/notes.txt", notes.getRemoteId());
        assertEquals(5, notes.getSize());

        CreateFolderResult created = provider.getCreateFolderMethod().execute(activity, photos, account, "2014");
        assertEquals(RequestStatus.SUCCESS, created.getStatus());
        assertTrue(new File(store, "Photos/2014").isDirectory());

        File local = tmp.newFile("b.jpg");
        write(local, "bytes");
        assertEquals(RequestStatus.SUCCESS,
                provider.getUploadMethod().execute(activity, created.getNewFolder(), account, local));
        assertEquals("bytes", read(new File(store, "Photos/2014/b.jpg")));

        // Photos now holds the new 2014 folder at index 0 and a.jpg at index 1.
        List<RemoteEntry> inPhotos = provider.getListMethod().execute(activity, photos).getFolderContents();
        assertEquals(2, inPhotos.size());
        assertEquals("2014", inPhotos.get(0).getName());
        RemoteEntry file = inPhotos.get(1);
        assertEquals("/Photos/a.jpg", file.getRemoteId());
        assertFalse(file.getFolder());

        // The copy gets a different name from the remote file; only its content is compared.
        File copy = new File(tmp.getRoot(), "copy.jpg");
        assertEquals(RequestStatus.SUCCESS, provider.getDownloadMethod().execute(activity, file, account, copy));
        assertEquals("abc", read(copy));
    }
}
