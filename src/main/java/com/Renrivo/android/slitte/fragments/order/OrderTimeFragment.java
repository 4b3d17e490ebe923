/*
 * Shows the offered times as a RadioGroup, each button tagged with its TKWYTime, and stores the
 * checked one in OrderArticleResManager. The selection is cleared each time the view is built. The
 * activity's send item appears only after a choice, through a menu invalidation. Subclasses change
 * the time source, the send control and the reaction to a choice through getTimes, usesSendMenu
 * and onTimeChosen. The static loadTimes sets the service type on PayBitSystemConnector, fetches
 * times off the main thread and opens this screen only if some times arrived.
 */
package com.Renrivo.android.slitte.fragments.order;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.OrderSaleActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.data.model.TKWYTime;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.ArrayList;

/**
 * The pick-up or delivery times the server offers, as RadioButtons. Once one is chosen the
 * activity's send button (title "OK") sends the order.
 */
public class OrderTimeFragment extends Fragment {
	protected View m_vView = null;

	@Override
	public void onCreate(Bundle _savedInstanceState) {
		super.onCreate(_savedInstanceState);
		// Read in onCreate, before any view exists, so the subclass's answer decides whether
		// onPrepareOptionsMenu is called.
		setHasOptionsMenu(usesSendMenu());
	}

	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState) {
		Logger.enter();
		// Clears any earlier choice, so the send item stays hidden until a button on this screen
		// is checked.
		OrderArticleResManager.getInstance().setSelectedTime(null, null);
		m_vView = _inflater.inflate(R.layout.fragment_order_time, _container, false);
		RadioGroup rgTimes = (RadioGroup) m_vView.findViewById(R.id.rgOrderTimes);
		for (TKWYTime time : getTimes()) {
			RadioButton rbTime = new RadioButton(getActivity());
			rbTime.setText(time.getText());
			// The tag carries the TKWYTime to the shared listener.
			rbTime.setTag(time);
			rbTime.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton _button, boolean _bChecked) {
					// Unchecking the previous button also fires this with false and is ignored;
					// only the newly checked button stores itself.
					if (_bChecked) {
						OrderArticleResManager.getInstance().setSelectedTime((TKWYTime) _button.getTag(), _button);
						onTimeChosen();
					}
				}
			});
			rgTimes.addView(rbTime);
		}
		return m_vView;
	}

	/** false: the screen has its own send button instead of the activity's. */
	protected boolean usesSendMenu() {
		return true;
	}

	protected void onTimeChosen() {
		// Makes the activity rebuild its menu, so onPrepareOptionsMenu shows the send item.
		getActivity().supportInvalidateOptionsMenu();
	}

	protected ArrayList<TKWYTime> getTimes() {
		return PayBitSystemConnector.getInstance().getPickUpTimes();
	}

	@Override
	public void onPrepareOptionsMenu(Menu _menu) {
		MenuItem miSend = _menu.findItem(R.id.menu_btn_ok_order_send);
		// The item exists only if the activity's menu contains it.
		if (miSend != null) {
			boolean bChosen = OrderArticleResManager.getInstance().getSelectedTime() != null;
			miSend.setTitle(R.string.ok);
			miSend.setVisible(bChosen);
			miSend.setEnabled(bChosen);
		}
	}

	/**
	 * Loads the times of the service type (1 pick-up, 2 delivery; with the address checked first if
	 * _bCheckAddress) and shows them; without times the address or the times are reported missing.
	 */
	static void loadTimes(final OrderSaleActivity _activity, int _iServiceType, final boolean _bCheckAddress) {
		Logger.enter();
		final PayBitSystemConnector connector = PayBitSystemConnector.getInstance();
		// Set on the calling thread before the background task starts.
		connector.setDeliverserviceType(_iServiceType);
		TaskExecutor.executeAsynchronous(new Runnable() {
			@Override
			public void run() {
				// A false result ends the load silently, with no dialog and no screen change.
				if (_bCheckAddress && !connector.tkwySetDeliveryAddress(_activity)) {
					return;
				}
				connector.addPickUpTimes(_activity);
				_activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The activity may have closed while the times were loading; then nothing
						// is shown.
						if (_activity.isFinishing()) {
							return;
						}
						if (connector.getPickUpTimes().isEmpty()) {
							// With the address check, no times is reported as an incomplete
							// address; otherwise as no times available.
							DialogManager.showOkDialog(_activity, _activity.getString(_bCheckAddress ? R.string.tkwy_incomplete_address_text : R.string.order_no_times), null, true);
						} else {
							_activity.setFragment(Fragment.instantiate(_activity, OrderTimeFragment.class.getName(), null));
						}
					}
				});
			}
		});
	}
}
