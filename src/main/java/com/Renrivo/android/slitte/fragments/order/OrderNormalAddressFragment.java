package com.Renrivo.android.slitte.fragments.order;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.TKWYAddress;
import com.Renrivo.android.slitte.utils.Preferences;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order location's address, prefilled with the one used last (PREF_ORDER_ADDRESS); the
 * settings' OrderAddressFields ("Name", "Address", "ZipCode", "City") name the required fields.
 */
public class OrderNormalAddressFragment extends OrderTKWYAddressFragment {
	/**
	 * Index i here matches FIELD_LABELS[i] and FIELD_IDS[i] (via getField), so all three arrays
	 * must keep the same order.
	 */
	private static final String[] FIELD_KEYS = { "Name", "Address", "ZipCode", "City" };
	private static final int[] FIELD_LABELS = { R.string.order_address_name, R.string.order_address_street, R.string.order_address_zipcode,
			R.string.order_address_city };

	@Override
	protected boolean hasNextButton() {
		return false;
	}

	@Override
	protected TKWYAddress getStartAddress() {
		// The last used address is kept as JSON. If it is missing or unreadable, the screen starts
		// from the activity's last address instead.
		String strAddress = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ORDER_ADDRESS", (String) null);
		try {
			return strAddress == null ? super.getStartAddress() : new TKWYAddress(new JSONObject(strAddress));
		} catch (JSONException e) {
			Logger.e(e.getMessage());
			return super.getStartAddress();
		}
	}

	/** @return the names of the required fields left empty, comma-separated; "" when all are filled */
	public String getInvalidFields() {
		// With no settings or no field list, all four fields count as required.
		ArrayList<String> alRequired = SlitteApp.getSettings() == null ? null : SlitteApp.getSettings().getOrderAddressFields();
		StringBuilder sbInvalid = new StringBuilder();
		for (int i = 0; i < FIELD_KEYS.length; i++) {
			if ((alRequired == null || alRequired.contains(FIELD_KEYS[i])) && getField(i).isEmpty()) {
				// Example: Name and City left empty gives the two labels as "<name label>, <city
				// label>".
				sbInvalid.append(sbInvalid.length() > 0 ? ", " : "").append(getString(FIELD_LABELS[i]));
			}
		}
		return sbInvalid.toString();
	}
}
