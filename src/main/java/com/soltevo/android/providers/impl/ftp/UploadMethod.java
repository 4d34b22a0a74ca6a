/*
 * Sends a local file over SFTP or FTP/FTPS to the path getPath builds from the target folder and
 * the file name, then saves or refreshes the matching RemoteEntry. cancel runs on another thread:
 * it sets a flag and closes whichever connection execute has stored in the volatile fields.
 * execute checks the flag last, so any outcome after a cancel is reported as CANCELED.
 */
package com.soltevo.android.providers.impl.ftp;

import android.content.Context;

import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.database.dao.RemoteEntryDao;
import com.soltevo.android.providers.methods.ITransferMethod;
import com.soltevo.android.providers.methods.request.RequestStatus;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.net.ftp.FTPClient;

/**
 * Uploads one file into a folder (the account's root when the folder is null), then records it as
 * a RemoteEntry in the local database.
 */
public class UploadMethod extends FtpMethod implements ITransferMethod {
  /**
   * Volatile because execute writes these on its thread and cancel reads them on another. If
   * cancel comes before they are set, nothing is closed and only the flag applies.
   */
  private volatile boolean cancel = false;
  private volatile FTPClient ftpClient;
  private volatile Session session;

  @Override
  public void cancel() {
    // Closing the connection on its own thread makes the running transfer fail; the flag turns
    // that failure into CANCELED.
    cancel = true;
    new Thread(new Runnable() {
      @Override
      public void run() {
        disconnect(ftpClient);
        if (session != null)
          session.disconnect();
      }
    }).start();
  }

  @Override
  public RequestStatus execute(Context context, RemoteEntry toFolder, Account account, File sourceFile) {
    RequestStatus status = RequestStatus.UNKNOWN_ERROR;
    String path = getPath(toFolder, sourceFile.getName());
    // Starts true because the SFTP branch has no result flag; put signals failure with an
    // SftpException instead.
    boolean stored = true;
    try {
      InputStream in = new FileInputStream(sourceFile);
      try {
        if (isSftp(account)) {
          session = connectSftp(account);
          try {
            openSftp(session).put(in, path);
          } finally {
            session.disconnect();
          }
        } else {
          ftpClient = connectFtp(account);
          try {
            stored = ftpClient.storeFile(path, in);
          } finally {
            disconnect(ftpClient);
          }
        }
      } finally {
        // The input stream is closed whether the transfer succeeded or threw.
        in.close();
      }
      // storeFile returns false when the transfer did not complete. After a cancel that is
      // expected and reported as CANCELED, so this early return does not depend on the check at
      // the end.
      if (!stored)
        return cancel ? RequestStatus.CANCELED : RequestStatus.UNKNOWN_SERVER_ERROR;
      RemoteEntry entry = newEntry(account, toFolder, sourceFile.getName(), false, sourceFile.length(),
          System.currentTimeMillis());

      QueryBuilder<RemoteEntry> queryBuilder = DaoHelper.getRemoteEntryDao().queryBuilder();
      queryBuilder.where(RemoteEntryDao.Properties.UId.eq(entry.getUId()));
      RemoteEntry uniqueEntry = queryBuilder.limit(1).build().unique();
      // A row already stored under the same UId is updated in place with the new size and time,
      // instead of a second row being added.
      if (uniqueEntry != null) {
        entry = uniqueEntry;
        entry.setSize(sourceFile.length());
        entry.setRemoteModifiedAt(System.currentTimeMillis());
      }
      DaoHelper.save(entry, entry.getId());

      status = RequestStatus.SUCCESS;
    } catch (IOException e) {
      // A missing source file also lands here, because FileNotFoundException is an IOException.
      status = RequestStatus.CONNECTION_PROBLEM;
    } catch (JSchException e) {
      status = RequestStatus.CONNECTION_PROBLEM;
    } catch (SftpException e) {
      status = RequestStatus.UNKNOWN_SERVER_ERROR;
    }

    // Runs on every path that reaches here, so even a finished upload is reported as CANCELED when
    // cancel was called in the meantime.
    if (cancel)
      status = RequestStatus.CANCELED;

    return status;
  }
}
