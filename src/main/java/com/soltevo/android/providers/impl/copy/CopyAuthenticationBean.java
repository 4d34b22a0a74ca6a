/*
 * Runs the Copy login flow and turns its result into a stored account. startAuthentication
 * remembers the hosting activity and opens the library's login screen. The host then passes its
 * activity result to onActivityResult, which gets a token pair from it, fetches the user, finds or
 * creates the matching Account row, stores the tokens and announces the account. The finished
 * event is sent from a finally block, so it also follows failed attempts. release drops the held
 * activity.
 */
package com.soltevo.android.providers.impl.copy;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.torrinor.android.api.Copy;
import com.torrinor.android.api.entities.TokenPair;
import com.torrinor.android.api.entities.User;
import com.torrinor.android.api.requests.UserRequest;
import com.torrinor.android.exceptions.RequestFailedException;
import com.torrinor.android.exceptions.UnableToFetchTokensException;
import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.AccountDao;
import com.soltevo.android.providers.ProviderManager;
import com.soltevo.android.providers.ui.addaccount.bean.AuthenticationBean;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.Trace;
import com.zalnonix.android.ApplicationConstants;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.IOException;
import java.util.ArrayList;

@EBean
public class CopyAuthenticationBean extends AuthenticationBean {

    /**
     * Set by either startAuthentication overload and cleared by release.
     */
    private Activity authenticationActivity;

    private final ArrayList<String> authorizationRequests = new ArrayList<String>();

    @Override
    @Trace
    public void startAuthentication(final Activity authenticationActivity) {
        this.authenticationActivity = authenticationActivity;
        Copy.startLoginActivity("YOUR_COPY_API_KEY", "YOUR_COPY_API_SECRET", authenticationActivity);
    }

    @Override
    @Trace
    public void startAuthentication(final Fragment authenticationFragment) {
        // The fragment overload stores the fragment's host activity, so both entry points leave
        // the same field set.
        this.authenticationActivity = authenticationFragment.getActivity();
        Copy.startLoginActivity("YOUR_COPY_API_KEY", "YOUR_COPY_API_SECRET", authenticationFragment);
    }

    @Trace
    public void release() {
        authenticationActivity = null;
    }

    /**
     * Runs off the calling thread because it does network and database work; the subclass hands it
     * to BackgroundExecutor.
     */
    @Background
    @Trace
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        sendAccountFetchingStartedEvent(ProviderManager.getInstance().getProviderById(ApplicationConstants.PROVIDER_COPY));
        try {
            final TokenPair tPair = Copy.getTokensFromResult(requestCode, resultCode, data);
            // Goes on only when both token and secret are non-null and non-empty; otherwise
            // nothing is saved and only the start and finish events fire.
            if ((tPair != null) && (tPair.getToken() != null) && (tPair.getTokenSecret() != null)
                    && (tPair.getToken().length() != 0) && (tPair.getTokenSecret().length() != 0)) {
                final Copy copy = new Copy("YOUR_COPY_API_KEY", "YOUR_COPY_API_SECRET");
                final UserRequest userRequest = new UserRequest(copy, tPair);

                final User user = userRequest.execute();

                final QueryBuilder<Account> queryBuilder = DaoHelper.getAccountDao().queryBuilder();
                // Matches on the remote user id, turned into a string, together with the provider
                // id, so logging in again as the same user updates that row instead of adding a
                // second one.
                queryBuilder.where(AccountDao.Properties.RemoteId.eq(user.id + ""),
                        AccountDao.Properties.ProviderId.eq(ApplicationConstants.PROVIDER_COPY));
                queryBuilder.limit(1);

                Account account = queryBuilder.build().unique();

                final boolean isNewAccount = account == null;

                if (isNewAccount) {
                    account = new Account();
                    account.setName(user.first_name + " " + user.last_name);
                    account.setInstantUpload(false);
                    account.setCreatedAt(System.currentTimeMillis());
                    account.setRemoteId(user.id + "");
                    account.setRemoteName(user.first_name + " " + user.last_name);
                    account.setProviderId(ApplicationConstants.PROVIDER_COPY);
                    // A new account is saved here and saved again below once the tokens are set;
                    // an existing account skips this first save.
                    DaoHelper.save(account, account.getId());
                }// if (isNewAccount)

                // Tokens are rewritten on every successful login, for new and existing accounts
                // alike. The secret goes into the private key and the token into the public key,
                // which is the order CopyMethod.getTokenPair reads them back in.
                account.setPrivateKey(tPair.getTokenSecret());
                account.setPublicKey(tPair.getToken());
                account.setUpdatedAt(System.currentTimeMillis());
                DaoHelper.save(account, account.getId());

                sendAccountAddedEvent(account);

            }// if ((tPair != null) && (tPair.getToken() != null) && (tPair.getTokenSecret() != null)
             // && (tPair.getToken().length() != 0) && (tPair.getTokenSecret().length() != 0))
        } catch (final UnableToFetchTokensException e) {

        } catch (final IOException e) {

        } catch (final RequestFailedException e) {

        } finally {
            // Because this is in finally, listeners get the finished event after success, after
            // the caught exceptions, and after an uncaught runtime exception too.
            sendAccountFetchingFinishedEvent();
        }

    }// onActivityResult(final int requestCode, final int resultCode, Intent data)

}// CopyAuthenticationBean
