/*
 * Shows news items in a ticker list, binding each one into either a picture block or a short
 * text-only block of the same card layout. getItemViewType picks the block, and getView fills it
 * from the News item. A news item is animated the first time it is shown, and the flag for this is
 * kept on the item itself. When the user belongs to the administrator group, each row gets a
 * delete icon. Tapping it opens a confirmation dialog, deletes the entry through
 * SlitteDataConnector on a background task, and then either removes the item from the adapter or
 * shows an error dialog on the UI thread.
 */
package com.Renrivo.android.slitte.adapters.Ticker;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.NewImageLoader;
import com.Renrivo.android.slitte.data.model.News;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.List;

/**
 * Adapter für die News
 * 
 * @see ListView
 * @see News
 */
public class TickerListAdapterCompact extends ArrayAdapter<News> implements View.OnClickListener
{
    private LayoutInflater m_inflater = null;
    /**
     * Controls whether rows show the formatted time or hide the date view; read on every bind.
     */
    private boolean m_bShowRSSDate = true;
    private Activity m_Activity = null;
    /**
     * Decided once in the constructor, so a later change of the user's group does not add or
     * remove delete icons until a new adapter is built.
     */
    private boolean m_bShowDeleteIcon = false;

    public TickerListAdapterCompact(Context context, List<News> objects)
    {
        // The resource id goes to ArrayAdapter, but getView is overridden, so ArrayAdapter never
        // uses it to build rows.
        super(context, R.id.tvTickerCardDate, objects);
        Logger.enter();

        m_inflater = LayoutInflater.from(getContext());
        // The context must be an Activity; it is kept for showing dialogs and for posting delete
        // results back with runOnUiThread.
        m_Activity = (Activity) context;
        // only members of UAC group 1 may delete entries
        m_bShowDeleteIcon = SlitteApp.isInUACGroup(Globals.UAC_GROUP_ADMINSTRATOR_ID, true);
    }

    @Override
    public View getView(int _iPosition, View _vConvertView, final ViewGroup _vgParent)
    {
        Logger.enter();

        int type = getItemViewType(_iPosition);

        final News news = getItem(_iPosition);
        ViewHolderCompact holderCompact = null;
        ViewHolderShort holderShort = null;

        switch (type)
        {
        // Both cases inflate the same card layout and differ only in which container and child
        // views they fetch. The matching view type keeps a recycled row's tag the expected holder
        // class.
        case 0:
            if (_vConvertView == null)
            {
                _vConvertView = m_inflater.inflate(R.layout.item_ticker_card_compact, _vgParent, false);

                RelativeLayout rlContainer = (RelativeLayout) _vConvertView.findViewById(R.id.rlTickerCardCompactDefault);
                TextView tvTitle = (TextView) _vConvertView.findViewById(R.id.tvTickerCardCompactDefaultTitle);
                TextView tvDate = (TextView) _vConvertView.findViewById(R.id.tvTickerCardCompactDefaultDate);
                ImageView ivPicture = (ImageView) _vConvertView.findViewById(R.id.ivTickerCardCompactDefaultPicture);
                ImageView ivDeleteEntry = (ImageView) _vConvertView.findViewById(R.id.ivTickerCardDeleteIcon);

                holderCompact = new ViewHolderCompact(rlContainer, tvTitle, tvDate, ivPicture, ivDeleteEntry);

                holderCompact.rlContainer.setVisibility(View.VISIBLE);
                holderCompact.tvTitle.setText(news.getCaption());
                holderCompact.tvDate.setText(news.getFormatedTime());

                _vConvertView.setTag(holderCompact);
            }
            else
            {
                holderCompact = (ViewHolderCompact) _vConvertView.getTag();
            }

            // These values are set again outside the inflate branch because a recycled row still
            // holds the previous item's caption, date and picture.
            holderCompact.rlContainer.setVisibility(View.VISIBLE);
            holderCompact.tvTitle.setText(news.getCaption());

            if (m_bShowRSSDate == true)
            {
                holderCompact.tvDate.setText(news.getFormatedTime());
                holderCompact.tvDate.setVisibility(View.VISIBLE);
            }
            else
            {
                holderCompact.tvDate.setVisibility(View.GONE);
            }

            // Called on every bind so a recycled picture view gets this item's image.
            NewImageLoader.getINSTANCE().loadNewsImage(news, holderCompact.ivPicture);
            
            // The news item is stored as the icon's tag, so onClick can tell which entry was
            // tapped without a position lookup.
            if(m_bShowDeleteIcon)
            {
            	holderCompact.ivDeleteEntry.setOnClickListener(this);
	            holderCompact.ivDeleteEntry.setTag(news);
            	
            	holderCompact.ivDeleteEntry.setVisibility(View.VISIBLE);
            }
            else
            {
            	holderCompact.ivDeleteEntry.setVisibility(View.GONE);
            }

            break;

        case 1:
            if (_vConvertView == null)
            {
                _vConvertView = m_inflater.inflate(R.layout.item_ticker_card_compact, _vgParent, false);

                RelativeLayout rlContainer = (RelativeLayout) _vConvertView.findViewById(R.id.rlTickerCardCompactShort);
                TextView tvTitle = (TextView) _vConvertView.findViewById(R.id.tvTickerCardCompactShortTitle);
                TextView tvDate = (TextView) _vConvertView.findViewById(R.id.tvTickerCardCompactShortDate);
                ImageView ivDeleteEntry = (ImageView) _vConvertView.findViewById(R.id.ivTickerCardDeleteIcon);

                holderShort = new ViewHolderShort(rlContainer, tvTitle, tvDate, ivDeleteEntry);

                holderShort.rlContainer.setVisibility(View.VISIBLE);
                holderShort.tvTitle.setText(news.getCaption());
                holderShort.tvDate.setText(news.getFormatedTime());

                _vConvertView.setTag(holderShort);
            }
            else
            {
                holderShort = (ViewHolderShort) _vConvertView.getTag();
            }

            holderShort.rlContainer.setVisibility(View.VISIBLE);
            holderShort.tvTitle.setText(news.getCaption());

            if (m_bShowRSSDate == true)
            {
                holderShort.tvDate.setText(news.getFormatedTime());
                holderShort.tvDate.setVisibility(View.VISIBLE);
            }
            else
            {
                holderShort.tvDate.setVisibility(View.GONE);
            }
            
            if(m_bShowDeleteIcon)
            {
            	holderShort.ivDeleteEntry.setOnClickListener(this);
            	holderShort.ivDeleteEntry.setTag(news);
            	holderShort.ivDeleteEntry.setVisibility(View.VISIBLE);
            }
            else
            {
            	holderShort.ivDeleteEntry.setVisibility(View.GONE);
            }

            break;

        default:
            break;
        }

        // The flag lives on the News object, so an item animates only once even when its row is
        // scrolled away and rebound; below Honeycomb nothing is animated and the flag stays false.
        if (news.isHasAnimated() == false && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.ticker_list_item_anim_new);
            _vConvertView.startAnimation(anim);
            news.setHasAnimated(true);
        }

