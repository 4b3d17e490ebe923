package com.Renrivo.android.sdk.account.interfaces;

import com.Renrivo.android.sdk.account.models.AccountData;
import com.Renrivo.android.sdk.account.models.response.AccountDataBookingsResponse;

/** Answers of AccountNet, called on its background thread; null means the request failed. */
public interface AccountDataInterface
	{
	/**
	 * Runs off the UI thread; post to it before touching any views.
	 */
	void onAccountData(AccountData _data);

	void onAccountBookings(AccountDataBookingsResponse _bookings);
	}
