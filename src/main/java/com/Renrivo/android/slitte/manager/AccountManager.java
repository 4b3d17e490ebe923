/*
 * Singleton that lets the user pay out part of the card account balance through a two-picker
 * dialog and that requests account data from the network layer. showUnloadDialog splits the
 * balance, counted in cents, into euro and cent pickers whose ranges keep the chosen amount
 * between one cent and the balance. On confirm it books the negated amount on a background thread,
 * reloads the person data and posts OnProCardEvent. getAccountData remembers whether the location
 * account was requested, and the AccountNet connector reports back through onAccountData, which
 * stores the data and posts OnAccountDataLoaded.
 */
package com.Renrivo.android.slitte.manager;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.NumberPicker;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.sdk.account.interfaces.AccountDataInterface;
import com.Renrivo.android.sdk.account.models.AccountData;
import com.Renrivo.android.sdk.account.models.request.AccountDataRequest;
import com.Renrivo.android.sdk.account.models.response.AccountDataBookingsResponse;
import com.Renrivo.android.sdk.account.network.AccountNet;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnAccountDataLoaded;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;

public class AccountManager implements AccountDataInterface {

	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static AccountManager		INSTANCE;
	/**
	 * Kept in a field so both button callbacks can dismiss the dialog that showCustomViewDialog
	 * returned.
	 */
	private Dialog						m_unloadDialog		= null;

	private AccountNet					m_accountConnector;
	private int							m_accountBookingCount;
	private boolean						m_accountBookingLast;
	/**
	 * Last flag passed to getAccountData(boolean), reused by the no-argument overload; false until
	 * first set.
	 */
	private boolean						m_locationAccount;

	private AccountManager() {
		// Passes this so the connector can deliver results through the AccountDataInterface
		// callbacks below.
		m_accountConnector = new AccountNet(this);
	}

	public static AccountManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new AccountManager();
		}
		return INSTANCE;
	}

	public void showUnloadDialog(final Activity _activity) {
		final int iAccountBalance = SlitteApp.getPersonData().getAccountBalance();
		// With a zero or negative balance no dialog is shown at all.
		if (iAccountBalance > 0) {
			final LayoutInflater inflater = (LayoutInflater) _activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			final View unloadView = inflater.inflate(R.layout.dialog_pro_unload, null);

			final NumberPicker npUnloadEuro = (NumberPicker) unloadView.findViewById(R.id.npUnloadAccountEuro);
			final NumberPicker npUnloadCent = (NumberPicker) unloadView.findViewById(R.id.npUnloadAccountCent);

			// The balance is in cents, so 1234 gives euro 12 and cent 34.
			final int euro = (int) (iAccountBalance / 100f);
			final int cent = (int) (iAccountBalance - (euro * 100f));

			npUnloadEuro.setMinValue(0);
			npUnloadEuro.setMaxValue(euro);
			npUnloadEuro.setValue(euro);

			StaticMethods.setNumberPickerTextColor(npUnloadEuro, _activity.getResources().getColor(R.color.bodytext));
			StaticMethods.setNumberPickerTextColor(npUnloadCent, _activity.getResources().getColor(R.color.bodytext));

			npUnloadEuro.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

				@Override
				public void onValueChange(final NumberPicker picker, final int oldVal, final int newVal) {
					// At the top euro value the cents are capped at the remainder so the total
					// cannot exceed the balance, and at zero euro the cents start at 1 so the
					// total cannot be zero; for balance 1234, euro 12 allows 0..34, euro 5 allows
					// 0..99, euro 0 allows 1..99.
					if (newVal == euro) {
						npUnloadCent.setMaxValue(cent);
					}
					else {
						npUnloadCent.setMaxValue(99);
					}
					if (newVal == 0) {
						npUnloadCent.setMinValue(1);
					}
					else {
						npUnloadCent.setMinValue(0);
					}
				}
			});

			// The cent range starts at the full balance remainder because the euro picker starts
			// at its maximum; with zero euro the minimum is one cent.
			npUnloadCent.setMinValue(euro == 0 ? 1 : 0);
			npUnloadCent.setMaxValue(cent);
			npUnloadCent.setValue(cent);
			npUnloadCent.setFormatter(new NumberPicker.Formatter() {

				@Override
				public String format(final int value) {
					// Pads to two digits, so 5 is shown as "05".
					String strValue = "" + value;
					if (value < 10) {
						strValue = "0" + strValue;
					}
					return strValue;
				}
			});

			m_unloadDialog = DialogManager.showCustomViewDialog(_activity, unloadView, _activity.getString(R.string.uncharge), new ICallback() {

				@Override
				public void callback() {
					// Clearing focus makes NumberPicker take in a value typed into its text field
					// before getValue reads it below.
					npUnloadCent.clearFocus();
					npUnloadEuro.clearFocus();
					m_unloadDialog.dismiss();
					// Amount in cents, e.g. 12 euro and 34 cent give 1234.
					final int sum = npUnloadEuro.getValue() * 100 + npUnloadCent.getValue();
					// A zero amount is only logged; an amount above the balance falls through both
					// branches and nothing is booked.
					if (sum <= 0) {
						Logger.e("ACCOUNT UNLOAD: SUMME kleiner 0");
					}
					else if (sum <= iAccountBalance) {
						// The booking is sent with a negative amount so it is taken off the
						// account.
						final int negativeSum = -1 * sum;
						TaskExecutor.executeAsynchronous(new Runnable() {

							@Override
							public void run() {
								Logger.enter();
								// Person data is checked again on the worker thread because it may
								// have changed since the dialog opened.
								if ((SlitteApp.getPersonData() != null) && (SlitteApp.getPersonData().getPersonId() != null)) {
									PayBitSystemConnector.getInstance().slitteProAccountBooking(SlitteApp.getPersonData(), negativeSum, _activity);

									// Reloading by RFID brings in the new balance before listeners
									// are told through the event.
									SlitteApp.setPersonData(PayBitSystemConnector.getInstance().getPersonData(SlitteApp.getPersonData().getRfid(), true));
									EventBus.getInstance().post(new OnProCardEvent());
								}
							}
						});
					}
				}
			}, _activity.getString(R.string.cancel), new ICallback() {

				@Override
				public void callback() {
					m_unloadDialog.dismiss();
				}
			});
		}
	}

	public void getAccountData() {
		getAccountData(m_locationAccount);
	}

	public void getAccountData(final boolean _locationAccount){
		m_locationAccount = _locationAccount;
		// The location person ID is sent only for the location account; otherwise the request
		// carries null.
		final String locationPersonId = _locationAccount ? SlitteApp.getSettings().getLocationPersonID() : null;
		final AccountDataRequest request = new AccountDataRequest(LoginManager.getInstance().getWebToken(), locationPersonId);
		// The debug preference is passed on as a flag that picks the test service.
		m_accountConnector.getAccountData(request, Preferences.getPreference(SlitteApp.getAppContext(), "PREF_DEBUG_TEST_SERVICE", false));
	}

	/**
	 * Stores the received data in ActiveCardResManager first, so subscribers to
	 * OnAccountDataLoaded can read it from there.
	 */
	@Override
	public void onAccountData(final AccountData _data) {
		ActiveCardResManager.getInstance().setAccountData(_data);
		EventBus.getInstance().post(new OnAccountDataLoaded());
	}

	@Override
	public void onAccountBookings(final AccountDataBookingsResponse _bookings) {
	}
}
