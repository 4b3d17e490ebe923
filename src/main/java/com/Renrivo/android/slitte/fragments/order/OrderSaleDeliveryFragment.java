/*
 * Shows the delivery service's basket with only the pick-up and delivery choices, preselecting the
 * type kept in OrderArticleResManager. On next, delivery opens the address screen, where the
 * activity's button later loads the delivery times. Pick-up stores its type and loads pick-up
 * times (service type 1) directly, without an address check.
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

/** The delivery service's basket: pick-up (times) or delivery (address, then times). */
public class OrderSaleDeliveryFragment extends OrderSaleNormalFragment {

	@Override
	protected void initView() {
		m_vView.findViewById(R.id.etOrderTableNumber).setVisibility(View.GONE);
		RadioGroup rgType = (RadioGroup) m_vView.findViewById(R.id.rgOrderType);
		rgType.setVisibility(View.VISIBLE);
		m_vView.findViewById(R.id.rbOrderService).setVisibility(View.GONE);
		// Any type other than Delivery preselects pick-up, including a null type.
		rgType.check(OrderArticleResManager.getInstance().getDeliveryServiceOrderType() == Globals.eTKWYOrderTypes.Delivery ? R.id.rbOrderDelivery : R.id.rbOrderPickup);
	}

	@Override
	protected void onNext() {
		Logger.enter();
		OrderSaleActivity activity = (OrderSaleActivity) getActivity();
		if (((RadioGroup) m_vView.findViewById(R.id.rgOrderType)).getCheckedRadioButtonId() == R.id.rbOrderDelivery) {
			// The delivery type is not stored here; only the pick-up branch sets a type.
			activity.setFragment(Fragment.instantiate(activity, OrderDeliveryAddressFragment.class.getName(), null));
		} else {
			OrderArticleResManager.getInstance().setDeliveryServiceOrderType(Globals.eTKWYOrderTypes.Pickup);
			OrderTimeFragment.loadTimes(activity, 1, false);
		}
	}
}
