/*
 * Lets the TKWY basket choose pick-up, service or delivery, stores the chosen type in
 * OrderArticleResManager and routes next accordingly. Delivery opens the address screen with its
 * own next button. Service without a place first fetches the places in the background. Service
 * with a place, and pick-up, load pick-up times (type 1). When initView finds a place-selection
 * marker left in the manager, it clears it and calls onNext, so the flow goes on to the times.
 */
package com.Renrivo.android.slitte.fragments.order;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.RadioGroup;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.OrderSaleActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.utils.thread.TaskExecutor;

/**
 * The TKWY basket with the order type: pick-up (times), service (place, then times) or delivery
 * (address, then times). Coming back from the place list it goes on to the times.
 */
public class OrderSaleTKWYFragment extends OrderSaleNormalFragment {

	@Override
	protected void initView() {
		m_vView.findViewById(R.id.etOrderTableNumber).setVisibility(View.GONE);
		RadioGroup rgType = (RadioGroup) m_vView.findViewById(R.id.rgOrderType);
		rgType.setVisibility(View.VISIBLE);
		Globals.eTKWYOrderTypes eType = OrderArticleResManager.getInstance().getTKWYOrderType();
		// A type other than Service or Delivery, or none, checks pick-up.
		rgType.check(eType == Globals.eTKWYOrderTypes.Service ? R.id.rbOrderService
				: eType == Globals.eTKWYOrderTypes.Delivery ? R.id.rbOrderDelivery : R.id.rbOrderPickup);
		if (OrderArticleResManager.getInstance().getServiceSelectedEventStack() != null) {
			// Cleared before onNext, so a recreated screen does not move on again by itself.
			OrderArticleResManager.getInstance().setServiceSelectedEventStack(null);
			onNext();
		}
	}

	@Override
	protected void onNext() {
		Logger.enter();
		final OrderSaleActivity activity = (OrderSaleActivity) getActivity();
		int iChecked = ((RadioGroup) m_vView.findViewById(R.id.rgOrderType)).getCheckedRadioButtonId();
		if (iChecked == R.id.rbOrderDelivery) {
			OrderArticleResManager.getInstance().setOrderType(Globals.eTKWYOrderTypes.Delivery);
			activity.setFragment(Fragment.instantiate(activity, OrderTKWYAddressFragment.class.getName(), null));
		} else if (iChecked == R.id.rbOrderService && OrderArticleResManager.getInstance().getPlaceID() == 0) {
			OrderArticleResManager.getInstance().setOrderType(Globals.eTKWYOrderTypes.Service);
			TaskExecutor.executeAsynchronous(new Runnable() {
				@Override
				public void run() {
					PayBitSystemConnector.getInstance().tkwyGetPlaces(activity);
				}
			});
		} else {
			OrderArticleResManager.getInstance().setOrderType(iChecked == R.id.rbOrderService ? Globals.eTKWYOrderTypes.Service : Globals.eTKWYOrderTypes.Pickup);
			OrderTimeFragment.loadTimes(activity, 1, false);
		}
	}
}
