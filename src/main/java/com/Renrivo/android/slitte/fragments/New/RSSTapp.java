/*
 * Lists the items of one RSS tapp, fetched from the server in a background task when the tapp is
 * set up and whenever the ticker changes. First, the tab from the fragment arguments is replaced
 * by the stored tab of the same name. That tab's display type picks a compact or a card adapter,
 * and both adapters are told whether to show item dates. Tapping an item either hands an app link
 * to the request handler or opens the item in a detail activity.
 */
package com.Renrivo.android.slitte.fragments.New;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.Renrivo.android.database.manager.DBTabsManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.WebDetailActivity;
import com.Renrivo.android.slitte.adapters.Ticker.TickerListAdapterCompact;
import com.Renrivo.android.slitte.adapters.Ticker.TickerListAdapterDefault;
import com.Renrivo.android.slitte.data.model.News;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.slitte.network.events.OnTickerChangedEvent;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * An RSS tapp (type 6): its items from the server, as cards or (RSSDisplayType 1) as a compact list.
 */
public class RSSTapp extends BaseListFragment {
    /**
     * Display type value that selects the compact adapter; any other value gives cards.
     */
    public static final int RSS_DISPLAY_TYPE_COMPACT = 1;

    /**
     * Set from the arguments in onCreate, then replaced in the background task when the database
     * holds a tab of the same name.
     */
    private Tab m_tab;

    @Override
    public void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        m_tab = getArguments().getParcelable("TAB_ARGS_PARCEL");
        EventBus.getInstance().register(this);
    }

    @Override
    public void onActivityCreated(Bundle _savedInstanceState) {
        super.onActivityCreated(_savedInstanceState);
        getListView().addHeaderView(LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_dummy_header, getListView(), false), null, false);
        getListView().setDividerHeight(0);
        getListView().setOnScrollListener(this);
        setEmptyText(getString(R.string.rss_empty));
        initFragment();
    }

    @Override
    public void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Loads the tapp's items from the server and lists them as the tapp's settings ask.
     */
    public void initFragment() {
        Logger.enter();
        TaskExecutor.executeAsyncTask(new AsyncTask<String, Void, ArrayList<News>>() {
            @Override
            protected ArrayList<News> doInBackground(String... _params) {
                // display type and date flag are not parcelled with the tab
                Tab tab = DBTabsManager.getInstance().getTab(m_tab.getName());
                // If no stored tab has this name, the parcelled tab is kept, with whatever display
                // type and date flag it carries.
                if (tab != null) {
                    m_tab = tab;
                }
                return new SlitteDataConnector().getRSSItems(m_tab.getTappID());
            }

            @Override
            protected void onPostExecute(ArrayList<News> _items) {
                if (getActivity() == null) {
                    return;
                }
                // A failed fetch becomes an empty list, so the list switches to its empty text.
                if (_items == null) {
                    _items = new ArrayList<News>();
                }
                ArrayAdapter<News> adapter;
                // For example, display type 1 gives the compact list, while 0 or any other value
                // gives cards.
                if (m_tab.getRssDisplayType() == RSS_DISPLAY_TYPE_COMPACT) {
                    TickerListAdapterCompact compact = new TickerListAdapterCompact(getActivity(), _items);
                    compact.setShowRSSDate(m_tab.getShowRSSDate());
                    adapter = compact;
                } else {
                    TickerListAdapterDefault cards = new TickerListAdapterDefault(getActivity(), _items, false);
                    cards.setShowRSSDate(m_tab.getShowRSSDate());
                    adapter = cards;
                }
                setListAdapter(adapter);
            }
        }, "");
    }

    @Subscribe
    public void onTickerChangedEvent(OnTickerChangedEvent _event) {
        // Ticker changes trigger a reload only while the fragment is attached.
        if (isAdded()) {
            initFragment();
        }
    }

    @Override
    public void onListItemClick(ListView _listView, View _view, int _position, long _id) {
        News news = (News) _listView.getItemAtPosition(_position);
        if (news == null) {
            return;
        }
        String strUrl = news.getUrl();
        // Only non-empty links that start with the slitte or chayns scheme go to the request
        // handler. Every other item, including one with no url, opens the detail activity with the
        // item and the tapp icon.
        if (!TextUtils.isEmpty(strUrl) && (strUrl.startsWith("slitte://") || strUrl.startsWith("chayns://"))) {
            new NewChaynsRequestHandler(getActivity(), null).chaynsCall(strUrl);
        } else {
            Intent intent = new Intent(getActivity(), WebDetailActivity.class);
            intent.putExtra("INTENT_EXTRA_NEWS_DATA", news);
            intent.putExtra("INTENT_EXTRA_TAPP_ICON", m_tab.getIcon());
            startActivity(intent);
        }
    }
}
