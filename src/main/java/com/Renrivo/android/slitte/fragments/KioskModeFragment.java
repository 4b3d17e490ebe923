/*
 * Builds the kiosk mode settings form, fills its two checkboxes from stored preferences, and loads
 * the area list in the background. The start button checks the password and collects the checked
 * areas in list order. It then writes every setting to preferences, posts an account check, sets
 * the app's kiosk flag, and posts a rebuild of the main screen. The area loader and the button
 * share m_alAreas, whose index i must match list row i.
 */
package com.Renrivo.android.slitte.fragments;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.Renrivo.android.database.manager.DBArticleManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.ArticleGroup;
import com.Renrivo.android.slitte.events.OnCheckKioskModeAccount;
import com.Renrivo.android.slitte.events.OnReinitEvent;
import com.Renrivo.android.slitte.fragments.base.BaseFragment;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The pro device's kiosk mode form: password (typed twice), card unloading, account payment and the
 * article areas offered; "start" stores them, switches kiosk mode on and rebuilds the main screen.
 */
public class KioskModeFragment extends BaseFragment
{
	/**
	 * Areas shown in the list, in row order; only loadAreas fills it, and the start button reads
	 * it to turn checked rows into ids.
	 */
	private final ArrayList<ArticleGroup>	m_alAreas	= new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState)
	{
		Logger.enter();
		final Context context = SlitteApp.getAppContext();
		View view = _inflater.inflate(R.layout.fragment_kiosk_mode, _container, false);
		final EditText etPassword = (EditText) view.findViewById(R.id.etKioskModePassword);
		final EditText etRepeat = (EditText) view.findViewById(R.id.etKioskModePasswordRepeat);
		final CheckBox cbDischarge = (CheckBox) view.findViewById(R.id.cbKioskModeDischargeCard);
		final CheckBox cbNetPayment = (CheckBox) view.findViewById(R.id.cbKioskModeNetPayment);
		final ListView lvAreas = (ListView) view.findViewById(R.id.lvKioskModeAreas);
		// When nothing has been stored yet, card unloading defaults to on and account payment to
		// off.
		cbDischarge.setChecked(Preferences.getPreference(context, "PREFERENCES_KIOSK_MODE_DISCHARGE_CARD_ACTIVE", true));
		cbNetPayment.setChecked(Preferences.getPreference(context, "net_payment_activated_for_kiosk_mode", false));
		loadAreas(lvAreas);

		view.findViewById(R.id.btnKioskModeActivate).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View _view)
			{
				String strPassword = etPassword.getText().toString();
				// An empty password, or one that differs from the repeat field, stops here with a
				// toast, and nothing is stored.
				if (strPassword.length() == 0 || !strPassword.equals(etRepeat.getText().toString()))
				{
					Toast.makeText(getActivity(), R.string.type_password_again, Toast.LENGTH_LONG).show();
					return;
				}
				ArrayList<Long> alAreaIds = new ArrayList<>();
				// List rows map one to one onto m_alAreas because this list has no header. If the
				// areas have not loaded yet, the loop finds nothing and the area preference is
				// removed.
				for (int i = 0; i < m_alAreas.size(); i++)
				{
					if (lvAreas.isItemChecked(i))
					{
						alAreaIds.add(m_alAreas.get(i).getId());
					}
				}
				Preferences.setPreference(context, "PREFERENCES_KIOSK_MODE_PASSWORD", strPassword);
				if (alAreaIds.isEmpty())
				{
					Preferences.removePreference(context, "PREFERENCES_KIOSK_MODE_AREA");
				}
				else
				{
					// Checked ids are stored as one string joined by semicolons, e.g. ids 3 and 7
					// become "3;7"; loadAreas splits the same format.
					Preferences.setPreference(context, "PREFERENCES_KIOSK_MODE_AREA", TextUtils.join(";", alAreaIds));
				}
				Preferences.setPreference(context, "PREFERENCES_KIOSK_MODE_DISCHARGE_CARD_ACTIVE", cbDischarge.isChecked());
				Preferences.setPreference(context, "net_payment_activated_for_kiosk_mode", cbNetPayment.isChecked());
				// All preferences are written before either event is posted, and the kiosk flag is
				// set before the rebuild is requested.
				EventBus.getInstance().post(new OnCheckKioskModeAccount());
				SlitteApp.setIsKioskMode(true);
				EventBus.getInstance().post(new OnReinitEvent());
			}
		});
		return view;
	}

	/** Lists the article areas, those of a former kiosk session checked. */
	private void loadAreas(final ListView _lvAreas)
	{
		TaskExecutor.executeAsyncTask(new AsyncTask<Void, Void, ArrayList<ArticleGroup>>()
		{
			@Override
			protected ArrayList<ArticleGroup> doInBackground(Void... _params)
			{
				return DBArticleManager.getInstance().getArticleAreasAndArticleGroupsWithoutArticleArea();
			}

			@Override
			protected void onPostExecute(ArrayList<ArticleGroup> _groups)
			{
				// The fragment may have been detached by the time the query returns; in that case
				// the result is dropped.
				if (getActivity() == null)
				{
					return;
				}
				m_alAreas.clear();
				ArrayList<String> alNames = new ArrayList<>();
				// A null result counts as empty. Groups without an article area (id 0) are
				// skipped, so only real areas reach the list.
				for (ArticleGroup group : _groups != null ? _groups : new ArrayList<ArticleGroup>())
				{
					if (group != null && group.getArticleAreaId() != 0)
					{
						m_alAreas.add(group);
						alNames.add(group.getName());
					}
				}
				_lvAreas.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_multiple_choice, alNames));
				// With nothing stored, the default empty string splits to one empty entry that
				// matches no id, so no row is checked. A stored value of "3;7" checks the rows of
				// areas 3 and 7.
				List<String> alStored = Arrays.asList(Preferences.getPreference(SlitteApp.getAppContext(),
						"PREFERENCES_KIOSK_MODE_AREA", "").split(";"));
				for (int i = 0; i < m_alAreas.size(); i++)
				{
					_lvAreas.setItemChecked(i, alStored.contains(String.valueOf(m_alAreas.get(i).getId())));
				}
			}
		});
	}
}
