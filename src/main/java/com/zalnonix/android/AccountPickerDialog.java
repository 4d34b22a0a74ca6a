/*
 * Shows a dialog that lists the stored accounts of one provider plus an "Add account" row, and
 * reports the choice on the default EventBus. build stores the provider id in the fragment
 * arguments under "provider", and onCreateDialog reads it back and queries the accounts whose
 * ProviderId matches. The tapped index then either posts a StartAddAccountEvent or saves that
 * account's id as the last account and posts AccountSelectedEvent.
 */
package com.zalnonix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.AccountDao;
import com.soltevo.android.providers.Provider;
import com.soltevo.android.providers.ProviderManager;
import com.zalnonix.android.events.AccountSelectedEvent;
import com.zalnonix.android.events.StartAddAccountEvent;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

public class AccountPickerDialog extends DialogFragment {

	public static AccountPickerDialog build(int providerId) {
		AccountPickerDialog dialog = new AccountPickerDialog();
		Bundle arguments = new Bundle();
		arguments.putInt("provider", providerId);
		dialog.setArguments(arguments);
		return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Expects the fragment to come from build, which is the only shown place that puts
		// "provider" into the arguments.
		final int providerId = getArguments().getInt("provider");
		Provider provider = ProviderManager.getInstance().getProviderById(providerId);
		// The query result fixes the row order, so dialog row i shows accounts.get(i).
		final List<Account> accounts = DaoHelper.getAccountDao().queryBuilder().where(AccountDao.Properties.ProviderId.eq(provider.getProviderId())).build().list();
		final List<String> names = new ArrayList<String>();
		for (Account account : accounts) {
			names.add(account.getName());
		}		
		// Appended after all accounts, so its index is always names.size() - 1. Every lower index
		// maps one-to-one onto accounts.
		names.add("Add account");		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Choose account").setItems(names.toArray(new String[0]),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// the last entry is "Add account"
						if (which == names.size() - 1) 
							EventBus.getDefault().post(new StartAddAccountEvent(providerId));			
						else {		
							// Example: with two accounts, names holds three entries, so which 0 or
							// 1 lands here and which 2 takes the add branch. The preference is
							// written before the event is posted.
							StartupApplication.getPreferences().lastAccountId().put(accounts.get(which).getId());
							EventBus.getDefault().post(new AccountSelectedEvent());
						}
			}
		});
		return builder.create();
	}

}
