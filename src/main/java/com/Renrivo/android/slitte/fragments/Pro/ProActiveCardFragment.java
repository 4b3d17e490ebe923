/*
 * Fetches the cards currently active at the location from the payment server in a background task
 * and shows one text row per card. The fetched list is kept so that a tapped row can be mapped
 * back to its card. That card is stored as the app's current person data and announced with a card
 * event that carries no RFID.
 */
package com.Renrivo.android.slitte.fragments.Pro;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.OpenCardBookingsActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.PersonData;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.ArrayList;

/**
 * Pro: the customer cards active at the location now; tapping one makes it the current card, as
 * reading it would.
 */
public class ProActiveCardFragment extends BaseListFragment
{
	/**
	 * Replaced as a whole on each reload, so its order matches the adapter rows.
	 */
	private ArrayList<PersonData>	m_alCards	= new ArrayList<>();

	@Override
	public void onActivityCreated(Bundle _savedInstanceState)
	{
		super.onActivityCreated(_savedInstanceState);
		getListView().addHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_dummy_header, getListView(), false), null, false);
		getListView().setOnScrollListener(this);
		setEmptyText(getString(R.string.pro_no_active_cards));
		reload();
	}

	/** Loads the active cards from the server anew. */
	public void reload()
	{
		Logger.enter();
		TaskExecutor.executeAsyncTask(new AsyncTask<Void, Void, ArrayList<PersonData>>()
		{
			@Override
			protected ArrayList<PersonData> doInBackground(Void... _params)
			{
				return PayBitSystemConnector.getInstance().getActiveCards();
			}

			@Override
			protected void onPostExecute(ArrayList<PersonData> _cards)
			{
				if (getActivity() == null)
				{
					return;
				}
				// A null result from the server is treated as no cards.
				m_alCards = _cards != null ? _cards : new ArrayList<PersonData>();
				ArrayList<String> alRows = new ArrayList<>();
				for (PersonData card : m_alCards)
				{
					// Each row is the card's name, or its person id when the name is empty,
					// followed by a line with the formatted available amount.
					alRows.add((TextUtils.isEmpty(card.getName()) ? card.getPersonId() : card.getName()) + "\n"
							+ OpenCardBookingsActivity.formatAmount(card.getAmountAvailable()));
				}
				setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, alRows));
			}
		});
	}

	@Override
	public void onListItemClick(ListView _listView, View _view, int _position, long _id)
	{
		// List positions include the header, so one header shifts them by one: position 3 maps to
		// card 2. Indices outside the card list are ignored.
		int iIndex = _position - _listView.getHeaderViewsCount();
		if (iIndex >= 0 && iIndex < m_alCards.size())
		{
			SlitteApp.setPersonData(m_alCards.get(iIndex));
			EventBus.getInstance().post(new OnProCardEvent());
		}
	}
}
