/*
 * Builds the basket screen shared by the order flows: article list, total, name, comment and a
 * next button. Subclasses change that button's behaviour through initView and onNext. The name is
 * read from OrderArticleResManager and written back before each next step. The basket adapter
 * reports totals through updateTotalPrice. In the plain flow an order location goes on to the
 * address screen; otherwise the table number is saved and the order sent through the static
 * sendOrder, which other fragments in the package also call.
 */
package com.Renrivo.android.slitte.fragments.order;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.interfaces.IOrderUpdate;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.OrderSaleActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.adapters.OrderBasketAdapter;
import com.Renrivo.android.slitte.dialog.NewDialogOrderComment;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.service.SlitteDataService;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.utils.thread.TaskExecutor;

/**
 * The basket of a normal order: articles, name, comment. Order type 1 takes the table number and
 * sends; type 4 (order location) goes on to the address.
 */
public class OrderSaleNormalFragment extends Fragment implements IOrderUpdate {
	/**
	 * Protected so subclasses can find their own views in initView and onNext. It is set in
	 * onCreateView before initView runs.
	 */
	protected View m_vView = null;
	protected EditText m_etName = null;
	private TextView m_tvTotalPrice = null;

	@Override
	public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle _savedInstanceState) {
		Logger.enter();
		m_vView = _inflater.inflate(R.layout.fragment_order_sale, _container, false);
		m_tvTotalPrice = (TextView) m_vView.findViewById(R.id.tvOrderTotalPrice);
		m_etName = (EditText) m_vView.findViewById(R.id.etOrderName);
		// Restores the name typed earlier, so moving back to this screen keeps it.
		m_etName.setText(OrderArticleResManager.getInstance().getEditTextName());
		ListView lvBasket = (ListView) m_vView.findViewById(R.id.lvOrderBasket);
		// This fragment is passed as the IOrderUpdate that receives the total price text, which
		// needs m_tvTotalPrice set above.
		lvBasket.setAdapter(new OrderBasketAdapter(lvBasket, getActivity(), OrderArticleResManager.getInstance().getOrderList(), this));
		m_vView.findViewById(R.id.btnOrderComment).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				new NewDialogOrderComment(getActivity());
			}
		});
		m_vView.findViewById(R.id.btnOrderNext).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				// Saved before onNext, so the following steps, including the send, read the
				// current name.
				OrderArticleResManager.getInstance().setEditTextName(m_etName.getText().toString().trim());
				onNext();
			}
		});
		// Runs last, after all views and listeners exist, because a subclass's initView may call
		// onNext.
		initView();
		return m_vView;
	}

	/** Shows the views of this order type. */
	protected void initView() {
		m_vView.findViewById(R.id.etOrderTableNumber).setVisibility(SlitteApp.isOrderLocation() ? View.GONE : View.VISIBLE);
		((Button) m_vView.findViewById(R.id.btnOrderNext)).setText(SlitteApp.isOrderLocation() ? R.string.next : R.string.order_send);
	}

	protected void onNext() {
		Logger.enter();
		if (SlitteApp.isOrderLocation()) {
			((OrderSaleActivity) getActivity()).setFragment(Fragment.instantiate(getActivity(), OrderNormalAddressFragment.class.getName(), null));
		} else {
			String strTable = ((EditText) m_vView.findViewById(R.id.etOrderTableNumber)).getText().toString().trim();
			// An empty table field is stored as null rather than "".
			OrderArticleResManager.getInstance().saveTableNumber(strTable.isEmpty() ? null : strTable, true);
			sendOrder((OrderSaleActivity) getActivity());
		}
	}

	@Override
	public void updateTotalPrice(String _strPrice) {
		m_tvTotalPrice.setText(_strPrice);
	}

	/**
	 * Sends a normal order (place 0) in the background, after the first-order notice for guests;
	 * when sent, the screen closes with RESULT_OK and the ticker is reloaded.
	 */
	static void sendOrder(final OrderSaleActivity _activity) {
		Logger.enter();
		final Runnable rSend = new Runnable() {
			@Override
			public void run() {
				// Runs on the background thread. The outcome is read from OrderArticleResManager's
				// flag right after this call.
				PayBitSystemConnector.getInstance().sendOrderRequest(_activity, 0);
				if (OrderArticleResManager.getInstance().getOrderSendOk()) {
					// Reset so a later send does not see this success.
					OrderArticleResManager.getInstance().setOrderSendOK(false);
					_activity.setResult(Activity.RESULT_OK, _activity.getResultIntent());
					_activity.finish();
					// The ticker reload is posted to the main thread 2000 ms later, after the
					// activity has been asked to finish.
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							SlitteApp.getAppContext().startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.Ticker));
						}
					}, 2000);
				}
			}
		};
		// Guests (not Slitte Pro) see a notice before their first order. Only the confirm listener
		// clears the flag and sends, so the notice returns until a guest confirms once.
		if (!SlitteApp.isSlittePro() && Preferences.getPreference(SlitteApp.getAppContext(), "first_order", true)) {
			DialogManager.showFirstOrderDialog(_activity, new View.OnClickListener() {
				@Override
				public void onClick(View _view) {
					Preferences.setPreference(SlitteApp.getAppContext(), "first_order", false);
					TaskExecutor.executeAsynchronous(rSend);
				}
			}, null);
		} else {
			TaskExecutor.executeAsynchronous(rSend);
		}
	}
}
