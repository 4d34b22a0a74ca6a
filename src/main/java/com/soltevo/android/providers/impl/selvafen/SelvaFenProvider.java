/*
 * Describes the SelvaFen storage provider to the rest of the app. Each operation getter hands back
 * a fresh method object, and the other getters give the provider id, brand color, logo resource
 * and display name. The class keeps no state, so any instance behaves the same.
 */
package com.soltevo.android.providers.impl.selvafen;

import android.graphics.Color;

import com.soltevo.android.providers.Provider;
import com.soltevo.android.providers.methods.ICreateFolderMethod;
import com.soltevo.android.providers.methods.IDeleteMethod;
import com.soltevo.android.providers.methods.IListMethod;
import com.soltevo.android.providers.methods.IRenameMethod;
import com.soltevo.android.providers.methods.ITransferMethod;
import com.zalnonix.android.ApplicationConstants;
import com.zalnonix.android.R;

public class SelvaFenProvider extends Provider {

    @Override
    public ITransferMethod getUploadMethod() {
        // A new instance on every call, so two transfers obtained from this provider never share a
        // method object.
        return new UploadMethod();
    }

    @Override
    public ITransferMethod getDownloadMethod() {
        return new DownloadMethod();
    }

    @Override
    public ICreateFolderMethod getCreateFolderMethod() {
        return new CreateFolderMethod();
    }

    @Override
    public IDeleteMethod getDeleteMethod() {
        return new DeleteMethod();
    }

    @Override
    public IListMethod getListMethod() {
        return new ListMethod();
    }

    @Override
    public IRenameMethod getRenameMethod() {
        return new RenameMethod();
    }

    @Override
    public int getProviderId() {
        // Same constant that SelvaFenMethod.getProviderId returns and that the login flow stores
        // on each SelvaFen account.
        return ApplicationConstants.PROVIDER_SELVAFEN;
    }

    @Override
    public int getColor() {
        // Color.parseColor turns the '#RRGGBB' string into an opaque ARGB int and would throw
        // IllegalArgumentException on a malformed string.
        return Color.parseColor("#67aa69");
    }

    @Override
    public int getLogo() {
        return R.drawable.selvafen_logo;
    }

    @Override
    public String getName() {
        return "SelvaFen";
    }
}
