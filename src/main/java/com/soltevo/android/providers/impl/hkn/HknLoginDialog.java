/*
 * WebDAV login dialog for HKN that reuses an existing layout, builds the server URL from the typed
 * username and always asks for SSL.
 */
package com.soltevo.android.providers.impl.hkn;

import com.soltevo.android.providers.impl.webdav.WebDavDialog;
import com.zalnonix.android.R;

public class HknLoginDialog
    extends WebDavDialog
{


    @Override
    public int getLayout() {
        return R.layout.dialog_yandex_login;
    }

    @Override
    public String getUrl() {
        return "https://hknmail.de/dav/"+etUsername.getText().toString()+"/briefcase/";
    }

    @Override
    public boolean getSSL() {
        return true;
    }
}
