/*
 * Lists a remote folder, or the account root when no folder is given, over SFTP or FTP(S), turning
 * each child into a RemoteEntry through FtpMethod.newEntry. Both execute overloads first load the
 * rows already stored for that folder or account, then call list, which connects, lists,
 * disconnects in a finally block and merges the fresh entries with the stored ones through
 * ListMethodHelper.insertOrReplace. Errors map to a RequestStatus, and the result then holds
 * whatever entries were collected before the error, unmerged.
 */
package com.soltevo.android.providers.impl.ftp;

import android.content.Context;

import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.methods.IListMethod;
import com.soltevo.android.providers.methods.list.ListMethodHelper;
import com.soltevo.android.providers.methods.request.RequestStatus;
import com.soltevo.android.providers.methods.results.ListResult;
import com.jcraft.jsch.ChannelSftp;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.SftpException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;

/**
 * Lists a folder or the account's root over FTP(S) or SFTP and merges the result with the entries
 * already in the database.
 */
class ListMethod extends FtpMethod implements IListMethod {

  @Override
  public ListResult execute(Context context, RemoteEntry folder) {
    // folder must not be null here, since its account is read from it.
    return list(folder.getAccount(), folder, ListMethodHelper.getInstance().loadFromDatabase(folder));
  }

  @Override
  public ListResult execute(Context context, Account account) {
    return list(account, null, ListMethodHelper.getInstance().loadFromDatabase(account));
  }

  private ListResult list(Account account, RemoteEntry folder, List<RemoteEntry> oldEntries) {
    RequestStatus status = RequestStatus.UNKNOWN_ERROR;
    List<RemoteEntry> entries = new ArrayList<RemoteEntry>();
    // The root maps to the empty path through getPath.
    String path = getPath(folder);
    try {
      if (isSftp(account)) {
        Session session = connectSftp(account);
        try {
          ChannelSftp channel = openSftp(session);
          // An empty path becomes "." so SFTP lists the directory the session starts in.
          for (Object o : channel.ls(path.isEmpty() ? "." : path)) {
            ChannelSftp.LsEntry file = (ChannelSftp.LsEntry) o;
            // Skips the self and parent entries that directory listings include.
            if (!file.getFilename().equals(".") && !file.getFilename().equals("..")) {
              // getMTime is in seconds, so multiplying by 1000 gives milliseconds: 1,500,000,000
              // becomes 1,500,000,000,000.
              entries.add(newEntry(account, folder, file.getFilename(), file.getAttrs().isDir(),
                  file.getAttrs().getSize(), file.getAttrs().getMTime() * 1000L));
            }
          }
        } finally {
          session.disconnect();
        }
      } else {
        FTPClient client = connectFtp(account);
        try {
          // Passing null makes FTPClient list the working directory the server opens after login.
          for (FTPFile file : client.listFiles(path.isEmpty() ? null : path)) {
            if (!file.getName().equals(".") && !file.getName().equals("..")) {
              entries.add(newEntry(account, folder, file.getName(), file.isDirectory(), file.getSize(),
                  file.getTimestamp() == null ? 0 : file.getTimestamp().getTimeInMillis()));
            }
          }
        } finally {
          disconnect(client);
        }
      }
      // The merge runs only after the whole listing succeeded, so a failed listing never touches
      // stored rows.
      entries = ListMethodHelper.getInstance().insertOrReplace(entries, oldEntries);
      status = RequestStatus.SUCCESS;
    } catch (IOException e) {
      status = RequestStatus.CONNECTION_PROBLEM;
    } catch (JSchException e) {
      status = RequestStatus.CONNECTION_PROBLEM;
    } catch (SftpException e) {
      // A missing path maps to REMOTE_FOLDER_NOT_FOUND; any other SFTP error counts as a generic
      // server error.
      status = e.id == ChannelSftp.SSH_FX_NO_SUCH_FILE ? RequestStatus.REMOTE_FOLDER_NOT_FOUND
          : RequestStatus.UNKNOWN_SERVER_ERROR;
    }
    return new ListResult(entries, status);
  }
}
