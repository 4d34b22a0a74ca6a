/*
 * Describes the Copy storage provider to the app. Each operation getter returns a new method
 * object from this package on every call. The other getters supply the provider id, brand colour,
 * logo resource and display name.
 */
package com.soltevo.android.providers.impl.copy;

import android.graphics.Color;

import com.soltevo.android.providers.Provider;
import com.soltevo.android.providers.methods.ICreateFolderMethod;
import com.soltevo.android.providers.methods.IDeleteMethod;
import com.soltevo.android.providers.methods.IListMethod;
import com.soltevo.android.providers.methods.IRenameMethod;
import com.soltevo.android.providers.methods.ITransferMethod;
import com.zalnonix.android.ApplicationConstants;
import com.zalnonix.android.R;

public class CopyProvider extends Provider {

    @Override
    public ICreateFolderMethod getCreateFolderMethod() {
        return new CreateFolderMethod();
    }

    @Override
    public IDeleteMethod getDeleteMethod() {
        return new DeleteMethod();
    }

    @Override
    public ITransferMethod getDownloadMethod() {
        // Download and upload share the ITransferMethod type but are separate classes.
        return new DownloadMethod();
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
    public ITransferMethod getUploadMethod() {
        return new UploadMethod();
    }

    @Override
    public int getProviderId() {
        return ApplicationConstants.PROVIDER_COPY;
    }

    @Override
    public int getColor() {
        // Parses the hex string into an opaque ARGB colour int on every call.
        return Color.parseColor("#f68121");
    }

    @Override
    public int getLogo() {
        return R.drawable.copy_logo;
    }

    @Override
    public String getName() {
        return "Copy";
    }
}
