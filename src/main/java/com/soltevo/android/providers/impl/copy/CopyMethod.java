/*
 * Shared base for the Copy operations: builds a new API client on each call and rebuilds an
 * account's token pair from its stored public and private keys.
 */
package com.soltevo.android.providers.impl.copy;

import com.torrinor.android.api.Copy;
import com.torrinor.android.api.entities.TokenPair;
import com.soltevo.android.database.dao.Account;

class CopyMethod {

    protected Copy getApi() {
        return new Copy("YOUR_COPY_API_KEY", "YOUR_COPY_API_SECRET");
    }

    protected TokenPair getTokenPair(final Account account) {
        return new TokenPair(account.getPublicKey(), account.getPrivateKey());
    }
}
