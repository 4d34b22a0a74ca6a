// A stand-in for Google Play services' account picker, for running under Robolectric: the intent
// (action AccountPickerActivity.ACTION_PICK_ACCOUNT) starts AccountPickerActivity, which lists the
// device's accounts of the allowed types.
package com.google.android.gms.common;

import android.accounts.Account;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

public final class AccountPicker {

    private AccountPicker() {
    }

    public static Intent newChooseAccountIntent(Account selectedAccount, ArrayList<Account> allowableAccounts,
            String[] allowableAccountTypes, boolean alwaysPromptForAccount, String descriptionOverrideText,
            String addAccountAuthTokenType, String[] addAccountRequiredFeatures, Bundle addAccountOptions) {
        Intent intent = new Intent(AccountPickerActivity.ACTION_PICK_ACCOUNT);
        intent.putExtra(AccountPickerActivity.EXTRA_ACCOUNT_TYPES, allowableAccountTypes);
        return intent;
    }
}
