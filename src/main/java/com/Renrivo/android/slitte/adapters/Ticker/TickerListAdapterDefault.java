/*
 * Adapts a list of News entries to a ticker ListView. getItemViewType sorts each entry into one of
 * ten view types, from its news type, its placeholder flag and its image position. getView then
 * inflates the matching card layout only when no recycled view is given, caches the child views in
 * a holder stored as the view's tag, and binds the texts, images, video marker and delete icon.
 * setFirstWordsStyle highlights and may shorten message texts. Clicks on a delete icon open a
 * confirmation dialog, delete the entry off the UI thread, and then remove it from the adapter on
 * the UI thread. The display flags and the hosting Activity are shared by all rows, and each News
 * remembers whether its entry animation has already played.
 */
package com.Renrivo.android.slitte.adapters.Ticker;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.NewImageLoader;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.News;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.Renrivo.android.slitte.network.SlitteDataConnector;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.util.List;
import java.util.Random;

/**
 * The adapter is its own click listener for every delete icon. Each icon carries its News as a
 * tag, so one listener can serve all rows.
 */
public class TickerListAdapterDefault extends ArrayAdapter<News> implements View.OnClickListener {

    public LayoutInflater m_inflater;
    /**
     * Only the image-position card layouts (view types 4 to 8) read this flag, to show or hide
     * their date line.
     */
    private boolean m_bShowRSSDate = true;
    /**
     * Starts out from the administrator group check in the constructors and can be changed later
     * through setShowDeleteIcon. Each bind reads it again, so a row that is bound again shows or
     * hides its icon to match.
     */
    private boolean m_bShowDeleteIcon = true;
    /**
     * When false, setFirstWordsStyle only sets the plain text and does no highlighting or
     * truncation.
     */
    private boolean m_firstWordStyleEnabled = true;
    /**
     * Used as the owner of the confirmation and error dialogs and to post work back to the UI
     * thread after a deletion.
     */
    private Activity m_Activity = null;

    /**
     * Four stack overlays for album cards. The album branch indexes this array with
     * Random.nextInt(4), which yields 0 to 3, so any of them may be picked.
     */
    private final int[] iaStackImageIds = new int[] {
            R.drawable.fotos_stapel1,
            R.drawable.fotos_stapel2,
            R.drawable.fotos_stapel3,
            R.drawable.fotos_stapel4
    };

    /**
     * The context is cast to Activity, so passing a non-Activity context throws ClassCastException
     * here. First-word styling stays at its default of true.
     */
    public TickerListAdapterDefault(final Context _context, final List<News> _alAllNews) {
        super(_context, R.id.tvTickerCardDate, _alAllNews);
        m_Activity = (Activity) _context;
        m_inflater = LayoutInflater.from(getContext());
        // The delete icon starts out visible only for members of the administrator user group.
        m_bShowDeleteIcon = SlitteApp.isInUACGroup(Globals.UAC_GROUP_ADMINSTRATOR_ID, true);
    }

    /**
     * Same as the other constructor, but the caller decides whether message texts get their
     * leading words styled.
     */
    public TickerListAdapterDefault(final Context _context, final List<News> _alAllNews, final boolean _firstWordStyleEnabled) {
        super(_context, R.id.tvTickerCardDate, _alAllNews);
        m_Activity = (Activity) _context;
        m_inflater = LayoutInflater.from(getContext());

        m_firstWordStyleEnabled = _firstWordStyleEnabled;
        m_bShowDeleteIcon = SlitteApp.isInUACGroup(Globals.UAC_GROUP_ADMINSTRATOR_ID, true);
    }

    /**
     * Binds one row. The view type picks a layout and a holder class. A recycled convertView
     * always comes from the same view type, because ListView keeps its views apart by
     * getItemViewType, so the tag can be cast back to that type's holder. Every branch sets the
     * visibility of each optional part on every bind, because a recycled view still shows the
     * state of the entry it had before.
     */
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final News news = getItem(position);

