/*
 * Shows short Crouton messages inside an activity, in INFO style unless another Style is given,
 * through one shared instance from getInstace. It also holds the id constant for the welcome
 * notification.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;

import com.Renrivo.android.helpers.Logger;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

/**
 * Short in-app messages (Crouton) and the id of the welcome notification in the status bar.
 */
public class NotificationManager
{
    public static final int NOTI_WELCOME = 1;

    private static final NotificationManager INSTANCE = new NotificationManager();

    public static NotificationManager getInstace()
    {
        return INSTANCE;
    }

    public void showCrouton(Activity _activity, String _strText)
    {
        // Plain messages default to the INFO style.
        showCrouton(_activity, _strText, Style.INFO);
    }

    public void showCrouton(Activity _activity, String _strText, Style _style)
    {
        Logger.enter();
        Crouton.makeText(_activity, _strText, _style).show();
    }
}
