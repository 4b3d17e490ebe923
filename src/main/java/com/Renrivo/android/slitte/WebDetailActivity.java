/*
 * Shows one News item passed as an intent extra. The title is the caption, or the name when the
 * caption is empty, with an optional tapp icon next to it. Below that the screen holds either a
 * JavaScript-enabled WebView on the item's http(s) URL or a scroll view filled with date, message
 * and one image view per picture. The options menu offers a share action whose text is built from
 * the same title, message and URL. Without the news extra the activity finishes at once.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.IconTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.SlitteURLHelper;
import com.Renrivo.android.slitte.data.NewImageLoader;
import com.Renrivo.android.slitte.data.model.News;
import com.Renrivo.android.slitte.data.model.NewsImage;
import com.Renrivo.android.slitte.manager.ColorManager;
import com.Renrivo.android.slitte.manager.TabResourceManager;

/**
 * One ticker entry in full: its web page when it links one, else its pictures and whole text.
 */
public class WebDetailActivity extends BaseFragmentActivity {
    private News m_news;

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        Logger.enter();
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.activity_web_detail);
        m_news = getIntent().getParcelableExtra("INTENT_EXTRA_NEWS_DATA");
        // Without data there is nothing to show, so the activity finishes and returns before any
        // view is touched.
        if (m_news == null) {
            finish();
            return;
        }
        // An empty caption falls back to the name. This same title later fills the title view and
        // the share subject.
        String strTitle = !TextUtils.isEmpty(m_news.getCaption()) ? m_news.getCaption() : m_news.getName();
        setTitle(strTitle);

        String strIcon = getIntent().getStringExtra("INTENT_EXTRA_TAPP_ICON");
        IconTextView itvTappIcon = (IconTextView) findViewById(R.id.itvWebDetailTappIcon);
        if (strIcon != null) {
            // The icon name is mapped to a font glyph name and wrapped in braces for the icon text
            // view.
            itvTappIcon.setText("{" + TabResourceManager.getInstance().getFontAwesomeIcon(strIcon) + "}");
            itvTappIcon.setTextColor(ColorManager.get24Percent());
        }

        String strUrl = m_news.getUrl();
        // Only absolute http and https links open in the web view. Any other URL, e.g. a relative
        // path or null, falls through to the text layout.
        if (strUrl != null && (strUrl.startsWith("http://") || strUrl.startsWith("https://"))) {
            WebView webView = (WebView) findViewById(R.id.wvWebDetail);
            webView.getSettings().setJavaScriptEnabled(true);
            // A plain WebViewClient keeps link navigation inside this web view instead of handing
            // it to an external browser.
            webView.setWebViewClient(new WebViewClient());
            webView.setVisibility(View.VISIBLE);
            findViewById(R.id.svWebDetailContent).setVisibility(View.GONE);
            webView.loadUrl(SlitteURLHelper.replaceURLParams(strUrl));
            // Returning here skips the text layout, so the hidden scroll view's fields stay
            // unfilled.
            return;
        }

        ((TextView) findViewById(R.id.tvWebDetailTitle)).setText(strTitle);
        ((TextView) findViewById(R.id.tvWebDetailDate)).setText(m_news.getFormatedTime());
        ((TextView) findViewById(R.id.tvWebDetailMessage)).setText(
                !TextUtils.isEmpty(m_news.getMessage()) ? m_news.getMessage() : m_news.getDescription());
        // Images are added in list order, each below the previous one inside the vertical layout.
        if (m_news.getImageUrls() != null) {
            LinearLayout llImages = (LinearLayout) findViewById(R.id.llWebDetailImages);
            for (NewsImage image : m_news.getImageUrls()) {
                ImageView imageView = new ImageView(this);
                imageView.setAdjustViewBounds(true);
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: full width, with the height
                // following the image because view bounds are adjusted.
                llImages.addView(imageView, new LinearLayout.LayoutParams(-1, -2));
                NewImageLoader.getINSTANCE().loadImage(image.getURL(), imageView);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu _menu) {
        getMenuInflater().inflate(R.menu.menu_ticker_detail, _menu);
        ShareActionProvider shareProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(
                _menu.findItem(R.id.menu_item_ticker_share));
        // Share text is the title, then the message and the URL, each on its own line when
        // non-empty. For example, title Menu, an empty message and URL u give "Menu\nu".
        StringBuilder sbText = new StringBuilder(String.valueOf(getTitle()));
        if (!TextUtils.isEmpty(m_news.getMessage())) {
            sbText.append("\n").append(m_news.getMessage());
        }
        if (!TextUtils.isEmpty(m_news.getUrl())) {
            sbText.append("\n").append(m_news.getUrl());
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, String.valueOf(getTitle()));
        shareIntent.putExtra(Intent.EXTRA_TEXT, sbText.toString());
        shareProvider.setShareIntent(shareIntent);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem _item) {
        if (_item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(_item);
    }
}
