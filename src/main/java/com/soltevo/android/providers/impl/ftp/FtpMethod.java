/*
 * Opens connections over FTP, FTPS or SFTP from one stored Account and builds RemoteEntry rows for
 * files found or written there. isSftp and connectFtp read the connection type from the auth
 * token. FTP and FTPS go through connectFtp and end with disconnect, while SFTP needs connectSftp
 * first and then openSftp on the session it returns. getPath joins a folder's remote id and a
 * name, and newEntry uses it to set each entry's remote id.
 */
package com.soltevo.android.providers.impl.ftp;

import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.zalnonix.android.ApplicationConstants;

import java.io.IOException;
import java.util.Properties;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPReply;
import org.apache.commons.net.ftp.FTPSClient;

/**
 * Shared base for FTP, FTPS and SFTP operations. It connects with what FtpAuthenticationBean
 * stored in the Account: host in the public key, port in the remote id, user in the remote name,
 * password in the private key and the connection type in the auth token. Remote ids are paths
 * relative to the folder the server opens after login; the root is "".
 */
class FtpMethod {

  /**
   * Enum.valueOf throws IllegalArgumentException when the token is not a Type name, and
   * NullPointerException when it is null.
   */
  protected boolean isSftp(Account account) {
    return FtpLoginDialog.Type.valueOf(account.getAuthToken()) == FtpLoginDialog.Type.SFTP;
  }

  protected FTPClient connectFtp(Account account) throws IOException {
    // A plain FTPClient is the default. Either FTPS type replaces it with an FTPSClient, whose
    // boolean chooses implicit TLS from the connect on over explicit TLS.
    FtpLoginDialog.Type type = FtpLoginDialog.Type.valueOf(account.getAuthToken());
    FTPClient client = new FTPClient();
    if (type == FtpLoginDialog.Type.FTPS_EXPLICIT || type == FtpLoginDialog.Type.FTPS_IMPLICIT) {
      client = new FTPSClient(type == FtpLoginDialog.Type.FTPS_IMPLICIT);
    }
    // The port string must parse as an int, or a NumberFormatException leaves this method.
    client.connect(account.getPublicKey(), Integer.parseInt(account.getRemoteId()));
    // A negative greeting reply and a failed login both close the connection before throwing, so
    // the caller never gets a half-open client.
    if (!FTPReply.isPositiveCompletion(client.getReplyCode())
        || !client.login(account.getRemoteName(), account.getPrivateKey())) {
      disconnect(client);
      throw new IOException("Server refuses login.");
    }
    if (client instanceof FTPSClient) {
      // protect the data connections too
      ((FTPSClient) client).execPBSZ(0);
      ((FTPSClient) client).execPROT("P");
    }
    // Passive mode and binary type are set only after login. Binary keeps file bytes as they are
    // instead of converting line endings.
    client.enterLocalPassiveMode();
    client.setFileType(FTP.BINARY_FILE_TYPE);
    return client;
  }

  /**
   * Closing is best effort: a null or unconnected client is skipped, and an IOException while
   * closing is dropped.
   */
  protected void disconnect(FTPClient client) {
    try {
      if (client != null && client.isConnected()) {
        client.disconnect();
      }
    } catch (IOException e) {
    }
  }

  /**
   * The session signs in with the same account fields as the FTP path. connect opens it and throws
   * JSchException on failure.
   */
  protected Session connectSftp(Account account) throws JSchException {
    Session session = new JSch().getSession(account.getRemoteName(), account.getPublicKey(),
        Integer.parseInt(account.getRemoteId()));
    session.setPassword(account.getPrivateKey());
    Properties config = new Properties();
    config.put("StrictHostKeyChecking", "no");
    session.setConfig(config);
    session.connect();
    return session;
  }

  /**
   * Needs an already connected session and returns a connected SFTP channel on it.
   */
  protected ChannelSftp openSftp(Session session) throws JSchException {
    ChannelSftp channel = (ChannelSftp) session.openChannel("sftp");
    channel.connect();
    return channel;
  }

  /**
   * A null folder stands for the root, whose path is the empty string.
   */
  protected String getPath(RemoteEntry folder) {
    return folder == null ? "" : folder.getRemoteId();
  }

  /**
   * Example: name a.txt with a null folder gives a.txt, and under a folder with remote id docs/sub
   * it gives docs/sub/a.txt. No slash is added at the root, so paths stay relative.
   */
  protected String getPath(RemoteEntry folder, String name) {
    return folder == null ? name : folder.getRemoteId() + "/" + name;
  }

  protected RemoteEntry newEntry(Account account, RemoteEntry parent, String name, boolean folder, long size,
      long remoteModifiedAt) {
    RemoteEntry entry = new RemoteEntry();
    entry.setAccount(account);
    entry.setCreatedAt(System.currentTimeMillis());
    entry.setDeleted(false);
    entry.setFavourite(false);
    entry.setFolder(folder);
    entry.setHasThumbnail(false);
    entry.setName(name);
    entry.setParent(parent);
    entry.setProviderId(ApplicationConstants.PROVIDER_FTP);
    entry.setRemoteId(getPath(parent, name));
    entry.setRemoteModifiedAt(remoteModifiedAt);
    entry.setSize(size);
    entry.setThumbnail("");
    entry.setUpdatedAt(System.currentTimeMillis());
    entry.setVirtualFolder(false);
    // Made last, so the UID is computed from the entry with every field above already set.
    entry.setUId(DaoHelper.generateRemoteEntryUID(entry));
    return entry;
  }
}
