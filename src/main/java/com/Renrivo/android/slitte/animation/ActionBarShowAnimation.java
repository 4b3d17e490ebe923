package com.Renrivo.android.slitte.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Moves the collapsed action bar back to its rest position and fades its background holder out,
 * the reverse of ActionBarManager.onTappScroll.
 */
public class ActionBarShowAnimation extends Animation
{
	private final View m_vActionBar;
	private final View m_vBackgroundHolder;
	private final float m_fStartTranslationY;
	private final float m_fStartAlpha;

	public ActionBarShowAnimation(View _actionBar, View _backgroundHolder)
	{
		m_vActionBar = _actionBar;
		m_vBackgroundHolder = _backgroundHolder;
		// The start values are captured when the animation is built, so build it right before it
		// starts.
		m_fStartTranslationY = _actionBar.getTranslationY();
		m_fStartAlpha = _backgroundHolder.getAlpha();
		setDuration(250);
	}

	@Override
	protected void applyTransformation(float _fInterpolatedTime, Transformation _t)
	{
		// Both values move linearly to 0, e.g. a start of -120 is -60 halfway. At the end the bar
		// is at rest and the holder is transparent.
		m_vActionBar.setTranslationY(m_fStartTranslationY * (1 - _fInterpolatedTime));
		m_vBackgroundHolder.setAlpha(m_fStartAlpha * (1 - _fInterpolatedTime));
	}
}
