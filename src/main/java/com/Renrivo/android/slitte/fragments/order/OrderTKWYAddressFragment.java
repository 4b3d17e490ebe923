/*
 * Edits a delivery address kept in OrderArticleResManager as the one shared copy. The form is
 * filled from it, and every text change writes all four fields back. On first display it starts
 * from getStartAddress (the activity's last address here, overridable by subclasses) or an empty
 * address. A picked contact (request 128) replaces it, and so does a GPS lookup, whose callback
 * posts an event that refills the form. The next button, hidden in subclasses, validates the
 * address, adds it to the activity and loads the delivery times (type 2) with an address check.
 */
package com.Renrivo.android.slitte.fragments.order;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.Renrivo.android.helpers.ContactManager;
import com.Renrivo.android.helpers.GPSManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.OrderSaleActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.data.model.TKWYAddress;
import com.Renrivo.android.slitte.events.OnAdressSelectedEvent;
import com.Renrivo.android.slitte.events.OnGPSAdressUpdateEvent;
import com.Renrivo.android.slitte.events.OnStopProgressBarEvent;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * The TKWY delivery address, kept in OrderArticleResManager while typed; filled from the last
 * address, a picked contact (searched with ContactManager) or the GPS position. "Next" checks it
 * and goes on to the delivery times.
 */
public class OrderTKWYAddressFragment extends Fragment {
	/**
	 * Order is name, street, zip code, city; getField's index and fillAdress's value array follow
	 * it.
	 */
	protected static final int[] FIELD_IDS = { R.id.etAddressName, R.id.etAddressStreet, R.id.etAddressZipCode, R.id.etAddressCity };
	protected View m_vView = null;

	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState) {
		Logger.enter();
		m_vView = _inflater.inflate(R.layout.fragment_order_address, _container, false);
		// Only the first creation seeds the address, so one already typed or picked survives the
		// screen being rebuilt.
		if (OrderArticleResManager.getInstance().getTKWYAddress() == null) {
			TKWYAddress address = getStartAddress();
			OrderArticleResManager.getInstance().setTKWYAddress(address == null ? new TKWYAddress() : address);
		}
		// Filled before the watchers are added, so these setText calls do not write back.
		fillAdress();
		TextWatcher twStore = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence _s, int _iStart, int _iCount, int _iAfter) {
			}

			@Override
			public void onTextChanged(CharSequence _s, int _iStart, int _iBefore, int _iCount) {
			}

			@Override
			public void afterTextChanged(Editable _s) {
				// Rewrites all four fields on any change, so the manager's copy matches the form.
				TKWYAddress address = OrderArticleResManager.getInstance().getTKWYAddress();
				address.setName(getField(0));
				address.setAddress(getField(1));
				address.setZipCode(getField(2));
				address.setCity(getField(3));
			}
		};
		for (int iId : FIELD_IDS) {
			((EditText) m_vView.findViewById(iId)).addTextChangedListener(twStore);
		}
		m_vView.findViewById(R.id.btnAddressContact).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// 128 is the only request code onActivityAddressResult accepts.
				startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 128);
			}
		});
		m_vView.findViewById(R.id.btnAddressGPS).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Stays disabled until an OnStopProgressBarEvent re-enables it, so a second lookup
				// cannot start meanwhile. The callback ignores its address argument; the form is
				// refilled from the manager instead.
				_view.setEnabled(false);
				GPSManager.getINSTANCE().updateUserLocation(new IValueCallback<TKWYAddress>() {
					@Override
					public void callback(TKWYAddress _address) {
						EventBus.getInstance().post(new OnAdressSelectedEvent());
					}
				});
			}
		});
		View btnNext = m_vView.findViewById(R.id.btnAddressNext);
		btnNext.setVisibility(hasNextButton() ? View.VISIBLE : View.GONE);
		btnNext.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				OrderSaleActivity activity = (OrderSaleActivity) getActivity();
				if (OrderArticleResManager.getInstance().addressValidation()) {
					activity.addAdress(OrderArticleResManager.getInstance().getTKWYAddress());
					// Type 2 with the address check: tkwySetDeliveryAddress runs first and a false
					// result stops the load. Without times, the incomplete-address text is shown.
					OrderTimeFragment.loadTimes(activity, 2, true);
				} else {
					DialogManager.showOkDialog(activity, getString(R.string.tkwy_incomplete_address_text), null, true);
				}
			}
		});
		return m_vView;
	}

	/** false: the activity's send button ("next"/"ok") takes the address on. */
	protected boolean hasNextButton() {
		return true;
	}

	protected TKWYAddress getStartAddress() {
		// The host must be an OrderSaleActivity; a null return becomes an empty TKWYAddress in
		// onCreateView.
		return ((OrderSaleActivity) getActivity()).getLastAdress();
	}

	protected String getField(int _iIndex) {
		// Trimmed, so a field of only spaces counts as empty.
		return ((EditText) m_vView.findViewById(FIELD_IDS[_iIndex])).getText().toString().trim();
	}

	/** Shows the address kept in OrderArticleResManager. */
	public void fillAdress() {
		Logger.enter();
		TKWYAddress address = OrderArticleResManager.getInstance().getTKWYAddress();
		// Does nothing before the view exists or without a stored address.
		if (address != null && m_vView != null) {
			// All four values are read before any is set. Each setText fires the watcher, which
			// overwrites the stored address with the form's half-updated state.
			String[] staValues = { address.getName(), address.getAddress(), address.getZipCode(), address.getCity() };
			for (int i = 0; i < FIELD_IDS.length; i++) {
				((EditText) m_vView.findViewById(FIELD_IDS[i])).setText(staValues[i]);
			}
		}
	}

	@Override
	public void onActivityResult(int _iRequestCode, int _iResultCode, Intent _data) {
		onActivityAddressResult(_iRequestCode, _iResultCode, _data);
	}

	/** A contact was picked: its first postal address fills the form. */
	public void onActivityAddressResult(int _iRequestCode, int _iResultCode, Intent _data) {
		Logger.enter();
		// Anything but a successful pick carrying a contact URI is ignored.
		if (_iRequestCode != 128 || _iResultCode != Activity.RESULT_OK || _data == null || _data.getData() == null) {
			return;
		}
		// Only the picked contact's display name is read. The address comes from ContactManager's
		// search by that name, and the first match is used.
		Cursor cursor = getActivity().getContentResolver().query(_data.getData(), new String[] { ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				ArrayList<TKWYAddress> alAddresses = new ContactManager(getActivity()).searchContacts(cursor.getString(0), false);
				if (!alAddresses.isEmpty()) {
					OrderArticleResManager.getInstance().setTKWYAddress(alAddresses.get(0));
					fillAdress();
				}
			}
			// Closed whether or not a row or an address was found.
			cursor.close();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Registered only while resumed, so bus events reach this fragment only while it is on
		// screen.
		EventBus.getInstance().register(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		EventBus.getInstance().unregister(this);
	}

	@Subscribe
	public void onAdressSelected(OnAdressSelectedEvent _event) {
		fillAdress();
	}

	@Subscribe
	public void onGPSAdressUpdate(OnGPSAdressUpdateEvent _event) {
		if (_event.isError()) {
			Toast.makeText(getActivity(), R.string.order_gps_error, Toast.LENGTH_LONG).show();
		}
	}

	@Subscribe
	public void onStopProgressBar(OnStopProgressBarEvent _event) {
		// Re-enables the GPS button that was disabled when the lookup started.
		m_vView.findViewById(R.id.btnAddressGPS).setEnabled(true);
	}
}
