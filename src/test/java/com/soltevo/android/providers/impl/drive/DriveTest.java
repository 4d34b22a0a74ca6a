/*
 * Tests Google Drive sign-in and the provider's remote methods under Robolectric against a
 * DriveServer that setUp starts on a fresh folder, with its URL stored in
 * DriveMethod.ROOT_URL_PROPERTY. A Google account is added to the shadow AccountManager. Sign-in
 * picks that account in AccountPickerActivity and, the first time, must pass through
 * ConsentActivity before any row is stored. Both onEvent methods feed one queue in arrival order,
 * and nextAccount skips entries until it reaches an account. The second test grants consent up
 * front, saves an account row itself, then checks list, create-folder, upload and download against
 * the server's folder.
 */
package com.soltevo.android.providers.impl.drive;

import com.zalnonix.android.FreshEventBus;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.google.android.gms.auth.ConsentActivity;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.AccountPickerActivity;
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

import standin.DriveServer;

/**
 * Drive's sign-in through the Play services stand-in and its remote methods against the
 * replacement server (standin.DriveServer), started per test with its files in a temporary folder.
 */
@RunWith(RobolectricTestRunner.class)
public class DriveTest {
    /**
     * The Google account's name, which the stored account's remote name must equal.
     */
    private static final String NAME = "someone@example.com";
    /**
     * The scope asked for in both tests; the stored public key is compared with the token
     * AccountManager holds for this account and scope.
     */
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/drive";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Started in setUp and stopped in tearDown, so each test gets its own server over its own
     * folder.
     */
    private DriveServer server;
    private File store;
    private Activity activity;
    /**
     * The device account that the picker lists and that token requests use.
     */
    private android.accounts.Account google;
    /**
     * Holds both accounts and WorkerFinishedEvents, so a test can check what arrived and in which
     * order.
     */
    private final BlockingQueue<Object> events = new LinkedBlockingQueue<Object>();

    public void onEvent(AccountAddedEvent event) {
        events.add(event.getAccount());
    }

    public void onEvent(WorkerFinishedEvent event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        FreshEventBus.reset();
        store = tmp.newFolder("drive");
        server = DriveServer.start(store);
        // The server URL plus a trailing slash is set before any provider call and cleared in
        // tearDown.
        System.setProperty(DriveMethod.ROOT_URL_PROPERTY, server.getUrl() + "/");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        google = new android.accounts.Account(NAME, "com.google");
        // Adding the account to the shadow AccountManager makes it available to the picker and to
        // token lookups.
        shadowOf(AccountManager.get(activity)).addAccount(google);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        System.clearProperty(DriveMethod.ROOT_URL_PROPERTY);
        // The server is stopped after its URL property is cleared.
        server.stop();
    }

    /**
     * Counts Drive rows, showing whether a sign-in stored a new row or updated an existing one.
     */
    private long driveAccounts() {
        return DaoHelper.getAccountDao().queryBuilder().where(AccountDao.Properties.ProviderId.eq(DriveProvider.PROVIDER_ID)).buildCount().count();
    }

    private Account nextAccount() throws Exception {
        // Each poll waits up to ten seconds; non-account entries are skipped, and a timed-out poll
        // ends the loop with null, so a missing account delays the caller's assertion by at least
        // ten seconds.
        for (Object event = events.poll(10, TimeUnit.SECONDS); event != null; event = events.poll(10, TimeUnit.SECONDS)) {
            if (event instanceof Account)
                return (Account) event;
        }
        return null;
    }

