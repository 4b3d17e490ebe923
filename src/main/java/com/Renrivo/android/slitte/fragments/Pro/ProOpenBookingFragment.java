/*
 * Loads the open bookings from the payment server in a background task and lists them as text rows
 * built by a shared formatter. The load runs once when the activity is created and again each time
 * the tapp becomes visible to the user.
 */
package com.Renrivo.android.slitte.fragments.Pro;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.OpenCardBookingsActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.data.model.Booking;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.ArrayList;

/**
 * Pro: the location's open (unpaid) bookings, loaded from the server each time the tapp is shown.
 */
public class ProOpenBookingFragment extends BaseListFragment
{
	@Override
	public void onActivityCreated(Bundle _savedInstanceState)
	{
		super.onActivityCreated(_savedInstanceState);
		getListView().addHeaderView(LayoutInflater.from(getActivity()).inflate(R.layout.fragment_dummy_header, getListView(), false), null, false);
		getListView().setOnScrollListener(this);
		setEmptyText(getString(R.string.pro_no_bookings));
		load();
	}

	@Override
	public void setUserVisibleHint(boolean _isVisibleToUser)
	{
		super.setUserVisibleHint(_isVisibleToUser);
		// The visibility hint can arrive before the view exists; loading is skipped then, because
		// onActivityCreated loads anyway.
		if (_isVisibleToUser && getView() != null)
		{
			load();
		}
	}

	private void load()
	{
		Logger.enter();
		TaskExecutor.executeAsyncTask(new AsyncTask<Void, Void, ArrayList<Booking>>()
		{
			@Override
			protected ArrayList<Booking> doInBackground(Void... _params)
			{
				return PayBitSystemConnector.getInstance().getOpenBookings();
			}

			@Override
			protected void onPostExecute(ArrayList<Booking> _bookings)
			{
				// Results that arrive after the fragment is detached are dropped.
				if (getActivity() != null)
				{
					// The result is passed to toRows unchanged, including when it is null.
					setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, OpenCardBookingsActivity.toRows(_bookings)));
				}
			}
		});
	}
}
