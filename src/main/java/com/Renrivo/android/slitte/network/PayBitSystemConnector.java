/*
 * Singleton connector for booking, order and partner order-service functions. Each public method
 * builds a request through call, which copies key/value pairs into the base request data and sends
 * it synchronously, returning null on any failure. Results are judged with
 * SlitteDataConnector.isOk, then returned, stored in SlitteApp or OrderArticleResManager, or
 * posted as events; failures mostly reach the user as the server's StatusMessage. Order state
 * (service type, chosen time, GPS flag, cancel type, pick-up times) is held in fields that the UI
 * sets before sendOrderRequest, addPickUpTimes or tkwyCancelOrder read them. The progress dialog
 * is only shown and dismissed through the main-thread handler, so those steps run in the order
 * they were posted.
 */
package com.Renrivo.android.slitte.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Looper;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Article;
import com.Renrivo.android.slitte.data.model.ArticleOption;
import com.Renrivo.android.slitte.data.model.ArticleOptionGroup;
import com.Renrivo.android.slitte.data.model.Booking;
import com.Renrivo.android.slitte.data.model.PersonData;
import com.Renrivo.android.slitte.data.model.TKWYData;
import com.Renrivo.android.slitte.data.model.TKWYTime;
import com.Renrivo.android.slitte.events.OnDeliveryAddressValidationEvent;
import com.Renrivo.android.slitte.events.OnOrderServiceStartSelectionEvent;
import com.Renrivo.android.slitte.events.OnRemoveCardEvent;
import com.Renrivo.android.slitte.events.OnSendOrderCompleteEvent;
import com.Renrivo.android.slitte.events.OnShowNotificationEvent;
import com.Renrivo.android.slitte.events.OnStartTimerEvent;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Cards, accounts, bookings (BARFORCE), orders (BARFORCE_ORDER) and the partner's order service (TKWY).
 * Answers carry "StatusCode" (0 = done) and "StatusMessage".
 */
public class PayBitSystemConnector extends NetworkConnectorInterface {

    private static PayBitSystemConnector INSTANCE;

    /**
     * Starts as 1 and is sent as DeliverServiceType by both sendOrderRequest and addPickUpTimes,
     * so set it before calling either of them.
     */
    private int m_iDeliverserviceType = 1;
    /**
     * tkwyCancelOrder reads this when it is called, so a later change does not affect a cancel
     * already queued.
     */
    private int m_iTKWYCancelType = 0;
    private TKWYTime m_TKWYTime;
    private boolean m_bTKWYUpdateGPSPosition;
    /**
     * Starts empty and is never null; each addPickUpTimes replaces it with a new list instead of
     * changing this one.
     */
    private ArrayList<TKWYTime> m_alPickUpTimes = new ArrayList<>();
    /**
     * Only read and written inside runnables on m_handler, that is, on the main thread.
     */
    private ProgressDialog m_progressDialog;
    private final Handler m_handler = new Handler(Looper.getMainLooper());

