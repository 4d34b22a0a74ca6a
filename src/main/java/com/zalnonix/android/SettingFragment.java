/*
 * Builds the settings list and reacts to taps on it: constructSettings adds headlines and entries
 * keyed by the int constants, loadFromPreferences copies stored values into entries, and
 * onSettingClicked flips the matching preference and then posts a start or cancel transfer event
 * on the EventBus, based on the new value and the current network or battery state. The wizard
 * entry resets the wizard flag and swaps in the connection screen, and the pro and thanks entries
 * open a store page. The fragment also serves as the adapter's view-holder callback, giving
 * headlines and entries alternating light and dark backgrounds.
 */
package com.zalnonix.android;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;

import com.github.sellatec.genericstateadapter.GenericStateAdapter;
import com.github.sellatec.simplesettingslibrary.entries.SettingEntry;
import com.github.sellatec.simplesettingslibrary.entries.SettingHeadline;
import com.github.sellatec.simplesettingslibrary.entries.ui.BaseSettingsListFragment;
import com.github.sellatec.simplesettingslibrary.entries.ui.SettingAdapter;
import com.googlecode.androidannotations.annotations.EFragment;
import com.zalnonix.android.events.CancelTransferEvent;
import com.zalnonix.android.events.StartTransferEvent;

import de.greenrobot.event.EventBus;

@EFragment(R.layout.fragment_setting)
public class SettingFragment extends BaseSettingsListFragment implements SettingAdapter.IViewHolder {

	/**
	 * Keys that identify entries in loadFromPreferences and onSettingClicked; they must stay
	 * distinct from each other and from the key 16 used for the disabled informational entry.
	 */
	private static final int WIZARD = 5;
	private static final int THANKS = 8;
	private static final int PRO = 6;
	private static final int LIMIT = 7;
	private static final int CHARGING = 4;
	private static final int ROAMING = 3;
	private static final int VIDEO_MOBILE = 2;
	private static final int IMAGE_MOBILE = 1;

	@Override
	protected void constructSettings() {
		// Makes the adapter call back into the on...FillViewHolder and on...FillView methods below
		// to set row backgrounds.
		getAdapter().setViewHolderCallback(this);
		addEntry(new SettingHeadline(R.string.connection));
		addEntry(new SettingEntry(IMAGE_MOBILE, R.string.images,
				R.string.upload_images_when_connected_to_a_mobile_network_, true));
		addEntry(new SettingEntry(VIDEO_MOBILE, R.string.videos,
				R.string.upload_videos_when_connected_to_a_mobile_network_, true));
		addEntry(new SettingEntry(ROAMING, R.string.roaming, R.string.roaming_description,
				true));
		addEntry(new SettingEntry(CHARGING, R.string.charging,
				R.string.charging_descirption, true));
		addEntry(new SettingHeadline(R.string.setup));
		addEntry(new SettingEntry(WIZARD, R.string.restart_wizard,
				R.string.restart_wizard_desc, false));
		// The pro section, including the upload counter shown as a count over 20, is added only
		// when the app is not unlocked by the stored license flag, a detected purchase or an
		// installed package named after this one with pro appended.
		if (!StartupApplication.validateSettingsForApplication(getActivity())) {
			addEntry(new SettingHeadline(R.string.zalnonix_pro));
			addEntry(new SettingEntry(16, R.string.free_for_cloudii_pro_users, R.string.free_for_cloudii_pro_users_desc, false).disable());
			addEntry(new SettingEntry(PRO, R.string.zalnonix_pro,
					R.string.zalnonix_pro_desc, false));
			// Description resource 0 is passed because the text is supplied as a string instead; a
			// getValidDates() value of 7 shows as 7/20.
			addEntry(new SettingEntry(LIMIT, R.string.upload_limit, 0, false)
					.setStringDescription(new StringBuilder().append(UploadService.getInstance().getValidDates())
							.append("/20").toString()).disable());
		}
		addEntry(new SettingHeadline(R.string.about));
		addEntry(new SettingEntry(THANKS, R.string.thanks, R.string.thanks_desc, false));
	}

