/*
 * Tests the Copy provider end to end under Robolectric, with its remote files kept in a fresh
 * temporary folder whose path the copy.standin.root property carries. Sign-in works by running
 * CopyLoginActivity and passing its result back, after which onEvent queues the account from the
 * AccountAddedEvent. The first test drives sign-in from the provider list and then from the
 * add-account event, counting the stored Copy rows. The other two call the provider's
 * create-folder, list, upload and download methods, checking each status and the files that appear
 * in or are read from the folder.
 */
package com.soltevo.android.providers.impl.copy;

import com.zalnonix.android.FreshEventBus;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import com.torrinor.android.api.Copy;
import com.torrinor.android.api.CopyLoginActivity;
import com.zalnonix.android.AddAccountFragment_;
import com.zalnonix.android.ApplicationConstants;
import com.zalnonix.android.R;
import com.zalnonix.android.events.StartAddAccountEvent;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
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

/**
 * Copy's sign-in and remote methods against the SDK stand-in, whose files are kept in
 * copy.standin.root.
 */
@RunWith(RobolectricTestRunner.class)
public class CopyTest {
    /**
     * TemporaryFolder gives each test its own folder and deletes it afterwards, so files seeded by
     * one test never show up in another test's listing.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Tests seed remote files here and look here for the result of uploads and folder creation.
     */
    private File store;
    private Activity activity;
    /**
     * A blocking queue lets a test wait, with a timeout, for an account that the sign-in may post
     * after the call that started it has returned.
     */
    private final BlockingQueue<Account> added = new LinkedBlockingQueue<Account>();

    /**
     * EventBus finds this subscriber by its name and parameter type when setUp registers the
     * instance; two sign-ins queue two accounts in the order their events arrive.
     */
    public void onEvent(AccountAddedEvent event) {
        added.add(event.getAccount());
    }

    @Before
    public void setUp() throws Exception {
        // Called first, so the registration at the end of setUp is made on the bus after its
        // reset.
        FreshEventBus.reset();
        store = tmp.newFolder("copy");
        // Set before any sign-in or provider call in the test; tearDown clears it, so each test
        // sees only its own folder.
        System.setProperty("copy.standin.root", store.getPath());
        // setup() takes the host through create, start and resume, so fragments can be added to it
        // and it can start activities for a result.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        // Unregistering keeps a finished test's instance from receiving events posted by later
        // tests.
        EventBus.getDefault().unregister(this);
        // Cleared so a later test never reads a deleted folder's path.
        System.clearProperty("copy.standin.root");
    }

