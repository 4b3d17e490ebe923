/*
 * Shows the card data held by SlitteApp as a list: the title is built at once from the stored
 * person data, while a background task has PayBitSystemConnector fetch the bookings and then reads
 * the booking list back from SlitteApp. The static helpers formatAmount and toRows turn cent
 * values and bookings into text in German format.
 */
package com.Renrivo.android.slitte;

import android.app.ListActivity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.model.Booking;
import com.Renrivo.android.slitte.data.model.PersonData;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Pro: the bookings of the card read last (SlitteApp.getPersonData()), loaded from the server;
 * the title shows the card holder and the available amount.
 */
public class OpenCardBookingsActivity extends ListActivity
{
	@Override
	protected void onCreate(Bundle _savedInstanceState)
	{
		Logger.enter();
		super.onCreate(_savedInstanceState);
		final PersonData personData = SlitteApp.getPersonData();
		// Without card data there is nothing to show, so the activity closes at once.
		if (personData == null)
		{
			finish();
			return;
		}
		setTitle((TextUtils.isEmpty(personData.getName()) ? personData.getPersonId() : personData.getName()) + ": "
				+ formatAmount(personData.getAmountAvailable()));
		TaskExecutor.executeAsyncTask(new AsyncTask<Void, Void, ArrayList<Booking>>()
		{
			@Override
			protected ArrayList<Booking> doInBackground(Void... _params)
			{
				// The connector's result is not used; the rows come from SlitteApp's booking list
				// read afterwards. The flag is true only for card type CREDIT.
				PayBitSystemConnector.getInstance().slitteProGetBookings(personData, personData.getCardType().equals("CREDIT"));
				return SlitteApp.getAllProBookings();
			}

			@Override
			protected void onPostExecute(ArrayList<Booking> _bookings)
			{
				ArrayList<String> alRows = toRows(_bookings);
				// A single placeholder row keeps the list from staying blank when there are no
				// bookings.
				if (alRows.isEmpty())
				{
					alRows.add(getString(R.string.pro_no_bookings));
				}
				setListAdapter(new ArrayAdapter<>(OpenCardBookingsActivity.this, android.R.layout.simple_list_item_1, alRows));
			}
		});
	}

	public static String formatAmount(int _cents)
	{
		// Cents become euros with a decimal comma, e.g. 1234 gives "12,34 €" and -50 gives "-0,50
		// €".
		return String.format(Locale.GERMANY, "%1.2f \u20ac", _cents / 100f);
	}

	/** One row per booking: time, text, amount. */
	public static ArrayList<String> toRows(ArrayList<Booking> _bookings)
	{
		ArrayList<String> alRows = new ArrayList<>();
		DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.GERMANY);
		// A null list is treated as empty and gives no rows.
		for (Booking booking : _bookings != null ? _bookings : new ArrayList<Booking>())
		{
			// The booking time is in seconds, so it is multiplied by 1000L for Date, which keeps
			// the product in long arithmetic; a null text becomes empty.
			alRows.add(dateFormat.format(new Date(booking.getTime() * 1000L)) + "  " + (booking.getText() != null ? booking.getText() : "")
					+ "\n" + formatAmount(booking.getAmount()));
		}
		return alRows;
	}
}
