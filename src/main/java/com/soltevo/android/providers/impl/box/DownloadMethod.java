/*
 * Maps the outcome of one Box download to a RequestStatus: Box, I/O and interrupt failures each
 * get a status, and the cancel flag, checked last, overrides it.
 */
package com.soltevo.android.providers.impl.box;

import android.content.Context;

import com.box.boxjavalibv2.exceptions.AuthFatalFailureException;
import com.box.boxjavalibv2.exceptions.BoxServerException;
import com.box.restclientv2.exceptions.BoxRestException;
import com.soltevo.android.database.dao.Account;
import com.soltevo.android.database.dao.RemoteEntry;
import com.soltevo.android.providers.methods.ITransferMethod;
import com.soltevo.android.providers.methods.request.RequestStatus;
import com.googlecode.androidannotations.annotations.EBean;
import com.googlecode.androidannotations.annotations.Trace;

import java.io.File;
import java.io.IOException;

/**
 * Downloads a Box file into destinationFolder under the entry's name.
 */
@EBean
public class DownloadMethod extends BoxMethod implements ITransferMethod {
	/**
	 * Written by cancel and read only after the download call has returned.
	 */
	private boolean cancel = false;

	@Override
	@Trace
	public void cancel() {
		// The running request is not aborted; execute reports CANCELED once it returns.
		cancel = true;
	}

	@Override
	@Trace
	public RequestStatus execute(Context context, RemoteEntry remoteEntry, Account account, File destinationFolder) {
		RequestStatus status = RequestStatus.UNKNOWN_ERROR;
		try {
			// E.g. destinationFolder /sdcard/x and entry name a.pdf give the local file
			// /sdcard/x/a.pdf.
			getApi(account).getFilesManager().downloadFile(remoteEntry.getRemoteId(),
					new File(destinationFolder, remoteEntry.getName()), null, null);
			status = RequestStatus.SUCCESS;
		} catch (AuthFatalFailureException e) {
			status = RequestStatus.NO_PERMISSION_TO_ACCESS_REMOTE_FILE;
		} catch (BoxRestException e) {
			// Transport errors and local I/O errors both report CONNECTION_PROBLEM.
			status = RequestStatus.CONNECTION_PROBLEM;
		} catch (IOException e) {
			status = RequestStatus.CONNECTION_PROBLEM;
		} catch (BoxServerException e) {
			status = ListMethod.getStatus(e.getStatusCode());
		} catch (InterruptedException e) {
			// An interrupted download reports CANCELED even without a call to cancel().
			status = RequestStatus.CANCELED;
		}

		if (cancel)
			status = RequestStatus.CANCELED;

		return status;
	}
}
