package com.Renrivo.android.slitte.manager;

import android.view.View;

import com.Renrivo.android.database.manager.DBArticleManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.adapters.OrderServiceAdapter;
import com.Renrivo.android.slitte.data.model.Article;
import com.Renrivo.android.slitte.data.model.ArticleOption;
import com.Renrivo.android.slitte.data.model.ArticleOptionGroup;
import com.Renrivo.android.slitte.data.model.TKWYAddress;
import com.Renrivo.android.slitte.data.model.TKWYData;
import com.Renrivo.android.slitte.data.model.TKWYTime;
import com.Renrivo.android.slitte.events.OnTKWYServiceSelectedEvent;
import com.Renrivo.android.slitte.events.OnUpdateArticleInBasketEvent;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.SortedMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The order in progress: the basket (one list of article copies per article and option choice),
 * comment, name, order types, TKWY address and data, place, selected time and the send result.
 * A sent order is kept as the last order and as a favourite order in the preferences.
 */
public class OrderArticleResManager {
	/**
	 * Created lazily; resetResources sets it to null so the next getInstance starts empty.
	 */
	private static OrderArticleResManager INSTANCE = null;

	private LinkedHashMap<String, ArrayList<Article>> m_lhmOrderList = new LinkedHashMap<>();
	private LinkedHashMap<String, ArrayList<Article>> m_lhmLastOrder = null;
	private String m_strComment = null;
	private String m_strEditTextName = null;
	private Globals.eTKWYOrderTypes m_eOrderType = null;
	private Globals.eTKWYOrderTypes m_eDeliveryServiceOrderType = null;
	private TKWYAddress m_tkwyAddress = null;
	private TKWYData m_tkwyData = null;
	private TKWYTime m_tkwySelectedTime = null;
	private View m_vRadioButton = null;
	private int m_iPlaceID = 0;
	private boolean m_bOrderSendOk = false;
	private boolean m_bBasketShowMode = false;
	private OrderServiceAdapter m_osaAdapter = null;
	private OnTKWYServiceSelectedEvent m_serviceSelectedEvent = null;

