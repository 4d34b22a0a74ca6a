/*
 * Registers device storage as a provider. It returns a fresh create-folder, delete, list or rename
 * method object on each call. It returns null for upload and download, so callers must treat
 * transfers as unavailable for local accounts. Its id, color, logo and display name identify it
 * among the providers.
 */
package com.soltevo.android.providers.impl.local;

import android.graphics.Color;
import android.os.Handler;

import com.soltevo.android.providers.Provider;
import com.soltevo.android.providers.methods.ICreateFolderMethod;
import com.soltevo.android.providers.methods.IDeleteMethod;
import com.soltevo.android.providers.methods.IListMethod;
import com.soltevo.android.providers.methods.IRenameMethod;
import com.soltevo.android.providers.methods.ITransferMethod;
import com.zalnonix.android.ApplicationConstants;
import com.zalnonix.android.R;
import com.zalnonix.android.StartupApplication;

public class LocalProvider
    extends Provider
{

    final Handler handler;

    public LocalProvider() {
        // Captures whatever StartupApplication.handler holds at construction time; later changes
        // to that static are not seen.
        handler = StartupApplication.handler;
    }

    @Override
    public ITransferMethod getUploadMethod() {
        // Null means no upload method, so callers must null-check the result.
        return null;
    }

    @Override
    public ITransferMethod getDownloadMethod() {
        // Null here too, for the same reason as upload.
        return null;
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
        return ApplicationConstants.PROVIDER_LOCAL;
    }

    @Override
    public int getColor() {
        return Color.parseColor("#3586c6");
    }

    @Override
    public int getLogo() {
        return R.drawable.box_logo;
    }

    @Override
    public String getName() {
        return "Local";
    }

}
