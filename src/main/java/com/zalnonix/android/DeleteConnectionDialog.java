/*
 * Asks the user to confirm deleting one connection, identified by the id stored in the arguments
 * by build(). On Yes, the connection is loaded, its account id is set to -1 and saved, the record
 * is deleted, and a ConnectionDeletedEvent is posted. Cancel does nothing.
 */
package com.zalnonix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.soltevo.android.database.DaoHelper;
import com.soltevo.android.database.dao.Connection;
import com.zalnonix.android.events.ConnectionDeletedEvent;

import de.greenrobot.event.EventBus;

public class DeleteConnectionDialog extends DialogFragment {

	public static DeleteConnectionDialog build(long connectionId) {
		DeleteConnectionDialog dialog = new DeleteConnectionDialog();
		Bundle args = new Bundle();
		args.putLong("connection",connectionId);
		dialog.setArguments(args);
		return dialog;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final long connectionId = getArguments().getLong("connection");
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Delete connection")
				.setMessage("Do you really want to delete the selected connection?")
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				})
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Connection connection = DaoHelper.getConnectionDao().load(connectionId);
						// If the record is already gone, nothing is changed, but the event is
						// still posted so listeners rebuild their lists.
						if(connection != null){
							// The account id change is persisted with update() before the row is
							// deleted.
							connection.setAccountId(-1L);
							connection.update();
							connection.delete();
						}
						EventBus.getDefault().post(new ConnectionDeletedEvent());
					}
				});
		return builder.create();
	}
}
