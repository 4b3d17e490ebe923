/*
 * Shows the order service places from the adapter held by the shared order manager. A tap stores
 * the chosen place's id in that manager and then posts the selection event.
 */
package com.Renrivo.android.slitte.fragments.Pro;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.events.OnTKWYServiceSelectedEvent;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.utils.events.EventBus;

/** The TKWY order service's places; a tap chooses the place of the order. */
public class ServiceListFragment extends ListFragment {

	@Override
	public void onActivityCreated(Bundle _savedInstanceState) {
		Logger.enter();
		super.onActivityCreated(_savedInstanceState);
		setListAdapter(OrderArticleResManager.getInstance().getOrderServiceAdapter());
	}

	@Override
	public void onListItemClick(ListView _lvList, View _view, int _iPosition, long _lId) {
		Logger.enter();
		// Positions map directly to adapter items because no header is added; optInt yields 0 when
		// PlaceID is missing.
		OrderArticleResManager.getInstance().setPlaceID(OrderArticleResManager.getInstance().getOrderServiceAdapter().getItem(_iPosition).optInt("PlaceID"));
		EventBus.getInstance().post(new OnTKWYServiceSelectedEvent());
	}
}
