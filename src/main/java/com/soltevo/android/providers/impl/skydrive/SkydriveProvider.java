/*
 * Describes OneDrive as a provider. Each getter for upload, download, create-folder, delete, list
 * and rename returns a new method object from this package. The remaining getters give the id,
 * color, logo and display name. The class keeps no state, so every caller gets an independent
 * method instance.
 */
package com.soltevo.android.providers.impl.skydrive;

import android.graphics.Color;

import com.soltevo.android.providers.Provider;
import com.soltevo.android.providers.methods.ICreateFolderMethod;
import com.soltevo.android.providers.methods.IDeleteMethod;
import com.soltevo.android.providers.methods.IListMethod;
import com.soltevo.android.providers.methods.IRenameMethod;
import com.soltevo.android.providers.methods.ITransferMethod;
import com.zalnonix.android.ApplicationConstants;
import com.zalnonix.android.R;

public class SkydriveProvider
    extends Provider
{

    public SkydriveProvider() {
    }

    @Override
    public ITransferMethod getUploadMethod() {
        // A new object per call; nothing is cached between calls.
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
        return ApplicationConstants.PROVIDER_SKYDRIVE;
    }

    @Override
    public int getColor() {
        // The hex RGB string is parsed into an ARGB int on each call.
        return Color.parseColor("#094ab1");
    }

    @Override
    public int getLogo() {
        return R.drawable.skydrive_logo;
    }

    @Override
    public String getName() {
        // The display name users see, which differs from the package and class naming.
        return "OneDrive";
    }

}
