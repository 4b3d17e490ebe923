/*
 * Shows a modal dialog that asks for a user name and password and sends them to
 * SlitteDataConnector.checkStaffLogin. The dialog stays open until the answer is positive, then it
 * closes and the caller's action runs. A negative answer shows a toast and leaves the fields
 * filled for another try. Cancel only closes the dialog, so the action does not run.
 */
package com.Renrivo.android.slitte.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;

/**
 * The second way out of kiosk mode: a staff member's user name and password, checked by the
 * server; on success the given Runnable runs.
 */
public class DialogKioskModePassword
{
	private final Activity	m_activity;

	public DialogKioskModePassword(Activity _activity)
	{
		m_activity = _activity;
	}

	public void show(final Runnable _onSuccess)
	{
		Logger.enter();
		final Dialog dialog = new Dialog(m_activity, R.style.DialogStyle);
		dialog.setContentView(R.layout.dialog_tobit_card);
		((TextView) dialog.findViewById(R.id.tvText)).setText(R.string.pro_kiosk_staff_login);
		final EditText etUserName = (EditText) dialog.findViewById(R.id.etEnterAccountDataLoginName);
		final EditText etPassword = (EditText) dialog.findViewById(R.id.etEnterAccountDataPassword);
		// Input types are set in code, with the password field masked.
		etUserName.setInputType(InputType.TYPE_CLASS_TEXT);
		etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

		dialog.findViewById(R.id.btnOk).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View _view)
			{
				// The fields are read when the button is tapped, so each tap checks the current
				// text.
				new SlitteDataConnector().checkStaffLogin(etUserName.getText().toString(), etPassword.getText().toString(),
						new IValueCallback<Boolean>()
						{
							@Override
							public void callback(Boolean _isStaff)
							{
								// Unboxing requires the callback to pass a non-null Boolean.
								if (_isStaff)
								{
									dialog.dismiss();
									_onSuccess.run();
								}
								else
								{
									Toast.makeText(m_activity, R.string.wrong_password, Toast.LENGTH_LONG).show();
								}
							}
						});
			}
		});
		dialog.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View _view)
			{
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
