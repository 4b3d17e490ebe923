/*
 * Hosts a swipe-to-refresh web view showing one Tab's URL. The fragment is retained across
 * configuration changes, and the Tab is stored as the web view's tag. The tab's URL-loaded flag,
 * together with m_webViewBundle saved in onPause, decides in onCreateView whether the page is
 * restored, loaded fresh or left empty. When the tab injects a header, web view scroll offsets go
 * to SlitteActivity while the fragment is visible.
 */
package com.Renrivo.android.slitte.fragments;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.IconTextView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.data.model.Tab;
import com.Renrivo.android.slitte.fragments.base.BaseFragment;
import com.Renrivo.android.slitte.manager.ColorManager;
import com.Renrivo.android.slitte.manager.TabResourceManager;
import com.Renrivo.android.slitte.web.ChaynsSwipeToRefreshWebView;
import com.Renrivo.android.slitte.web.ChaynsWebView;

public class NewURLFragment extends BaseFragment implements ChaynsWebView.OnScrollWebViewCallback
{
	private Tab m_tab;
	
	private ChaynsSwipeToRefreshWebView m_webView;
	/**
	 * Set only in onPause; when non-null, onCreateView restores this saved state instead of
	 * loading the URL again.
	 */
	private Bundle m_webViewBundle;
	private View m_dummyHeader;

	private boolean m_forceReload;
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setRetainInstance(true);

		Bundle bundleArgs = getArguments();

		// Arguments supply the tab only while no saved state exists; after that the tab travels in
		// the web view's tag.
		if (bundleArgs != null && m_webViewBundle == null)
		{
			try
			{
				m_tab = bundleArgs.getParcelable("TAB_ARGS_PARCEL");
			}

			catch (Exception e) {
				e.printStackTrace();
			}
		}

