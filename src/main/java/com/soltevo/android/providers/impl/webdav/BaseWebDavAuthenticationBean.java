/*
 * Shared WebDAV sign-in for providers that differ only in dialog, WebDAV path and provider id,
 * which subclasses supply. After the dialog posts a login event, the background step normalizes
 * the entered server into a URL, checks the credentials with a depth-1 PROPFIND, and on a 2xx
 * status creates or updates an Account keyed by username and server. Any other status, including a
 * failed connection, re-registers and reopens the dialog with the entered values. The bean
 * registers on the EventBus before each dialog and unregisters on the first login or cancel event.
 */
package com.soltevo.android.providers.impl.webdav;

import android.app.Activity;
import android.app.DialogFragment;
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

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.IOException;

import org.apache.commons.httpclient.Credentials;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.UsernamePasswordCredentials;
import org.apache.commons.httpclient.auth.AuthScope;
import org.apache.commons.httpclient.protocol.Protocol;
import org.apache.jackrabbit.webdav.client.methods.PropFindMethod;
import org.apache.jackrabbit.webdav.property.DavPropertyName;
import org.apache.jackrabbit.webdav.property.DavPropertyNameSet;

@EBean
public abstract class BaseWebDavAuthenticationBean extends AuthenticationBean {

    /**
     * Kept so the background step can reopen the dialog through this activity's FragmentManager.
     */
    private Activity activity;

    @Override
    public void startAuthentication(final Activity activity) {
        this.activity = activity;
        EventBus.getDefault().register(this);
        final DialogFragment addWebDavDialog = getDialog();
        addWebDavDialog.show(activity.getFragmentManager(), "loginDialog");
    }

    @Override
    public void startAuthentication(final Fragment fragment) {
        this.activity = fragment.getActivity();
        EventBus.getDefault().register(this);
        final DialogFragment addWebDavDialog = getDialog();
        addWebDavDialog.show(fragment.getActivity().getFragmentManager(), "loginDialog");
    }

    public abstract DialogFragment getDialog();

    protected abstract String getWebDavPath();

    public void onEvent(final WebDavLoginCanceledEvent event) {
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(final WebDavLoginEvent event) {
        EventBus.getDefault().unregister(this);
        fetchInBackground(event);
    }

    private HttpClient getClient(final String host, final String username, final String password) {
        // Registers the https scheme for the whole HttpClient library with SSLSocketFactoryImpl on
        // port 443, then gives the client the credentials for any host, port and realm through
        // AuthScope.ANY.
        Protocol.registerProtocol("https", new Protocol("https", new SSLSocketFactoryImpl(), 443));

        final HttpClient client = new HttpClient();
        final Credentials creds = new UsernamePasswordCredentials(username, password);
        client.getState().setCredentials(AuthScope.ANY, creds);
        return client;
    }

    @Background
    @Trace
    public void fetchInBackground(final WebDavLoginEvent event) {
        sendAccountFetchingStartedEvent(ProviderManager.getInstance().getProviderById(getProviderId()));
        try {
            String server = event.getUrl();
            final String username = event.getUsername();
            final String password = event.getPassword();
            final boolean ssl = event.isSsl();

            server = server.trim();
            if (server.endsWith(getWebDavPath())) {
                server = server.replace(getWebDavPath(), "");
            }

            server = server.replace("http://", "").replace("https://", "");
            String url = (server + "/" + getWebDavPath() + "/").replace("//", "/").replace("//", "/")
                    .replace("//", "/");
            url = "http" + (ssl ? "s" : "") + "://" + url;

            try {
                final DavPropertyNameSet properties = new DavPropertyNameSet();
                properties.add(DavPropertyName.DISPLAYNAME);
                properties.add(DavPropertyName.GETCONTENTLENGTH);
                properties.add(DavPropertyName.GETLASTMODIFIED);
                // Depth 1 asks for the root and its direct children, and only the returned status
                // is used below.
                final PropFindMethod search = new PropFindMethod(url, properties, 1);

                final HttpClient client = getClient(server, username, password);
                // Starts at -1 so that a request ending in IOException falls into the else branch
                // below.
                int status = -1;
                try {
                    status = client.executeMethod(search);
                } catch (final IOException e) {
                    // An unreachable server opens the dialog again, as a refused login does.
                }
                // Returns the connection whether or not the request succeeded.
                search.releaseConnection();

                if (status >= 200 && status < 300) {
                    // Joins the username and the normalized server with '@@#@@', so the same user
                    // on two servers gets two accounts.
                    final String remoteName = username + "@@#@@" + server;
                    final QueryBuilder<Account> builder = DaoHelper.getAccountDao().queryBuilder();
                    builder.where(AccountDao.Properties.RemoteName.eq(remoteName), AccountDao.Properties.ProviderId.eq(getProviderId()));
                    builder.limit(1);
                    Account user = builder.build().unique();
                    if (user == null) {
                        user = new Account();
                        user.setCreatedAt(System.currentTimeMillis());
                        user.setInstantUpload(false);
                        user.setRemoteId(username);
                        user.setName(username);
                        user.setRemoteName(remoteName);
                        user.setQuotaUsed(0L);
                        user.setQuota(0L);
                        user.setProviderId(getProviderId());
                        // Saved here first so the new account has an id before the fields below
                        // are set and saved again.
                        DaoHelper.save(user, user.getId());
                    }
                    // Each account stores the ssl flag as '1' or '0' in the auth token, the
                    // password in the public key and the normalized server in the private key.
                    user.setAuthToken(ssl ? "1" : "0");
                    user.setPublicKey(password);
                    user.setPrivateKey(server);
                    user.setUpdatedAt(System.currentTimeMillis());
                    DaoHelper.save(user, user.getId());
                    sendAccountAddedEvent(user);
                } else {
                    EventBus.getDefault().register(this);
                    final DialogFragment addWebDavDialog = getDialog();
                    final Bundle arguments = new Bundle();
                    // Passes the normalized server, without scheme or WebDAV path, to pre-fill the
                    // retry dialog.
                    arguments.putString("url", server);
                    arguments.putString("username", username);
                    arguments.putBoolean("ssl", ssl);
                    addWebDavDialog.setArguments(arguments);
                    addWebDavDialog.show(activity.getFragmentManager(), "loginDialog");
                }
            } catch (final IOException e) {
            }
        } finally {
            sendAccountFetchingFinishedEvent();
        }
    }

    public abstract int getProviderId();
}
