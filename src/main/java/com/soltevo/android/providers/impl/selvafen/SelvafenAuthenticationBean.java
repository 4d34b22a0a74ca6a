/*
 * Runs the SelvaFen sign-in. It shows a login dialog, waits on the EventBus for the dialog's
 * result, then in the background trades the username and password for two keys, fetches the user
 * and creates or updates the matching Account. The bean registers before each dialog is shown and
 * unregisters on the first login or cancel event, so each dialog is answered once. A network or
 * SelvaFen error reopens the dialog with the username filled in, and every attempt is bracketed by
 * fetching-started and fetching-finished events.
 */
package com.soltevo.android.providers.impl.selvafen;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.AccountDao;
import com.soltevo.android.providers.ProviderManager;
import com.soltevo.android.providers.ui.addaccount.bean.AuthenticationBean;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.Trace;
import com.zalnonix.android.ApplicationConstants;
import com.selvafen.SelvaFenApi;
import com.selvafen.SelvaFenException;
import com.selvafen.entites.SelvaFenUser;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.IOException;

@EBean
public class SelvafenAuthenticationBean extends AuthenticationBean {

    /**
     * Kept so that fetchInBackground can reach a FragmentManager to reopen the dialog after a
     * failed attempt.
     */
    private Activity activity;

    @Override
    public void startAuthentication(final Activity activity) {
        this.activity = activity;
        // Registration comes before the dialog is shown so that the dialog's login or cancel event
        // has a subscriber.
        EventBus.getDefault().register(this);
        final AddSelvaFenDialog addSelvaFenDialog = new AddSelvaFenDialog();
        addSelvaFenDialog.show(activity.getFragmentManager(), "loginDialog");
    }

    @Override
    public void startAuthentication(final Fragment fragment) {
        this.activity = fragment.getActivity();
        EventBus.getDefault().register(this);
        final AddSelvaFenDialog addSelvaFenDialog = new AddSelvaFenDialog();
        addSelvaFenDialog.show(activity.getFragmentManager(), "loginDialog");
    }

    public void onEvent(final SelvaFenLoginCanceledEvent event) {
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus delivers onEventMainThread on the main thread. Unregistering first keeps a second
     * login event from starting another fetch.
     */
    public void onEventMainThread(final SelvaFenLoginEvent event) {
        EventBus.getDefault().unregister(this);
        fetchInBackground(event);
    }

    @Background
    @Trace
    void fetchInBackground(final SelvaFenLoginEvent event) {
        final String username = event.getUsername();
        final String password = event.getPassword();

        sendAccountFetchingStartedEvent(ProviderManager.getInstance().getProviderById(ApplicationConstants.PROVIDER_SELVAFEN));
        try {
            final SelvaFenApi api = new SelvaFenApi(ApplicationConstants.SELVAFEN_APP_ID,
                    ApplicationConstants.SELVAFEN_ACCESS_KEY, ApplicationConstants.SELVAFEN_PRIVATE_ACCESS_KEY);

            // Each step needs the one before it. A null at any step ends the attempt with no added
            // event, though the finally block still reports fetching finished.
            final String privateKey = api.exchangeRefreshToken(username, password);
            if (privateKey != null) {
                final String publicKey = api.exchangeAccessToken();
                if (publicKey != null) {
                    final SelvaFenUser user = api.getUser();
                    if (user != null) {
                        // Looks up an existing account by SelvaFen username and provider id, so a
                        // repeat login updates that row instead of adding a duplicate.
                        final QueryBuilder<Account> builder = DaoHelper.getAccountDao().queryBuilder();
                        builder.where(AccountDao.Properties.RemoteId.eq(user.username),
                                AccountDao.Properties.ProviderId.eq(ApplicationConstants.PROVIDER_SELVAFEN));
                        builder.limit(1);
                        Account account = builder.build().unique();
                        if (account == null) {
                            account = new Account();
                            account.setName(user.nickname);
                            account.setRemoteName(user.nickname);
                            account.setRemoteId(user.username);
                            account.setCreatedAt(System.currentTimeMillis());
                            account.setUpdatedAt(System.currentTimeMillis());
                            account.setProviderId(ApplicationConstants.PROVIDER_SELVAFEN);
                            // Saved here first so the new account has an id before the fields
                            // below are set and saved again.
                            DaoHelper.save(account, account.getId());
                        }
                        account.setRemoteName(user.nickname);
                        account.setRemoteId(user.username);
                        // Quota holds limit plus usage. For example, limit 700 and usage 300 give
                        // quota 1000 and quota used 300.
                        account.setQuota(user.limit + user.usage);
                        account.setQuotaUsed(user.usage);
                        account.setAuthToken(user.xml);
                        // The first exchange result is stored as the private key and the access
                        // token as the public key. SelvaFenMethod.getApi passes them to the API in
                        // that order, and updateToken replaces only the public one.
                        account.setPrivateKey(privateKey);
                        account.setPublicKey(publicKey);
                        DaoHelper.save(account, account.getId());
                        sendAccountAddedEvent(account);
                    }
                }
            }
        } catch (final IOException | SelvaFenException e) {
            // Registers again before reopening the dialog so its next login or cancel event
            // reaches this bean, and the username argument pre-fills the retry.
            EventBus.getDefault().register(this);
            final AddSelvaFenDialog addSelvaFenDialog = new AddSelvaFenDialog();
            final Bundle arguments = new Bundle();
            arguments.putString("username", username);
            addSelvaFenDialog.setArguments(arguments);
            addSelvaFenDialog.show(activity.getFragmentManager(), "loginDialog");
        } catch (final Exception e) {
        } finally {
            sendAccountFetchingFinishedEvent();
        }
    }
}
