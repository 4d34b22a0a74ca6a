/*
 * Issues a GET for the entry's absolute URL through the account's HTTP client and, on a 2xx
 * answer, copies the body to localFile in 8 KB chunks. The GetMethod is kept in a field so cancel
 * can abort it while execute is reading. The abort makes the request or the read fail, and the
 * final flag check reports CANCELED.
 */
package com.soltevo.android.providers.impl.webdav;

import android.content.Context;

import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.methods.ITransferMethod;
import com.soltevo.android.providers.methods.request.RequestStatus;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.Trace;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.httpclient.methods.GetMethod;

/**
 * Downloads a remote file with a GET into localFile.
 */
@EBean
class DownloadMethod extends WebDavMethod implements ITransferMethod {
	private boolean cancel = false;
	/**
	 * Set by execute and read by cancel; null until the first execute.
	 */
	private GetMethod method;

	@Override
	@Trace
	public void cancel() {
		cancel = true;
		if (method != null)
			method.abort();
	}

	@Override
	@Trace
	public RequestStatus execute(Context context, RemoteEntry remoteEntry, Account account, File localFile) {
		RequestStatus status = RequestStatus.UNKNOWN_ERROR;
		try {
			method = new GetMethod(getAbsolutePath(remoteEntry));
			int statusCode = getModernClient(account).executeMethod(method);

			if (statusCode >= 200 && statusCode < 300) {
				InputStream in = method.getResponseBodyAsStream();
				OutputStream out = new FileOutputStream(localFile);
				try {
					byte[] buffer = new byte[8192];
					int read;
					while ((read = in.read(buffer)) != -1)
						out.write(buffer, 0, read);
				} finally {
					out.close();
					in.close();
				}
				status = RequestStatus.SUCCESS;
			} else {
				// Other codes are mapped by getStatus, and no local file is written.
				status = getStatus(statusCode);
			}
		} catch (IOException e) {
			// Also covers failing to create localFile and streams broken by abort.
			status = RequestStatus.CONNECTION_PROBLEM;
		} finally {
			// Released on every path, including after an abort.
			if (method != null)
				method.releaseConnection();
		}

		// Checked last, so a cancel overrides every other status.
		if (cancel)
			status = RequestStatus.CANCELED;

		return status;
	}
}
