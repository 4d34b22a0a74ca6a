/*
 * Exercises the sign-in and remote methods of the provider under PROVIDER_SKYDRIVE with
 * Robolectric, against files in a temporary folder whose path goes out through the system property
 * live.standin.root, with the display name given in live.standin.user. Sign-in needs no dialog:
 * starting the authentication bean is enough, and the test waits on a single-use latch that the
 * first WorkerFinishedEvent on the default EventBus releases. Each test then reads the stored
 * account through DaoHelper, or calls the provider's list, create-folder, upload and download
 * methods and compares the results with the files on disk.
 */
package com.soltevo.android.providers.impl.skydrive;

import com.zalnonix.android.FreshEventBus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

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

/**
 * OneDrive's sign-in and remote methods against the Live stand-in, whose files are kept in
 * live.standin.root.
 */
@RunWith(RobolectricTestRunner.class)
public class SkydriveTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File store;
    private Activity activity;
    /**
     * Final with a count of one, since each test signs in once; JUnit builds a new instance per
     * test, so every test gets a fresh latch.
     */
    private final CountDownLatch finished = new CountDownLatch(1);

    public void onEvent(WorkerFinishedEvent event) {
        finished.countDown();
    }

    @Before
    public void setUp() throws Exception {
        FreshEventBus.reset();
        store = tmp.newFolder("live");
        System.setProperty("live.standin.root", store.getPath());
        // The name the sign-in is expected to store in the account's name field.
        System.setProperty("live.standin.user", "Ada Lovelace");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        System.clearProperty("live.standin.root");
        System.clearProperty("live.standin.user");
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private Account signIn() throws Exception {
        SkydriveAuthenticationBean_.getInstance_(activity).startAuthentication(activity);
        // Waits up to ten seconds for the WorkerFinishedEvent, then reads the one account stored
        // for this provider.
        assertTrue(finished.await(10, TimeUnit.SECONDS));
        return DaoHelper.getAccountDao().queryBuilder().where(AccountDao.Properties.ProviderId.eq(ApplicationConstants.PROVIDER_SKYDRIVE)).unique();
    }

    @Test
    public void signInStoresTheAccountWithItsQuota() throws Exception {
        // A five-byte file written before sign-in, so the used quota read at sign-in is 5.
        write(new File(store, "notes.txt"), "12345");
        Account account = signIn();
        assertEquals("Ada Lovelace", account.getName());
        // The total quota is expected to match the total space of the file system that holds the
        // folder.
        assertEquals(store.getTotalSpace(), account.getQuota());
        assertEquals(5, account.getQuotaUsed());
    }

    @Test
    public void listsCreatesUploadsAndDownloads() throws Exception {
        // Files sit directly under the root folder, with no per-user subfolder.
        write(new File(store, "Photos/a.jpg"), "abc");
        Account account = signIn();
        Provider provider = ProviderManager.getInstance().getProviderById(ApplicationConstants.PROVIDER_SKYDRIVE);

        ListResult root = provider.getListMethod().execute(activity, account);
        assertEquals(RequestStatus.SUCCESS, root.getStatus());
        RemoteEntry photos = root.getFolderContents().get(0);
        assertEquals("Photos", photos.getName());
        // getFolder tells folders from files here, where the other provider's test relies on id
        // suffixes.
        assertTrue(photos.getFolder());

        CreateFolderResult created = provider.getCreateFolderMethod().execute(activity, photos, account, "2014");
        assertEquals(RequestStatus.SUCCESS, created.getStatus());
        assertTrue(new File(store, "Photos/2014").isDirectory());

        File local = tmp.newFile("b.jpg");
        write(local, "bytes");
        assertEquals(RequestStatus.SUCCESS,
                provider.getUploadMethod().execute(activity, created.getNewFolder(), account, local));
        assertEquals("bytes", read(new File(store, "Photos/2014/b.jpg")));

        List<RemoteEntry> inPhotos = provider.getListMethod().execute(activity, photos).getFolderContents();
        assertEquals(2, inPhotos.size());
        // The new 2014 folder is listed first and a.jpg second.
        RemoteEntry file = inPhotos.get(1);
        assertEquals("a.jpg", file.getName());
        assertFalse(file.getFolder());
        File copy = new File(tmp.getRoot(), "copy.jpg");
        // The download goes through the generated DownloadMethod_ instance and not through the
        // provider's getter.
        assertEquals(RequestStatus.SUCCESS, DownloadMethod_.getInstance_(activity).execute(activity, file, account, copy));
        assertEquals("abc", read(copy));

        // A folder removed on the server is reported as not found.
        new File(store, "Photos/2014/b.jpg").delete();
        // The file is deleted first because File.delete removes only an empty folder.
        new File(store, "Photos/2014").delete();
        assertEquals(RequestStatus.REMOTE_FOLDER_NOT_FOUND,
                provider.getListMethod().execute(activity, created.getNewFolder()).getStatus());
    }
}
