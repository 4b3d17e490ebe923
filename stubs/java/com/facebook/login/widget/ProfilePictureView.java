// Stand-in for the Facebook SDK's ProfilePictureView: a plain ImageView showing the default picture or a placeholder.
package com.facebook.login.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ProfilePictureView extends ImageView {
	/** Preset size in dp. */
	public static final int SMALL = 50;

	private String m_strProfileId;

	public ProfilePictureView(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
		setDefaultProfilePicture(null);
	}

	public void setPresetSize(int _sizeDp) {
		int px = (int) (_sizeDp * getResources().getDisplayMetrics().density);
		setMinimumWidth(px);
		setMinimumHeight(px);
	}

	public String getProfileId() {
		return m_strProfileId;
	}

	/**
	 * This only stores the id; the real view loads that profile's picture from the network.
	 */
	public void setProfileId(String _profileId) {
		m_strProfileId = _profileId;
	}

	public void setDefaultProfilePicture(Bitmap _bitmap) {
		if (_bitmap != null) {
			setImageBitmap(_bitmap);
		} else {
			setImageDrawable(new ColorDrawable(Color.LTGRAY));
		}
	}
}
