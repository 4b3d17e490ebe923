/*
 * Lists today's pick-up times from the settings' "OrderPickupTime" string instead of the server's,
 * reusing the RadioButton list that OrderTimeFragment builds from getTimes. Checking a time calls
 * onTimeChosen, which here enables the screen's own send button. Because usesSendMenu is false,
 * the activity's menu send item plays no part. Sending copies the chosen time into
 * PayBitSystemConnector before OrderSaleNormalFragment.sendOrder runs.
 */
package com.Renrivo.android.slitte.fragments.order;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.OrderSaleActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.TKWYTime;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/** The order location's pick-up times of today (settings "OrderPickupTime", "|"-separated "HH:mm"); its button sends the order. */
public class OrderNormalTimeFragment extends OrderTimeFragment {

	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState) {
		View view = super.onCreateView(_inflater, _container, _savedInstanceState);
		View btnSend = view.findViewById(R.id.btnOrderTimeSend);
		btnSend.setVisibility(View.VISIBLE);
		// Enabled at once only when no times are listed; otherwise it stays off until a time is
		// checked. getTimes builds a fresh list on each call.
		btnSend.setEnabled(getTimes().isEmpty());
		btnSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				Logger.enter();
				// The time is copied into the connector before sendOrder starts the background
				// request.
				PayBitSystemConnector.getInstance().setTKWYTime(OrderArticleResManager.getInstance().getSelectedTime());
				OrderSaleNormalFragment.sendOrder((OrderSaleActivity) getActivity());
			}
		});
		return view;
	}

	@Override
	protected boolean usesSendMenu() {
		return false;
	}

	@Override
	protected void onTimeChosen() {
		m_vView.findViewById(R.id.btnOrderTimeSend).setEnabled(true);
	}

	@Override
	protected ArrayList<TKWYTime> getTimes() {
		ArrayList<TKWYTime> alTimes = new ArrayList<>();
		String strTimes = SlitteApp.getSettings() == null ? null : SlitteApp.getSettings().getOrderPickUpTimes();
		if (strTimes != null) {
			for (String strTime : strTimes.split("\\|")) {
				try {
					// Each entry is "HH" or "HH:mm" on today's date. " 12:30" gives 12:30:00 today
					// and "12" gives 12:00:00. "Time" is in seconds, so the division by 1000 also
					// drops the milliseconds left over from now. "Text" keeps the trimmed entry.
					String[] staHourMinute = strTime.trim().split(":");
					Calendar calTime = Calendar.getInstance();
					calTime.set(Calendar.HOUR_OF_DAY, Integer.parseInt(staHourMinute[0]));
					calTime.set(Calendar.MINUTE, staHourMinute.length > 1 ? Integer.parseInt(staHourMinute[1]) : 0);
					calTime.set(Calendar.SECOND, 0);
					alTimes.add(new TKWYTime(new JSONObject().put("Time", calTime.getTimeInMillis() / 1000).put("Text", strTime.trim())));
				} catch (JSONException | NumberFormatException e) {
					// An entry with a non-numeric part is logged and skipped, such as the empty
					// entry in "11:00||12:00".
					Logger.e(e.getMessage());
				}
			}
		}
		return alTimes;
	}
}
