/*
 * Launches MainActivity_ against different seeded state and checks which fragment and overlay it
 * shows. An empty database gives the wizard. A stored connection gives the connection list, and
 * once finishedWizard is set, the transfers screen. A content provider reporting a purchase brings
 * up the thanks overlay, and the test checks that dismissing it lasts across a relaunch.
 */
package com.zalnonix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The start and the thanks overlay. */
public class MainActivityTest extends AbstractScreenTest {

    /** The purchase another app of the maker reports through its content provider. */
    public static class PurchaseProvider extends ContentProvider {
        /**
         * Returning true reports that the provider loaded.
         */
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers any query with one row whose valid column is 1.
            MatrixCursor cursor = new MatrixCursor(new String[] { "valid" });
            cursor.addRow(new Object[] { 1L });
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The test uses none of the remaining operations; they return null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void startOpensTheDatabaseStartsTheServiceAndShowsTheWizard() {
        Application app = RuntimeEnvironment.getApplication();
        // The manifest's application is the generated subclass, and its start has already queued a
        // start of UploadService_, which is read here before any launch.
        assertTrue(app instanceof StartupApplication_);
        assertEquals(UploadService_.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // No connections yet, which is the state that leads to the wizard.
        assertEquals(0, DaoHelper.getConnectionDao().count());

        MainActivity_ activity = launch();
        assertTrue(shown() instanceof WizardFragment_);
        // On the wizard the complete-setup button starts disabled and the action bar is hidden.
        assertFalse(activity.findViewById(R.id.btnCompleteSetup).isEnabled());
        assertFalse(activity.getActionBar().isShowing());
        assertEquals(View.GONE, activity.findViewById(R.id.thanks).getVisibility());
    }

    @Test
    public void connectionsShowTheirListUntilTheWizardIsFinishedThenTheTransfers() {
        Account account = webDavAccount("tester");
        connection(account, remoteFolder(account, "Photos"), "/sdcard/DCIM");

        MainActivity_ activity = launch();
        assertTrue(shown() instanceof ConnectionFragment_);
        // One stored connection gives an adapter count of 2, so the list holds one row beyond the
        // connection itself.
        assertEquals(2, ((ListView) activity.findViewById(R.id.list)).getAdapter().getCount());

        // The preference is read at launch, so a relaunch is needed before the transfers screen
        // appears.
        prefs().finishedWizard().put(true);
        launch();
        assertTrue(shown() instanceof TransferFragment_);
    }

    @Test
    public void thanksAreShownOnceForAPurchaseAndTheButtonHidesThem() {
        // The provider is registered before launch so the check made at start finds it.
        Robolectric.setupContentProvider(PurchaseProvider.class, "com.soltevo.android.provider");

        MainActivity_ activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.thanks).getVisibility());
        // The purchase is also recorded in preferences.
        assertTrue(prefs().boughtLicenseKey().get());
        // This button dismisses the overlay.
        click(R.id.zalnonixPro);
        assertEquals(View.GONE, activity.findViewById(R.id.thanks).getVisibility());

        // The provider still reports a purchase, yet the overlay stays hidden, so the dismissal
        // carries across launches.
        activity = launch();
        assertEquals(View.GONE, activity.findViewById(R.id.thanks).getVisibility());
    }
}
