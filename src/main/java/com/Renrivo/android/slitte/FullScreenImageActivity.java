/*
 * Displays one image, whose address arrives in the intent extra INTENT_EXTRA_URL, in the layout's
 * single ImageView and leaves loading it to NewImageLoader.
 */
package com.Renrivo.android.slitte;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.NewImageLoader;

/** Shows the image of INTENT_EXTRA_URL full screen, zoomable by gestures. */
public class FullScreenImageActivity extends Activity {

	@Override
	protected void onCreate(Bundle _savedInstanceState) {
		Logger.enter();
		super.onCreate(_savedInstanceState);
		setContentView(R.layout.activity_full_screen_image);
		// The layout is set first because findViewById would otherwise return null.
		NewImageLoader.getINSTANCE().loadImage(getIntent().getStringExtra("INTENT_EXTRA_URL"), (ImageView) findViewById(R.id.ivFullScreenImage));
	}
}
