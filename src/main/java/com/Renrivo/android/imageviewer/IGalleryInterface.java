package com.Renrivo.android.imageviewer;

/** Events of the image gallery. */
public interface IGalleryInterface
	{
	/**
	 * Called on a single tap in the image gallery.
	 */
	void onGallerySingleTap(Boolean _showDescription, Boolean _showBars);

	/**
	 * _position is the index of the newly selected page.
	 */
	void onPageSelected(int _position);
	}
