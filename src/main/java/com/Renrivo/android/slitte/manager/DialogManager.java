/*
 * Shows the app's ChaynsDialogs and returns them already shown. Each convenience method fills in
 * fixed texts from resources and funnels into the eight-argument show, which sets title, message,
 * both buttons and cancelability in one place. showCustomViewDialog wraps ICallbacks as click
 * listeners, and showProgressDialog uses the platform ProgressDialog instead.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.View;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.widgets.dialogs.ChaynsDialog;

/**
 * Shows the app's dialogs (ChaynsDialog) and returns them shown.
 */
public class DialogManager
{
    public static Dialog showOkDialog(Activity _activity, String _strMessage, View.OnClickListener _onOk, boolean _bCancelable)
    {
        // An OK dialog has no title and no negative button.
        return show(_activity, null, _strMessage, _activity.getString(R.string.ok), _onOk, null, null, _bCancelable);
    }

    public static Dialog show(Activity _activity, String _strTitle, String _strMessage, String _strPositive, View.OnClickListener _onPositive, boolean _bCancelable)
    {
        return show(_activity, _strTitle, _strMessage, _strPositive, _onPositive, null, null, _bCancelable);
    }

    /**
     * All parameters go straight to the ChaynsDialog, so null texts and listeners reach it
     * unchanged.
     */
    public static Dialog show(Activity _activity, String _strTitle, String _strMessage, String _strPositive, View.OnClickListener _onPositive,
                              String _strNegative, View.OnClickListener _onNegative, boolean _bCancelable)
    {
        Logger.enter();
        ChaynsDialog dialog = new ChaynsDialog(_activity);
        dialog.setTitle(_strTitle);
        dialog.setMessage(_strMessage);
        dialog.setPositiveButton(_strPositive, _onPositive);
        dialog.setNegativeButton(_strNegative, _onNegative);
        // With false, back or a touch outside cannot close the dialog; only its buttons can.
        dialog.setCancelable(_bCancelable);
        dialog.show();
        return dialog;
    }

    public static void showYesNoDialog(Activity _activity, int _iTitleResId, String _strMessage, View.OnClickListener _onYes, View.OnClickListener _onNo, boolean _bCancelable)
    {
        show(_activity, _activity.getString(_iTitleResId), _strMessage, _activity.getString(R.string.yes), _onYes, _activity.getString(R.string.no), _onNo, _bCancelable);
    }

    /** Warns that the first order is binding; only the two buttons close it. */
    public static void showFirstOrderDialog(Activity _activity, View.OnClickListener _onOk, View.OnClickListener _onCancel)
    {
        // Not cancelable, so the user has to choose OK or cancel.
        show(_activity, _activity.getString(R.string.first_order_title), _activity.getString(R.string.first_order_text),
                _activity.getString(R.string.ok), _onOk, _activity.getString(R.string.cancel), _onCancel, false);
    }

    public static ProgressDialog showProgressDialog(Activity _activity, String _strTitle, String _strMessage)
    {
        // Indeterminate and not cancelable: it stays until the caller dismisses the returned
        // dialog.
        return ProgressDialog.show(_activity, _strTitle, _strMessage, true, false);
    }

    public static Dialog showCustomViewDialog(Activity _activity, View _content, String _strPositive, final ICallback _onPositive,
                                              String _strNegative, final ICallback _onNegative)
    {
        Logger.enter();
        ChaynsDialog dialog = new ChaynsDialog(_activity);
        // No title, message or setCancelable call here, so the ChaynsDialog's defaults apply.
        dialog.setView(_content);
        dialog.setPositiveButton(_strPositive, toClickListener(_onPositive));
        dialog.setNegativeButton(_strNegative, toClickListener(_onNegative));
        dialog.show();
        return dialog;
    }

    private static View.OnClickListener toClickListener(final ICallback _callback)
    {
        // A null callback yields a null listener, which is passed on to the button as it is.
        return _callback == null ? null : new View.OnClickListener()
        {
            @Override
            public void onClick(View _view)
            {
                _callback.callback();
            }
        };
    }
}
