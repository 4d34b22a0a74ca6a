/*
 * Copies one remote file, named by its remote id, into a local file over SFTP or FTP(S), using the
 * connection helpers from FtpMethod, and maps the outcome to a RequestStatus. execute opens the
 * output file, connects, transfers, then disconnects and closes the stream in finally blocks.
 * cancel may be called from another thread: it sets a flag and closes whichever connection execute
 * stored, so a running transfer fails and execute reports CANCELED.
 */
package com.soltevo.android.providers.impl.ftp;

import android.content.Context;

import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.methods.ITransferMethod;
import com.soltevo.android.providers.methods.request.RequestStatus;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.Trace;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.commons.net.ftp.FTPClient;

/**
 * Downloads one remote file into the local file to.
 */
@EBean
public class DownloadMethod extends FtpMethod implements ITransferMethod {
  /**
   * These fields are volatile because cancel runs on a different thread from execute.
   */
  private volatile boolean cancel = false;
  /**
   * Set by execute before the transfer so cancel can close it; while still null, disconnect and
   * the session null check make cancel do nothing.
   */
  private volatile FTPClient ftpClient;
  private volatile Session session;

  @Override
  @Trace
  public void cancel() {
    cancel = true;
    // The disconnect runs on its own thread, so cancel returns at once instead of waiting for the
    // network teardown.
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
  @Trace
  public RequestStatus execute(Context context, RemoteEntry from, Account using, File to) {
    RequestStatus status = RequestStatus.UNKNOWN_ERROR;
    // Starts true because only the FTP branch reports success as a boolean; SFTP signals failure
    // by throwing SftpException.
    boolean retrieved = true;
    try {
      OutputStream out = new FileOutputStream(to);
      try {
        if (isSftp(using)) {
          session = connectSftp(using);
          try {
            openSftp(session).get(from.getRemoteId(), out);
          } finally {
            session.disconnect();
          }
        } else {
          ftpClient = connectFtp(using);
          try {
            retrieved = ftpClient.retrieveFile(from.getRemoteId(), out);
          } finally {
            disconnect(ftpClient);
          }
        }
      } finally {
        out.close();
      }
      status = retrieved ? RequestStatus.SUCCESS : RequestStatus.UNKNOWN_SERVER_ERROR;
    } catch (IOException e) {
      status = RequestStatus.CONNECTION_PROBLEM;
    } catch (JSchException e) {
      status = RequestStatus.CONNECTION_PROBLEM;
    } catch (SftpException e) {
      status = RequestStatus.UNKNOWN_SERVER_ERROR;
    }

    // Checked last, so a cancel replaces any status, including SUCCESS or the connection error
    // that the forced disconnect causes.
    if (cancel)
      status = RequestStatus.CANCELED;

    return status;
  }
}