    /**
     * Creates missing parent folders first, so nested paths such as "Photos/a.jpg" can be seeded
     * in an empty store; Files.write replaces any existing file.
     */
    private static void write(File file, byte[] bytes) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), bytes);
    }

    private static String read(File file) throws Exception {
        // Decodes as UTF-8, the same charset the tests use to write, so a one-byte "c" reads back
        // as "c".
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /** Runs the login screen the app started and hands its answer back to the app. */
    private Account finishLogin() throws Exception {
        // Takes the oldest intent the host started for a result that has not yet been consumed, so
        // each call answers exactly one login start.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // Creating CopyLoginActivity with that intent lets it set its result, which is then read
        // through its shadow.
        ShadowActivity login = shadowOf(Robolectric.buildActivity(CopyLoginActivity.class, started.intent).create().get());
        // Delivers the login's result code and intent to the host under the request of the started
        // intent, which is how the app learns of the login.
        shadowOf(activity).receiveResult(started.intent, login.getResultCode(), login.getResultIntent());
        // Waits up to ten seconds; null means no AccountAddedEvent arrived, and the next assertion
        // fails.
        Account account = added.poll(10, TimeUnit.SECONDS);
        assertNotNull(account);
        // The stored account's public key must equal the "token" extra of the login result.
        assertEquals(login.getResultIntent().getStringExtra("token"), account.getPublicKey());
        return account;
    }

    /**
     * Counts account rows whose provider id is Copy, so the test can show that a second login
     * updates the existing row rather than adding one.
     */
    private long copyAccounts() {
        return DaoHelper.getAccountDao().queryBuilder().where(AccountDao.Properties.ProviderId.eq(ApplicationConstants.PROVIDER_COPY)).buildCount().count();
    }

    @Test
    public void signInThroughTheProviderListStoresTheAccountOnce() throws Exception {
        AddAccountFragment_ fragment = (AddAccountFragment_) AddAccountFragment_.builder().build();
        // commitNow attaches the fragment synchronously, so its list view exists before the click
        // below.
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ((ListView) fragment.findViewById(R.id.list)).performItemClick(null, 2, 2);
        // The click on row 2 of the provider list must start the Copy login that finishLogin
        // answers.
        Account account = finishLogin();
        assertEquals(1, copyAccounts());
        // The name is "Copy " followed by the JVM's user.name; a user named tester gives "Copy
        // tester".
        assertEquals("Copy " + System.getProperty("user.name"), account.getName());

        // "Add account" in the picker logs in to the same Copy user: its row gets the new tokens.
        EventBus.getDefault().post(new StartAddAccountEvent(ApplicationConstants.PROVIDER_COPY));
        // Posting StartAddAccountEvent starts the login again without the fragment; the second
        // account must have the first one's id, and the row count stays at 1.
        Account again = finishLogin();
        assertEquals(1, copyAccounts());
        assertEquals(account.getId(), again.getId());
    }

    @Test
    public void createsAFolderAtTheRoot() throws Exception {
        // Built without an intent, since only its result is used.
        ShadowActivity login = shadowOf(Robolectric.buildActivity(CopyLoginActivity.class).create().get());
        // The result goes straight to the authentication bean's onActivityResult with Copy's login
        // request code, bypassing the host activity.
        CopyAuthenticationBean_.getInstance_(activity).onActivityResult(Copy.REQUEST_CODE_LOGIN,
                login.getResultCode(), login.getResultIntent());
        // Not checked for null; if no account arrives, the calls below fail instead.
        Account account = added.poll(10, TimeUnit.SECONDS);

        // A null parent means the root, so the folder's remote id is the path "/Camera", and the
        // directory appears directly under the store.
        CreateFolderResult created = ProviderManager.getInstance().getProviderById(ApplicationConstants.PROVIDER_COPY).getCreateFolderMethod()
                .execute(activity, null, account, "Camera");
        assertEquals(RequestStatus.SUCCESS, created.getStatus());
        assertEquals("/Camera", created.getNewFolder().getRemoteId());
        assertTrue(new File(store, "Camera").isDirectory());

        // and uploads a file there
        File local = new File(tmp.getRoot(), "c.jpg");
        write(local, "c".getBytes(StandardCharsets.UTF_8));
        // Also called with a null parent, so the file lands at the root of the store as c.jpg, not
        // inside Camera.
        assertEquals(RequestStatus.SUCCESS, new UploadMethod().execute(activity, null, account, local));
        assertEquals("c", read(new File(store, "c.jpg")));
    }

    @Test
    public void listsCreatesUploadsWithProgressAndDownloads() throws Exception {
        // Seeds the root with a Photos folder holding the 3-byte a.jpg, plus notes.txt of 5 bytes.
        write(new File(store, "Photos/a.jpg"), "abc".getBytes(StandardCharsets.UTF_8));
        write(new File(store, "notes.txt"), "12345".getBytes(StandardCharsets.UTF_8));
        ShadowActivity login = shadowOf(Robolectric.buildActivity(CopyLoginActivity.class).create().get());
        CopyAuthenticationBean_.getInstance_(activity).onActivityResult(Copy.REQUEST_CODE_LOGIN,
                login.getResultCode(), login.getResultIntent());
        Account account = added.poll(10, TimeUnit.SECONDS);
        Provider provider = ProviderManager.getInstance().getProviderById(ApplicationConstants.PROVIDER_COPY);

        ListResult root = provider.getListMethod().execute(activity, account);
        assertEquals(RequestStatus.SUCCESS, root.getStatus());
        // Exactly two root entries, with the folder first; the second entry's size 5 is the byte
        // count of "12345".
        assertEquals(2, root.getFolderContents().size());
        RemoteEntry photos = root.getFolderContents().get(0);
        assertEquals("/Photos", photos.getRemoteId());
        assertTrue(photos.getFolder());
        assertEquals(5, root.getFolderContents().get(1).getSize());

        // Passing photos as the parent nests the new folder as Photos/2014 in the store.
        CreateFolderResult created = provider.getCreateFolderMethod().execute(activity, photos, account, "2014");
        assertEquals(RequestStatus.SUCCESS, created.getStatus());
        assertTrue(new File(store, "Photos/2014").isDirectory());

        byte[] bytes = new byte[20000];
        // The final byte is set to 7 in an otherwise zeroed buffer, so an upload that drops or
        // shifts bytes fails the array comparison below.
        bytes[19999] = 7;
        File local = new File(tmp.getRoot(), "b.jpg");
        write(local, bytes);
        final List<long[]> progress = new ArrayList<long[]>();
        // The override records every (written, total) pair and then calls UploadMethod's own
        // transferred, so the normal progress handling still runs.
        UploadMethod upload = new UploadMethod() {
            @Override
            public void transferred(long written, long total) {
                progress.add(new long[] {written, total});
                super.transferred(written, total);
            }
        };
        assertEquals(RequestStatus.SUCCESS, upload.execute(activity, created.getNewFolder(), account, local));
        assertArrayEquals(bytes, Files.readAllBytes(new File(store, "Photos/2014/b.jpg").toPath()));
        // More than one report means progress came in steps; the last report must be 20000 of
        // 20000, the full length.
        assertTrue(progress.size() > 1);
        assertArrayEquals(new long[] {20000, 20000}, progress.get(progress.size() - 1));

        // Listing by the Photos entry takes no account; the folder now holds 2014 at index 0 and
        // a.jpg at index 1.
        List<RemoteEntry> inPhotos = provider.getListMethod().execute(activity, photos).getFolderContents();
        assertEquals(2, inPhotos.size());
        RemoteEntry file = inPhotos.get(1);
        assertEquals("a.jpg", file.getName());
        assertFalse(file.getFolder());
        File downloads = tmp.newFolder("downloads");
        // The destination here is a folder, so the download keeps the remote name and writes
        // downloads/a.jpg.
        assertEquals(RequestStatus.SUCCESS, DownloadMethod_.getInstance_(activity).execute(activity, file, account, downloads));
        assertEquals("abc", read(new File(downloads, "a.jpg")));

        // A folder removed on the server: creating in it is answered with 404.
        new File(store, "Photos/2014/b.jpg").delete();
        // The file is deleted first because File.delete removes a directory only when it is empty.
        new File(store, "Photos/2014").delete();
        // Creating "x" inside the removed Photos/2014 must report REMOTE_FOLDER_NOT_FOUND and
        // return no folder.
        CreateFolderResult missing = provider.getCreateFolderMethod().execute(activity, created.getNewFolder(), account, "x");
        assertEquals(RequestStatus.REMOTE_FOLDER_NOT_FOUND, missing.getStatus());
        assertNull(missing.getNewFolder());
    }
}
