package com.soltevo.android.providers.impl.dropbox;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.android.AndroidAuthSession;
import com.dropbox.client2.session.AccessTokenPair;
import com.dropbox.client2.session.AppKeyPair;
import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

class DropboxMethod {

  public static final String ROOT_PATH = "/";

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

  protected RemoteEntry toRemoteEntry(DropboxAPI.Entry dropboxEntry, RemoteEntry parent,
      Account owner) {
    RemoteEntry e = new RemoteEntry();
    e.setAccount(owner);
    e.setParent(parent);
    e.setCreatedAt(System.currentTimeMillis());
    e.setUpdatedAt(System.currentTimeMillis());
    e.setFolder(dropboxEntry.isDir);
    e.setName(dropboxEntry.fileName());
    e.setRemoteId(dropboxEntry.path);
    e.setProviderId(2);
    e.setHasThumbnail(dropboxEntry.thumbExists);
    e.setSize(dropboxEntry.bytes);
    e.setVirtualFolder(false);
    e.setRemoteModifiedAt(parseEntryModifiedDate(dropboxEntry.modified).getTime());
    e.setDeleted(dropboxEntry.isDeleted);
    e.setUId(DaoHelper.generateRemoteEntryUID(e));
    return e;
  }

  protected Date parseEntryModifiedDate(String str) {
    //example input: Tue, 05 Nov 2013 17:21:36 +0000
    String[] months={"jan", "feb", "mar", "apr", "may", "jun", "jul", "aug", "sep", "oct", "nov", "dec"};
    String _str = str.substring(str.indexOf(' ')+1);
    int day = Integer.parseInt(_str.substring(0, _str.indexOf(' ')));
    _str = _str.substring( _str.indexOf(' ')+1);
    String _month = _str.substring(0, _str.indexOf(' ')).toLowerCase();
    int month = 1; // default: feb
    for (int i = 0; i < months.length; i++) {
      if (months[i].equals(_month)) {
        month = i;
        break;
      }
    }
    _str = _str.substring(_str.indexOf(' ') + 1);
    int year = Integer.parseInt(_str.substring(0, _str.indexOf(' ')));
    _str = _str.substring(_str.indexOf(' ') + 1);
    int hour = Integer.parseInt(_str.substring(0, _str.indexOf(':')));
    _str = _str.substring(_str.indexOf(':') + 1);
    int min = Integer.parseInt(_str.substring(0, _str.indexOf(':')));
    _str = _str.substring(_str.indexOf(':') + 1);
    int sec = Integer.parseInt(_str.substring(0, _str.indexOf(' ')));

    GregorianCalendar date = new GregorianCalendar();
    date.set(year, month, day, hour, min, sec);
    date.set(Calendar.MILLISECOND, 0);

    Calendar cal = Calendar.getInstance();
    TimeZone tz = cal.getTimeZone();

    Date remoteModifiedAt = new Date(date.getTime().getTime() + tz.getOffset(date.getTime().getTime()));
    return remoteModifiedAt;
  }

}
