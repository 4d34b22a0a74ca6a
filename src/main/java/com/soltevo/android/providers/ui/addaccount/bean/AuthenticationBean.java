/*
 * Base for provider-specific sign-in flows. Subclasses start authentication from either an
 * Activity or a Fragment. They report progress and results by posting events on the default
 * EventBus, so listeners need no reference to the bean.
 */
package com.soltevo.android.providers.ui.addaccount.bean;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;

import com.soltevo.android.database.dao.Account;
import com.soltevo.android.providers.Provider;
import com.soltevo.android.transfers.ui.events.AccountAddedEvent;
import com.soltevo.android.transfers.ui.events.WorkerFinishedEvent;
import com.soltevo.android.transfers.ui.events.WorkerStartedEvent;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.RootContext;

import de.greenrobot.event.EventBus;

@EBean
public abstract class AuthenticationBean {

	/**
	 * Injected by AndroidAnnotations with the context the bean was created in.
	 */
	@RootContext
	protected Context context;

	public abstract void startAuthentication(Activity activity);

	public abstract void startAuthentication(Fragment fragment);

	protected final void sendAccountAddedEvent(Account account) {
		EventBus.getDefault().post(new AccountAddedEvent(account));
	}

	/**
	 * Posts a WorkerStartedEvent; the provider argument is not part of the event.
	 */
	protected final void sendAccountFetchingStartedEvent(Provider provider)  {
		EventBus.getDefault().post(new WorkerStartedEvent());
	}

	protected final void sendAccountFetchingFinishedEvent()  {
		EventBus.getDefault().post(new WorkerFinishedEvent());
	}
}
