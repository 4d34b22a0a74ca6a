/*
 * Describes Box as a provider: its operation getters each return a new object per call, and its
 * id, color, logo and name feed lookups and display. Instantiating it, as ProviderManager's static
 * block does, registers it under PROVIDER_BOX.
 */
package com.soltevo.android.providers.impl.box;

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

public class BoxProvider extends Provider {
    /**
     * Assigned only after Provider's constructor has already registered this instance.
     */
    final Handler handler = StartupApplication.handler;

    /**
     * A fresh method object per call, so two callers never get the same instance.
     */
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
        return ApplicationConstants.PROVIDER_BOX;
    }

    @Override
    public int getColor() {
        // Gives the packed ARGB int 0xFF3586C6; the six-digit form gets full opacity.
        return Color.parseColor("#3586c6");
    }

    @Override
    public int getLogo() {
        return R.drawable.box_logo;
    }

    @Override
    public String getName() {
        return "Box";
    }
}
