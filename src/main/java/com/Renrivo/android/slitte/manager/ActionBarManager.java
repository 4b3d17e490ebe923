/*
 * Drives a collapsible header made of a title image, an optional branding image, a tab strip and a
 * background holder whose alpha follows the collapse. List fragments report scrolling through the
 * OnTappScroll methods; onTappScroll shifts the header up until only the tab strip plus ten
 * percent of its height stays visible, fading the background in and switching the tab text shadow.
 * The instance registers on the event bus so onBackgroundImageUpdate reloads images from
 * downloaded files, falling back to a bundled drawable. setLogo shows a stored logo image or the
 * location name as title, and all images are decoded with power-of-two subsampling.
 */
package com.Renrivo.android.slitte.manager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.support.v7.app.ActionBar;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.animation.ActionBarShowAnimation;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.NewImageLoader;
import com.Renrivo.android.slitte.events.OnBackgroundImageUpdate;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.navigation.SwipeNavigationManager;
import com.Renrivo.android.slitte.network.data.ActionbarLogoData;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.google.gson.Gson;
import com.squareup.otto.Subscribe;

import java.io.File;

public class ActionBarManager implements BaseListFragment.OnTappScroll {
	/**
	 * Alpha goes from 0 with the header fully shown to 1 at full collapse.
	 */
	private View			m_vActionBarBackgroundHolder;
	/**
	 * Its translationY is the collapse state: 0 means fully shown, negative values mean pushed up.
	 */
	private View			m_rlActionBar;
	private View			m_ptsTabNameStrip;
	private ImageView		m_ivTitleImage;
	private ImageView		m_ivBrandingImageView;
	private ImageView		m_ivToolbarLogo;

	public ActionBarManager(final View _actionBar, final View _tabStrip, final View _backgroundHolder, final ImageView _logoView) {
		m_rlActionBar = _actionBar;
		m_ptsTabNameStrip = _tabStrip;
		m_vActionBarBackgroundHolder = _backgroundHolder;
		m_ivToolbarLogo = _logoView;
		// With a null header view the image views stay null, so onBackgroundImageUpdate does
		// nothing.
		if (m_rlActionBar != null) {
			m_ivTitleImage = (ImageView) m_rlActionBar.findViewById(R.id.ivMainImageView);
			m_ivBrandingImageView = (ImageView) m_rlActionBar.findViewById(R.id.ivBrandingImageView);
			// Loads the images right away; the handler does not read its event, so null is
			// accepted.
			onBackgroundImageUpdate(null);
		}

		// Registration is needed for the @Subscribe handler to receive later
		// OnBackgroundImageUpdate posts.
		EventBus.getInstance().register(this);
	}

	@Override
	public void onTappScroll(final int _scrollY, final boolean _up) {
		// Upper limit of the shift: with a 300 px header and a 50 px strip it is -(300 - 55) =
		// -245, leaving 55 px visible.
		final float endTranslationY = -((m_rlActionBar.getHeight() - (m_ptsTabNameStrip.getHeight() + (m_ptsTabNameStrip.getHeight() * 0.1f))));
		// Moves when the header is between the limit and fully shown, or when a positive delta can
		// pull it back down from the limit; a single delta larger than the whole travel, such as
		// 300 against a limit of -245, is ignored.
		if (((m_rlActionBar.getTranslationY() > endTranslationY && m_rlActionBar.getTranslationY() <= 0) || (_scrollY > 0 && m_rlActionBar.getTranslationY() <= 0))
				&& !(-_scrollY < endTranslationY)) {
			// Positive deltas move the header down; the result is clamped to the range from the
			// limit to 0.
			float translation = m_rlActionBar.getTranslationY() + _scrollY;
			if (translation > 0) {
				translation = 0;
			}
			if (translation < endTranslationY) {
				translation = endTranslationY;
			}
			m_rlActionBar.setTranslationY(translation);

			// Collapse fraction, e.g. -122.5 / -245 gives 0.5, used directly as background alpha;
			// above 0.7 the tab text shadow is hidden.
			final float percent = ((translation * -1) / (endTranslationY * -1));
			m_vActionBarBackgroundHolder.setAlpha(percent);
			if (percent > 0.7) {
				SwipeNavigationManager.getINSTANCE().setTabStripTextShadowVisible(false);
			}
			else {
				SwipeNavigationManager.getINSTANCE().setTabStripTextShadowVisible(true);
			}
		}
	}

	@Override
	public void showActionBar() {
		// Animates only when the header is pushed up at least partly.
		if (m_rlActionBar != null && m_rlActionBar.getTranslationY() < 0) {
		    final ActionBarShowAnimation anim = new ActionBarShowAnimation(m_rlActionBar, m_vActionBarBackgroundHolder);
		    m_rlActionBar.startAnimation(anim);
		    SwipeNavigationManager.getINSTANCE().setTabStripTextShadowVisible(true);
		}
	}

	@Override
	public float getScrollY() {
		// Returns the header translation, not the list's scroll position.
		return m_rlActionBar.getTranslationY();
	}

	@Override
	public boolean hasToSelectItem() {
		// True only while the header is partly collapsed, neither at 0 nor exactly at the limit.
		final float endTranslationY = -((m_rlActionBar.getHeight() - (m_ptsTabNameStrip.getHeight() + (m_ptsTabNameStrip.getHeight() * 0.1f))));
		if (endTranslationY != this.getScrollY() && this.getScrollY() < 0) {
			return true;
		}
		return false;
	}

