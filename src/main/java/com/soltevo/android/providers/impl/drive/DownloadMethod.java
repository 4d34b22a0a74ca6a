/*
 * Makes two requests for each execute. The first fetches the file's metadata by its remote id. The
 * second is a plain GET on that metadata's download URL, sent through the same authorised request
 * factory, and its body is streamed into localFile. getStatus turns any IOException into a status,
 * whether it comes from Drive or from writing the file. A cancel set at any point before the
 * return turns the result into CANCELED.
 */
package com.soltevo.android.providers.impl.drive;

import android.content.Context;

import com.google.api.client.http.GenericUrl;
import com.google.api.client.http.HttpResponse;
import com.google.api.services.drive.Drive;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.methods.ITransferMethod;
import com.soltevo.android.providers.methods.request.RequestStatus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Downloads a Drive file into localFile through the download URL its metadata names.
 */
public class DownloadMethod extends DriveMethod implements ITransferMethod {
	private boolean cancel = false;

	@Override
	public void cancel() {
		// The running request is not aborted; execute reports CANCELED once it returns.
		cancel = true;
	}

	@Override
	public RequestStatus execute(Context context, RemoteEntry remoteEntry, Account account, File localFile) {
		RequestStatus status = RequestStatus.UNKNOWN_ERROR;
		try {
			Drive drive = getApi(context, account);
			com.google.api.services.drive.model.File file = drive.files().get(remoteEntry.getRemoteId()).execute();
			HttpResponse response = drive.getRequestFactory().buildGetRequest(new GenericUrl(file.getDownloadUrl())).execute();
			InputStream in = response.getContent();
			// Creates localFile, or truncates an existing one, before any byte arrives.
			OutputStream out = new FileOutputStream(localFile);
			try {
				// Copies in chunks of 8192 bytes; read returns -1 at the end of the stream, which
				// ends the loop.
				byte[] buffer = new byte[8192];
				int read;
				while ((read = in.read(buffer)) != -1)
					out.write(buffer, 0, read);
			} finally {
				out.close();
				in.close();
			}
			status = RequestStatus.SUCCESS;
		} catch (IOException e) {
			status = getStatus(e);
		}

		if (cancel)
			status = RequestStatus.CANCELED;

		return status;
	}
}