        final int type = getItemViewType(position);

        // These are read once up front and shared by all branches. Each branch uses only some of
        // them.
        String sDate = news.getFormatedTime();
        String sMessage = news.getMessage();
        String sCaption = news.getCaption();
        String sDescription = news.getDescription();
        String sTitle = news.getName();

        switch (type) {
            case 1: { //SHARED
                SharedViewHolder viewHolder;

                // Layout inflation and the findViewById lookups happen only for a new view. A
                // reused view gets its holder back from the tag.
                if (convertView == null) {
                    viewHolder = new SharedViewHolder();

                    convertView = m_inflater.inflate(R.layout.item_ticker_card_shared, parent, false);

                    viewHolder.ivDeleteEntry = (ImageView) convertView.findViewById(R.id.ivTickerCardShortDeleteIcon);
                    viewHolder.tvTickerCardTitle = (TextView) convertView.findViewById(R.id.tvTickerCardTitle);
                    viewHolder.tvTickerCardDate = (TextView) convertView.findViewById(R.id.tvTickerCardDate);
                    viewHolder.tvTickerCardMessage = (TextView) convertView.findViewById(R.id.tvTickerCardMessage);
                    viewHolder.ivTickerCardImage = (ImageView) convertView.findViewById(R.id.ivTickerCardImage);
                    viewHolder.rlTickerCardSharedOriginalPost = (RelativeLayout) convertView.findViewById(R.id.rlTickerCardSharedOriginalPost);
                    viewHolder.tvTickerCardSharedOriginalMessage = (TextView) convertView.findViewById(R.id.tvTickerCardSharedOriginalMessage);

                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (SharedViewHolder) convertView.getTag();
                }

                // With a caption, the caption becomes the title and the message stays plain.
                // Without one, the title is hidden and the message's leading words take the title
                // style instead.
                if (!TextUtils.isEmpty(sCaption)) {
                    viewHolder.tvTickerCardTitle.setVisibility(View.VISIBLE);

                    viewHolder.tvTickerCardTitle.setText(sCaption);
                    viewHolder.tvTickerCardTitle.setSelected(true);

                    viewHolder.tvTickerCardMessage.setText(sMessage);
                } else {
                    viewHolder.tvTickerCardTitle.setVisibility(View.GONE);

                    setFirstWordsStyle(viewHolder.tvTickerCardMessage, sMessage);
                }

                // The description is shown in a separate block, which is hidden when the
                // description is empty.
                if (!TextUtils.isEmpty(sDescription)) {
                    viewHolder.rlTickerCardSharedOriginalPost.setVisibility(View.VISIBLE);
                    viewHolder.tvTickerCardSharedOriginalMessage.setText(sDescription);
                } else {
                    viewHolder.rlTickerCardSharedOriginalPost.setVisibility(View.GONE);
                }

                viewHolder.tvTickerCardDate.setText(sDate);

                NewImageLoader.getINSTANCE().loadNewsImage(news, viewHolder.ivTickerCardImage);

                // findViewById returns null if the inflated layout has no delete icon, so the null
                // check covers such layouts. The tag is set again on every bind, so a recycled
                // icon always deletes the entry that is shown in its row.
                if (viewHolder.ivDeleteEntry != null && m_bShowDeleteIcon) {
                    viewHolder.ivDeleteEntry.setOnClickListener(this);
                    viewHolder.ivDeleteEntry.setTag(news);
                    viewHolder.ivDeleteEntry.setVisibility(View.VISIBLE);
                } else if (viewHolder.ivDeleteEntry != null) {
                    //Hide the delete icon if it is not enabled anymore
                    viewHolder.ivDeleteEntry.setVisibility(View.GONE);
                }

                break;
            }

            case 2: { //Ticker Card EVENT
                EventViewHolder viewHolder;

                if (convertView == null) {
                    viewHolder = new EventViewHolder();

                    convertView = m_inflater.inflate(R.layout.item_ticker_card_event, parent, false);

                    viewHolder.ivDeleteEntry = (ImageView) convertView.findViewById(R.id.ivTickerCardShortDeleteIcon);
                    viewHolder.tvTickerCardDate = (TextView) convertView.findViewById(R.id.tvTickerCardDate);
                    viewHolder.tvTickerCardTitle = (TextView) convertView.findViewById(R.id.tvTickerCardTitle);
                    viewHolder.tvTickerCardMessage = (TextView) convertView.findViewById(R.id.tvTickerCardMessage);
                    viewHolder.ivTickerCardImage = (ImageView) convertView.findViewById(R.id.ivTickerCardImage);
                    viewHolder.tvTickerCardEventDay = (TextView) convertView.findViewById(R.id.tvTickerCardEventDay);
                    viewHolder.tvTickerCardEventMonth = (TextView) convertView.findViewById(R.id.tvTickerCardEventMonth);
                    viewHolder.rlTickerCardEventETicketSpacerLayout = (RelativeLayout) convertView.findViewById(R.id.rlTickerCardEventETicketSpacerLayout);

                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (EventViewHolder) convertView.getTag();
                }

                // Day and month both come from the event start time.
                viewHolder.tvTickerCardEventDay.setText(StaticMethods.getUTCDay(news.getEventStartTime()));
                viewHolder.tvTickerCardEventMonth.setText(StaticMethods.getUTCMonth(news.getEventStartTime()));

                viewHolder.tvTickerCardTitle.setText(sTitle);

                viewHolder.tvTickerCardDate.setText(sDate);

                // By default an event card shows its message only when the message is non-empty.
                if (TextUtils.isEmpty(sMessage)) {
                    viewHolder.tvTickerCardMessage.setVisibility(View.GONE);
                } else {
                    viewHolder.tvTickerCardMessage.setVisibility(View.VISIBLE);

                    setFirstWordsStyle(viewHolder.tvTickerCardMessage, sMessage);
                }

                // Entries of news type -2 also map to view type 2, but they get the spacer layout
                // instead of an image. This block runs after the visibility step above, so it
                // overrides it: an empty message is made visible again with empty text.
                if (news.getType() == -2) {
                    if (TextUtils.isEmpty(sMessage)) {
                        viewHolder.tvTickerCardMessage.setVisibility(View.VISIBLE);
                        viewHolder.tvTickerCardMessage.setText("");
                    }

                    viewHolder.ivTickerCardImage.setVisibility(View.GONE);
                    viewHolder.rlTickerCardEventETicketSpacerLayout.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.rlTickerCardEventETicketSpacerLayout.setVisibility(View.GONE);
                    NewImageLoader.getINSTANCE().loadNewsImage(news, viewHolder.ivTickerCardImage);
                }

                if (viewHolder.ivDeleteEntry != null && m_bShowDeleteIcon) {
                    viewHolder.ivDeleteEntry.setOnClickListener(this);
                    viewHolder.ivDeleteEntry.setTag(news);
                    viewHolder.ivDeleteEntry.setVisibility(View.VISIBLE);
                } else if (viewHolder.ivDeleteEntry != null) {
                    //Hide the delete icon if it is not enabled anymore
                    viewHolder.ivDeleteEntry.setVisibility(View.GONE);
                }

                break;
            }

            case 3: { //ALBUM
                AlbumViewHolder viewHolder;

                if (convertView == null) {
                    viewHolder = new AlbumViewHolder();

                    convertView = m_inflater.inflate(R.layout.item_ticker_card_album, parent, false);

                    viewHolder.ivDeleteEntry = (ImageView) convertView.findViewById(R.id.ivTickerCardShortDeleteIcon);
                    viewHolder.tvTickerCardDate = (TextView) convertView.findViewById(R.id.tvTickerCardDate);
                    viewHolder.tvTickerCardMessage = (TextView) convertView.findViewById(R.id.tvTickerCardMessage);
                    viewHolder.ivTickerCardImage = (ImageView) convertView.findViewById(R.id.ivTickerCardImage);
                    viewHolder.tvTickerCardTitle = (TextView) convertView.findViewById(R.id.tvTickerCardTitle);
                    viewHolder.ivTickerCardImageAlbumMask = (ImageView) convertView.findViewById(R.id.ivTickerCardImageAlbumMask);

                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (AlbumViewHolder) convertView.getTag();
                }

                // An album card shows its image only if the entry has at least one image URL. The
                // first URL is used as the album cover.
                if (news.getImageUrls() != null && !news.getImageUrls().isEmpty()) {
                    // A new Random is made on each bind, so the overlay chosen for an entry can
                    // change whenever its row is bound again, for example while scrolling.
                    viewHolder.ivTickerCardImageAlbumMask.setImageResource(iaStackImageIds[new Random().nextInt(iaStackImageIds.length)]);
                    viewHolder.ivTickerCardImageAlbumMask.setVisibility(View.VISIBLE);
                    NewImageLoader.getINSTANCE().loadNewsAlbum(Album.getDummyAlbum(news.getAlbumID(), sTitle, sDescription, news.getImageUrls().get(0).getURL()), viewHolder.ivTickerCardImage);
                } else {
                    // The drawable is cleared so that a recycled row does not keep showing the
                    // previous entry's cover.
                    viewHolder.ivTickerCardImage.setImageDrawable(null);
                    viewHolder.ivTickerCardImageAlbumMask.setVisibility(View.GONE);
                }

                // Album cards show the description, not the message, in the message view.
                setFirstWordsStyle(viewHolder.tvTickerCardMessage, sDescription);
                viewHolder.tvTickerCardTitle.setText(sTitle);
                viewHolder.tvTickerCardDate.setText(sDate);

                if (viewHolder.ivDeleteEntry != null && m_bShowDeleteIcon) {
                    viewHolder.ivDeleteEntry.setOnClickListener(this);
                    viewHolder.ivDeleteEntry.setTag(news);
                    viewHolder.ivDeleteEntry.setVisibility(View.VISIBLE);
                } else if (viewHolder.ivDeleteEntry != null) {
                    //Hide the delete icon if it is not enabled anymore
                    viewHolder.ivDeleteEntry.setVisibility(View.GONE);
                }

                break;
            }

            // Handles view types 4 to 9. The type picks one of six layouts, and all of them share
            // the plain MainViewHolder.
            default: {
                MainViewHolder viewHolder;

                if (convertView == null) {
                    switch (type) {
                        case 4: { //BOTTOM
                            convertView = m_inflater.inflate(R.layout.item_ticker_card_bottom, parent, false);
                            break;
                        }

                        case 5: { //LEFT
                            convertView = m_inflater.inflate(R.layout.item_ticker_card_left, parent, false);
                            break;
                        }

                        case 6: { //NONE
                            convertView = m_inflater.inflate(R.layout.item_ticker_card_none, parent, false);
                            break;
                        }

                        case 7: { //RIGHT
                            convertView = m_inflater.inflate(R.layout.item_ticker_card_right, parent, false);
                            break;
                        }

                        case 8: { //TOP
                            convertView = m_inflater.inflate(R.layout.item_ticker_card_top, parent, false);
                            break;
                        }
                        case 9: { //PLACEHOLDER
                            convertView = m_inflater.inflate(R.layout.item_ticker_card_placeholder, parent, false);
                            break;
                        }
                    }

                    // For placeholder entries the holder stays empty. This is allowed because
                    // binding stops at the placeholder check below, before any holder field is
                    // used.
                    viewHolder = new MainViewHolder();

                    if (!news.isPlaceholder()) {
                        viewHolder.ivDeleteEntry = (ImageView) convertView.findViewById(R.id.ivTickerCardShortDeleteIcon);
                        viewHolder.tvTickerCardDate = (TextView) convertView.findViewById(R.id.tvTickerCardDate);
                        viewHolder.tvTickerCardMessage = (TextView) convertView.findViewById(R.id.tvTickerCardMessage);
                        viewHolder.tvTickerCardTitle = (TextView) convertView.findViewById(R.id.tvTickerCardTitle);

                        if (type != -5) {
                            viewHolder.ivTickerCardImage = (ImageView) convertView.findViewById(R.id.ivTickerCardImage);
                            viewHolder.ivTickerCardVideo = (ImageView) convertView.findViewById(R.id.ivTickerCardVideo);
                        }
                    }

                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (MainViewHolder) convertView.getTag();
                }

                // Placeholder rows need no binding, but they still take part in the entry
                // animation below.
                if (news.isPlaceholder()) break;
                // Both texts are cleared first, so a recycled view shows nothing from its earlier
                // entry in a view that the steps below leave untouched.
                viewHolder.tvTickerCardTitle.setText("");
                viewHolder.tvTickerCardMessage.setText("");

                // News type 70 shows the video marker. View type 6 (image position NONE) never
                // touches the video or image views, here and when the image is loaded below.
                if (news.getType() == 70 && type != 6) {
                    viewHolder.ivTickerCardVideo.setVisibility(View.VISIBLE);
                } else if (type != 6) {
                    viewHolder.ivTickerCardVideo.setVisibility(View.GONE);
                }

                viewHolder.tvTickerCardDate.setText(sDate);

                if (!TextUtils.isEmpty(sCaption)) {
                    viewHolder.tvTickerCardTitle.setVisibility(View.VISIBLE);

                    viewHolder.tvTickerCardTitle.setText(sCaption);
                    viewHolder.tvTickerCardTitle.setSelected(true);

                    viewHolder.tvTickerCardMessage.setText(sMessage);
                } else {
                    viewHolder.tvTickerCardTitle.setVisibility(View.GONE);

                    setFirstWordsStyle(viewHolder.tvTickerCardMessage, sMessage);
                }

                // The date's visibility follows m_bShowRSSDate only in this branch. The shared,
                // event and album cards always keep their date visible.
                viewHolder.tvTickerCardDate.setVisibility((m_bShowRSSDate ? View.VISIBLE : View.GONE));

                if (type != 6) {
                    NewImageLoader.getINSTANCE().loadNewsImage(news, viewHolder.ivTickerCardImage);
                }

                if (viewHolder.ivDeleteEntry != null && m_bShowDeleteIcon) {
                    viewHolder.ivDeleteEntry.setOnClickListener(this);
                    viewHolder.ivDeleteEntry.setTag(news);
                    viewHolder.ivDeleteEntry.setVisibility(View.VISIBLE);
                } else if (viewHolder.ivDeleteEntry != null) {
                    //Hide the delete icon if it is not enabled anymore
                    viewHolder.ivDeleteEntry.setVisibility(View.GONE);
                }

                break;
            }
        }

