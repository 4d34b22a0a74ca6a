/*
 * Dialog fragment that collects SelvaFen credentials and reports the outcome only through the
 * default EventBus. The connect button posts a SelvaFenLoginEvent with both fields; the cancel
 * button and dismissing the dialog post SelvaFenLoginCanceledEvent. A caller must be registered on
 * the bus to learn the result.
 */
package com.soltevo.android.providers.impl.selvafen;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.zalnonix.android.R;

import de.greenrobot.event.EventBus;

/**
 * Asks for the SelvaFen user name and password. The "username" argument fills in the user name,
 * e.g. after a refused sign-in.
 */
public class AddSelvaFenDialog extends DialogFragment {

    private EditText etUsername;
    private EditText etPassword;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.add_new_account);
        // Inflated with a null root because the AlertDialog supplies the container.
        final View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_add_selvafen, null);
        builder.setView(view);
        etUsername = (EditText) view.findViewById(R.id.etUsername);
        etPassword = (EditText) view.findViewById(R.id.etPassword);

        // Only the user name can be prefilled; the password field starts empty.
        if (getArguments() != null) {
            etUsername.setText(getArguments().getString("username"));
        }
        builder.setPositiveButton(R.string.button_connect, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Posts the text as typed, without trimming or checking for empty fields.
                EventBus.getDefault().post(new SelvaFenLoginEvent(etUsername.getText().toString(),
                        etPassword.getText().toString()));
            }
        });
        builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                EventBus.getDefault().post(new SelvaFenLoginCanceledEvent());
            }
        });
        return builder.create();
    }

    /**
     * Runs on back press or a touch outside, so those count as a cancel too; the negative button
     * dismisses instead, so it posts only once.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        EventBus.getDefault().post(new SelvaFenLoginCanceledEvent());
        super.onCancel(dialog);
    }
}