	@Override
	public int getPageStripHeight() {
		return m_ptsTabNameStrip.getHeight();
	}

	@Subscribe
	public void onBackgroundImageUpdate(final OnBackgroundImageUpdate _event) {
		if ((m_ivTitleImage != null) && (m_ivBrandingImageView != null)) {
			final WindowManager wm = (WindowManager) SlitteApp.getAppContext().getSystemService(Context.WINDOW_SERVICE);
			final Display display = wm.getDefaultDisplay();
			final Point size = new Point();
			display.getSize(size);
			// Screen width is the target decode width so the image is not decoded larger than the
			// display needs.
			final int width = size.x;

			final File fileBackground = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.BackgroundImage, "background_image.png"));
			if ((fileBackground != null) && (fileBackground.exists())) {
				// post queues the decode and setImageBitmap onto the view's thread.
				m_ivTitleImage.post(new Runnable() {
					@Override
					public void run() {

						m_ivTitleImage.setImageBitmap(decodeSampledBitmap(fileBackground.getAbsolutePath(), width,
								(int) SlitteApp.getAppContext().getResources().getDimension(R.dimen.actionbar_title_image_height)));
					}
				});
			}
			else {
				m_ivTitleImage.post(new Runnable() {
					@Override
					public void run() {
						// The bundled fallback uses half width and half height as targets, which
						// allows a coarser sample than the downloaded file.
						m_ivTitleImage.setImageBitmap(decodeSampledBitmapFromResource(R.drawable.background, width / 2, (int) SlitteApp.getAppContext().getResources()
								.getDimension(R.dimen.actionbar_title_image_height) / 2));
					}
				});
			}
			// When no branding file exists the branding view is hidden.
			final File fileBranding = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.BackgroundBranding, "background_branding_image"));
			if ((fileBranding != null) && (fileBranding.exists())) {
				m_ivBrandingImageView.post(new Runnable() {
					@Override
					public void run() {
						m_ivBrandingImageView.setVisibility(View.VISIBLE);
						m_ivBrandingImageView.setImageBitmap(decodeSampledBitmap(fileBranding.getAbsolutePath(), width,
								(int) SlitteApp.getAppContext().getResources().getDimension(R.dimen.actionbar_title_image_height)));
					}
				});
			}
			else {
				m_ivBrandingImageView.post(new Runnable() {
					@Override
					public void run() {
						m_ivBrandingImageView.setVisibility(View.GONE);
					}
				});
			}
		}
	}

	public void setLogo(final ActionBar _actionBar) {
		if ((m_ivToolbarLogo != null) && (_actionBar != null)) {
			ActionbarLogoData logoImage = null;
			// The logo data is stored in preferences as JSON and rebuilt with Gson.
			final String strLogoImage = Preferences.getPreference(SlitteApp.getAppContext(), "PREF_ACTIONBAR_LOGO_IMAGE_DATA", null);
			if (strLogoImage != null) {
				final Gson gson = new Gson();
				logoImage = gson.fromJson(strLogoImage, ActionbarLogoData.class);
			}
			if ((logoImage != null) && (logoImage.getUrl() != null) && (logoImage.getUrl().length() > 0)) {
				// Appending the timestamp as a query makes the URL change whenever the logo does,
				// so a copy cached under the old URL is not reused.
				final String url = logoImage.getUrl() + "?" + logoImage.getTimestamp();
				m_ivToolbarLogo.post(new Runnable() {
					@Override
					public void run() {
						// The title is hidden only in the load callback, so it stays visible until
						// the logo has loaded.
						NewImageLoader.getINSTANCE().loadImage(url, m_ivToolbarLogo, new ICallback() {
							@Override
							public void callback() {
								m_ivToolbarLogo.setVisibility(View.VISIBLE);
								_actionBar.setDisplayShowTitleEnabled(false);
								_actionBar.setTitle(null);
							}
						});
					}
				});
			}
			else {
				// Without a usable logo URL the logo view is hidden and the location name is shown
				// as title.
				m_ivToolbarLogo.post(new Runnable() {
					@Override
					public void run() {
						m_ivToolbarLogo.setVisibility(View.GONE);
						_actionBar.setDisplayShowTitleEnabled(true);
						_actionBar.setTitle(R.string.location_name);
					}
				});
			}
		}
	}

	/**
	 * Doubles the sample size while both halved sides, divided by it, stay above the request, so
	 * the decoded image never falls below the requested size; e.g. 4000x2000 against 1000x250
	 * halves to 2000x1000, gives 2 on the first pass, then stops since 1000 is not above 1000,
	 * yielding 2000x1000.
	 */
	private int calculateInSampleSize(final BitmapFactory.Options options, final int reqWidth, final int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if ((height > reqHeight) || (width > reqWidth)) {

			// Half of the raw height and width
			int halfHeight = height / 2;
			int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and keeps both
			// height and width larger than the requested height and width.
			while (((halfHeight / inSampleSize) > reqHeight) && ((halfWidth / inSampleSize) > reqWidth)) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	private Bitmap decodeSampledBitmap(final String _fileName, final int reqWidth, final int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions without allocating pixels; the second decodes
		// with the computed sample size.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(_fileName, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(_fileName, options);
	}

	private Bitmap decodeSampledBitmapFromResource(final int _resID, final int reqWidth, final int reqHeight) {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(SlitteApp.getAppContext().getResources(), _resID, options);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeResource(SlitteApp.getAppContext().getResources(), _resID, options);
	}
}
