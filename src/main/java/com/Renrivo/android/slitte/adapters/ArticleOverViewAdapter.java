/*
 * Backs an animated expandable list with a flat list of groups and a map from group id to that
 * group's articles. Some groups are area headers or an end-of-list spacer. Group rows show the
 * name, in bold for headers, and the end group is an empty padded row. Article rows show name,
 * price in euro and an optional image, and each built row is handed to the list's animateChild. A
 * long press on the image goes to the listener. A tap goes to chooseArticle, which copies the
 * article and adds it to OrderArticleResManager, either directly or after a multi-choice options
 * dialog.
 */
package com.Renrivo.android.slitte.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.interfaces.IArticleImageLongClickListener;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.data.NewImageLoader;
import com.Renrivo.android.slitte.data.model.Article;
import com.Renrivo.android.slitte.data.model.ArticleGroup;
import com.Renrivo.android.slitte.data.model.ArticleOption;
import com.Renrivo.android.slitte.data.model.ArticleOptionGroup;
import com.Renrivo.android.slitte.manager.OrderArticleResManager;
import com.Renrivo.android.slitte.widgets.AnimatedExpandableListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The flat list of area headers and article groups; the children of a group are its articles.
 * A tap on an article puts it into the basket, after asking for its options if it has any.
 */
public class ArticleOverViewAdapter extends BaseExpandableListAdapter {
	private Activity m_activity = null;
	private ArrayList<ArticleGroup> m_alGroups = null;
	/**
	 * Keyed by group id. A group without an entry has no children.
	 */
	private HashMap<Long, ArrayList<Article>> m_hmArticles = null;
	private AnimatedExpandableListView m_lvList = null;
	private IArticleImageLongClickListener m_listener = null;

	public ArticleOverViewAdapter(Activity _activity, ArrayList<ArticleGroup> _alGroups, HashMap<Long, ArrayList<Article>> _hmArticles,
			AnimatedExpandableListView _lvList, IArticleImageLongClickListener _listener) {
		Logger.enter();
		m_activity = _activity;
		m_alGroups = _alGroups;
		m_hmArticles = _hmArticles;
		m_lvList = _lvList;
		m_listener = _listener;
	}

	@Override
	public int getGroupCount() {
		return m_alGroups.size();
	}

	@Override
	public int getChildrenCount(int _iGroup) {
		ArticleGroup group = getGroup(_iGroup);
		// Headers never expand, even if the map holds articles for their id. A missing entry
		// counts as zero children.
		ArrayList<Article> alArticles = group.isHeader() ? null : m_hmArticles.get(group.getId());
		return alArticles == null ? 0 : alArticles.size();
	}

	@Override
	public ArticleGroup getGroup(int _iGroup) {
		return m_alGroups.get(_iGroup);
	}

	@Override
	public Article getChild(int _iGroup, int _iChild) {
		return m_hmArticles.get(getGroup(_iGroup).getId()).get(_iChild);
	}

	@Override
	public long getGroupId(int _iGroup) {
		return getGroup(_iGroup).getId();
	}

	@Override
	public long getChildId(int _iGroup, int _iChild) {
		return getChild(_iGroup, _iChild).getArticleId();
	}

	@Override
	public boolean hasStableIds() {
		// True tells the list that group and article ids name the same items across data changes,
		// so it can keep expansion state.
		return true;
	}

	@Override
	public boolean isChildSelectable(int _iGroup, int _iChild) {
		return true;
	}

	@Override
	public View getGroupView(int _iGroup, boolean _bExpanded, View _convertView, ViewGroup _parent) {
		View view = _convertView != null ? _convertView : m_activity.getLayoutInflater().inflate(R.layout.item_article_overview_group, _parent, false);
		ArticleGroup group = getGroup(_iGroup);
		TextView tvName = (TextView) view.findViewById(R.id.tvArticleGroupName);
		// The end-of-list group shows no text and takes its minimum height from resources, leaving
		// space below the last article.
		boolean bEnd = group.getSpecialType() == ArticleGroup.SpecialType.ENDOFLIST;
		tvName.setText(bEnd ? "" : group.getName());
		tvName.setTypeface(null, group.isHeader() ? Typeface.BOLD : Typeface.NORMAL);
		// Reset to 0 for other groups because a recycled view may still carry the end row's
		// height.
		tvName.setMinHeight(bEnd ? m_activity.getResources().getDimensionPixelSize(R.dimen.article_overview_end_height) : 0);
		return view;
	}