    public static synchronized PayBitSystemConnector getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new PayBitSystemConnector();
        }
        return INSTANCE;
    }

    /**
     * Shared request path: the base data from getRequestData is extended with the given pairs and
     * sent to the chosen service. The result is the answer object, or null on any exception.
     */
    private JSONObject call(eWebServiceType _eService, String _strFunction, Object... _keyValues) {
        Logger.enter();
        try {
            JSONObject request = getRequestData(true, Globals.eDataTypes.None);
            // Arguments are read as key, value, key, value; a trailing key without a value is
            // skipped, so three arguments put only the first pair. A null value makes
            // JSONObject.put remove the key, so that field is simply left out of the request.
            for (int i = 0; i + 1 < _keyValues.length; i += 2) {
                request.put((String) _keyValues[i], _keyValues[i + 1]);
            }
            return sendRequest(_eService, _strFunction, request, true);
        } catch (Exception e) {
            Logger.e(e.getMessage());
            return null;
        }
    }

    /**
     * A null response means no answer arrived, so the local no-connection text is used; otherwise
     * the server's StatusMessage, or an empty string when it sent none.
     */
    private static String message(JSONObject _response) {
        return _response == null ? SlitteApp.getAppContext().getString(R.string.backend_no_connection)
                : _response.optString("StatusMessage", "");
    }

    // ---------------------------------------------------------------- cards, accounts, bookings

    /** The card holder of a person id with its TAN (account QR code). Blocking; null when unknown. */
    public PersonData getPersonData(String _strPersonId, int _iTan, boolean _bSavePerson) {
        // Both overloads call GetPersonData and differ only in the keys they send.
        return toPersonData(call(eWebServiceType.BARFORCE, "GetPersonData", "CardPersonID", _strPersonId, "TAN", _iTan), _bSavePerson);
    }

    /** The card holder of a card id. Blocking; null when unknown. */
    public PersonData getPersonData(String _strRfid, boolean _bSavePerson) {
        return toPersonData(call(eWebServiceType.BARFORCE, "GetPersonData", "RFID", _strRfid), _bSavePerson);
    }

    private PersonData toPersonData(JSONObject _response, boolean _bSavePerson) {
        // A status of 0 without a PersonData object is still treated as unknown and gives null.
        if (!SlitteDataConnector.isOk(_response) || _response.optJSONObject("PersonData") == null) {
            return null;
        }
        PersonData personData = new PersonData(_response.optJSONObject("PersonData"));
        if (_bSavePerson) {
            // Only the person id is stored, under person_id, which slitteProRemoveCard removes
            // again.
            Preferences.setPreference(SlitteApp.getAppContext(), "person_id", personData.getPersonId());
        }
        return personData;
    }

    /** Reloads the logged-in person's card data into SlitteApp. Blocking. */
    public void updatePersonData() {
        // No id is sent, and a failed call stores null, which clears the person held in SlitteApp.
        SlitteApp.setPersonData(toPersonData(call(eWebServiceType.BARFORCE, "GetPersonData"), false));
    }

    /** Books the amount in cents (negative = unload) on the person's account and shows the server's answer. Blocking. */
    public void slitteProAccountBooking(PersonData _personData, int _iAmount, Activity _activity) {
        JSONObject response = call(eWebServiceType.BARFORCE_SSL, "AccountBooking",
                "CardPersonID", _personData.getPersonId(), "RFID", _personData.getRfid(), "Amount", _iAmount);
        // The answer goes out as a notification event, which carries the no-connection text when
        // response is null.
        EventBus.getNotificationInstance().post(new OnShowNotificationEvent(message(response)));
    }

    /** Loads the card's last bookings into SlitteApp.getAllProBookings(). Blocking. */
    public void slitteProGetBookings(PersonData _personData, boolean _bIsCoupon) {
        JSONObject response = call(eWebServiceType.BARFORCE, "GetBookings",
                "CardPersonID", _personData.getPersonId(), "IsCoupon", _bIsCoupon);
        // On failure the stored list is replaced by an empty one, so bookings loaded earlier are
        // dropped rather than kept.
        SlitteApp.setAllProBookings(SlitteDataConnector.isOk(response) ? toBookings(response.optJSONArray("Bookings")) : new ArrayList<Booking>());
    }

    /** The location's open (unpaid) bookings. Blocking; null on failure. */
    public ArrayList<Booking> getOpenBookings() {
        JSONObject response = call(eWebServiceType.BARFORCE, "GetUnpaidArticles");
        // Null signals failure, while an empty list means the request succeeded with no open
        // bookings.
        return SlitteDataConnector.isOk(response) ? toBookings(response.optJSONArray("Bookings")) : null;
    }

    /** The cards active at the location now. Blocking; null on failure. */
    public ArrayList<PersonData> getActiveCards() {
        JSONObject response = call(eWebServiceType.BARFORCE, "GetActiveCards");
        if (!SlitteDataConnector.isOk(response)) {
            return null;
        }
        ArrayList<PersonData> alCards = new ArrayList<>();
        JSONArray cards = response.optJSONArray("Cards");
        // A missing Cards array gives an empty list; null is returned only for a failed status.
        for (int i = 0; cards != null && i < cards.length(); i++) {
            alCards.add(new PersonData(cards.optJSONObject(i)));
        }
        return alCards;
    }

    /**
     * Shared by slitteProGetBookings and getOpenBookings; a null array gives an empty list.
     */
    private static ArrayList<Booking> toBookings(JSONArray _bookings) {
        ArrayList<Booking> alBookings = new ArrayList<>();
        for (int i = 0; _bookings != null && i < _bookings.length(); i++) {
            alBookings.add(new Booking(_bookings.optJSONObject(i)));
        }
        return alBookings;
    }

    /** Forgets the current customer card. */
    public void slitteProRemoveCard() {
        Logger.enter();
        // Clears the in-memory person first, then the stored id and login preferences, and posts
        // OnRemoveCardEvent last, so listeners see the cleared state.
        SlitteApp.setPersonData(null);
        Preferences.removePreference(SlitteApp.getAppContext(), "person_id");
        Preferences.removePreference(SlitteApp.getAppContext(), "user_name");
        Preferences.removePreference(SlitteApp.getAppContext(), "password");
        EventBus.getInstance().post(new OnRemoveCardEvent());
    }

    /** Whether the logged-in person has open orders to show in the open-orders tapp at the URL. Blocking. */
    public boolean checkVisibilityOfOpenOrders(String _strUrl) {
        JSONObject response = call(eWebServiceType.TKWY, "CheckOpenOrders", "URL", _strUrl);
        // HasOpenOrders counts as false when the answer does not contain it.
        return SlitteDataConnector.isOk(response) && response.optBoolean("HasOpenOrders");
    }

    // ---------------------------------------------------------------- order

    public void setDeliverserviceType(int _iType) {
        m_iDeliverserviceType = _iType;
    }

    public int getDeliverserviceType() {
        return m_iDeliverserviceType;
    }

    public void setTKWYTime(TKWYTime _time) {
        m_TKWYTime = _time;
    }

    public void setTKWYUpdateGPSPosition(boolean _bUpdate) {
        m_bTKWYUpdateGPSPosition = _bUpdate;
    }

    public void setTKWYCancelType(int _iType) {
        m_iTKWYCancelType = _iType;
    }

    /** The pick-up/delivery times the last addPickUpTimes got. */
    public ArrayList<TKWYTime> getPickUpTimes() {
        // Returns the field itself; addPickUpTimes swaps in a new list instead of changing this
        // one.
        return m_alPickUpTimes;
    }

    /**
     * Sends the basket with comment, address, time, table and place; blocking. On success
     * OrderArticleResManager.getOrderSendOk() is true and OnSendOrderCompleteEvent is posted,
     * else the server's message is shown.
     */
    public void sendOrderRequest(final Activity _activity, int _iPlace) {
        Logger.enter();
        // The dialog is only posted to the main thread here, so it appears after this blocking
        // method has already started its work.
        showProgress(_activity, R.string.backend_order_sending);
        OrderArticleResManager orm = OrderArticleResManager.getInstance();
        JSONObject response = null;
        try {
            JSONArray articles = new JSONArray();
            // Articles from all entries of the order map go into one flat array; the map keys are
            // not sent.
            for (Map.Entry<String, ArrayList<Article>> entry : orm.getOrderList().entrySet()) {
                for (Article article : entry.getValue()) {
                    JSONArray options = new JSONArray();
                    // An article without option groups gets an empty Options array, and only the
                    // ids of checked options are sent.
                    if (article.getArticleOptionGroups() != null) {
                        for (ArticleOptionGroup group : article.getArticleOptionGroups()) {
                            for (ArticleOption option : group.getOptions()) {
                                if (option.isChecked()) {
                                    options.put(option.getId());
                                }
                            }
                        }
                    }
                    articles.put(new JSONObject().put("ArticleID", article.getArticleId()).put("PersonID", article.getPersonId())
                            .put("Options", options));
                }
            }
            // A missing table number gives null, and JSONObject.put drops that key from the order.
            JSONObject order = new JSONObject().put("Articles", articles)
                    .put("Comment", orm.getComment())
                    .put("Name", orm.getEditTextName())
                    .put("PlaceID", _iPlace)
                    .put("DeliverServiceType", m_iDeliverserviceType)
                    .put("TableNumber", Preferences.getPreference(SlitteApp.getAppContext(), "tablenumber", null))
                    .put("UpdateGPSPosition", m_bTKWYUpdateGPSPosition);
            // Address, Time and TKWYOrderID are only added when set; the time from setTKWYTime is
            // not reset after sending.
            if (orm.getTKWYAddress() != null) {
                order.put("Address", orm.getTKWYAddress().toJSON());
            }
            if (m_TKWYTime != null) {
                order.put("Time", m_TKWYTime.toJSON());
            }
            if (orm.getTKWYData() != null) {
                order.put("TKWYOrderID", orm.getTKWYData().getOrderId());
            }
            // In partner mode the order goes to TKWY, otherwise to BARFORCE_ORDER, nested under
            // the key Order.
            response = call(SlitteApp.isTKWY() ? eWebServiceType.TKWY : eWebServiceType.BARFORCE_ORDER, "SendOrder", "Order", order);
        } catch (Exception e) {
            // A failure while building the order leaves response null, so the user sees the
            // no-connection text.
            Logger.e(e.getMessage());
        }
        // The dismiss is posted after the show on the same handler, so it runs after the dialog
        // appeared, even when the request fails at once.
        dismissDialog();
        if (SlitteDataConnector.isOk(response)) {
            // The reservation is cleared before success is flagged and the event is posted.
            orm.setTKWYData(null);
            orm.setOrderSendOK(true);
            EventBus.getInstance().post(new OnSendOrderCompleteEvent());
        } else {
            showMessage(_activity, response);
        }
    }

    /** Shows the server's message of a refusal. */
    private static void showMessage(final Activity _activity, JSONObject _response) {
        final String strMessage = message(_response);
        // Callers run on worker threads, so the dialog is moved to the UI thread.
        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DialogManager.showOkDialog(_activity, strMessage, null, true);
            }
        });
    }

    /** Checks the order address at the partner's service; shows the server's message if it refuses it. Blocking. */
    public boolean tkwySetDeliveryAddress(Activity _activity) {
        // Without an address the value is null, which leaves the Address key out of the request.
        JSONObject address = OrderArticleResManager.getInstance().getTKWYAddress() == null ? null
                : OrderArticleResManager.getInstance().getTKWYAddress().toJSON();
        JSONObject response = call(eWebServiceType.TKWY, "TKWYSetDeliveryAddress", "Address", address);
        boolean bOk = SlitteDataConnector.isOk(response);
        if (!bOk) {
            showMessage(_activity, response);
        }
        return bOk;
    }

    /**
     * Reserves the order at the partner's service and loads its pick-up/delivery times for the
     * current service type: stores the reservation (TKWYData), posts OnStartTimerEvent(block time)
     * and OnDeliveryAddressValidationEvent(address valid, times ready). Blocking.
     */
    public void addPickUpTimes(Activity _activity) {
        OrderArticleResManager orm = OrderArticleResManager.getInstance();
        // A missing address or reservation leaves that key out, in the same way as a null value in
        // call.
        JSONObject response = call(eWebServiceType.TKWY, "TKWYAddPickUpTimes", "DeliverServiceType", m_iDeliverserviceType,
                "Address", orm.getTKWYAddress() == null ? null : orm.getTKWYAddress().toJSON(),
                "TKWYOrderID", orm.getTKWYData() == null ? null : orm.getTKWYData().getOrderId());
        boolean bOk = SlitteDataConnector.isOk(response);
        ArrayList<TKWYTime> alTimes = new ArrayList<>();
        if (bOk) {
            JSONArray times = response.optJSONArray("Times");
            for (int i = 0; times != null && i < times.length(); i++) {
                alTimes.add(new TKWYTime(times.optJSONObject(i)));
            }
            // The new reservation replaces any earlier one, and its block time starts the timer.
            TKWYData data = new TKWYData(response.optJSONObject("TKWYData"));
            orm.setTKWYData(data);
            EventBus.getInstance().post(new OnStartTimerEvent(data.getBlockTime()));
        }
        // Assigned even on failure, so a failed call leaves an empty list for getPickUpTimes.
        m_alPickUpTimes = alTimes;
        // AddressValid counts as true when missing, and times are ready only when at least one
        // time was received. For example, an OK answer without AddressValid and without Times
        // posts (true, false); a failed call posts (false, false).
        EventBus.getInstance().post(new OnDeliveryAddressValidationEvent(bOk && response.optBoolean("AddressValid", true), bOk && !alTimes.isEmpty()));
    }

    /** Loads the places the order can be served at; posts OnOrderServiceStartSelectionEvent. Blocking. */
    public void tkwyGetPlaces(Activity _activity) {
        JSONObject response = call(eWebServiceType.TKWY, "TKWYGetPlaces");
        if (SlitteDataConnector.isOk(response)) {
            // Places are passed on as raw JSON objects.
            ArrayList<JSONObject> alPlaces = new ArrayList<>();
            JSONArray places = response.optJSONArray("Places");
            for (int i = 0; places != null && i < places.length(); i++) {
                alPlaces.add(places.optJSONObject(i));
            }
            EventBus.getInstance().post(new OnOrderServiceStartSelectionEvent(alPlaces));
        } else {
            // On failure no selection event is posted, only the server's message.
            EventBus.getNotificationInstance().post(new OnShowNotificationEvent(message(response)));
        }
    }

    /** Cancels the reservation (cancel type 0: whole order, 1: back one step) in the background. */
    public void tkwyCancelOrder(boolean _bShowMessage, final TKWYData _data) {
        // Read before the null check and before the background run, so the cancel type at the time
        // of this call is used.
        final int iCancelType = m_iTKWYCancelType;
        if (_data == null) {
            return;
        }
        // Cleared at once on the calling thread, before the server call, so the order state no
        // longer holds this reservation even if the cancel request fails.
        OrderArticleResManager.getInstance().setTKWYData(null);
        TaskExecutor.executeAsynchronous(new Runnable() {
            @Override
            public void run() {
                // A failed call gives null, which the notification below shows as the
                // no-connection text.
                JSONObject response = call(eWebServiceType.TKWY, "TKWYCancelOrder", "TKWYOrderID", _data.getOrderId(), "CancelType", iCancelType);
                if (_bShowMessage) {
                    EventBus.getNotificationInstance().post(new OnShowNotificationEvent(message(response)));
                }
            }
        });
    }

    /** Cancels a placed order shown in the ticker, in the background; the server's answer is shown. */
    public void tkwyCancelOrderFromTicker(Activity _activity, final long _lOrderId) {
        TaskExecutor.executeAsynchronous(new Runnable() {
            @Override
            public void run() {
                // Runs on a worker thread; the order id is sent under OrderID, not TKWYOrderID.
                JSONObject response = call(eWebServiceType.TKWY, "TKWYCancelOrderFromTicker", "OrderID", _lOrderId);
                EventBus.getNotificationInstance().post(new OnShowNotificationEvent(message(response)));
            }
        });
    }

    /**
     * dismissNow first closes any dialog still open, so at most one exists; a finishing activity
     * gets no new dialog.
     */
    private void showProgress(final Activity _activity, final int _iText) {
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                dismissNow();
                if (!_activity.isFinishing()) {
                    m_progressDialog = DialogManager.showProgressDialog(_activity, null, _activity.getString(_iText));
                }
            }
        });
    }

    /** Closes the progress dialog of a running order (on the UI thread, after it was shown). */
    public void dismissDialog() {
        m_handler.post(new Runnable() {
            @Override
            public void run() {
                dismissNow();
            }
        });
    }

    private void dismissNow() {
        // dismiss can throw when the window is already gone; the field is reset either way, so the
        // next show starts fresh.
        if (m_progressDialog != null) {
            try {
                m_progressDialog.dismiss();
            } catch (Exception e) {
                Logger.e(e.getMessage());
            }
            m_progressDialog = null;
        }
    }
}
