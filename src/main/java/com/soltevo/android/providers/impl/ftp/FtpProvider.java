/*
 * Describes FTP as a Provider. Each operation getter returns a new instance of the FTP package's
 * method class. The other getters supply the FTP provider id, a fixed color, the ftp_webdav_logo
 * drawable and the display name.
 */
package com.soltevo.android.providers.impl.ftp;

import android.graphics.Color;

import com.soltevo.android.providers.Provider;
import com.soltevo.android.providers.methods.ICreateFolderMethod;
import com.soltevo.android.providers.methods.IDeleteMethod;
import com.soltevo.android.providers.methods.IListMethod;
import com.soltevo.android.providers.methods.IRenameMethod;
import com.soltevo.android.providers.methods.ITransferMethod;
import com.zalnonix.android.ApplicationConstants;
import com.zalnonix.android.R;

public class FtpProvider extends Provider {

  @Override
  public int getColor() {
    return Color.parseColor("#9b1b87");
  }

  @Override
  public int getLogo() {
    return R.drawable.ftp_webdav_logo;
  }

  @Override
  public String getName() {
    return "FTP";
  }

  /**
   * No method object is cached; each call builds a new one.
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
    return ApplicationConstants.PROVIDER_FTP;
  }
}