	@Override
	protected void loadFromPreferences(SettingEntry entry) {
		// Only the four toggles and the limit counter read stored state; any other key falls
		// through unchanged.
		switch (entry.getKey()) {
		case IMAGE_MOBILE:
			entry.setChecked(StartupApplication.getPreferences().uploadPhotosOnMobileNetwork().get());
			break;
		case VIDEO_MOBILE:
			entry.setChecked(StartupApplication.getPreferences().uploadVideosOnMobileNetwork().get());
			break;
		case ROAMING:
			entry.setChecked(StartupApplication.getPreferences().uploadOnRomaing().get());
			break;
		case CHARGING:
			entry.setChecked(StartupApplication.getPreferences().uploadOnlyOnLoading().get());
			break;
		// Rebuilds the counter text, so it reflects the service's current value whenever the entry
		// is reloaded, including after each click.
		case LIMIT:
			entry.setStringDescription(new StringBuilder().append(UploadService.getInstance().getValidDates())
					.append("/20").toString());
			break;
		}
	}

	@Override
	public boolean onSettingClicked(SettingEntry entry) {
		switch (entry.getKey()) {
		case IMAGE_MOBILE:
			// Each toggle first inverts the stored boolean and then reads it back to choose which
			// event to post.
			StartupApplication.getPreferences().uploadPhotosOnMobileNetwork()
					.put(!StartupApplication.getPreferences().uploadPhotosOnMobileNetwork().get());
			// Transfers may go on when mobile upload is now allowed or Wi-Fi is connected anyway;
			// for example, switching the option off with Wi-Fi disconnected posts
			// CancelTransferEvent.
			if (StartupApplication.getPreferences().uploadPhotosOnMobileNetwork().get() || isWifiConnected()) {
				EventBus.getDefault().post(new StartTransferEvent());
			} else {
				EventBus.getDefault().post(new CancelTransferEvent());
			}
			break;
		case VIDEO_MOBILE:
			StartupApplication.getPreferences().uploadVideosOnMobileNetwork()
					.put(!StartupApplication.getPreferences().uploadVideosOnMobileNetwork().get());
			if (StartupApplication.getPreferences().uploadVideosOnMobileNetwork().get() || isWifiConnected()) {
				EventBus.getDefault().post(new StartTransferEvent());
			} else {
				EventBus.getDefault().post(new CancelTransferEvent());
			}
			break;
		case ROAMING:
			StartupApplication.getPreferences().uploadOnRomaing().put(!StartupApplication.getPreferences().uploadOnRomaing().get());
			// A start event is posted when roaming upload is enabled or the active network is not
			// roaming; only a disabled option while roaming cancels.
			if (StartupApplication.getPreferences().uploadOnRomaing().get() || !isRoaming()) {
				EventBus.getDefault().post(new StartTransferEvent());
			} else {
				EventBus.getDefault().post(new CancelTransferEvent());
			}
			break;
		case CHARGING:
			StartupApplication.getPreferences().uploadOnlyOnLoading().put(!StartupApplication.getPreferences().uploadOnlyOnLoading().get());
			IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
			// Registering a null receiver for the sticky battery broadcast returns the last
			// battery intent without subscribing to later updates.
			Intent batteryStatus = getActivity().registerReceiver(null, ifilter);
			// Are we charging / charged?
			int status = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			// A missing status extra gives -1, which counts as not charging.
			boolean isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
			// Cancels only when charging is now required and the battery is neither charging nor
			// full; switching the option off always posts a start event.
			if (StartupApplication.getPreferences().uploadOnlyOnLoading().get() && !isCharging) {
				EventBus.getDefault().post(new CancelTransferEvent());
			} else {
				EventBus.getDefault().post(new StartTransferEvent());
			}
			break;
		case WIZARD:
			// Clearing the flag makes MainActivity choose between the connection and wizard
			// screens again on its next fresh start.
			StartupApplication.getPreferences().finishedWizard().put(false);
			// Popping with a null name and the inclusive flag removes every back-stack entry,
			// including the one that opened settings over the transfer list, before the connection
			// screen replaces it.
			getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
			// This replacement is not added to the back stack, so Back does not return to
			// settings.
			fragmentTransaction.replace(R.id.fragmentContainer, ConnectionFragment_
					.builder().build(), "manage");
			fragmentTransaction.commit();
			break;
		case PRO: {
			// The pro edition's id is this app's package name with pro appended, e.g.
			// com.zalnonix.android becomes com.zalnonix.androidpro.
			String appPackageName = new StringBuilder().append(getActivity().getPackageName()).append("pro")
					.toString(); // getPackageName()
									// from
									// Context
									// or
									// Activity
									// object
			try {
				// The market: URI opens the store app; if no activity handles it, the web store
				// URL is opened instead.
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + appPackageName)));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="
								+ appPackageName)));
			}
			break;
		}
		case THANKS: {
			// Same store lookup as the pro entry, but for this app's own page.
			String appPackageName = getActivity().getPackageName(); // getPackageName()
																	// from
																	// Context
																	// or
																	// Activity
																	// object
			try {
				startActivity(new Intent(Intent.ACTION_VIEW, Uri
						.parse("market://details?id=" + appPackageName)));
			} catch (ActivityNotFoundException anfe) {
				startActivity(new Intent(
						Intent.ACTION_VIEW,
						Uri.parse("http://play.google.com/store/apps/details?id="
								+ appPackageName)));
			}
			break;
		}
		}
		// Every click ends by reloading the tapped entry, so its checkbox or counter shows the
		// value just stored.
		loadFromPreferences(entry);
		return true;
	}

	/**
	 * Checks the Wi-Fi network specifically, whichever network is currently active.
	 */
	private boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		return wifi.isConnected();
	}

	private boolean isRoaming() {
		ConnectivityManager connManager = (ConnectivityManager) getActivity().getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// no active network (e.g. airplane mode) means not roaming
		NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
		return activeNetwork != null && activeNetwork.isRoaming();
	}

	@Override
	protected int getEntryLayout() {
		return R.layout.row_entry;
	}

	@Override
	protected int getHeadlineLayout() {
		return R.layout.row_headline;
	}

	@Override
	public void onHeadlineFillViewHolder(GenericStateAdapter.GenericViewHolder viewHolder) {
		// Registers the background view in the holder so the fill methods can fetch it by id.
		viewHolder.add(R.id.background);

	}

	@Override
	public void onEntryFillViewHolder(GenericStateAdapter.GenericViewHolder viewHolder) {
		viewHolder.add(R.id.background);

	}

	@Override
	public void onHeadlineFillView(SettingHeadline item, int position,
			GenericStateAdapter.GenericViewHolder viewHolder) {
		// Backgrounds alternate by adapter position across headlines and entries together, e.g.
		// position 0 is light and position 1 is dark.
		if (position % 2 == 0) {
			viewHolder.get(R.id.background).setBackgroundResource(R.drawable.row_file_browser_light);
		} else {
			viewHolder.get(R.id.background).setBackgroundResource(R.drawable.row_file_browser_dark);
		}

	}

	@Override
	public void onEntryFillView(SettingEntry item, int position, GenericStateAdapter.GenericViewHolder viewHolder) {
		if (position % 2 == 0) {
			viewHolder.get(R.id.background).setBackgroundResource(R.drawable.row_file_browser_light);
		} else {
			viewHolder.get(R.id.background).setBackgroundResource(R.drawable.row_file_browser_dark);
		}
	}

}
