/*
 * Opens and closes a view with a 250 ms animation that sets its layout height on every frame and
 * asks for a new layout each time. expand first measures the height the content wants, then grows
 * from 0 to it. collapse shrinks from the last measured height to 0. At the end, an expanded view
 * goes back to WRAP_CONTENT and a collapsed one becomes GONE.
 */
package com.Renrivo.android.slitte.utils;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/** Opens and closes a view by animating its height. */
public class ViewUtils
	{
	private static final int	DURATION_MS	= 250;

	/** Makes the view VISIBLE and grows it from 0 to its wrapped height. */
	public static void expand(final View _view)
		{
		// The view is measured at its parent's exact width with an unbounded height, which gives
		// the height its content wants at that width; the parent must already be laid out and must
		// be a View.
		int iWidthSpec = View.MeasureSpec.makeMeasureSpec(((View) _view.getParent()).getWidth(), View.MeasureSpec.EXACTLY);
		_view.measure(iWidthSpec, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final int iTarget = _view.getMeasuredHeight();
		// The height is set to 0 before the view turns visible, so it does not show at full size
		// for one frame.
		_view.getLayoutParams().height = 0;
		_view.setVisibility(View.VISIBLE);
		animate(_view, 0, iTarget, true);
		}

	/** Shrinks the view to 0 and makes it GONE. */
	public static void collapse(final View _view)
		{
		// Starts from the height of the last measure, which is the view's current height once it
		// has been laid out.
		animate(_view, _view.getMeasuredHeight(), 0, false);
		}

	private static void animate(final View _view, final int _from, final int _to, final boolean _expand)
		{
		Animation animation = new Animation()
			{
			@Override
			protected void applyTransformation(float _interpolatedTime, Transformation _t)
				{
				if (_interpolatedTime >= 1f)
					{
					// At the end an expanded view goes back to WRAP_CONTENT, so later content
					// changes can still resize it.
					_view.getLayoutParams().height = _expand ? ViewGroup.LayoutParams.WRAP_CONTENT : 0;
					if (!_expand)
						_view.setVisibility(View.GONE);
					}
				else
					_view.getLayoutParams().height = _from + (int) ((_to - _from) * _interpolatedTime);
				_view.requestLayout();
				}

			@Override
			public boolean willChangeBounds()
				{
				// Tells the animation framework that the view's bounds change while it runs.
				return true;
				}
			};
		animation.setDuration(DURATION_MS);
		_view.startAnimation(animation);
		}
	}
