package com.soltevo.android.providers.impl.webdav;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.zalnonix.android.R;

import de.greenrobot.event.EventBus;

/**
 * Asks for the server address, user name, password and SSL and posts a WebDavLoginEvent, or a
 * WebDavLoginCanceledEvent on cancel or an empty address. Subclasses with a fixed server use a
 * layout without the address and SSL fields and override getUrl and getSSL.
 */
public class WebDavDialog extends DialogFragment {

	protected EditText etUrl;
	protected EditText etUsername;
	protected EditText etPassword;
	protected CheckBox cbSSL;

	public int getLayout() {
		return R.layout.dialog_webdav;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(R.string.add_new_account);
		final View view = LayoutInflater.from(getActivity()).inflate(getLayout(), null);
		builder.setView(view);

		etUrl = (EditText) view.findViewById(R.id.etUrl);
		etUsername = (EditText) view.findViewById(R.id.etUsername);
		etPassword = (EditText) view.findViewById(R.id.etPassword);
		cbSSL = (CheckBox) view.findViewById(R.id.cbSSL);

		// Arguments are set when the dialog opens again after a failed sign-in.
		if (getArguments() != null) {
			etUsername.setText(getArguments().getString("username"));
			etPassword.setError(getString(R.string.invalid_username_or_password_));
			if (etUrl != null)
				etUrl.setText(getArguments().getString("url"));
			if (cbSSL != null)
				cbSSL.setChecked(getArguments().getBoolean("ssl"));
		}

		builder.setPositiveButton(R.string.button_connect, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				String url = getUrl();
				if (url.trim().isEmpty()) {
					etUrl.setError(getString(R.string.webdav_please_provide_a_valid_url));
					EventBus.getDefault().post(new WebDavLoginCanceledEvent());
					return;
				}
				EventBus.getDefault().post(new WebDavLoginEvent(url, etUsername.getText().toString(),
						etPassword.getText().toString(), getSSL()));
			}
		});
		builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				EventBus.getDefault().post(new WebDavLoginCanceledEvent());
			}
		});
		return builder.create();
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		EventBus.getDefault().post(new WebDavLoginCanceledEvent());
		super.onCancel(dialog);
	}

	public String getUrl() {
		return etUrl.getText().toString();
	}

	public boolean getSSL() {
		return cbSSL.isChecked();
	}
}
