/*
 * Dialog that collects host, port, username, password and connection type for an FTP-family login
 * and reports the result on the default EventBus. Connect posts an FtpLoginEvent with the cleaned
 * host, the port from getPort and the type from getType. Cancel, dismissal or an unusable URL
 * posts WebDavLoginCanceledEvent instead. The url, username and type arguments, when present,
 * prefill the fields for a retry.
 */
package com.soltevo.android.providers.impl.ftp;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

import com.soltevo.android.providers.impl.webdav.WebDavLoginCanceledEvent;
import com.zalnonix.android.R;

import de.greenrobot.event.EventBus;

public class FtpLoginDialog extends DialogFragment {

  private EditText etUrl;
  private EditText etPassword;
  private EditText etUsername;
  private Spinner typeSpinner;
  private SpinnerAdapter adapter;

  public int getLayout() {
    return R.layout.dialog_ftp;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.add_new_account);
    LayoutInflater inflater = LayoutInflater.from(getActivity());
    final View view = inflater.inflate(getLayout(), null);

    builder.setView(view);
    etUrl = (EditText) view.findViewById(R.id.etUrl);
    etPassword = (EditText) view.findViewById(R.id.etPassword);
    etUsername = (EditText) view.findViewById(R.id.etUsername);
    typeSpinner = (Spinner) view.findViewById(R.id.type);
    adapter = new ArrayAdapter<String>(getActivity(),R.layout.row_simple_spinner, getActivity().getResources().getStringArray(R.array.ftp_types));
    typeSpinner.setAdapter(adapter);

    if (getArguments() != null) {
      etUrl.setText(getArguments().getString("url"));
      etUsername.setText(getArguments().getString("username"));
      String type = getArguments().getString("type");
      if (type != null) {
        // Positions match getType: 0 FTP, 1 FTPS_IMPLICIT, 2 FTPS_EXPLICIT, 3 SFTP. SCP has no
        // entry of its own and selects 1.
        if (type.equals(Type.SFTP.toString())) {
          typeSpinner.setSelection(3);
        } else if (type.equals(Type.FTP.toString())) {
          typeSpinner.setSelection(0);
        } else if (type.equals(Type.FTPS_EXPLICIT.toString())) {
          typeSpinner.setSelection(2);
        } else if (type.equals(Type.FTPS_IMPLICIT.toString())) {
          typeSpinner.setSelection(1);
        } else if (type.equals(Type.SCP.toString())) {
          typeSpinner.setSelection(1);
        }

      }
    }
    builder.setPositiveButton(R.string.button_connect, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
          String url = getUrl();
          String username = etUsername.getText().toString();
          String password = etPassword.getText().toString();

          // Checked before cleaning and again after it, since text that is only a scheme becomes
          // empty once stripped.
          if (url.isEmpty()) {
            etUrl.setError(getString(R.string.webdav_please_provide_a_valid_url));
            EventBus.getDefault().post(new WebDavLoginCanceledEvent());
            return;
          }
        url = url.replace("sftp://", "").replace("ftps://","").replace("ftp://", "").replace(" ", "");
        if (url.endsWith("/")) {
          url = url.substring(0, url.length()-1);
        }
        if (url.lastIndexOf(':') > 0) {
          url = url.substring(0,url.lastIndexOf(':'));
        }
        if (url.isEmpty()) {
          etUrl.setError(getString(R.string.webdav_please_provide_a_valid_url));
          EventBus.getDefault().post(new WebDavLoginCanceledEvent());
          return;
        }

        EventBus.getDefault().post(new FtpLoginEvent(username, password, url, getPort(), getType()));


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

  /**
   * A back press or a touch outside also counts as cancel, so FtpAuthenticationBean unregisters.
   */
  @Override
  public void onCancel(DialogInterface dialog) {
    EventBus.getDefault().post(new WebDavLoginCanceledEvent());
    super.onCancel(dialog);
  }

  public String getUrl() {
    return etUrl.getText().toString();
  }
  public int getPort() {
    // without its scheme, whose colon is no port's
    String url = getUrl().replace("sftp://", "").replace("ftps://", "").replace("ftp://", "");
    int port = 21;
    if (url.lastIndexOf(':') <= 0) {
      if (getType() == Type.SFTP) {
        port = 22;
      }
    } else {
      try {
        String portText = url.substring(url.lastIndexOf(':') + 1).trim();
        port = Integer.parseInt(portText);
      } catch (Exception e) {
        // keep the default port
      }
    }
    return port;
  }

  public Type getType() {
    Type type = Type.FTP;
    // Any position other than 0 to 3 falls back to FTP, and SCP is never returned.
    switch (typeSpinner.getSelectedItemPosition()) {
      case 0:
        type = Type.FTP;
        break;
      case 1:
        type = Type.FTPS_IMPLICIT;
        break;
      case 2:
        type = Type.FTPS_EXPLICIT;
        break;
      case 3:
        type = Type.SFTP;
        break;
    }
    return type;
  }

  /**
   * Passed as the type in FtpLoginEvent and, by name, in the dialog's retry arguments.
   */
  public static enum Type {
    SFTP, FTP, FTPS_EXPLICIT, FTPS_IMPLICIT, SCP;
  }
}
