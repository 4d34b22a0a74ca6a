// A stand-in for Google Play services' account picker screen, for running under Robolectric: a
// list of the device's accounts of the allowed types; a tap returns the account's name and type
// (RESULT_OK), back returns RESULT_CANCELED.
package com.google.android.gms.common;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AccountPickerActivity extends ListActivity {

    /** The action the manifest entry of this activity answers. */
    static final String ACTION_PICK_ACCOUNT = "com.google.android.gms.common.standin.PICK_ACCOUNT";

    static final String EXTRA_ACCOUNT_TYPES = "allowableAccountTypes";

    private final List<Account> accounts = new ArrayList<Account>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] types = getIntent().getStringArrayExtra(EXTRA_ACCOUNT_TYPES);
        AccountManager accountManager = AccountManager.get(this);
        List<String> names = new ArrayList<String>();
        for (Account account : accountManager.getAccounts()) {
            if (types == null || Arrays.asList(types).contains(account.type)) {
                accounts.add(account);
                names.add(account.name);
            }
        }
        setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
    }

    @Override
    protected void onListItemClick(ListView list, View view, int position, long id) {
        Intent data = new Intent();
        data.putExtra(AccountManager.KEY_ACCOUNT_NAME, accounts.get(position).name);
        data.putExtra(AccountManager.KEY_ACCOUNT_TYPE, accounts.get(position).type);
        setResult(RESULT_OK, data);
        finish();
    }
}
