/*
 * Shared helpers for the SelvaFen operations. They build an API client from an account's stored
 * keys, turn a remote entry's id into a reference URL and a short id, and write a refreshed access
 * token back to the database. getId relies on getRefUrl, which cuts off the '/contents' or '/data'
 * tail that folder and file ids carry.
 */
package com.soltevo.android.providers.impl.selvafen;

import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.zalnonix.android.ApplicationConstants;
import com.selvafen.SelvaFenApi;

class SelvaFenMethod {

    protected int getProviderId() {
        return ApplicationConstants.PROVIDER_SELVAFEN;
    }

    /**
     * Takes the last path segment of the reference URL. For example, file id 'x/items/42/data'
     * gives ref 'x/items/42' and id '42'.
     */
    protected String getId(final RemoteEntry remoteEntry) {
        final String refUrl = getRefUrl(remoteEntry);
        return refUrl.substring(refUrl.lastIndexOf("/") + 1);
    }

    /**
     * The account's public key, which holds the access token, goes first and its private key
     * second, followed by the app-wide SelvaFen constants.
     */
    protected SelvaFenApi getApi(final Account account) {
        return new SelvaFenApi(account.getPublicKey(), account.getPrivateKey(), ApplicationConstants.SELVAFEN_APP_ID,
                ApplicationConstants.SELVAFEN_ACCESS_KEY, ApplicationConstants.SELVAFEN_PRIVATE_ACCESS_KEY);

    }

    protected String getRefUrl(final RemoteEntry remoteEntry) {
        return getRefUrl(remoteEntry.getRemoteId(), remoteEntry.getFolder());
    }

    protected void updateToken(final Account account, final SelvaFenApi api) {
        // Reloads the row by id instead of saving the passed object, so only the stored public key
        // changes, set to the token the api currently holds.
        final Account acc = DaoHelper.load(Account.class, account.getId());
        acc.setPublicKey(api.getAccessToken());
        DaoHelper.save(acc, acc.getId());
    }

    /**
     * Folder ids end in '/contents' and file ids in '/data', and everything from the last such
     * marker on is dropped. If the marker is absent, lastIndexOf gives -1 and substring throws
     * StringIndexOutOfBoundsException.
     */
    protected String getRefUrl(final String remoteId, final boolean isFolder) {
        if (isFolder) {
            return remoteId.substring(0, remoteId.lastIndexOf("/contents"));
        } else {
            return remoteId.substring(0, remoteId.lastIndexOf("/data"));
        }
    }
}