		//Falls Oncreate nach einer rotation neu durchlaufen wird ist sowieso die Url
		//bereits geladen. Damit aber nachfolgende Methoden auf einen Neuaufbau trofen muss dies
		//sobald bekannt ist das dies eine Rotation ist zurückgesetzt werden.
		if(getWebView() != null && getWebView().getTag() instanceof Tab){
			((Tab)getWebView().getTag()).setUrlLoaded(false);
		}
	}
	
	
	@Nullable
	@Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		RelativeLayout view;
		view = (RelativeLayout) inflater.inflate(R.layout.url_tapp_fragment, container, false);

		IconTextView itvTappBackground = (IconTextView) view.findViewById(R.id.itvTappBackground);
		ProgressBar pbURLTabLoading = (ProgressBar) view.findViewById(R.id.pbURLTabLoading);
		FloatingActionButton fabWebView = (FloatingActionButton) view.findViewById(R.id.fabWebView);
		pbURLTabLoading.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.Percent100), PorterDuff.Mode.SRC_ATOP);


		final Tab tab;

		// The web view's tag is preferred over m_tab because setTab and the loaded flag update
		// that tag; the same Tab object is then moved onto the new web view.
		if(getWebView() != null && getWebView().getTag() instanceof Tab){
			tab = (Tab)getWebView().getTag();
		}else{
			tab = m_tab;
		}

		// A new web view is built on every view creation, so earlier page state comes back only
		// through restoreState.
		m_webView = new ChaynsSwipeToRefreshWebView(getActivity(), itvTappBackground, pbURLTabLoading, fabWebView);
		m_webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		getWebView().setTag(tab);

		m_dummyHeader = view.findViewById(R.id.llUrlTappContainer);
		((LinearLayout) view.findViewById(R.id.llUrlTappContainer)).addView(m_webView);

		// Bei eingeblendetem Header: Refresh-Indikator und Ladebalken nach unten versetzen
		if (tab.isInjectHeader())
		{
			// With a header, the refresh indicator sits between 150 and 200 dp, the loading bar
			// moves below the action bar height, and only then does onScroll receive scroll
			// events.
			m_webView.setProgressViewOffset(
					true,
					StaticMethods.dpToPx(150),
					StaticMethods.dpToPx(200)
			);

			m_webView.getRefreshView().setOnScrollListener(this);

			RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams)pbURLTabLoading.getLayoutParams());
			params.setMargins(0, (int) getResources().getDimension(R.dimen.actionbar_title_image_height), 0, 0);
			pbURLTabLoading.setLayoutParams(params);
		}

		// A URL containing ##disablepulltorefresh## in any letter case turns pull-to-refresh off.
		if (tab.getUrl() != null && tab.getUrl().toLowerCase().contains("##disablepulltorefresh##")) {
			m_webView.disablePullToRefresh(true);
		}

		// Hintergrund-Tapp
		itvTappBackground.setText("{" + TabResourceManager.getInstance().getFontAwesomeIcon(tab.getIcon()) + "}");
		itvTappBackground.setTextColor(ColorManager.get24Percent());

		//Es wurde keine Savedinstance gesetzt. Die Fragmentklasse wurde anstelle von Fragment
		//auf Nullgesetzt. Entsprechend muss der Muss der Tab für dieses Oncreate zurückgesetzt werden.
		//Sonst wird die Url nicht geladen
		if(m_webViewBundle == null && tab.isUrlLoaded()){
			tab.setUrlLoaded(false);
			((Tab)getWebView().getTag()).setUrlLoaded(false);
		}

		// Loads only when the tab is not marked loaded and either loads on first show or forceLoad
		// was called. For example, a tab with loadOnFirstShow false and no forceLoad gets no load
		// on first creation. The force flag is cleared once used.
		if (!tab.isUrlLoaded() && (tab.loadOnFirstShow() || m_forceReload))
		{
			m_forceReload = false;
			if(m_webViewBundle != null){
				this.m_webView.restoreState(m_webViewBundle);
			}else{
				getWebView().loadUrl(tab.getUrl());
				((Tab) getWebView().getTag()).setUrlLoaded(true);
			}
		}
		else if (this.m_webViewBundle != null)
		{
			// A tab already marked loaded still gets its saved page back from the bundle.
			this.m_webView.restoreState(this.m_webViewBundle);
		}

		return view;
	}



	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		Logger.enter();
		super.onActivityCreated(savedInstanceState);

		if (savedInstanceState != null)
		{
			Logger.d("savedInstanceState war nicht null");
		}
		
		if (m_tab == null)
		{
			Log.e("URLFragment: ", "Args waren null!");
		}
		else
		{
			if (TextUtils.isEmpty(m_tab.getUrl()))
			{
				Log.i("URLFragment: ", "Kein URLTab");
			}
		}
		
	}
	
	
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		//
		//Resume -> Prüfen ob es ein überlebendes Webview window gibt
		//
		if (getWebView() != null)
		{
			try
			{
				getWebView().onResume();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}

		}
	}
	
	
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		//
		//Pause -> falls es ein webview window gibt für den backgroundtap im urltap, diese beenden sonst mist.
		//
		if (getWebView() != null)
		{
			try
			{
				getWebView().onPause();
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
			// A new bundle replaces any earlier one and holds both the tab and the web view state,
			// so the next onCreateView takes a restore path.
			m_webViewBundle = new Bundle();
			Tab tab = (Tab) getWebView().getTag();
			m_webViewBundle.putParcelable("TAB_ARGS_PARCEL", tab);
			getWebView().saveState(m_webViewBundle);
		}
	}
	
	
	
	public ChaynsWebView getWebView()
	{
		// Null until onCreateView has built the web view.
		return (m_webView != null ? m_webView.getRefreshView() : null);
	}
	
	public ChaynsSwipeToRefreshWebView getRefreshableView()
	{
		return m_webView;
	}
	
	public void setTab(Tab _tab)
	{
		// Updating the live web view's tag matters because onCreateView reads the tab from that
		// tag before falling back to m_tab.
		this.m_tab = _tab;
		if (getWebView() != null)
		{
			getWebView().setTag(this.m_tab);
		}

	}
	
	public void forceLoad()
	{
		// Takes effect only at the next onCreateView, which checks and clears this flag.
		this.m_forceReload = true;
	}

	/**
	 * Last top offset seen while visible, used as the base for the next scroll delta.
	 */
	private int lastScrollY;
	@Override public void onScroll(int left, int top)
	{
		if (mTappVisibile)
		{
			// The delta is the negated change: with lastScrollY at 100 and top at 140, the
			// activity gets -40 and false.
			if (getActivity() instanceof SlitteActivity)
			{
				((SlitteActivity) getActivity()).onTappScroll(-(top - lastScrollY), lastScrollY > top);
			}
			lastScrollY = top;
		}
	}


	private boolean mTappVisibile;
	@Override public void setUserVisibleHint(boolean isVisibleToUser)
	{
		super.setUserVisibleHint(isVisibleToUser);
		// Gates onScroll so that only the visible tab reports scrolling.
		mTappVisibile = isVisibleToUser;
	}

	public void onVisible()
	{
		if (getActivity() instanceof SlitteActivity && getWebView() != null)
		{
			// When the activity reports a scroll position of zero or less, the page is moved back
			// to its top.
			if (((SlitteActivity) getActivity()).getScrollY() <= 0)
			{
				getWebView().scrollTo(0, 0);
			}
		}
	}
}
