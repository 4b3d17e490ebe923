package com.Renrivo.android.slitte.events;

import android.net.Uri;
import android.webkit.ValueCallback;

/** A web page asks for a file; the chosen file goes to the upload message. */
public class OnFileChooserEvent
	{
	private final ValueCallback<Uri>	m_uploadMessage;
	private final Uri	m_imageUri;

	/**
	 * Both values are stored as given; either may be null, nothing here checks them.
	 */
	public OnFileChooserEvent(ValueCallback<Uri> _uploadMessage, Uri _imageUri)
		{
		m_uploadMessage = _uploadMessage;
		m_imageUri = _imageUri;
		}

	public ValueCallback<Uri> getUploadMessage()
		{
		return m_uploadMessage;
		}

	public Uri getImageUri()
		{
		return m_imageUri;
		}
	}
