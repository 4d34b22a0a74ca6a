/*
 * Registers Google Drive as a provider: each method getter returns a new Drive-specific method
 * object on every call, and the rest supply the id, brand colour, logo and display name.
 */
package com.soltevo.android.providers.impl.drive;

import android.graphics.Color;

import com.soltevo.android.providers.Provider;
import com.soltevo.android.providers.methods.ICreateFolderMethod;
import com.soltevo.android.providers.methods.IDeleteMethod;
import com.soltevo.android.providers.methods.IListMethod;
import com.soltevo.android.providers.methods.IRenameMethod;
import com.soltevo.android.providers.methods.ITransferMethod;
import com.zalnonix.android.ApplicationConstants;
import com.zalnonix.android.R;

public class DriveProvider extends Provider {

    /**
     * Taken from the shared constants, so it matches the provider id that DriveAuthenticationBean
     * stores on and queries for accounts.
     */
    public static final int PROVIDER_ID = ApplicationConstants.PROVIDER_DRIVE;

    @Override
    public ITransferMethod getUploadMethod() {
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
        return PROVIDER_ID;
    }

    @Override
    public int getColor() {
        // Color.parseColor turns the six-digit hex string into a packed ARGB int with full alpha.
        return Color.parseColor("#4285f4");
    }

    @Override
    public int getLogo() {
        return R.drawable.drive_logo;
    }

    @Override
    public String getName() {
        return "Google Drive";
    }
}
