package com.Renrivo.android.interfaces;

import android.view.View;

/** A long click on an article image; the view's tag is the Article. */
public interface IArticleImageLongClickListener
	{
	/**
	 * _view is the image view that was long-clicked.
	 */
	void onArticleImageLongClick(View _view);
	}
