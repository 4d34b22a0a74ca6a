// A stand-in for Copy's SDK login screen, for running under Robolectric: a plain sign-in that
// answers at once with a new token pair.
package com.torrinor.android.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class CopyLoginActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent result = new Intent();
        result.putExtra(Copy.EXTRA_TOKEN, UUID.randomUUID().toString());
        result.putExtra(Copy.EXTRA_TOKEN_SECRET, UUID.randomUUID().toString());
        setResult(RESULT_OK, result);
        finish();
    }
}
