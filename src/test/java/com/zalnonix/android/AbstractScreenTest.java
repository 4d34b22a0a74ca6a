/*
 * Base for the Robolectric screen tests. Each test gets a new default EventBus with this instance
 * registered, so the onEvent handlers gather the synchronization and transfer events the screens
 * post into events. Teardown unregisters and destroys any launched activity. Tests seed rows
 * through the DAO helpers, call launch to build MainActivity_ through its lifecycle, then drive it
 * with click and clickItem. Both drain the main looper, so posted work has run before the
 * assertions; shown reads whichever fragment is in the container at that point.
 */
package com.zalnonix.android;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.widget.ListView;

import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.Connection;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.settings.Preferences_;
import com.zalnonix.android.events.CancelTransferEvent;
import com.zalnonix.android.events.StartSynchronizationEvent;
import com.zalnonix.android.events.StartTransferEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Runs the app's screens through MainActivity_ in the manifest's application, and records the
 * events the screens post to the upload service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AbstractScreenTest.BackStackShadowActivity.class)
public abstract class AbstractScreenTest {

    /**
     * Back as on a device, popping the fragment back stack first: Robolectric's own shadow only
     * finishes the activity.
     */
    @Implements(Activity.class)
    public static class BackStackShadowActivity extends ShadowActivity {
        /**
         * Robolectric injects the activity this shadow belongs to, so the direct call below
         * reaches that same instance.
         */
        @RealObject
        private Activity activity;

        @Implementation
        @Override
        protected void onBackPressed() {
            // Runs Activity's own onBackPressed through the reflector's direct path; calling
            // activity.onBackPressed() here would route back into this shadow method and recurse.
            reflector(DirectActivity.class, activity).onBackPressed();
        }
    }

    @ForType(Activity.class)
    interface DirectActivity {
        @Direct
        void onBackPressed();
    }

    /**
     * Events received since this test registered, in arrival order; this class never clears it, so
     * it spans every launch within one test.
     */
    protected final List<Object> events = new ArrayList<Object>();
    /**
     * Null until launch is first called; launch and closeScreens use it to tear down the previous
     * activity.
     */
    protected ActivityController<MainActivity_> controller;

    /**
     * EventBus finds handlers by the onEvent name and their parameter type, so these three methods
     * decide which posted events land in events.
     */
    public void onEvent(StartSynchronizationEvent event) {
        events.add(event);
    }

    public void onEvent(StartTransferEvent event) {
        events.add(event);
    }

    public void onEvent(CancelTransferEvent event) {
        events.add(event);
    }

    @Before
    public void registerForEvents() throws Exception {
        // Reset has to come before register, otherwise this test would attach to the old singleton
        // that reset throws away.
        FreshEventBus.reset();
        EventBus.getDefault().register(this);
    }

    @After
    public void closeScreens() {
        // Unregistering first keeps events posted while the activity is destroyed out of events;
        // the null check covers tests that never launched.
        EventBus.getDefault().unregister(this);
        if (controller != null)
            controller.pause().stop().destroy();
    }

    protected MainActivity_ launch() {
        // A second launch in one test destroys the first activity, so only one MainActivity_ is
        // live and shown() reads the newest one.
        if (controller != null)
            controller.pause().stop().destroy();
        // setup takes the activity through create, start, resume and visible in one call; idle
        // then runs the work those callbacks posted.
        controller = Robolectric.buildActivity(MainActivity_.class).setup();
        idle();
        return controller.get();
    }

    protected Fragment shown() {
        // Returns null when no fragment occupies R.id.fragmentContainer.
        return controller.get().getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    protected void click(int id) {
        // Fails with NullPointerException if the id is not in the current layout.
        controller.get().findViewById(id).performClick();
        idle();
    }

    protected void clickItem(int position) {
        ListView list = (ListView) controller.get().findViewById(R.id.list);
        // Passes null as the clicked view and the position as the row id as well, so a listener
        // that reads the view receives null.
        list.performItemClick(null, position, position);
        idle();
    }

    protected static void idle() {
        // Runs every task queued on the main looper; without it, posted work would still be
        // pending when a test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Preferences_ prefs() {
        // The same preferences the app reads, so a value put here takes effect at the next launch.
        return StartupApplication.getPreferences();
    }

    /** An account of the WebDAV provider (9) on the local test server. */
    protected static Account webDavAccount(String name) {
        Account account = new Account();
        account.setProviderId(ApplicationConstants.PROVIDER_WEBDAV);
        account.setName(name);
        account.setRemoteId("tester");
        account.setPublicKey("tester-pw");
        account.setPrivateKey("127.0.0.1:8089/webdav/");
        account.setAuthToken("0");
        // The insert assigns the id that remoteFolder and connection read from the returned
        // account, so this has to run before them.
        DaoHelper.getAccountDao().insert(account);
        return account;
    }

    protected static RemoteEntry remoteFolder(Account account, String name) {
        RemoteEntry folder = new RemoteEntry();
        folder.setName(name);
        // The remote id is the folder's path under /webdav/ with a trailing slash, e.g. name
        // Photos gives /webdav/Photos/.
        folder.setRemoteId("/webdav/" + name + "/");
        folder.setFolder(true);
        folder.setProviderId(ApplicationConstants.PROVIDER_WEBDAV);
        folder.setAccountId(account.getId());
        DaoHelper.getRemoteEntryDao().insert(folder);
        return folder;
    }

    protected static Connection connection(Account account, RemoteEntry folder, String localFolders) {
        Connection connection = new Connection();
        connection.setAccountId(account.getId());
        // A null folder is stored as remote entry id 0 rather than null.
        connection.setRemoteEntryId(folder == null ? 0L : folder.getId());
        connection.setLocalFolders(localFolders);
        // Stored as an empty string rather than null.
        connection.setRemoteFolders("");
        DaoHelper.getConnectionDao().insert(connection);
        return connection;
    }
}
