/*
 * Adds an FTP, FTPS or SFTP account. startAuthentication registers the bean on the default
 * EventBus and shows FtpLoginDialog, which posts an FtpLoginEvent on connect or a
 * WebDavLoginCanceledEvent on cancel. On either event the bean unregisters, and a login event then
 * runs fetchInBackground. That method tests the credentials with one short connection and, on
 * success, finds or creates the matching Account and saves it. On failure the dialog is reopened
 * and the bean registers again, so each registration handles one dialog result.
 */
package com.soltevo.android.providers.impl.ftp;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;

import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.AccountDao;
import com.soltevo.android.providers.ProviderManager;
import com.soltevo.android.providers.impl.webdav.WebDavLoginCanceledEvent;
import com.soltevo.android.providers.ui.addaccount.bean.AuthenticationBean;
import com.googlecode.androidannotations.annotations.Background;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.Trace;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.Session;
import com.zalnonix.android.ApplicationConstants;

import de.greenrobot.dao.query.QueryBuilder;
import de.greenrobot.event.EventBus;

import java.io.IOException;
import java.util.Properties;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;
import org.apache.http.auth.AuthenticationException;

@EBean
public class FtpAuthenticationBean extends AuthenticationBean {

  /**
   * Kept from startAuthentication because showDialog needs its fragment manager to reopen the
   * dialog after a failure.
   */
  private Activity activity;

  @Override
  public void startAuthentication(Activity activity) {
    this.activity = activity;
    EventBus.getDefault().register(this);
    FtpLoginDialog dialog = new FtpLoginDialog();
    dialog.show(activity.getFragmentManager(), "loginDialog");
  }
  @Override
  public void startAuthentication(Fragment fragment) {
    activity = fragment.getActivity();
    EventBus.getDefault().register(this);
    FtpLoginDialog dialog = new FtpLoginDialog();
    dialog.show(activity.getFragmentManager(), "loginDialog");
  }

  public void onEvent(WebDavLoginCanceledEvent event) {
    EventBus.getDefault().unregister(this);
  }

  public void onEventMainThread(FtpLoginEvent event) {
    EventBus.getDefault().unregister(this);
    fetchInBackground(event);
  }

  @Background
  @Trace
  public void fetchInBackground(FtpLoginEvent event) {
    sendAccountFetchingStartedEvent(ProviderManager.getInstance().getProviderById(ApplicationConstants.PROVIDER_FTP));

    FTPClient ftpClient = new FTPClient();
    // FTPS types swap in an FTPSClient, with true selecting implicit mode; FTP and SCP keep the
    // plain FTPClient.
    if (event.getType() == FtpLoginDialog.Type.FTPS_EXPLICIT
        || event.getType() == FtpLoginDialog.Type.FTPS_IMPLICIT) {
      ftpClient = new FTPSClient(event.getType() == FtpLoginDialog.Type.FTPS_IMPLICIT);
    }
    try {
      boolean sftp = event.getType() == FtpLoginDialog.Type.SFTP;
      if (!sftp) {
        ftpClient.connect(event.getHost(), event.getPort());
        int reply = ftpClient.getReplyCode();
        // A connect reply outside the positive-completion range counts as refusal, and the client
        // is disconnected before throwing.
        if (!FTPReply.isPositiveCompletion(reply)) {
          ftpClient.disconnect();
          throw new IOException("Server refuses connection.");
        }
        // The connection only checks the login and is closed right away, whether or not the login
        // succeeded.
        boolean success = ftpClient.login(event.getUsername(), event.getPassword());
        ftpClient.disconnect();
        if (!success) {
          throw new AuthenticationException();
        }
      } else {
        JSch jSch = new JSch();
        Session session = jSch.getSession(event.getUsername(), event.getHost(), event.getPort());
        session.setPassword(event.getPassword());
        Properties config = new Properties();
        config.put("StrictHostKeyChecking", "no");
        session.setConfig(config);
        session.connect();

        if (session.isConnected()) {
          session.disconnect();
        } else {
          throw new AuthenticationException();
        }

      }
      // An existing account matches on username, provider, host (held in PublicKey) and port text
      // (held in RemoteId). limit(1) with unique() returns that account or null.
      QueryBuilder<Account> builder = DaoHelper.getAccountDao().queryBuilder();
      builder.where(AccountDao.Properties.RemoteName.eq(event.getUsername()),
          AccountDao.Properties.ProviderId.eq(ApplicationConstants.PROVIDER_FTP), AccountDao.Properties.PublicKey.eq(event.getHost()),
          AccountDao.Properties.RemoteId.eq(event.getPort() + ""));
      builder.limit(1);
      Account account = builder.build().unique();
      if (account == null) {
        account = new Account();
        account.setCreatedAt(System.currentTimeMillis());
        account.setInstantUpload(false);
        account.setRemoteId(event.getPort() + "");
        account.setName(event.getUsername());
        account.setRemoteName(event.getUsername());
        account.setQuotaUsed(0L);
        account.setQuota(0L);
        account.setProviderId(ApplicationConstants.PROVIDER_FTP);
        DaoHelper.save(account, account.getId());
      }
      // The type is stored by its enum name, such as FTPS_IMPLICIT.
      account.setAuthToken(event.getType() + "");
      account.setPublicKey(event.getHost());
      account.setPrivateKey(event.getPassword());
      account.setUpdatedAt(System.currentTimeMillis());

      DaoHelper.save(account, account.getId());

      sendAccountAddedEvent(account);
    } catch (Exception e) {
      e.printStackTrace();
      showDialog(event);
    } finally {
      // Sent on both the success and the failure path, after the added event when there is one.
      sendAccountFetchingFinishedEvent();
    }

  }


  private void showDialog(FtpLoginEvent data) {
    // Registers again because the earlier login event unregistered the bean. The url argument is
    // rebuilt as host:port, and the password is not carried over.
    EventBus.getDefault().register(this);
    FtpLoginDialog dialog = new FtpLoginDialog();
    Bundle bundle = new Bundle();
    bundle.putString("url", data.getHost() + ":" + data.getPort());
    bundle.putString("username", data.getUsername());
    bundle.putString("type", data.getType().toString());
    dialog.setArguments(bundle);
    dialog.show(activity.getFragmentManager(), "loginDialog");
  }
}
