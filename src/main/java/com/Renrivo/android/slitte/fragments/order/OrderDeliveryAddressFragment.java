package com.Renrivo.android.slitte.fragments.order;

/** The delivery service's address; the activity's "next" button checks it and loads the delivery times. */
public class OrderDeliveryAddressFragment extends OrderTKWYAddressFragment {

	/**
	 * The delivery basket's address screen hides its own next button, so the activity's button
	 * checks the address and loads the times.
	 */
	@Override
	protected boolean hasNextButton() {
		return false;
	}
}
