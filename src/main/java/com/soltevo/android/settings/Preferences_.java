/*
 * Gives typed access to one private SharedPreferences file. Each reader method returns a field
 * bound to a key and the same default that Preferences declares. edit() returns
 * PreferencesEditor_, whose methods return writable fields for the same keys. The file name comes
 * from the class of the Context passed in, so different Context classes open different files.
 */
package com.soltevo.android.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.googlecode.androidannotations.api.sharedpreferences.BooleanPrefEditorField;
import com.googlecode.androidannotations.api.sharedpreferences.BooleanPrefField;
import com.googlecode.androidannotations.api.sharedpreferences.EditorHelper;
import com.googlecode.androidannotations.api.sharedpreferences.LongPrefEditorField;
import com.googlecode.androidannotations.api.sharedpreferences.LongPrefField;
import com.googlecode.androidannotations.api.sharedpreferences.SharedPreferencesHelper;
import com.googlecode.androidannotations.api.sharedpreferences.StringPrefEditorField;
import com.googlecode.androidannotations.api.sharedpreferences.StringPrefField;

public final class Preferences_ extends SharedPreferencesHelper {

	public Preferences_(Context context) {
		// The file is named after the local class name plus "_Preferences", opened with
		// MODE_PRIVATE.
		super(context.getSharedPreferences(getLocalClassName(context) + "_Preferences", Context.MODE_PRIVATE));
	}

	/**
	 * Removes the package prefix from the context's class name. Example: package "com.example.app"
	 * with class "com.example.app.MainActivity" gives "MainActivity". A class "com.example.apps.X"
	 * starts with the package string, but the character after the prefix is 's', not '.', so the
	 * full name is returned.
	 */
	private static String getLocalClassName(Context context) {
		String packageName = context.getPackageName();
		String className = context.getClass().getName();
		int packageLen = packageName.length();

		// The length and dot checks stop a mere string prefix match from being taken as a package
		// match.
		if (!className.startsWith(packageName) || className.length() <= packageLen || className.charAt(packageLen) != '.') {
			return className;
		}

		return className.substring(packageLen + 1);
	}

	/**
	 * Each call wraps the same SharedPreferences in a new editor.
	 */
	public PreferencesEditor_ edit() {
		return new PreferencesEditor_(getSharedPreferences());
	}

	/**
	 * Key strings and defaults here must match Preferences; a typo would read a different key than
	 * the editor writes.
	 */
	public BooleanPrefField allowStatistics() {
		return booleanField("allowStatistics", true);
	}

	public BooleanPrefField boughtLicenseKey() {
		return booleanField("boughtLicenseKey", false);
	}

	public BooleanPrefField finishedWizard() {
		return booleanField("finishedWizard", false);
	}

	public BooleanPrefField firstStart() {
		return booleanField("firstStart", true);
	}

	public LongPrefField freeUpload() {
		// Long defaults are written as -1L and 0L so they match the long type of the field.
		return longField("freeUpload", -1L);
	}

	public LongPrefField lastAccountId() {
		return longField("lastAccountId", -1L);
	}

	public LongPrefField lastRemoteFolderId() {
		return longField("lastRemoteFolderId", -1L);
	}

	public LongPrefField latestUploadedFile() {
		// The only long key whose default is 0 instead of -1.
		return longField("latestUploadedFile", 0L);
	}

	public StringPrefField localFolders() {
		// String keys default to the empty string, as in Preferences.
		return stringField("localFolders", "");
	}

	public StringPrefField remoteFolders() {
		return stringField("remoteFolders", "");
	}

	public BooleanPrefField showedThanksForPurchasingCloudii() {
		return booleanField("showedThanksForPurchasingCloudii", false);
	}

	/**
	 * The key keeps the exact spelling used in Preferences; renaming it would orphan values
	 * already stored under the old key.
	 */
	public BooleanPrefField uploadOnRomaing() {
		return booleanField("uploadOnRomaing", false);
	}

	public BooleanPrefField uploadOnlyOnLoading() {
		return booleanField("uploadOnlyOnLoading", false);
	}

	public BooleanPrefField uploadPhotosOnMobileNetwork() {
		return booleanField("uploadPhotosOnMobileNetwork", false);
	}

	public BooleanPrefField uploadVideosOnMobileNetwork() {
		return booleanField("uploadVideosOnMobileNetwork", false);
	}

	/**
	 * The self-type parameter lets each field setter return this editor, so several writes can be
	 * chained.
	 */
	public static final class PreferencesEditor_ extends EditorHelper<PreferencesEditor_> {

		/**
		 * Package-private, so editors are obtained only through edit().
		 */
		PreferencesEditor_(SharedPreferences sharedPreferences) {
			super(sharedPreferences);
		}

		public BooleanPrefEditorField<PreferencesEditor_> allowStatistics() {
			// Editor fields carry only the key; defaults apply when reading, not when writing.
			return booleanField("allowStatistics");
		}

		public BooleanPrefEditorField<PreferencesEditor_> boughtLicenseKey() {
			return booleanField("boughtLicenseKey");
		}

		public BooleanPrefEditorField<PreferencesEditor_> finishedWizard() {
			return booleanField("finishedWizard");
		}

		public BooleanPrefEditorField<PreferencesEditor_> firstStart() {
			return booleanField("firstStart");
		}

		public LongPrefEditorField<PreferencesEditor_> freeUpload() {
			return longField("freeUpload");
		}

		public LongPrefEditorField<PreferencesEditor_> lastAccountId() {
			return longField("lastAccountId");
		}

		public LongPrefEditorField<PreferencesEditor_> lastRemoteFolderId() {
			return longField("lastRemoteFolderId");
		}

		public LongPrefEditorField<PreferencesEditor_> latestUploadedFile() {
			return longField("latestUploadedFile");
		}

		public StringPrefEditorField<PreferencesEditor_> localFolders() {
			return stringField("localFolders");
		}

		public StringPrefEditorField<PreferencesEditor_> remoteFolders() {
			return stringField("remoteFolders");
		}

		public BooleanPrefEditorField<PreferencesEditor_> showedThanksForPurchasingCloudii() {
			return booleanField("showedThanksForPurchasingCloudii");
		}

		public BooleanPrefEditorField<PreferencesEditor_> uploadOnRomaing() {
			return booleanField("uploadOnRomaing");
		}

		public BooleanPrefEditorField<PreferencesEditor_> uploadOnlyOnLoading() {
			return booleanField("uploadOnlyOnLoading");
		}

		public BooleanPrefEditorField<PreferencesEditor_> uploadPhotosOnMobileNetwork() {
			return booleanField("uploadPhotosOnMobileNetwork");
		}

		public BooleanPrefEditorField<PreferencesEditor_> uploadVideosOnMobileNetwork() {
			return booleanField("uploadVideosOnMobileNetwork");
		}
	}
}
