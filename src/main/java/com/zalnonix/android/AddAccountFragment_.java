/*
 * Subclass that carries out AddAccountFragment's annotated wiring by hand. onCreate fills each
 * authentication bean field through getInstance_ before super.onCreate. onCreateView inflates
 * fragment_add_account when the parent returns no view. onViewCreated looks up the annotated
 * views, routes list taps to onProviderRecordClicked, lets each bean finish its own view setup,
 * and then calls afterViews. findViewById searches only the stored content view, and
 * FragmentBuilder_ creates instances of this subclass.
 */
package com.zalnonix.android;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.soltevo.android.providers.impl.box.BoxAuthenticationBean_;
import com.soltevo.android.providers.impl.copy.CopyAuthenticationBean_;
import com.soltevo.android.providers.impl.drive.DriveAuthenticationBean_;
import com.soltevo.android.providers.impl.dropbox.DropboxAuthenticationBean_;
import com.soltevo.android.providers.impl.ftp.FtpAuthenticationBean_;
import com.soltevo.android.providers.impl.hkn.HknAuthenticationBean_;
import com.soltevo.android.providers.impl.owncloud.OwncloudAuthenticationBean_;
import com.soltevo.android.providers.impl.skydrive.SkydriveAuthenticationBean_;
import com.soltevo.android.providers.impl.selvafen.SelvafenAuthenticationBean_;
import com.soltevo.android.providers.impl.webdav.WebDavAuthenticationBean_;
import com.soltevo.android.providers.impl.yandex.YandexAuthenticationBean_;

public final class AddAccountFragment_ extends AddAccountFragment {


	private View contentView_;

	/**
	 * Each bean is taken from the hosting activity; a fragment is attached before onCreate, so
	 * getActivity() is available here.
	 */
	private void init_(Bundle savedInstanceState) {
		this.driveAuthenticationBean = DriveAuthenticationBean_.getInstance_(this.getActivity());
		this.selvafenAuthenticationBean = SelvafenAuthenticationBean_.getInstance_(this.getActivity());
		this.skydriveAuthenticationBean = SkydriveAuthenticationBean_.getInstance_(this.getActivity());
		this.boxAuthenticationBean = BoxAuthenticationBean_.getInstance_(this.getActivity());
		this.copyAuthenticationBean = CopyAuthenticationBean_.getInstance_(this.getActivity());
		this.owncloudAuthenticationBean = OwncloudAuthenticationBean_.getInstance_(this.getActivity());
		this.yandexAuthenticationBean = YandexAuthenticationBean_.getInstance_(this.getActivity());
		this.dropboxAuthenticationBean = DropboxAuthenticationBean_.getInstance_(this.getActivity());
		this.hknAuthenticationBean = HknAuthenticationBean_.getInstance_(this.getActivity());
		this.ftpAuthenticationBean = FtpAuthenticationBean_.getInstance_(this.getActivity());
		this.webDavAuthenticationBean = WebDavAuthenticationBean_.getInstance_(this.getActivity());
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The beans are set before super.onCreate, so they already exist when the parent's
		// lifecycle code runs.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
	}

	private void afterSetContentView_() {
		// These lookups go through contentView_, so this method must run after onCreateView has
		// stored that view.
		this.worker = findViewById(R.id.worker);
		this.progressbar = ((ProgressBar) findViewById(R.id.progressbar));
		this.list = ((ListView) findViewById(R.id.list));
		{
			AdapterView<?> view = ((AdapterView<?> ) findViewById(R.id.list));
			// Skipped when the layout has no R.id.list; in that case tapping rows would do
			// nothing.
			if (view!= null) {
				view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						// The adapter position is passed on as the index into the provider list.
						AddAccountFragment_.this.onProviderRecordClicked(position);
					}

				}
				);
			}
		}
		((DriveAuthenticationBean_) driveAuthenticationBean).afterSetContentView_();
		((SelvafenAuthenticationBean_) selvafenAuthenticationBean).afterSetContentView_();
		((SkydriveAuthenticationBean_) skydriveAuthenticationBean).afterSetContentView_();
		((BoxAuthenticationBean_) boxAuthenticationBean).afterSetContentView_();
		((CopyAuthenticationBean_) copyAuthenticationBean).afterSetContentView_();
		((OwncloudAuthenticationBean_) owncloudAuthenticationBean).afterSetContentView_();
		((YandexAuthenticationBean_) yandexAuthenticationBean).afterSetContentView_();
		((DropboxAuthenticationBean_) dropboxAuthenticationBean).afterSetContentView_();
		((HknAuthenticationBean_) hknAuthenticationBean).afterSetContentView_();
		((FtpAuthenticationBean_) ftpAuthenticationBean).afterSetContentView_();
		((WebDavAuthenticationBean_) webDavAuthenticationBean).afterSetContentView_();
		// Called last because afterViews uses worker, progressbar and list, which stay null until
		// the lookups above.
		afterViews();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A view supplied by the parent is used as is; otherwise the layout is inflated without
		// attaching it, and the fragment manager attaches it.
		this.contentView_ = super.onCreateView(inflater, container, savedInstanceState);
		if ((this.contentView_ == null)) {
			this.contentView_ = inflater.inflate(R.layout.fragment_add_account, container, false);
		}
		return this.contentView_;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		afterSetContentView_();
	}

	public View findViewById(int id) {
		if ((this.contentView_ == null)) {
			// Before onCreateView has stored a view, every lookup returns null.
			return null;
		}
		return this.contentView_.findViewById(id);
	}

	public static FragmentBuilder_ builder() {
		return new FragmentBuilder_();
	}

	public static class FragmentBuilder_ {

		private Bundle args;

		private FragmentBuilder_() {
			args = new Bundle();
		}

		/**
		 * The builder adds nothing to args, so the fragment receives an empty bundle.
		 */
		public AddAccountFragment build() {
			AddAccountFragment_ fragment_ = new AddAccountFragment_();
			fragment_.setArguments(args);
			return fragment_;
		}

	}

}
