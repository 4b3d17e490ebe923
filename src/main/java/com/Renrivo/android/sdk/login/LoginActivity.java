/*
 * Shows a login screen whose button starts a Facebook login through NewFacebookManager, and whose
 * header expands or collapses a content section while rotating an arrow. The CallbackManager
 * created in onCreate is passed to the login call and later fed the result in onActivityResult.
 * That is how the login callback registered by NewFacebookManager gets its outcome.
 * NewFacebookManager.login shows this activity's progress bar, and its callback hides it again.
 */
package com.Renrivo.android.sdk.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.sdk.R;
import com.Renrivo.android.sdk.login.facebook.NewFacebookManager;
import com.Renrivo.android.slitte.utils.ViewUtils;
import com.facebook.CallbackManager;

public class LoginActivity extends Activity {

	private ProgressBar m_pbLoginProgressBar;
	/**
	 * The same instance must reach both the login call and onActivityResult for the registered
	 * login callback to fire.
	 */
	private CallbackManager m_callbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		TextView tvLoginDescriptionPart2 = (TextView) findViewById(R.id.tvLoginDescriptionPart2);
		final ImageView ivLoginLockIcon = (ImageView) findViewById(R.id.ivLoginLockIcon);
		// Html.fromHtml turns markup inside the string resource into styled text.
		tvLoginDescriptionPart2.setText(Html.fromHtml(getResources().getString(R.string.com_Renrivo_android_sdk_login_description_part2)));
		final Button btnLogin = (Button) findViewById(R.id.btnLogin);
		m_pbLoginProgressBar = (ProgressBar) findViewById(R.id.pbLoginProgressBar);
		final ImageView ivThinOrder_Pfeil = (ImageView) findViewById(R.id.ivThinOrder_Pfeil);
		RelativeLayout rlHeader = (RelativeLayout) findViewById(R.id.rlHeader);
		final LinearLayout llContentSection = (LinearLayout) findViewById(R.id.llContentSection);
		ivLoginLockIcon.setColorFilter(getResources().getColor(R.color.Percent30), PorterDuff.Mode.SRC_ATOP);
		m_pbLoginProgressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.Percent100), PorterDuff.Mode.SRC_ATOP);
		ivThinOrder_Pfeil.setColorFilter(getResources().getColor(R.color.Percent80));
		m_callbackManager = CallbackManager.Factory.create();
		btnLogin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Disabled first so further taps cannot start another login while one is pending.
				btnLogin.setEnabled(false);
				NewFacebookManager.getINSTANCE().login(LoginActivity.this, m_callbackManager);
			}
		});
		rlHeader.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The arrow turns from 0 to 90 degrees on expand and back to 0 on collapse, each
				// over 500 ms around its centre; fill-after keeps the final angle.
				if (llContentSection.getVisibility() == View.VISIBLE) {
					ViewUtils.collapse(llContentSection);
					RotateAnimation ra = new RotateAnimation(90, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f);
					ra.setDuration(500);
					ra.setFillEnabled(true);
					ra.setFillAfter(true);
					ivThinOrder_Pfeil.startAnimation(ra);
				} else {
					ViewUtils.expand(llContentSection);
					RotateAnimation ra = new RotateAnimation(0, 90, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
							RotateAnimation.RELATIVE_TO_SELF, 0.5f);
					ra.setDuration(500);
					ra.setFillEnabled(true);
					ra.setFillAfter(true);
					ivThinOrder_Pfeil.startAnimation(ra);
				}
			}
		});
	}

	public CallbackManager getCallbackManager() {
		return m_callbackManager;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result so NewFacebookManager's callback runs; the activity then closes
		// after any result, successful or not.
		m_callbackManager.onActivityResult(requestCode, resultCode, data);
		finish();
	}

	/**
	 * Called by NewFacebookManager.login when the login starts from this activity; fades the
	 * spinner in.
	 */
	public void showProgressBar() {
		Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
		m_pbLoginProgressBar.setVisibility(View.VISIBLE);
		m_pbLoginProgressBar.setAnimation(anim);
	}

	/**
	 * Called from the login callback; the view goes GONE at once with the fade-out attached.
	 */
	public void hideProgressBar() {
		Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_out);
		m_pbLoginProgressBar.setVisibility(View.GONE);
		m_pbLoginProgressBar.setAnimation(anim);
	}

}
