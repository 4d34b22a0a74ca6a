/*
 * Application singleton that exposes the generated preferences and the application context through
 * static accessors, opens the DAO helper, starts the upload service on creation and decides
 * whether pro features are unlocked. The constructor stores the instance before onCreate, but
 * prefs is assigned only by the generated subclass's init_, so getPreferences returns null until
 * that has run.
 */
package com.zalnonix.android;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;

import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.settings.Preferences_;
import com.googlecode.androidannotations.annotations.EApplication;
import com.googlecode.androidannotations.annotations.Trace;
import com.googlecode.androidannotations.annotations.sharedpreferences.Pref;

@EApplication
public class StartupApplication extends Application {

	private static Context context;
	private static StartupApplication instance;

	public StartupApplication() {
		instance = this;
	}

	public static Context getContext() {
		return context;
	}

	@Pref
	protected Preferences_ prefs;
	/**
	 * Created during static initialisation, so it binds to the Looper of the thread that first
	 * initialises this class.
	 */
	public static final Handler handler = new Handler();

	public static Preferences_ getPreferences() {
		return getInstance().prefs;
	}

	private static StartupApplication getInstance() {
		return instance;
	}

	@Trace
	@Override
	public void onCreate() {
		super.onCreate();
		// Stored statically for getContext(), which returns null until this point.
		context = getApplicationContext();
		// The database is opened before the upload service is started; onTerminate closes it
		// again.
		DaoHelper.open(this);
		context.startService(UploadService_.intent(context).get());
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
		DaoHelper.close();
	}

	/**
	 * Reports whether a package with this name is installed, since getPackageInfo throws
	 * NameNotFoundException otherwise.
	 */
	private static boolean validateSettings(String packagename, Context context) {
		boolean valid = true;
		PackageManager pm = context.getPackageManager();
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			valid = false;
		}
		return valid;

	}

	public static boolean purchasedCloudii(Context context) {
		try {
			ContentResolver resolver = context.getContentResolver();
			// Reads the first column of the first row as a long; only the value 1 counts as
			// purchased, and it also sets boughtLicenseKey so later checks skip this query.
			Cursor provider = resolver.query(Uri.parse("content://com.soltevo.android.provider"), null, null, null, null);
			if (provider != null && provider.moveToFirst()) {
				long valid = provider.getLong(0);
				if (valid == 1) {
					getPreferences().boughtLicenseKey().put(true);
				}
				return valid == 1;
			}
		} catch (Exception e) {

		}
		// A null cursor, an empty result or any exception thrown by the query all give false.
		return false;
	}

	public static boolean validateSettingsForApplication(Context context) {
		boolean valid = true;
		// A stored license flag short-circuits every other check.
		if (getPreferences().boughtLicenseKey().get()) {
			return true;
		}
		if (context == null) {
			valid = false;
		} else {
			// a cloudii purchase also unlocks the pro features
			if (purchasedCloudii(context)) {
				valid = true;
			} else if (!validateSettings(context.getPackageName() + "pro", context)) {
				valid = false;
			}
		}

		return valid;
	}
}
