/*
 * Shared helpers for the Dropbox operations. getApiForAccount builds a Dropbox API client
 * authorised with the tokens stored on an Account. toRemoteEntry turns a Dropbox listing entry
 * into an unsaved RemoteEntry under a given parent, using parseEntryModifiedDate to read the
 * entry's modified text. No state is kept between calls, and each call builds fresh objects.
 */
package com.soltevo.android.providers.impl.dropbox;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.zalnonix.android.ApplicationConstants;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

class DropboxMethod {

  public static final String ROOT_PATH = "/";

  /**
   * Builds a new session on every call with DropboxProvider.ACCESS_TYPE, then sets the account's
   * public and private key as the access token pair, so the account must already hold both tokens.
   */
  protected DropboxAPI<AndroidAuthSession> getApiForAccount(Account account) {
    String APP_KEY = "YOUR_DROPBOX_APP_KEY";
    String APP_SECRET = "YOUR_DROPBOX_APP_SECRET";

    AppKeyPair appKeys = new AppKeyPair(APP_KEY, APP_SECRET);
    AndroidAuthSession session = new AndroidAuthSession(appKeys, DropboxProvider.ACCESS_TYPE);

    DropboxAPI<AndroidAuthSession> api = new DropboxAPI<AndroidAuthSession>(session);
    AccessTokenPair pair = new AccessTokenPair(account.getPublicKey(), account.getPrivateKey());
    api.getSession().setAccessTokenPair(pair);
    return api;
  }

  /**
   * Created and updated times are the local clock at conversion, and the remote id is the Dropbox
   * path. The UID is computed last, after every other setter, so it receives the fully populated
   * entry.
   */
  protected RemoteEntry toRemoteEntry(DropboxAPI.Entry dropboxEntry, RemoteEntry parent,
      Account owner) {
    RemoteEntry remoteEntry = new RemoteEntry();
    remoteEntry.setAccount(owner);
    remoteEntry.setParent(parent);
    remoteEntry.setCreatedAt(System.currentTimeMillis());
    remoteEntry.setUpdatedAt(System.currentTimeMillis());
    remoteEntry.setFolder(dropboxEntry.isDir);
    remoteEntry.setName(dropboxEntry.fileName());
    remoteEntry.setRemoteId(dropboxEntry.path);
    remoteEntry.setProviderId(ApplicationConstants.PROVIDER_DROPBOX);
    remoteEntry.setHasThumbnail(dropboxEntry.thumbExists);
    remoteEntry.setSize(dropboxEntry.bytes);
    remoteEntry.setVirtualFolder(false);
    remoteEntry.setRemoteModifiedAt(parseEntryModifiedDate(dropboxEntry.modified).getTime());
    remoteEntry.setDeleted(dropboxEntry.isDeleted);
    remoteEntry.setUId(DaoHelper.generateRemoteEntryUID(remoteEntry));
    return remoteEntry;
  }

  protected Date parseEntryModifiedDate(String str) {
    //example input: Tue, 05 Nov 2013 17:21:36 +0000
    String[] months={"jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec"};
    // Tokens are cut at spaces and colons. The weekday is dropped, then day, month name, year,
    // hour, minute and second are read, and anything after the seconds, such as the zone offset,
    // is ignored. A token that is not a number makes Integer.parseInt throw NumberFormatException.
    String rest = str.substring(str.indexOf(' ')+1);
    int day = Integer.parseInt(rest.substring(0, rest.indexOf(' ')));
    rest = rest.substring( rest.indexOf(' ')+1);
    String monthName = rest.substring(0, rest.indexOf(' ')).toLowerCase();
    // The index is zero-based, as Calendar expects, so 'nov' matches 10; a name not in the table
    // keeps 1.
    int month = 1; // default: feb
    for (int i = 0; i < months.length; i++) {
      if (months[i].equals(monthName)) {
        month = i;
        break;
      }
    }
    rest = rest.substring(rest.indexOf(' ') + 1);
    int year = Integer.parseInt(rest.substring(0, rest.indexOf(' ')));
    rest = rest.substring(rest.indexOf(' ') + 1);
    int hour = Integer.parseInt(rest.substring(0, rest.indexOf(':')));
    rest = rest.substring(rest.indexOf(':') + 1);
    int min = Integer.parseInt(rest.substring(0, rest.indexOf(':')));
    rest = rest.substring(rest.indexOf(':') + 1);
    int sec = Integer.parseInt(rest.substring(0, rest.indexOf(' ')));

    GregorianCalendar date = new GregorianCalendar();
    date.set(year, month, day, hour, min, sec);
    date.set(Calendar.MILLISECOND, 0);

    Calendar cal = Calendar.getInstance();
    TimeZone tz = cal.getTimeZone();

    // The fields are set in the device's default zone, and then that zone's offset at the
    // resulting instant is added. In a zone at UTC+1, the result is one hour past the instant
    // those fields denote there.
    return new Date(date.getTime().getTime() + tz.getOffset(date.getTime().getTime()));
  }

}