    /** Taps Drive in the provider list and picks the Google account in the picker stand-in. */
    private void pickAccount(AddAccountFragment_ fragment) throws Exception {
        ((ListView) fragment.findViewById(R.id.list)).performItemClick(null, 0, 0);
        // Row 0 of the provider list is Drive here; the tap must start the account picker for a
        // result.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is built from a copy of the started intent and taken through setup so its
        // list is filled.
        AccountPickerActivity picker = Robolectric.buildActivity(AccountPickerActivity.class, new Intent(started.intent)).setup().get();
        // Row 0 is the single account added in setUp.
        picker.getListView().performItemClick(null, 0, 0);
        // The picker's answer reaches the host as the result of the started request, which
        // continues the sign-in.
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void signInAsksForConsentOnceThenStoresTheAccount() throws Exception {
        AddAccountFragment_ fragment = (AddAccountFragment_) AddAccountFragment_.builder().build();
        activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        // The first token for the Drive scope needs the user's consent: its screen is started and
        // nothing is stored until it answers.
        pickAccount(fragment);
        // The first event after the pick must be a WorkerFinishedEvent, with no row stored yet,
        // because the token request ended waiting for consent.
        assertTrue(events.poll(10, TimeUnit.SECONDS) instanceof WorkerFinishedEvent);
        assertEquals(0, driveAccounts());
        ShadowActivity.IntentForResult consent = shadowOf(activity).getNextStartedActivityForResult();
        // The next activity started for a result must be the consent screen.
        assertEquals(ConsentActivity.class.getName(), consent.intent.getComponent().getClassName());
        // Creating the consent activity produces its answer, which is delivered to the host so the
        // sign-in can resume.
        ShadowActivity consentScreen = shadowOf(Robolectric.buildActivity(ConsentActivity.class, consent.intent).create().get());
        shadowOf(activity).receiveResult(consent.intent, consentScreen.getResultCode(), consentScreen.getResultIntent());
        Account account = nextAccount();
        assertNotNull(account);
        assertEquals(NAME, account.getRemoteName());
        // The stored public key must be the token now cached for this account and scope.
        assertEquals(AccountManager.get(activity).peekAuthToken(google, SCOPE), account.getPublicKey());

        // Picking the same account again fetches the token directly and updates the same row.
        pickAccount(fragment);
        // This time no consent screen is answered, yet an account still arrives, keeps the first
        // one's id, and leaves one Drive row.
        Account again = nextAccount();
        assertNotNull(again);
        assertEquals(account.getId(), again.getId());
        assertEquals(1, driveAccounts());
    }

    @Test
    public void listsCreatesUploadsAndDownloads() throws Exception {
        // Seeds Photos/a.jpg with 3 bytes and notes.txt with 5 bytes as the remote content.
        Files.createDirectories(new File(store, "Photos").toPath());
        Files.write(new File(store, "Photos/a.jpg").toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(store, "notes.txt").toPath(), "12345".getBytes(StandardCharsets.UTF_8));
        try {
            // If the token needs consent, the exception carries the consent intent, and creating
            // ConsentActivity with it grants consent before the provider calls below.
            GoogleAuthUtil.getToken(activity, NAME, SCOPE);
        } catch (UserRecoverableAuthException e) {
            Robolectric.buildActivity(ConsentActivity.class, e.getIntent()).create();
        }
        // The row is built and saved directly without any token on it, skipping the sign-in
        // screens.
        Account account = new Account();
        account.setProviderId(DriveProvider.PROVIDER_ID);
        account.setName(NAME);
        account.setRemoteName(NAME);
        // Saved first so the account has a database id before the provider uses it.
        DaoHelper.save(account, account.getId());
        Provider provider = ProviderManager.getInstance().getProviderById(DriveProvider.PROVIDER_ID);

        // The root listing puts the Photos folder first and notes.txt, 5 bytes, second.
        ListResult root = provider.getListMethod().execute(activity, account);
        assertEquals(RequestStatus.SUCCESS, root.getStatus());
        assertEquals(2, root.getFolderContents().size());
        RemoteEntry photos = root.getFolderContents().get(0);
        // Drive entries are checked by name rather than by remote id.
        assertEquals("Photos", photos.getName());
        assertTrue(photos.getFolder());
        assertEquals(5, root.getFolderContents().get(1).getSize());

        CreateFolderResult created = provider.getCreateFolderMethod().execute(activity, photos, account, "2014");
        assertEquals(RequestStatus.SUCCESS, created.getStatus());
        assertTrue(new File(store, "Photos/2014").isDirectory());

        File local = tmp.newFile("b.jpg");
        Files.write(local.toPath(), "new photo".getBytes(StandardCharsets.UTF_8));
        // The upload targets the folder just created, so it must appear at Photos/2014/b.jpg in
        // the server's folder.
        assertEquals(RequestStatus.SUCCESS, provider.getUploadMethod().execute(activity, created.getNewFolder(), account, local));
        assertEquals("new photo", new String(Files.readAllBytes(new File(store, "Photos/2014/b.jpg").toPath()), StandardCharsets.UTF_8));

        // Photos now holds 2014 first and a.jpg second.
        List<RemoteEntry> inPhotos = provider.getListMethod().execute(activity, photos).getFolderContents();
        assertEquals(2, inPhotos.size());
        RemoteEntry file = inPhotos.get(1);
        assertEquals("a.jpg", file.getName());
        // Here the download destination is the file path itself, a.jpg directly under the
        // temporary root.
        File downloaded = new File(tmp.getRoot(), "a.jpg");
        assertEquals(RequestStatus.SUCCESS, provider.getDownloadMethod().execute(activity, file, account, downloaded));
        assertEquals("abc", new String(Files.readAllBytes(downloaded.toPath()), StandardCharsets.UTF_8));
    }
}
