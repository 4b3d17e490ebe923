package com.Renrivo.android.slitte.events;

/** A new action bar logo is stored under PREF_ACTIONBAR_LOGO_IMAGE_DATA. */
public class OnActionbarLogoChanged
	{
	}
