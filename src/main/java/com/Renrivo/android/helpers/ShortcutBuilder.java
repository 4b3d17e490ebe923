/*
 * Builds the launch intent for a tab and asks the launcher to pin it. From Android 8.0 it uses the
 * pinned-shortcut API; before that it uses the launcher's install broadcast. A null tab does
 * nothing.
 */
package com.Renrivo.android.helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Tab;

/**
 * Puts a launcher shortcut on the home screen that opens SlitteActivity at the tapp (int extra
 * PREF_LAST_SELECTED_TAPP = the tapp id).
 */
public class ShortcutBuilder
{
	public static void createShortcut(Tab _tab)
	{
		Logger.enter();
		if (_tab == null)
		{
			return;
		}
		Context context = SlitteApp.getAppContext();
		// The tab's text is the label when it is not empty; otherwise its name is used.
		String strLabel = TextUtils.isEmpty(_tab.getText()) ? _tab.getName() : _tab.getText();
		// ShortcutInfo refuses an intent without an action, hence ACTION_MAIN. CLEAR_TOP closes
		// activities above an already running SlitteActivity in the task and delivers the intent
		// to it.
		Intent launch = new Intent(context, SlitteActivity.class).setAction(Intent.ACTION_MAIN)
				.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("PREF_LAST_SELECTED_TAPP", _tab.getTappID());
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			// The id is fixed per tapp, so asking again for the same tapp uses the same shortcut
			// id.
			ShortcutInfo info = new ShortcutInfo.Builder(context, "tapp" + _tab.getTappID()).setShortLabel(strLabel)
					.setIcon(Icon.createWithResource(context, R.drawable.ic_launcher)).setIntent(launch).build();
			// No callback is passed, so this code does not learn whether the user accepts the pin.
			context.getSystemService(ShortcutManager.class).requestPinShortcut(info, null);
		}
		else
		{
			Intent install = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			install.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
			install.putExtra(Intent.EXTRA_SHORTCUT_NAME, strLabel);
			install.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(context, R.drawable.ic_launcher));
			context.sendBroadcast(install);
		}
	}
}
