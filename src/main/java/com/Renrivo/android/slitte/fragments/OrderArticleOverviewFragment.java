/*
 * Shows the ordering screen's expandable list of article areas, groups and articles, built from
 * the local database, the stored favorite orders and the last order. The list data is assembled in
 * stages: getArticleAreas picks the area headers (filtered by a kiosk-mode preference),
 * getCompleteGroupsListSorted places each area's groups after it and ends with an end-of-list
 * marker, and getArticle maps each group id to its articles. All three results are handed to
 * ArticleOverViewAdapter, which is built in onActivityCreated and may be rebuilt in onResume and
 * on article update events from the event bus. Scroll position and expanded groups are saved on
 * every scroll and restored after each setAdapter call. The fragment also handles card detection
 * for pro mode, a full-size article image overlay and a tab header with headline, hint text and
 * image.
 */
package com.Renrivo.android.slitte.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.database.manager.DBArticleManager;
import com.Renrivo.android.database.manager.DBTabsManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.interfaces.IArticleImageLongClickListener;
import com.Renrivo.android.slitte.FullScreenImageActivity;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.OrderSaleActivity;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.adapters.ArticleOverViewAdapter;
import com.Renrivo.android.slitte.data.NewImageLoader;
import com.Renrivo.android.slitte.data.SparseIntArrayParcelable;
import com.Renrivo.android.slitte.data.model.Article;
import com.Renrivo.android.slitte.data.model.ArticleGroup;
import com.Renrivo.android.slitte.data.model.PersonData;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.fragments.base.BaseFragment;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.network.PayBitSystemConnector;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.widgets.AnimatedExpandableListView;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderArticleOverviewFragment extends BaseFragment implements IArticleImageLongClickListener{
    /**
     * Set from setUserVisibleHint; only while true does the scroll listener report scroll deltas
     * to the hosting SlitteActivity.
     */
    private boolean mTappVisibile;
    /**
     * Cache of row heights keyed by list position, filled one position at a time in getScrollY and
     * used to estimate the absolute scroll offset; saved and restored through the instance state
     * bundle.
     */
    private SparseIntArray m_scrollItemsHeight;
    private AnimatedExpandableListView m_lvGroepArticlesView = null;
    private ImageView m_ivBigImage = null;
    private RelativeLayout m_rlBigImageContainer = null;
    private Activity m_activity = null;
    private View m_vOrderHeaderFavoriteAndLast = null;
    private View m_vOrderArticleGroupListHeaderLastOrders = null;
    private View m_vOrderArticleGroupListHeaderFavorites = null;
    private PayBitSystemConnector m_pbscDataConnector = null;
    private int m_iHeaderCounter = 0;
    private ArticleOverViewAdapter m_aaoAreaAdapter = null;
    /**
     * First visible list position and its top offset in pixels, recorded by saveScrollPosition and
     * applied by restoreScrollPosition via setSelectionFromTop.
     */
    private int m_iListIndex;
    private int m_iTopPix;
    /**
     * Adapter group ids of the groups that were expanded at the last scroll, re-expanded after the
     * adapter is replaced.
     */
    private long[] expandedIds;
    /**
     * Dialog registered through setSlitteProNoCardForCancel; onProCard dismisses it and clears
     * this reference.
     */
    private Dialog m_dSlitteProNoCardForCancel = null;
    private Tab mTab = null;
    private Handler mHandler = null;
    private View mtobitHeader = null;
    /**
     * Scroll offset from the previous onScroll call, used to compute the delta passed to the
     * activity.
     */
    private int lastScrollY;
    private View m_dummyHeader;

    /**
     * default constructor
     */
    public OrderArticleOverviewFragment() {
        Logger.enter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Logger.enter();
        super.onCreate(savedInstanceState);
        // The instance is retained across configuration changes, so fields such as the adapter
        // survive and onActivityCreated can reuse an existing adapter instead of rebuilding it.
        setRetainInstance(true);
        m_activity = getActivity();
        m_pbscDataConnector = PayBitSystemConnector.getInstance();
        // Handler on the main looper, used for the delayed intro-text refresh in onResume and
        // onUpdateComplete.
        mHandler = new Handler(m_activity.getMainLooper());
        m_scrollItemsHeight = new SparseIntArray();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.enter();
        View vOrderFragment = inflater.inflate(R.layout.orderarticleoverviewfragment, null);
        m_lvGroepArticlesView = (AnimatedExpandableListView) vOrderFragment.findViewById(R.id.lvOrderArticleGroups);
        m_rlBigImageContainer = (RelativeLayout) vOrderFragment.findViewById(R.id.rlArticleActivityBigArticleImageContainer);
        m_ivBigImage = (ImageView) vOrderFragment.findViewById(R.id.ivArticleActivityBigArticleImage);
        // The overlay container takes clicks itself, so a tap anywhere on the enlarged image
        // closes it instead of reaching the list below.
        m_rlBigImageContainer.setClickable(true);
        m_rlBigImageContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.enter();
                dismissBigArticleImage();
            }
        });
        m_lvGroepArticlesView.setDividerHeight(0);
        m_vOrderHeaderFavoriteAndLast = inflater.inflate(R.layout.order_header_history, null);
        m_vOrderArticleGroupListHeaderLastOrders = m_vOrderHeaderFavoriteAndLast.findViewById(R.id.rlHeaderLastOrder);
        m_vOrderArticleGroupListHeaderLastOrders.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
	        	Logger.enter();
	        	// Copies the last order into the current order only when one exists;
	        	// OrderSaleActivity is opened in either case.
	        	if (!OrderArticleResManager.getInstance().isLastOrderListEmpty()) {
	        		OrderArticleResManager.getInstance().addLastOrderToOrder(false);
	        	}
	        	Intent intent = new Intent(m_activity, OrderSaleActivity.class);
	            m_activity.startActivity(intent);
            }
        });

        // Tab info header stays hidden until setIntroText finds a headline, intro text or image
        // for the current tab.
        mtobitHeader = LayoutInflater.from(m_activity).inflate(R.layout.item_eticket_infotext, null);
        mtobitHeader.setVisibility(View.GONE);
        m_dummyHeader = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_dummy_header, m_lvGroepArticlesView, false);

        // Header order is dummy header, tab info header, then the history header; all are added
        // here, before the adapter is set in onActivityCreated, because older Android versions
        // reject addHeaderView after setAdapter.
        m_lvGroepArticlesView.addHeaderView(m_dummyHeader);
        m_lvGroepArticlesView.addHeaderView(mtobitHeader);
        // The favorites and last-order header is only added when
        // checkVisibilityOfFavoriteAndLastOrder allows it at view creation time.
        if (checkVisibilityOfFavoriteAndLastOrder()) m_lvGroepArticlesView.addHeaderView(m_vOrderHeaderFavoriteAndLast);

        if (getArguments() != null){
            mTab = getArguments().getParcelable("TAB_ARGS_PARCEL");
        }
        setIntroText();

        return vOrderFragment;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	Logger.enter();
    	super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            // Restores the row height cache written by onSaveInstanceState; the null check below
            // covers a bundle without that entry.
            m_scrollItemsHeight = (SparseIntArray) savedInstanceState.getParcelable("test");
        }

        if (m_scrollItemsHeight == null) {
            m_scrollItemsHeight = new SparseIntArray();
        }

	    // Reuses an adapter kept by the retained instance; only the first creation builds the
	    // areas, groups and article map.
	    if (m_aaoAreaAdapter == null) {
			ArrayList<ArticleGroup> areas = getArticleAreas();
			ArrayList<ArticleGroup> expandableGroup = getCompleteGroupsListSorted(areas);
			m_aaoAreaAdapter = new ArticleOverViewAdapter(m_activity, expandableGroup,getArticle(expandableGroup), m_lvGroepArticlesView, this);
	    }
		m_lvGroepArticlesView.setGroupIndicator(null);
		m_lvGroepArticlesView.setAdapter(m_aaoAreaAdapter);
        m_lvGroepArticlesView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (mTappVisibile) {
                    // The delta is negated so scrolling the content down yields a negative value;
                    // the boolean is true when the list moved back toward the top.
                    int scrollY = getScrollY();
                    if (getActivity() instanceof SlitteActivity) {
                        ((SlitteActivity) getActivity()).onTappScroll(-(scrollY - lastScrollY), lastScrollY > scrollY);
                    }
                    lastScrollY = scrollY;
                }
                // Runs on every scroll event, so the saved position and expanded ids stay current
                // for the next adapter replacement.
                saveScrollPosition();
            }
        });

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("test", new SparseIntArrayParcelable(m_scrollItemsHeight));
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mTappVisibile = isVisibleToUser;
    }

    /**
     * Estimates the absolute scroll offset of the list in pixels from cached row heights. The
     * first visible row's height is refreshed in the cache, then heights from that position down
     * to 0 are summed, with uncached positions counting as 0. Example: cached heights 100, 80 and
     * 60 at positions 0 to 2, first visible position 2 with top -20: total is 240, minus 60 for
     * the visible row gives 180, minus top gives 200.
     */
    private int getScrollY() {
        View first = m_lvGroepArticlesView.getChildAt(0);
        // No child views yet (empty or not laid out), so the offset is reported as 0.
        if (first == null) {
            return 0;
        }

        int firstVisiblePosition = m_lvGroepArticlesView.getFirstVisiblePosition();
        int top = first.getTop();

        m_scrollItemsHeight.delete(firstVisiblePosition);
        m_scrollItemsHeight.put(firstVisiblePosition, first.getHeight());

        int totalheight = 0;

        for (int i = firstVisiblePosition; i >= 0 ; i--) {
            totalheight = totalheight + m_scrollItemsHeight.get(i);
        }

        // The visible row's own height is removed because only the rows above it count; its
        // negative top adds the part already scrolled out of view.
        return -top + totalheight - first.getHeight();
    }

    /**
     * @return true if favorite and last order group should be shown, otherwise false
     */
    
    private boolean checkVisibilityOfFavoriteAndLastOrder() {
    	// Always false in pro mode; otherwise true when the favorites list is non-null or the
    	// last-order list is not empty. A non-null but empty favorites list still counts as shown.
    	boolean bShowFavoritesAndLastOrders = false;
    	if (!SlitteApp.isSlittePro()) {
    		boolean bShowFavorites = true;
    		boolean bShowLastOrder = true;

    		if (getFavoriteList() == null) {
    			bShowFavorites = false;
    		}
    		
    		if (OrderArticleResManager.getInstance().isLastOrderListEmpty()) {
    			bShowLastOrder = false;
    		}

    		if (bShowLastOrder || bShowFavorites) {
    			bShowFavoritesAndLastOrders = true;
    		}
    	}
    	
    	return bShowFavoritesAndLastOrders;
    }
    
    /**
     * Builds the favorites list from all stored favorite orders, summing each article's ordered
     * amount across orders and sorting by that total, highest first. Returns null only when no
     * favorite orders are stored at all; otherwise a possibly empty list.
     */
    public ArrayList<Article> getFavoriteList() {
        Logger.enter();
        HashMap<Long, long[]> hmArticleCounts = new HashMap<>();
        SortedMap<Long, JSONArray> smLastOrders = Preferences.getFavoriteOrders(SlitteApp.getAppContext(), "favorites", "favoritesCount");
        if (smLastOrders == null){
            return null;
        }
        for (Map.Entry<Long, JSONArray> lastOrderEntry : smLastOrders.entrySet()){
            JSONArray jsonArrayOrder = lastOrderEntry.getValue();
            for (int i=0; i<jsonArrayOrder.length(); i++){
                try {
                    JSONObject jsonArticle = jsonArrayOrder.getJSONObject(i);
                    long lArticleId = jsonArticle.getLong("ArticleID");
                    int iCount = jsonArticle.getInt("Amount");
                    long lAreaId = jsonArticle.getLong("AreaID");
                    // Sum up the ordered amount of every article by its id
                    long[] laData;
                    // Example: article 5 appears in two stored orders with amounts 2 and 3, giving
                    // a total of 5; the area id is taken from the first entry seen and not updated
                    // later.
                    if (hmArticleCounts.containsKey(lArticleId)){
                        laData = hmArticleCounts.get(lArticleId);
                        laData[0] += iCount;
                    } else {
                        laData = new long[2];
                        laData[0] = iCount;
                        laData[1] = lAreaId;
                    }
                    hmArticleCounts.put(lArticleId, laData);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        ArrayList<HashMap.Entry<Long, long[]>> alSortedArticleCount = new ArrayList<>();
        for (HashMap.Entry<Long, long[]> ArticleCountEntry : hmArticleCounts.entrySet()){
            alSortedArticleCount.add(ArticleCountEntry);
        }
        Comparator<HashMap.Entry<Long,long[]>> comparator = new Comparator<HashMap.Entry<Long, long[]>>() {
            @Override
            public int compare(Map.Entry<Long, long[]> lhs, Map.Entry<Long, long[]> rhs) {
                // Subtracting left from right sorts in descending order of summed amount.
                return (int)(rhs.getValue()[0] - lhs.getValue()[0]);
            }
        };
        Collections.sort(alSortedArticleCount, comparator);
        ArrayList<Article> alArticles= new ArrayList<>();
        for (Map.Entry<Long,long[]> SortedArticle : alSortedArticleCount){
            if (SortedArticle != null){
                // Each favorite is looked up in the article database and given the area id
                // recorded with the favorite.
                Article article = DBArticleManager.getInstance().getArticle(SortedArticle.getKey());
                if (article != null){
                    article.setArticleAreaId(SortedArticle.getValue()[1]);
                    alArticles.add(article);
                } else {
                    // Favorites whose article no longer exists in the database are removed from
                    // the stored favorite orders, so later calls no longer see them.
                    Preferences.deleteArticleFromFavoriteOrder(SlitteApp.getAppContext(), SortedArticle.getKey(), "favorites", "favoritesCount");
                }
            }
        }
        return alArticles;
    }
    
    /**
     * Flattens areas and groups into one list for the adapter: each area is followed by its
     * groups, and the list ends with a header marked ENDOFLIST.
     */
    private ArrayList<ArticleGroup> getCompleteGroupsListSorted(ArrayList<ArticleGroup> _areas) {
    	ArrayList<ArticleGroup> returnGroups = new ArrayList<ArticleGroup>();
    	ArrayList<ArticleGroup> allGroups = getArticleGroups();
    	
    	for (ArticleGroup area : _areas) {
    		if (area != null) {
    			ArrayList<ArticleGroup> subList = new ArrayList<ArticleGroup>();
    			for (ArticleGroup group : allGroups) {
	    			if (group != null) {
	    				// Groups are matched to an area by area id; areas with id -1 and the
	    				// history area are left out of this matching and handled below.
	    				if (area.getArticleAreaId() == group.getArticleAreaId() && area.getArticleAreaId() != -1 && !area.getFavoriteAndLastOrderHistory()) {
                            subList.add(group);
	    				}
	    			}
    			}
    			if (area.getArticleAreaId() == -1) {
    				// For an area with area id -1 the matched groups are replaced by the groups
    				// the database returns for that area's own id.
    				subList = DBArticleManager.getInstance().getArticleGroups(area.getId(), false);
    			}
    			// The history area gets a single synthetic favorites group, added only when stored
    			// favorite orders exist.
    			if (area.getFavoriteAndLastOrderHistory()) {
    				if (getFavoriteList() != null) {
	    				ArticleGroup group = new ArticleGroup();
	    				group.setId(ArticleGroup.ARTICLEGROUP_FAVORITES_ID);
	    				group.setName(m_activity.getResources().getString(R.string.my_favorites_text));
	    				group.setIsFavorites(true);
	    				subList.add(group);
    				}
    			}
    			
    			returnGroups.add(area);
    			returnGroups.addAll(subList);
    		}
    	}
    	
    	ArticleGroup group = new ArticleGroup();
		group.setIsHeader(true);
		group.setSpecialType(ArticleGroup.SpecialType.ENDOFLIST);
		returnGroups.add(group);
    	
    	return returnGroups;
    }
    
    /**
     * Maps each group id to its article list, which the adapter uses for the children of each
     * group. Every non-null group passes through, so area headers and the end marker also get an
     * entry from the database branch.
     */
    private HashMap<Long, ArrayList<Article>> getArticle(ArrayList<ArticleGroup> _groups) {
    	HashMap<Long, ArrayList<Article>> returnArticles = new HashMap<Long, ArrayList<Article>>();
    	
		for (ArticleGroup g : _groups) {
			if (g != null) {
				if (g.isFavorites()) {
					 // May put null when no favorite orders are stored.
					 ArrayList<Article> allArticles = getFavoriteList();
					 returnArticles.put(g.getId(), allArticles);					
				}
				else if (g.isLastOrder()) {
                    ArrayList<Article> allArticles = new ArrayList<>();
					// All last-order article lists are merged into one list, and each article is
					// marked as a last-order article before being added.
					Iterator<ArrayList<Article>> it = OrderArticleResManager.getInstance().getLastOrder().values().iterator();
					while (it.hasNext()) {
						ArrayList<Article> alArticles = it.next();

                        for (Article article : alArticles) {
                            article.setSpecialArticle(Article.SpecialArticle.LASTORDER);
                            allArticles.add(article);
                        }
					}
					returnArticles.put(g.getId(), allArticles);
				}
				else {
					 ArrayList<Article> allArticles = DBArticleManager.getInstance().getArticles(g, 0);
					 returnArticles.put(g.getId(), allArticles);
				}
			}
		}
    	return returnArticles;
    }

    /**
     * Builds the top-level area headers. The kiosk-mode preference holds area ids separated by
     * ";"; when it is absent every area is used, otherwise only entries with area id 0 or whose id
     * is in that list. Example: a value of "3;7" keeps areas with id 3 and 7 plus all entries with
     * area id 0.
     */
    private ArrayList<ArticleGroup> getArticleAreas() {
    	ArrayList<ArticleGroup> returnGroups = new ArrayList<ArticleGroup>();
    	String prefValue = Preferences.getPreference(SlitteApp.getAppContext(), "PREFERENCES_KIOSK_MODE_AREA", null);
    	ArrayList<String> activatedAreas = new ArrayList<String>();
    	
    	if (prefValue != null)
    	{
    		String[] values = prefValue.split(";");
    		for (int j = 0; j < values.length; j++)
    		{
    			activatedAreas.add(values[j]);
    		}
    	}
    	
    	ArrayList<ArticleGroup> groups;
    	
    	if (activatedAreas.size() == 0) {
	    	groups = DBArticleManager.getInstance().getArticleAreasAndArticleGroupsWithoutArticleArea();
    	}
    	else {
    		groups = DBArticleManager.getInstance().getArticleAreasAndArticleGroupsWithoutArticleArea();
			ArrayList<ArticleGroup> newGroups = new ArrayList<ArticleGroup>();
			for (ArticleGroup g : groups) {
				// Ids are compared as strings because the preference values are kept as split
				// strings.
				if (g.getArticleAreaId() == 0 || activatedAreas.contains(g.getId() + "")) {
					newGroups.add(g);
				}
			}
			groups = newGroups;
		}
    	
    	if (groups != null) {
    		boolean bGroupWithoutAreaFound = false;
    		for (ArticleGroup g : groups) {
    			if (g != null) {
    				// Entries with a nonzero area id become area headers themselves.
    				if (g.getArticleAreaId() != 0)
    				{    
    					g.setIsHeader(true);
    					returnGroups.add(g);
    				} else {
    					// Only the first entry without an area triggers a synthetic main area
    					// header, which is put at the front; the entries themselves are not added
    					// here.
    					if (!bGroupWithoutAreaFound){
    						bGroupWithoutAreaFound = true;
    						ArticleGroup mainGroup = new ArticleGroup();
    						mainGroup.setName(m_activity.getResources().getString(R.string.title_mainarea));
    						mainGroup.setIsHeader(true);
    						returnGroups.add(0,mainGroup);
    					}
    				}
    			}
    		}

    		// Inserted at index 0 after the main header, so the history header ends up first and
    		// the main area header second.
    		if (checkVisibilityOfFavoriteAndLastOrder()) {
				ArticleGroup historyGroup = new ArticleGroup();
				historyGroup.setName(m_activity.getResources().getString(R.string.headerline_history));
				historyGroup.setIsHeader(true);
				historyGroup.setFavoriteAndLastOrderHistory(true);
				returnGroups.add(0, historyGroup);
	    	}
    	}
    	return returnGroups;
    }
    
    
    private ArrayList<ArticleGroup> getArticleGroups() {
    	return DBArticleManager.getInstance().getArticleAreasAndArticleGroupsWithoutArticleArea();
	}


    @Override
    public void onResume() {
        Logger.enter();
        super.onResume();
	    // Registered here and unregistered in onStop, so events are only received while the
	    // fragment is started.
	    EventBus.getInstance().register(this);
        if (m_activity != null) {
			ArrayList<ArticleGroup> areas = getArticleAreas();
			ArrayList<ArticleGroup> expandableGroup = getCompleteGroupsListSorted(areas);
			// The group data is rebuilt on every resume, but the adapter is only replaced when
			// none exists or the current order list is empty; with items in the order the existing
			// adapter is reused.
			if (m_aaoAreaAdapter == null || OrderArticleResManager.getInstance().getOrderList().size() <= 0) {
				m_aaoAreaAdapter = new ArticleOverViewAdapter(m_activity, expandableGroup,getArticle(expandableGroup), m_lvGroepArticlesView, this);
			}
			m_activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					m_lvGroepArticlesView.setAdapter(m_aaoAreaAdapter);
                    // Restores the expanded groups and scroll position after each setAdapter,
                    // because setting an adapter resets both.
                    restoreScrollPosition();
				}
			});

            // The intro text is refreshed a second later on API 11 and above, after the list and
            // header have been set up again.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setIntroText();
                    }
                }, 1000);
            }
	        
        }
    }
    
    @Override
    public void onStop() {
    	Logger.enter();
    	super.onStop();
		// The bus throws when unregistering an object that is not registered, which can happen
		// since onDestroy unregisters again.
		try {
			EventBus.getInstance().unregister(this);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
		
    }

    
    @Override
	public void onDestroy() {
		Logger.enter();
		super.onDestroy();

		try {
            EventBus.getInstance().unregister(this);
		} catch (Exception e) {
		}
	}

	private void saveScrollPosition() {
		Logger.enter();
		try {
			// Expanded ids are taken even when the list has no children; the position is only
			// updated when a first child exists.
			expandedIds = getExpandedIds();
			if (m_lvGroepArticlesView != null) {
				if (m_lvGroepArticlesView.getChildCount() > 0) {
                    m_iListIndex = m_lvGroepArticlesView.getFirstVisiblePosition();
					View v = m_lvGroepArticlesView.getChildAt(0);
                    m_iTopPix = (v == null) ? 0 : v.getTop();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
	}
	
	private void restoreScrollPosition() {
		Logger.enter();
		try {
			// Groups are expanded before the position is restored, so the target index refers to
			// the expanded layout.
			if (expandedIds != null) {
				restoreExpandedState(expandedIds);
			}
			if (m_lvGroepArticlesView != null) {
                m_lvGroepArticlesView.setSelectionFromTop(m_iListIndex, m_iTopPix);
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e(e.getMessage());
		}
	}

	/**
	 * Collects adapter ids of the expanded groups, or null when there is no adapter yet.
	 */
	private long[] getExpandedIds() {
		ExpandableListView list = this.m_lvGroepArticlesView;
        ExpandableListAdapter adapter = this.m_aaoAreaAdapter;
        
        if (adapter == null) {
        	return null;
        }
        
        int length = adapter.getGroupCount();
        List<Long> expandedIds = new ArrayList<Long>();
        for (int i = 0; i < length; i++) {
            if (list.isGroupExpanded(i)) {
                expandedIds.add(adapter.getGroupId(i));
            }
        }
        return toLongArray(expandedIds);
    }

	/**
	 * Groups are matched by adapter id rather than position, so after the list is rebuilt only
	 * groups whose ids still exist are expanded again.
	 */
	private void restoreExpandedState(long[] expandedIds) {
        this.expandedIds = expandedIds;
        if (expandedIds == null) {
            return;
        }
        ExpandableListView list = m_lvGroepArticlesView;
        ExpandableListAdapter adapter = m_aaoAreaAdapter;
        if (adapter == null) {
        	return;
        }
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            long id = adapter.getGroupId(i);
            if (inArray(expandedIds, id)) {
            	list.expandGroup(i);
            }
        }
    }
	
	/**
	 * Linear search; the arrays hold only expanded group ids.
	 */
	private static boolean inArray(long[] array, long element) {
	    boolean result = false;
	    for (long value : array) {
	        if (value == element) {
	            result = true;
	            break;
	        }
	    }
	    return result;
	}

    private static long[] toLongArray(List<Long> list) {
        long[] ret = new long[list.size()];
        int i = 0;
        for (Long e : list)  {
            ret[i++] = e;
        }
        return ret;
    }

	@Override
	public void onArticleImageLongClick(View _view) {
		// Only views tagged with an Article open the overlay, and only when the article has a
		// server image path.
		if (_view.getTag() != null && _view.getTag() instanceof Article) {
			Article article = (Article) _view.getTag();
			if (article.getImage() != null && article.getImage().getServerImagePath() != null)
			{
				m_rlBigImageContainer.setVisibility(View.VISIBLE);
				NewImageLoader.getINSTANCE().loadImage(article.getImage().getServerImagePath(), m_ivBigImage);
			}
		}
	}
	
	private void dismissBigArticleImage() {
		Logger.enter();
		m_rlBigImageContainer.setVisibility(View.GONE);		
	}

	/**
     * Saves the tablenumber in the preferences
     *
     * @param _strTableNumber the tablenumber
     * @param _bUpdateTimestamp True, if the stored tablenumber timestamp should be updated, else false
     */
    public void saveTableNumber(String _strTableNumber, boolean _bUpdateTimestamp) {
        // The timestamp is only written when requested, so clearing the number can keep the
        // previous timestamp.
        Logger.enter();
        Preferences.setPreference(SlitteApp.getAppContext(), "tablenumber", _strTableNumber);
        if (_bUpdateTimestamp) {
            Preferences.setPreference(SlitteApp.getAppContext(), "tablenumbertimestamp", System.currentTimeMillis());
        }
    }

    /**
     * Loads the person data for the detected card and stores it in the app.
     *
     * @param _strRFId The RFId of the card
     * @param _SlitteProNoCardDialog dialog that is dismissed once the card is handled, may be null
     */
    public void initNewCard(String _strRFId, Dialog _SlitteProNoCardDialog) {
        Logger.enter();
        
        // The stored table number is cleared for each newly detected card without touching its
        // timestamp.
        saveTableNumber(null, false);

        if (SlitteApp.getTerminalProfileData() != null) {
            // A configured cash payment card id replaces the id passed in.
            if (SlitteApp.getTerminalProfileData().getCashPaymentCard() != null && !TextUtils.isEmpty(SlitteApp.getTerminalProfileData().getCashPaymentCard())) {
            	 _strRFId = SlitteApp.getTerminalProfileData().getCashPaymentCard(); 
            }

            if (_strRFId != null) {
                // The fetched person data is stored in the app even when null.
                PersonData personData = m_pbscDataConnector.getPersonData(_strRFId, true);

            	SlitteApp.setPersonData(personData);

            	// If a waiting dialog is open, handling ends with closing it; bookings are only
            	// loaded when no such dialog is showing, in pro mode, and the id differs from the
            	// fixed string compared here.
            	if (_SlitteProNoCardDialog != null && _SlitteProNoCardDialog.isShowing()) {
                    _SlitteProNoCardDialog.dismiss();
                } else if (SlitteApp.isSlittePro() && !_strRFId.equals("DUMMY_BARVK123")){
                    initSlitteProCardViews(personData, false);
                }
            } else { 
            	  // No card id after the override step, so the user gets an OK dialog instead.
            	  showOkDialog(m_activity, getString(R.string.slitte_pro_no_nfc_cardid_text), true);
            }

        } else {
            // Without terminal profile data the card is ignored and only an error is logged.
            Logger.e("TerminalProfileData == null");
        }
    }


    public void setSlitteProNoCardForCancel(Dialog _dia) {
        m_dSlitteProNoCardForCancel = _dia;
    }


    /**
     * Shows an Dialog with a String
     * @param _activity The Activity which calls the Dialog
     * @param _strText The Text which will be shown in the Dialog
     * @param _bIsCancelable if this dialog should be canceled
     */
    public static void showOkDialog(final Activity _activity, final String _strText, final boolean _bIsCancelable)
    {
    	Logger.enter();
    	// Posted to the UI thread so callers on other threads can use it.
    	_activity.runOnUiThread(new Runnable() {
    	    @Override
    	    public void run() {	
    			DialogManager.show(_activity, null, _strText, _activity.getString(R.string.ok), null, _bIsCancelable);
    	    }
    	});
    }
  
    /**
     * Loads the bookings for the new found slitte pro card
     *
     * @param _personData the person data of the card
     * @param _bIsArticlePayment unused
     */
    private void initSlitteProCardViews(PersonData _personData, boolean _bIsArticlePayment) {
        Logger.enter();
        if (_personData != null){
            // Card type "CREDIT" selects the coupon variant of the booking request.
            boolean bIsCoupon = _personData.getCardType().equals("CREDIT"); // Coupon or money account card
            m_pbscDataConnector.slitteProGetBookings(_personData, bIsCoupon);                       // Get the last bookings
        } else  {
            // Unknown card, so the stored person and login data are removed.
            slitteProRemoveCard();
        }
    }


    /**
     * When no card or a unknown card is detected, every slitte pro data will be removed
     */
    public void slitteProRemoveCard() {
    	Logger.enter();
        SlitteApp.setPersonData(null);
        
        // Clears the stored person id and login credentials along with the in-memory person data.
        Preferences.removePreference(m_activity, "person_id");
        Preferences.removePreference(m_activity, "user_name");
        Preferences.removePreference(m_activity, "password");
    }


	@Subscribe
    public void onProCard(OnProCardEvent _event) {
        Logger.enter();
        // Only acts in pro mode while the registered dialog is showing; the reference is cleared
        // so a later event does nothing.
        if (SlitteApp.isSlittePro() && m_dSlitteProNoCardForCancel != null && m_dSlitteProNoCardForCancel.isShowing()) {
            try {
                m_dSlitteProNoCardForCancel.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
            m_dSlitteProNoCardForCancel = null;
        }
    }


	@Subscribe
    public void onUpdateComplete(OnUpdateCompleteEvent _event) {
        Logger.enter();
        
        // Only successful updates of articles or of all data rebuild the list.
        if (_event.isSuccess() && (_event.getDataType() == Globals.eDataTypes.Articles || _event.getDataType() == Globals.eDataTypes.All)){
        	if (m_activity != null) {
        		ArrayList<ArticleGroup> areas = getArticleAreas();
    			ArrayList<ArticleGroup> expandableGroup = getCompleteGroupsListSorted(areas);
    			// Unlike onResume, the adapter is replaced unconditionally here, since the article
    			// data has changed.
    			m_aaoAreaAdapter = new ArticleOverViewAdapter(m_activity, expandableGroup,getArticle(expandableGroup), m_lvGroepArticlesView, this);
    			// Posted to the UI thread so the list can be updated whatever thread the event was
    			// posted on.
    			m_activity.runOnUiThread(new Runnable() {
    				@Override
    				public void run() {
    					m_lvGroepArticlesView.setAdapter(m_aaoAreaAdapter);
                        restoreScrollPosition();
    				}
    			});

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setIntroText();
                        }
                    }, 1000);
                }
        	}
        }
    }


    /**
     * Fills the tab info header from the tab stored in the database under the current tab's name,
     * running on the UI thread. Visibility of the whole header depends on intro text, image or
     * headline; the hint text set in tvText does not count toward it.
     */
    private void setIntroText(){
        m_activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mtobitHeader != null && mTab != null) {
                    Tab tab = DBTabsManager.getInstance().getTab(mTab.getName());
                    if (tab != null && mtobitHeader != null) {
                        TextView tvExtraText = (TextView)mtobitHeader.findViewById(R.id.tvText);
                        if (tab.getHintText() != null && !TextUtils.isEmpty(tab.getHintText())) {
                            tvExtraText.setText(tab.getHintText());
                            tvExtraText.setVisibility(View.VISIBLE);
                        } else {
                        	tvExtraText.setVisibility(View.GONE);
                        }
                        
                        TextView tvHeadline = (TextView)mtobitHeader.findViewById(R.id.tvHeadline);                        
                        // The headline is shown whenever it is non-null, including an empty
                        // string.
                        if (tab.getHeadline()!=null){                      
                        	tvHeadline.setText(tab.getHeadline());
                        	tvHeadline.setVisibility(View.VISIBLE);
                        } else {
                        	tvHeadline.setVisibility(View.GONE);
                        }

                        ImageView ivExtraImage = (ImageView)mtobitHeader.findViewById(R.id.ivExtraImage);

                        // The image is only shown on API 11 and above; tapping it opens
                        // FullScreenImageActivity with the same image URL.
                        if (tab.getTappImage() != null && !TextUtils.isEmpty(tab.getTappImage()) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            ivExtraImage.setVisibility(View.VISIBLE);
                            NewImageLoader.getINSTANCE().loadImage(tab.getTappImage(), ivExtraImage);

                            ivExtraImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = new Intent(m_activity, FullScreenImageActivity.class);
                                    intent.putExtra("INTENT_EXTRA_URL", tab.getTappImage());
                                    m_activity.startActivity(intent);
                                }
                            });
                        }else{
                        	ivExtraImage.setVisibility(View.GONE);
                        }

                        if ((tab.getIntroText() != null && !TextUtils.isEmpty(tab.getIntroText()))
                        		|| (tab.getTappImage() != null && !TextUtils.isEmpty(tab.getTappImage())) 
                        		|| (tab.getHeadline() != null && !TextUtils.isEmpty(tab.getHeadline()))) {
                            mtobitHeader.setVisibility(View.VISIBLE);
                        } else {
                            mtobitHeader.setVisibility(View.GONE);
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns true when the back press closed the enlarged image overlay, so the caller can skip
     * its own back handling.
     */
    public boolean checkBackIsPresed(){
        boolean isHandled = false;
        if (m_rlBigImageContainer != null && m_rlBigImageContainer.getVisibility() == View.VISIBLE){
            dismissBigArticleImage();
            isHandled = true;
        }
        return isHandled;
    }

    public void onVisible() {
        if (getActivity() instanceof SlitteActivity){
            if (m_lvGroepArticlesView != null){
                // When the activity reports no scroll offset, the list is moved back to its first
                // row.
                if (((SlitteActivity) getActivity()).getScrollY() <= 0.0f){
                    m_lvGroepArticlesView.setSelection(0);
                }
            }
        }
    }
}