	/**
	 * Synchronized so racing first calls still create one instance.
	 */
	public static synchronized OrderArticleResManager getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new OrderArticleResManager();
		}
		return INSTANCE;
	}

	/** Drops every value of the order in progress (on leaving the app). */
	public static synchronized void resetResources() {
		Logger.enter();
		// Holders of the old instance keep its state; only later getInstance calls see the fresh
		// one.
		INSTANCE = null;
	}

	/** Adds a copy of the article (with its chosen options) to the basket. */
	public synchronized void addArticle(Article _article) {
		Logger.enter();
		// Stores a copy, so later changes to the caller's article do not alter the basket. The
		// copy is never marked special.
		Article article = new Article(_article);
		article.setSpecialArticle(Article.SpecialArticle.NONE);
		// Key is id|checked option names|person. For example, "12|Cheese;Large;|3". Equal choices
		// share one list, whose size is the amount.
		String strKey = article.getArticleId() + "|" + getCheckedOptions(article) + "|" + article.getPersonId();
		ArrayList<Article> alArticles = m_lhmOrderList.get(strKey);
		if (alArticles == null) {
			alArticles = new ArrayList<>();
			m_lhmOrderList.put(strKey, alArticles);
		}
		alArticles.add(article);
		EventBus.getInstance().post(new OnUpdateArticleInBasketEvent());
	}

	private static String getCheckedOptions(Article _article) {
		StringBuilder sbOptions = new StringBuilder();
		if (_article.getArticleOptionGroups() != null) {
			for (ArticleOptionGroup group : _article.getArticleOptionGroups()) {
				if (group.getOptions() != null) {
					for (ArticleOption option : group.getOptions()) {
						if (option.isChecked()) {
							sbOptions.append(option.getArticleOptionName()).append(';');
						}
					}
				}
			}
		}
		return sbOptions.toString();
	}

	public LinkedHashMap<String, ArrayList<Article>> getOrderList() {
		// This is the live map, not a copy. Callers that empty a list should call cleanUpOrder.
		return m_lhmOrderList;
	}

	/** Removes the entries emptied in the basket. */
	public synchronized void cleanUpOrder() {
		Logger.enter();
		// Keys are collected first, because removing while iterating entrySet throws
		// ConcurrentModificationException.
		ArrayList<String> alEmpty = new ArrayList<>();
		for (Map.Entry<String, ArrayList<Article>> entry : m_lhmOrderList.entrySet()) {
			if (entry.getValue() == null || entry.getValue().isEmpty()) {
				alEmpty.add(entry.getKey());
			}
		}
		for (String strKey : alEmpty) {
			m_lhmOrderList.remove(strKey);
		}
		EventBus.getInstance().post(new OnUpdateArticleInBasketEvent());
	}

	/** @param _lArticleId the article to take out of the basket; -1 clears the whole order */
	public synchronized void clearOrder(long _lArticleId) {
		Logger.enter();
		// Any negative id clears the basket together with comment, place and selected time.
		if (_lArticleId < 0) {
			m_lhmOrderList.clear();
			m_strComment = null;
			m_iPlaceID = 0;
			m_tkwySelectedTime = null;
			m_vRadioButton = null;
		} else {
			for (ArrayList<Article> alArticles : m_lhmOrderList.values()) {
				// Matching the first copy's id removes every option variant of the article.
				// Emptied lists are then removed by cleanUpOrder, which posts its own update event
				// as well.
				if (!alArticles.isEmpty() && alArticles.get(0).getArticleId() == _lArticleId) {
					alArticles.clear();
				}
			}
			cleanUpOrder();
		}
		EventBus.getInstance().post(new OnUpdateArticleInBasketEvent());
	}

	/** The last order sent, read back from the newest favourite order when none was sent in this run. */
	public synchronized LinkedHashMap<String, ArrayList<Article>> getLastOrder() {
		// Loaded once. An empty result is cached too, so preferences are not reread.
		if (m_lhmLastOrder == null) {
			m_lhmLastOrder = new LinkedHashMap<>();
			SortedMap<Long, JSONArray> smOrders = Preferences.getFavoriteOrders(SlitteApp.getAppContext(),
					Globals.PREFERENCES_FAVORITES, Globals.PREFERENCES_FAVORITES_COUNT);
			if (smOrders != null) {
				// lastKey is the highest key in the sorted map.
				JSONArray jsonOrder = smOrders.get(smOrders.lastKey());
				for (int i = 0; i < jsonOrder.length(); i++) {
					JSONObject jsonArticle = jsonOrder.optJSONObject(i);
					// Articles no longer found in the database are skipped.
					Article article = jsonArticle == null ? null : DBArticleManager.getInstance().getArticle(jsonArticle.optLong("ArticleID"));
					if (article != null) {
						article.setArticleAreaId(jsonArticle.optLong("AreaID"));
						ArrayList<Article> alArticles = new ArrayList<>();
						// A missing Amount means 1 copy; 0 or less leaves an empty list under the
						// id.
						for (int j = 0; j < jsonArticle.optInt("Amount", 1); j++) {
							alArticles.add(new Article(article));
						}
						// Keyed by article id only, so a later entry for the same article replaces
						// an earlier one.
						m_lhmLastOrder.put(Long.toString(article.getArticleId()), alArticles);
					}
				}
			}
		}
		return m_lhmLastOrder;
	}

	public boolean isLastOrderListEmpty() {
		return getLastOrder().isEmpty();
	}

	/** Puts the articles of the last order into the basket, replacing it if _bReplace. */
	public void addLastOrderToOrder(boolean _bReplace) {
		Logger.enter();
		if (_bReplace) {
			// Replacing also drops comment, place and selected time.
			clearOrder(-1);
		}
		for (ArrayList<Article> alArticles : getLastOrder().values()) {
			for (Article article : alArticles) {
				// addArticle copies again and rebuilds basket keys, so the last order itself stays
				// unchanged.
				addArticle(article);
			}
		}
	}

	public boolean getOrderSendOk() {
		return m_bOrderSendOk;
	}

	/** true = the order was sent: it becomes the last and a favourite order and the basket is emptied. */
	public synchronized void setOrderSendOK(boolean _bOrderSendOk) {
		Logger.enter();
		m_bOrderSendOk = _bOrderSendOk;
		// With false, or with an empty basket, only the flag is stored.
		if (_bOrderSendOk && !m_lhmOrderList.isEmpty()) {
			JSONArray jsonOrder = new JSONArray();
			try {
				for (ArrayList<Article> alArticles : m_lhmOrderList.values()) {
					if (!alArticles.isEmpty()) {
						Article article = alArticles.get(0);
						// Per list it stores the id, the amount (list size) and the first copy's
						// area. Options and person are not stored, so a reloaded last order has
						// the database defaults.
						jsonOrder.put(new JSONObject().put("ArticleID", article.getArticleId())
								.put("Amount", alArticles.size()).put("AreaID", article.getArticleAreaId()));
					}
				}
			} catch (JSONException e) {
				Logger.e(e.getMessage());
			}
			Preferences.addFavoriteOrder(SlitteApp.getAppContext(), jsonOrder, Globals.PREFERENCES_FAVORITES,
					Globals.PREFERENCES_FAVORITES_COUNT);
			// The basket is handed over before clearOrder, and a new map takes its place, so the
			// clear leaves the last order intact.
			m_lhmLastOrder = m_lhmOrderList;
			m_lhmOrderList = new LinkedHashMap<>();
			clearOrder(-1);
		}
	}

	/** @return true if a TKWY address is set and complete */
	public boolean addressValidation() {
		return m_tkwyAddress != null && !m_tkwyAddress.isNotComplete();
	}

	public void saveTableNumber(String _strTableNumber, boolean _bUpdateTimestamp) {
		Logger.enter();
		Preferences.setPreference(SlitteApp.getAppContext(), "tablenumber", _strTableNumber);
		if (_bUpdateTimestamp) {
			// Milliseconds since the epoch.
			Preferences.setPreference(SlitteApp.getAppContext(), "tablenumbertimestamp", System.currentTimeMillis());
		}
	}

	public String getComment() {
		return m_strComment;
	}

	public void setComment(String _strComment) {
		m_strComment = _strComment;
	}

	public String getEditTextName() {
		return m_strEditTextName;
	}

	public void setEditTextName(String _strName) {
		m_strEditTextName = _strName;
	}

	/** The TKWY order type; read as getTKWYOrderType(). null = unset. */
	public void setOrderType(Globals.eTKWYOrderTypes _eOrderType) {
		m_eOrderType = _eOrderType;
	}

	public Globals.eTKWYOrderTypes getTKWYOrderType() {
		return m_eOrderType;
	}

	public Globals.eTKWYOrderTypes getDeliveryServiceOrderType() {
		return m_eDeliveryServiceOrderType;
	}

	public void setDeliveryServiceOrderType(Globals.eTKWYOrderTypes _eOrderType) {
		m_eDeliveryServiceOrderType = _eOrderType;
	}

	public TKWYAddress getTKWYAddress() {
		return m_tkwyAddress;
	}

	public void setTKWYAddress(TKWYAddress _address) {
		m_tkwyAddress = _address;
	}

	public TKWYData getTKWYData() {
		return m_tkwyData;
	}

	public void setTKWYData(TKWYData _data) {
		m_tkwyData = _data;
	}

	public TKWYTime getSelectedTime() {
		return m_tkwySelectedTime;
	}

	/** The chosen time and its checked RadioButton (tag = the TKWYTime). */
	public void setSelectedTime(TKWYTime _time, View _vRadioButton) {
		m_tkwySelectedTime = _time;
		m_vRadioButton = _vRadioButton;
	}

	public View getRadioButton() {
		return m_vRadioButton;
	}

	public int getPlaceID() {
		return m_iPlaceID;
	}

	public void setPlaceID(int _iPlaceID) {
		m_iPlaceID = _iPlaceID;
	}

	public boolean getBasketShowMode() {
		return m_bBasketShowMode;
	}

	public void setBasketShowMode(boolean _bShow) {
		m_bBasketShowMode = _bShow;
	}

	public OrderServiceAdapter getOrderServiceAdapter() {
		return m_osaAdapter;
	}

	public void setOrderServiceAdapter(OrderServiceAdapter _adapter) {
		m_osaAdapter = _adapter;
	}

	/** The service selection the TKWY screen has still to take over; null when consumed. */
	public OnTKWYServiceSelectedEvent getServiceSelectedEventStack() {
		return m_serviceSelectedEvent;
	}

	public void setServiceSelectedEventStack(OnTKWYServiceSelectedEvent _event) {
		m_serviceSelectedEvent = _event;
	}
}
