/*
 * Hosts a single fragment container and, when it is empty, picks the screen to show: the
 * connection screen if the wizard is unfinished but connections exist, the wizard if none exist,
 * and otherwise the transfer list. Each setContentView overload starts a BugSense session before
 * the layout is set, so crash reporting begins whichever overload the annotation framework calls.
 * onStart shows a thanks panel once, and its button hides it.
 */
package com.zalnonix.android;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.view.View;
import android.view.ViewGroup;

import com.bugsense.trace.BugSenseHandler;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_main)
public class MainActivity extends Activity {
	private static final boolean RESET_WIZARD = false;
	@ViewById
	protected View thanks;

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		super.setContentView(view, params);
	}

	@Override
	public void setContentView(View view) {
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		super.setContentView(view);
	}

	@Override
	public void setContentView(int layoutResID) {
		BugSenseHandler.initAndStartSession(this, "YOUR_BUGSENSE_API_KEY");
		super.setContentView(layoutResID);
	}

	@AfterViews
	protected void afterViews() {
		getActionBar().hide();

		// The container is filled only when empty, so a fragment restored by the FragmentManager
		// after a configuration change is kept rather than replaced by a new one.
		if (getFragmentManager().findFragmentById(R.id.fragmentContainer) == null) {
			if (!StartupApplication.getPreferences().finishedWizard().get()) {
				// With the wizard unfinished, existing not-deleted connections lead to the
				// connection screen rather than the full wizard.
				if (UploadService.getNotDeletedConnections().size() > 0) {
					FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
					fragmentTransaction.replace(R.id.fragmentContainer, ConnectionFragment_
							.builder().build(), null);
					fragmentTransaction.commit();
				} else {
					FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
					fragmentTransaction
							.replace(R.id.fragmentContainer, WizardFragment_.builder().build(), null);
					fragmentTransaction.commit();
				}
			} else {
				FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
				fragmentTransaction.replace(R.id.fragmentContainer, TransferFragment_.builder()
						.build(), null);
				fragmentTransaction.commit();
			}
		}

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The stored flag is tested first, so the content-provider query in purchasedCloudii runs
		// only until the panel has been shown once; the flag is written before the panel appears,
		// so it shows at most once.
		if (!StartupApplication.getPreferences().showedThanksForPurchasingCloudii().get() && StartupApplication.purchasedCloudii(this)) {
			StartupApplication.getPreferences().showedThanksForPurchasingCloudii().put(true);
			thanks.setVisibility(View.VISIBLE);
		}
	}

	@Click(R.id.zalnonixPro)
	protected void btnAwesomeClicked() {
		thanks.setVisibility(View.GONE);
	}

}
