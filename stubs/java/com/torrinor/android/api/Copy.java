// A stand-in for Copy's SDK client, for running under Robolectric. Sign-in is plain:
// CopyLoginActivity signs in at once, with a new token pair, to the account whose files the
// requests keep in a folder on this machine (see requests.Request).
package com.torrinor.android.api;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.torrinor.android.api.entities.TokenPair;
import com.torrinor.android.exceptions.UnableToFetchTokensException;

public class Copy {

    public static final int REQUEST_CODE_LOGIN = 1303;
    static final String EXTRA_TOKEN = "token";
    static final String EXTRA_TOKEN_SECRET = "token_secret";

    public Copy(String apiKey, String apiSecret) {
    }

    public static void startLoginActivity(String apiKey, String apiSecret, Activity activity) {
        activity.startActivityForResult(new Intent(activity, CopyLoginActivity.class), REQUEST_CODE_LOGIN);
    }

    public static void startLoginActivity(String apiKey, String apiSecret, Fragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), CopyLoginActivity.class),
                REQUEST_CODE_LOGIN);
    }

    /** The token pair CopyLoginActivity answered with. */
    public static TokenPair getTokensFromResult(int requestCode, int resultCode, Intent data)
            throws UnableToFetchTokensException {
        if (requestCode != REQUEST_CODE_LOGIN || resultCode != Activity.RESULT_OK || data == null) {
            throw new UnableToFetchTokensException("the sign-in did not finish");
        }
        return new TokenPair(data.getStringExtra(EXTRA_TOKEN), data.getStringExtra(EXTRA_TOKEN_SECRET));
    }
}
