/*
 * Chooses SFTP or plain FTP with isSftp, connects for the account, creates the directory at the
 * path from getPath, and disconnects in a finally block once connected. Only after the server step
 * succeeds is an entry built with newEntry from newFolderName, stamped with the current time, and
 * saved through DaoHelper. A failed FTP command returns early with a null entry. SSH and FTP
 * connection or I/O failures become a connection problem, and SFTP command errors become a server
 * error.
 */
package com.soltevo.android.providers.impl.ftp;

import android.content.Context;

import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.methods.ICreateFolderMethod;
import com.soltevo.android.providers.methods.request.RequestStatus;
import com.soltevo.android.providers.methods.results.CreateFolderResult;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;

/**
 * Creates a remote folder and stores it as a RemoteEntry. Returns that entry, or null on failure,
 * together with a status.
 */
class CreateFolderMethod extends FtpMethod implements ICreateFolderMethod {

  @Override
  public CreateFolderResult execute(Context context, RemoteEntry folder, Account account, String newFolderName) {
    RequestStatus status = RequestStatus.UNKNOWN_ERROR;
    RemoteEntry entry = null;
    String path = getPath(folder, newFolderName);
    try {
      if (isSftp(account)) {
        Session session = connectSftp(account);
        try {
          // mkdir signals failure by throwing SftpException, which is caught below as a server
          // error.
          openSftp(session).mkdir(path);
        } finally {
          session.disconnect();
        }
      } else {
        FTPClient client = connectFtp(account);
        try {
          // makeDirectory signals failure by returning false rather than throwing. The early
          // return skips the save, and the finally block still disconnects.
          if (!client.makeDirectory(path)) {
            return new CreateFolderResult(null, RequestStatus.UNKNOWN_SERVER_ERROR);
          }
        } finally {
          disconnect(client);
        }
      }
      // The entry is built locally from newFolderName and not from anything the server returns.
      entry = newEntry(account, folder, newFolderName, true, 0L, System.currentTimeMillis());
      DaoHelper.save(entry, entry.getId());
      status = RequestStatus.SUCCESS;
    } catch (IOException e) {
      status = RequestStatus.CONNECTION_PROBLEM;
    } catch (JSchException e) {
      status = RequestStatus.CONNECTION_PROBLEM;
    } catch (SftpException e) {
      status = RequestStatus.UNKNOWN_SERVER_ERROR;
    }
    return new CreateFolderResult(entry, status);
  }
}
