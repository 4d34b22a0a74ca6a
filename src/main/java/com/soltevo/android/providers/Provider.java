/*
 * Base type for every storage back end: constructing any subclass registers the new instance with
 * ProviderManager under its getProviderId, so instantiating a provider is all it takes to make it
 * available for lookup.
 */
package com.soltevo.android.providers;

import com.soltevo.android.providers.methods.ICreateFolderMethod;
import com.soltevo.android.providers.methods.IDeleteMethod;
import com.soltevo.android.providers.methods.IListMethod;
import com.soltevo.android.providers.methods.IRenameMethod;
import com.soltevo.android.providers.methods.ITransferMethod;

public abstract class Provider {
    /**
     * getProviderId runs here before the subclass's own field initializers, so implementations
     * must return a value that does not depend on instance fields.
     */
    protected Provider() {
        ProviderManager.getInstance().registerProvider(this);
    }

    public abstract ITransferMethod getUploadMethod();
    public abstract ITransferMethod getDownloadMethod();
    public abstract ICreateFolderMethod getCreateFolderMethod();
    public abstract IDeleteMethod getDeleteMethod();
    public abstract IListMethod getListMethod();
    public abstract IRenameMethod getRenameMethod();
    public abstract int getProviderId();
    public abstract int getColor();
    public abstract int getLogo();
    public abstract String getName();
}
