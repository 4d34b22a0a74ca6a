/*
 * Declares each shared-preference key with its default value. AndroidAnnotations reads this
 * interface through @SharedPref, and Preferences_ mirrors these keys and defaults.
 */
package com.soltevo.android.settings;

import com.googlecode.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import com.googlecode.androidannotations.annotations.sharedpreferences.DefaultLong;
import com.googlecode.androidannotations.annotations.sharedpreferences.DefaultString;
import com.googlecode.androidannotations.annotations.sharedpreferences.SharedPref;

@SharedPref
public interface Preferences {

	/**
	 * The id-like keys default to -1, so a read before any write yields -1 rather than a
	 * valid-looking 0.
	 */
	@DefaultLong(-1)
	long freeUpload();

	@DefaultLong(-1)
	long lastAccountId();

	@DefaultLong(-1)
	long lastRemoteFolderId();

	@DefaultBoolean(true)
	boolean firstStart();

	@DefaultBoolean(false)
	boolean finishedWizard();

	@DefaultBoolean(true)
	boolean allowStatistics();

	/**
	 * The folder lists default to an empty string, not null.
	 */
	@DefaultString("")
	String localFolders();

	@DefaultString("")
	String remoteFolders();

	@DefaultBoolean(false)
	boolean uploadOnlyOnLoading();

	@DefaultBoolean(false)
	boolean uploadOnRomaing();

	@DefaultBoolean(false)
	boolean uploadVideosOnMobileNetwork();

	@DefaultBoolean(false)
	boolean uploadPhotosOnMobileNetwork();
	
	@DefaultBoolean(false)
	boolean showedThanksForPurchasingCloudii();
	
	@DefaultBoolean(false)
	boolean boughtLicenseKey();
	
	/**
	 * Unlike the id keys, this value starts at 0.
	 */
	@DefaultLong(0)
	long latestUploadedFile();

}