	@Override
	public View getChildView(final int _iGroup, int _iChild, boolean _bLast, View _convertView, ViewGroup _parent) {
		View view = _convertView != null ? _convertView : m_activity.getLayoutInflater().inflate(R.layout.item_article_overview_article, _parent, false);
		// The price row includes checked options: cents divided by 100 with two decimals, then a
		// non-breaking space and the euro sign. For example, 250 shows as 2.50 €, with the decimal
		// mark taken from the default locale.
		final Article article = getChild(_iGroup, _iChild);
		((TextView) view.findViewById(R.id.tvArticleName)).setText(article.getArticleName());
		((TextView) view.findViewById(R.id.tvArticlePrice)).setText(String.format("%1.2f", (float) article.getTotalPrice(false) / 100) + "\u00A0\u20AC");
		ImageView ivImage = (ImageView) view.findViewById(R.id.ivArticleImage);
		// The tag carries the article, so the long-click listener can tell from the view alone
		// which article's image was pressed.
		ivImage.setTag(article);
		if (article.getImage() != null && article.getImage().getServerImagePath() != null) {
			ivImage.setVisibility(View.VISIBLE);
			NewImageLoader.getINSTANCE().loadImage(article.getImage().getServerImagePath(), ivImage);
		} else {
			// Hidden explicitly, since a recycled row may still show the previous article's image.
			ivImage.setVisibility(View.GONE);
		}
		// Returning true marks the long press as handled.
		ivImage.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View _view) {
				m_listener.onArticleImageLongClick(_view);
				return true;
			}
		});
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View _view) {
				chooseArticle(article);
			}
		});
		// Each child view built here is passed to the list together with its group position.
		m_lvList.animateChild(_iGroup, view);
		return view;
	}

	/** Adds the article; with options the user first checks them in a dialog. */
	private void chooseArticle(Article _article) {
		Logger.enter();
		// The dialog checks options on this copy, so the adapter's article keeps its own states,
		// and two taps add two separate basket entries.
		final Article article = new Article(_article);
		final ArrayList<ArticleOption> alOptions = new ArrayList<>();
		// Both the group list and each group's options may be absent, so each is checked before
		// flattening.
		if (article.getArticleOptionGroups() != null) {
			for (ArticleOptionGroup group : article.getArticleOptionGroups()) {
				if (group.getOptions() != null) {
					alOptions.addAll(group.getOptions());
				}
			}
		}
		// An article without any option skips the dialog and is added at once.
		if (alOptions.isEmpty()) {
			OrderArticleResManager.getInstance().addArticle(article);
			return;
		}
		String[] staNames = new String[alOptions.size()];
		boolean[] baChecked = new boolean[alOptions.size()];
		for (int i = 0; i < staNames.length; i++) {
			staNames[i] = alOptions.get(i).getArticleOptionName();
			// Each option's current flag sets its initial check state.
			baChecked[i] = alOptions.get(i).isChecked();
		}
		new AlertDialog.Builder(m_activity).setTitle(article.getArticleName())
				.setMultiChoiceItems(staNames, baChecked, new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _iWhich, boolean _bChecked) {
						// Each toggle updates the option at the same index, since the names array
						// and alOptions share one order.
						alOptions.get(_iWhich).setChecked(_bChecked);
					}
				}).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface _dialog, int _iWhich) {
						// Only OK adds the article. Cancel dismisses the dialog and drops the copy
						// with its checks.
						OrderArticleResManager.getInstance().addArticle(article);
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}
}
