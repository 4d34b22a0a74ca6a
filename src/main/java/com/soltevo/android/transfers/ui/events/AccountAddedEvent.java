/*
 * Carries the newly added Account to EventBus subscribers.
 */
package com.soltevo.android.transfers.ui.events;

import com.soltevo.android.database.dao.Account;

public class AccountAddedEvent {

	/**
	 * Final, and set only by the constructor.
	 */
	private final Account account;

	public AccountAddedEvent(Account account) {
		this.account = account;
	}

	public Account getAccount() {
		return account;
	}
}
