/*
 * Builds a one-field text dialog whose title, message, hint and button labels all come from its
 * argument bundle. build() fills the bundle with folder-creation labels. The positive button posts
 * a CreateFolderDialogEvent with the trimmed text on the default EventBus, and the negative button
 * only dismisses. Margins are added to the field in onStart.
 */
package com.zalnonix.android;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.econprojects.androidutils.Misc;

import de.greenrobot.event.EventBus;

public class CreateFolderDialog extends DialogFragment
{
	private EditText editText;
	
	public static CreateFolderDialog build()
	{
		CreateFolderDialog dialog = new CreateFolderDialog();
		Bundle args = new Bundle();
		args.putString("title", "Create folder");
		args.putString("message", "Please enter a name for the new folder.");
		args.putString("hint", "Folder name");
		args.putString("positiveButton", "Create");
		args.putString("negativeButton", "Cancel");
		dialog.setArguments(args);
		return dialog;
	}
	
	private EditText createEditText(String hint, String text)
	{
		EditText editText = new EditText(getActivity());
		
		if (text != null)
			editText.setText(text);
		
		editText.setHint(hint);
		return editText;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		String title = getArguments().getString("title");
		String message = getArguments().getString("message");
		String hint = getArguments().getString("hint");
		String positiveText = getArguments().getString("positiveButton");
		String negativeText = getArguments().getString("negativeButton");
		// build() never sets "text", so this is null and the field starts empty.
		String text = getArguments().getString("text");

		editText = createEditText(hint, text);
		
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(title).setView(editText);
		
		if (message != null)
			builder.setMessage(message);
		
		builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener()
		{
			public void onClick(DialogInterface dialog, int which)
			{
				String name = editText.getText().toString();
				name = name.trim();
				// The name can be empty after trimming; the receiver has to handle a blank name.
				EventBus.getDefault().post(new CreateFolderDialogEvent(name));
			}
		}).setNegativeButton(negativeText, null);
		
		return builder.create();
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		// Runs after super.onStart(), which shows the dialog and attaches the field to its
		// container, so its layout params exist by then.
		setupMargins();
	}
	
	private void setupMargins()
	{
		// The cast requires the field's container to give it FrameLayout params.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) editText.getLayoutParams();
		// 10 dp is converted to pixels for the current screen density and applied left and right
		// only.
		int marginPixels = (int) Misc.convertDpToPixel(10, getActivity());
		params.setMargins(marginPixels, 0, marginPixels, 0);
		editText.setLayoutParams(params);
	}
}
