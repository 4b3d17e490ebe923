/*
 * Wraps one lazily created Picasso instance and uses it to fill ImageViews from news items, album
 * thumbnails or plain URLs. Each ImageView entry point first clears the view's bitmap, then picks
 * a URL, rewrites it and hands it to Picasso. News URLs get a width suffix, while the other
 * ImageView paths pass through StaticMethods.convertURL. Callers reach the loader through
 * getINSTANCE, which builds it on first use from the application context.
 */
package com.Renrivo.android.slitte.data;

import android.text.TextUtils;
import android.widget.ImageView;

import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.News;
import com.Renrivo.android.slitte.data.model.NewsImage;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

public class NewImageLoader {
	/**
	 * Created by the first getINSTANCE call and reused for every later call.
	 */
	private static NewImageLoader INSTANCE	= null;
	private Picasso			   m_picasso;

	private NewImageLoader() {
		// Builds a separate Picasso from the application context instead of using Picasso's shared
		// instance.
		m_picasso = new Picasso.Builder( SlitteApp.getAppContext() ).build();

	}

	public static NewImageLoader getINSTANCE(){
		if(INSTANCE == null){
			INSTANCE = new NewImageLoader();
		}
		return INSTANCE;
	}


	/**
	 * Loads an image of a news
	 *
	 * @param _news
	 * @param _imageView
	 */
	public void loadNewsImage(News _news, ImageView _imageView){
		String strUrl = null;
		if (_imageView != null) {
			// Clears the old picture first, so a reused view shows nothing while loading or when
			// no usable URL exists.
			_imageView.setImageBitmap(null);
		}

		if(_news != null){
			if(_news.getImageUrls() != null && _news.getImageUrls().size() > 0){
				strUrl = _news.getImageUrls().get(0).getURL();
			}

			// Do not load empty urls
			if (strUrl == null || strUrl.length() == 0){
				return;
			}

			int iWidth = _news.getImageUrls().get(0).getWidth();
			// The image position is read as an enum ordinal. When the first image reports both
			// dimensions, TOP and BOTTOM request width 480 and LEFT and RIGHT request 200.
			// Otherwise 480 is used, so the width read above is always replaced.
			if(_news.getImageUrls().get(0).getWidth() != 0 && _news.getImageUrls().get(0).getHeight() != 0){
				switch (News.eImagePosition.values()[_news.getImagePosition()]) {
					case TOP:
						iWidth = 480;
						break;
					case LEFT:
						iWidth = 200;
						break;
					case BOTTOM:
						iWidth = 480;
						break;
					case RIGHT:
						iWidth = 200;
						break;
				}

			} else {
				iWidth = 480;
			}

			if (strUrl != null) {
			if(strUrl.lastIndexOf(".") != -1) {
				// Inserts the width before the last dot, so with width 200, img/a.jpg becomes
				// img/a_w200.jpg. A URL with no dot is loaded unchanged.
				strUrl = strUrl.substring(0, strUrl.lastIndexOf(".")) + "_w"
						+ iWidth
						+ strUrl.substring(strUrl.lastIndexOf("."), strUrl.length());
			}
				m_picasso.load(strUrl).into(_imageView);
			}
		}


	}


	/**
	 * Loads the album image
	 *
	 * @param _album
	 * @param _imageView
	 */
	public void loadNewsAlbum(Album _album, ImageView _imageView){
		if(_imageView != null){
			_imageView.setImageBitmap(null);
		}
		if(_album != null){
			String strImageURL = _album.getThumbnail();
			// A null or empty thumbnail only clears the view again.
			if (strImageURL != null && !TextUtils.isEmpty(strImageURL)){
				strImageURL = StaticMethods.convertURL(strImageURL);
				m_picasso.load(strImageURL).into(_imageView);
			}else{
				_imageView.setImageBitmap(null);
			}
		}
	}

	/**
	 * Loads the given image
	 * @param _imageURL
	 * @param _imageView
	 */
	public void loadImage(String _imageURL, ImageView _imageView) {
		// Defaults to no callback and keeps Picasso's fade-in.
		loadImage(_imageURL, _imageView, null, false);
	}

	/**
	 * Loads the given image with image view callback
	 * @param _imageURL
	 * @param _imageView
	 * @param _callback
	 */
	public void loadImage(String _imageURL, ImageView _imageView, ICallback _callback){
		loadImage(_imageURL, _imageView, _callback, false);
	}

	/**
	 * Loads the given image
	 * @param _imageURL
	 * @param _imageView
	 */
	public void loadImage(String _imageURL, final ImageView _imageView, final ICallback _callback, boolean _nofade){
		if(_imageView != null) {
			_imageView.setImageBitmap(null);
		}
		if(_imageURL != null){
			String convertedURL = StaticMethods.convertURL(_imageURL);

			if (_nofade) {
				// noFade skips Picasso's fade-in. In both branches the callback runs only on
				// success, and errors are silently ignored.
				m_picasso.load(convertedURL).noFade().into(_imageView, new Callback() {
					@Override
					public void onSuccess() {
						if (_callback != null) {
							_callback.callback();
						}
					}

					@Override
					public void onError() {

					}
				});
			}else{
				m_picasso.load(convertedURL).into(_imageView, new Callback() {
					@Override
					public void onSuccess() {
						if (_callback != null) {
							_callback.callback();
						}
					}

					@Override
					public void onError() {

					}
				});
			}

		}
	}

	public void loadIntoTarget(String _url, Target _target){
		// Loads the URL as given, without convertURL or clearing anything, and delivers the result
		// to the caller's Target.
		m_picasso.load(_url).into(_target);
	}
}