        // Each News object animates only the first time it is bound, because the flag is stored on
        // the entry itself. Scrolling back to a row therefore does not play the animation again,
        // but a fresh News object for the same entry would.
        if (!news.isHasAnimated() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.ticker_list_item_anim_new);
            convertView.startAnimation(anim);

            news.setHasAnimated(true);
        }

        return convertView;
    }

    /**
     * Ten slots cover the view types 0 to 9 that getItemViewType can return. ListView needs every
     * returned type to stay below this count.
     */
    @Override
    public int getViewTypeCount() {
        return 10;
    }

    /**
     * Maps an entry to a view type. News type 60 gives 1, types 2 and -2 give 2, and 90 gives 3.
     * Any other type gives 9 for placeholders, or else 4 to 8 by image position. For example, news
     * type 5 with image position LEFT gives view type 5.
     */
    @Override
    public int getItemViewType(final int position) {
        News news = getItem(position);

        int type;
        switch (news.getType()) {
            case 60: {
                type = 1;
                break;
            }

            case -2:
            case 2: {
                type = 2;
                break;
            }

            case 90: {
                type = 3;
                break;
            }

            default: {
                if (news.isPlaceholder()) {
                    type = 9;
                } else {
                    // The image position is used as an index into the enum's values, so a value
                    // outside its range throws ArrayIndexOutOfBoundsException.
                    News.eImagePosition eImagePosition = News.eImagePosition.values()[news.getImagePosition()];
                    switch (eImagePosition) {
                        case BOTTOM: {
                            type = 4;
                            break;
                        }

                        case LEFT: {
                            type = 5;
                            break;
                        }

                        case NONE: {
                            type = 6;
                            break;
                        }

                        case RIGHT: {
                            type = 7;
                            break;
                        }

                        case TOP: {
                            type = 8;
                            break;
                        }

                        // Falls back to the base adapter's single view type, which is 0.
                        default: {
                            type = super.getItemViewType(position);
                            break;
                        }
                    }
                }
            }
        }
        return type;
    }


    /**
     * Rows that are already shown keep their date visibility until getView binds them again.
     */
    public void setShowRSSDate(final boolean _value) {
        m_bShowRSSDate = _value;
    }

    /**
     * Overrides the administrator check made in the constructors. Rows take on the new value the
     * next time they are bound.
     */
    public void setShowDeleteIcon(final boolean _deleteIcon) {
        m_bShowDeleteIcon = _deleteIcon;
    }

    /**
     * Passing true lets the three-argument method schedule one deferred retry if the view has not
     * been laid out yet.
     */
    private void setFirstWordsStyle(final TextView _view, final String _text) {
        setFirstWordsStyle(_view, _text, true);
    }

    /**
     * Shows the text and styles the leading words with R.style.Title. The styled part ends at the
     * first newline, or at the first space found at index 20 or later. For "Hello world this is a
     * long sentence" the first space at or after index 20 is at 21, so "Hello world this is a" is
     * styled. If neither a newline nor such a space occurs, the whole text is styled. Null or
     * empty text clears the view, so a recycled row keeps no text of the entry before.
     */
    private void setFirstWordsStyle(final TextView _view, final String _text, final boolean _request) {
        // The text is set before the empty check, so null or empty text clears the view.
        if (_view == null) return;
        _view.setText(_text);
        if (_text == null || _text.length() <= 0) return;
        if (!m_firstWordStyleEnabled) return;
        // Starts with the whole length, so text that has neither a newline nor a space at index 20
        // or later is styled in full.
        int iIndex = _text.length();
        for (int i = 0; i < _text.length(); i++) {
            char t = _text.charAt(i);
            if ((i >= 20 && t == ' ')) {
                iIndex = i;
                break;
            } else if (t == '\n') {
                iIndex = i;
                break;
            }
        }
        // TextView.getMaxLines exists only from API 16 (Jelly Bean), so older devices skip
        // truncation and only get the span.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // A line count of 0 means the view has no layout yet. The method then runs itself
            // again after 2 ms with _request set to false, so at most one retry follows each
            // normal call. The span below is still applied right away.
            if (_view.getLineCount() == 0 && _request) {
                _view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setFirstWordsStyle(_view, _text, false);
                    }
                }, 2);
            }
            // When the text runs past maxLines, it is cut at the visible end of the last allowed
            // line, and three more characters are dropped to make room for the ellipsis. For
            // example, with a visible end of 120 the view keeps 117 characters followed by "…".
            if (_view.getLineCount() > _view.getMaxLines()) {
                int lastCharShown = _view.getLayout().getLineVisibleEnd(_view.getMaxLines() - 1);
                int numCharsToChop = 3;
                String truncatedText = _view.getText().toString().substring(0, lastCharShown - numCharsToChop);
                _view.setText(truncatedText + "\u2026");
            }
        }
        // Truncation can make the text shorter than the computed index. For example, an index of
        // 150 over a text cut to 118 characters becomes 118, which keeps the span inside the text.
        if (_view.getText().toString().length() < iIndex) iIndex = _view.getText().toString().length();
        // The span is built from the view's current text, so it is laid over the truncated string
        // and not over _text.
        SpannableString text = new SpannableString(_view.getText().toString());
        text.setSpan(new TextAppearanceSpan(getContext(), R.style.Title), 0, iIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        _view.setText(text, TextView.BufferType.SPANNABLE);
    }

    /**
     * Runs when a delete icon is clicked. The icon's tag identifies the entry to delete.
     */
    @Override
    public void onClick(final View _view) {
        News news = null;
        // A tag that is not a News makes the cast throw. The exception is caught, news stays null,
        // and nothing else happens. A null tag also leaves news null.
        try {
            news = (News) _view.getTag();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The anonymous listeners below can only capture effectively final variables, hence this
        // copy. The id is read now, before the dialog opens.
        final News finalNews = news;
        if (finalNews != null) {
            final long newsID = finalNews.getId();
            DialogManager.show(
                    m_Activity,
                    SlitteApp.getAppContext().getString(R.string.ticker_delete_entry_title),
                    SlitteApp.getAppContext().getString(R.string.ticker_delete_entry_text),
                    SlitteApp.getAppContext().getString(R.string.yes),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            // Only the Yes button gets a listener, and No just closes the dialog.
                            // The deletion request runs through TaskExecutor.executeAsynchronous,
                            // and both possible outcomes are posted back with runOnUiThread,
                            // because dialogs and adapter changes must run on the UI thread.
                            TaskExecutor.executeAsynchronous(new Runnable() {
                                @Override
                                public void run() {
                                    // A false result leaves the list unchanged and tells the user
                                    // that the deletion failed.
                                    boolean result = new SlitteDataConnector().deleteTickerEntry(newsID);
                                    if (!result) {
                                        m_Activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DialogManager.showOkDialog(m_Activity, SlitteApp.getAppContext().getString(R.string.ticker_delete_entry_failure_text), null, false);
                                            }
                                        });
                                    } else {
                                        // The entry is removed from the list only after the data
                                        // connector reports success.
                                        m_Activity.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                TickerListAdapterDefault.this.remove(finalNews);
                                                TickerListAdapterDefault.this.notifyDataSetChanged();
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    },
                    SlitteApp.getAppContext().getString(R.string.no),
                    null,
                    true);
        }
    }

    /**
     * Holds the child views that most card layouts have in common. A field stays null when its
     * layout lacks that id, or when the holder belongs to a placeholder row.
     */
    protected class BaseViewHolder {
        protected ImageView ivDeleteEntry;
        protected TextView tvTickerCardDate;
        protected TextView tvTickerCardMessage;
        protected ImageView ivTickerCardImage;
        protected ImageView ivTickerCardVideo;
        protected TextView tvTickerCardTitle;
    }

    /**
     * Adds the block that shows the description for shared cards.
     */
    private class SharedViewHolder extends BaseViewHolder {
        public RelativeLayout rlTickerCardSharedOriginalPost;
        public TextView tvTickerCardSharedOriginalMessage;
    }

    /**
     * Adds the day and month labels and the spacer that replaces the image for news type -2.
     */
    private class EventViewHolder extends BaseViewHolder {
        public TextView tvTickerCardEventDay;
        public TextView tvTickerCardEventMonth;
        public RelativeLayout rlTickerCardEventETicketSpacerLayout;
    }

    /**
     * Adds the overlay that draws a photo stack over the album cover.
     */
    private class AlbumViewHolder extends BaseViewHolder {
        public ImageView ivTickerCardImageAlbumMask;
    }

    /**
     * Used by all image-position layouts and the placeholder layout. It needs no fields beyond the
     * base ones.
     */
    private class MainViewHolder extends BaseViewHolder {
    }
}
