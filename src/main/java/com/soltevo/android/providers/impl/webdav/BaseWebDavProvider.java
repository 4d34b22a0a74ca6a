/*
 * Common wiring for WebDAV providers. Each operation getter builds a new method object and passes
 * it this provider through setProvider, so one set of WebDAV method classes serves every subclass.
 * Subclasses supply the WebDAV path and the remaining Provider details.
 */
package com.soltevo.android.providers.impl.webdav;

import com.soltevo.android.providers.Provider;
import com.soltevo.android.providers.methods.ICreateFolderMethod;
import com.soltevo.android.providers.methods.IDeleteMethod;
import com.soltevo.android.providers.methods.IListMethod;
import com.soltevo.android.providers.methods.IRenameMethod;
import com.soltevo.android.providers.methods.ITransferMethod;

public abstract class BaseWebDavProvider extends Provider {

    /**
     * The path appended to the server address, chosen by each subclass.
     */
    protected abstract String getWebDavPath();

    @Override
    public ITransferMethod getUploadMethod() {
        final UploadMethod uploadMethod = new UploadMethod();
        // Links the new method object back to this provider instance. Because each call creates a
        // fresh object, operations never share that link.
        uploadMethod.setProvider(this);
        return uploadMethod;
    }

    @Override
    public ITransferMethod getDownloadMethod() {
        final DownloadMethod downloadMethod = new DownloadMethod();
        downloadMethod.setProvider(this);
        return downloadMethod;
    }

    @Override
    public ICreateFolderMethod getCreateFolderMethod() {
        final CreateFolderMethod createFolderMethod = new CreateFolderMethod();
        createFolderMethod.setProvider(this);
        return createFolderMethod;
    }

    @Override
    public IDeleteMethod getDeleteMethod() {
        final DeleteMethod deleteMethod = new DeleteMethod();
        deleteMethod.setProvider(this);
        return deleteMethod;
    }

    @Override
    public IListMethod getListMethod() {
        final ListMethod listMethod = new ListMethod();
        listMethod.setProvider(this);
        return listMethod;
    }

    @Override
    public IRenameMethod getRenameMethod() {
        final RenameMethod renameMethod = new RenameMethod();
        renameMethod.setProvider(this);
        return renameMethod;
    }
}