        return _vConvertView;
    }

    /**
     * Takes effect when rows are next bound by getView.
     */
    public void setShowRSSDate(boolean _value)
    {
        m_bShowRSSDate = _value;
    }

    /**
     * Example: an item with two image URLs on API 21 gives 0 (picture block), while a null or
     * empty URL list gives 1. Below Honeycomb every item is type 1, which matches the animation
     * check in getView.
     */
    @Override
    public int getItemViewType(int _position)
    {
        News news = getItem(_position);

        if (news.getImageUrls() != null && news.getImageUrls().size() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            return 0;
        }
        else
        {
            return 1;
        }
    }

    @Override
    public int getViewTypeCount()
    {
        // Covers both values returned by getItemViewType.
        return 2;
    }
    
    /**
     * Handles taps on a row's delete icon, asking for confirmation before any deletion.
     */
    @Override
    public void onClick(View _view)
    {
    	News news = null;
        // If the tag is not a News, the cast fails, news stays null and no dialog is shown.
        try
        {
            news = (News)_view.getTag();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        
        if(news != null)
        {
        	// Copied into final locals so the anonymous listener and runnables below can capture
        	// them.
        	final long newsID = news.getId();
        	
        	final News finalNews = news;
        	
        	DialogManager.show(m_Activity, SlitteApp.getAppContext().getString(R.string.ticker_delete_entry_title),  SlitteApp.getAppContext().getString(R.string.ticker_delete_entry_text), 
        			SlitteApp.getAppContext().getString(R.string.yes), new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// The deletion call runs on a TaskExecutor task instead of inside the click
					// handler; its outcome is posted back to the UI thread, since dialogs and
					// adapter changes belong there.
					TaskExecutor.executeAsynchronous(new Runnable()
					{
						@Override
						public void run()
						{
							// delete the entry
				            SlitteDataConnector dataConnector = new SlitteDataConnector();
				            boolean result = dataConnector.deleteTickerEntry(newsID);
				            
				            // On failure the item stays in the list and only the error dialog is
				            // shown.
				            if(result == false)
				            {
				            	m_Activity.runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										DialogManager.showOkDialog(m_Activity, SlitteApp.getAppContext().getString(R.string.ticker_delete_entry_failure_text), null, false);
									}});
				            }
				            else
				            {
				            	m_Activity.runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										// Removes the same News object that was tapped, so the
										// list drops that entry even if its position has shifted
										// meanwhile.
										remove(finalNews);
										notifyDataSetChanged();
									}
								});
				            }
						}
					});
				}
			}, SlitteApp.getAppContext().getString(R.string.no), null, true);
        }
    }

    /**
     * Views of the picture block, fetched once and assigned in the constructor.
     */
    protected static class ViewHolderCompact
    {
        public final RelativeLayout rlContainer;
        public final TextView tvTitle;
        public final ImageView ivPicture;
        public final TextView tvDate;
        public final ImageView ivDeleteEntry;

        public ViewHolderCompact(RelativeLayout rlLayout, TextView title, TextView date, ImageView image, ImageView deleteEntry)
        {
            rlContainer = rlLayout;
            tvTitle = title;
            tvDate = date;
            ivPicture = image;
            ivDeleteEntry = deleteEntry;
        }

    }

    /**
     * Views of the short block, which has no picture view.
     */
    protected static class ViewHolderShort
    {
        public final RelativeLayout rlContainer;
        public final TextView tvTitle;
        public final TextView tvDate;
        public final ImageView ivDeleteEntry;

        public ViewHolderShort(RelativeLayout rlLayout, TextView title, TextView date, ImageView deleteEntry)
        {
            rlContainer = rlLayout;
            tvTitle = title;
            tvDate = date;
            ivDeleteEntry = deleteEntry;
        }

    }
}
