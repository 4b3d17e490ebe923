package com.Renrivo.android.slitte.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ExpandableListView;

/**
 * ExpandableListView whose child rows slide and fade in when their group is opened by a tap.
 */
public class AnimatedExpandableListView extends ExpandableListView {
	/**
	 * -1 means no group is being opened, so no row animates.
	 */
	private int m_iAnimatedGroup = -1;

	public AnimatedExpandableListView(Context _context, AttributeSet _attrs) {
		super(_context, _attrs);
		setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView _parent, View _view, final int _iGroup, long _lId) {
				// Only a tap that opens a group animates its rows; collapsing does not.
				if (!isGroupExpanded(_iGroup)) {
					m_iAnimatedGroup = _iGroup;
					// The mark is cleared after 300 ms, so rows bound later, e.g. while scrolling,
					// appear without the animation.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							m_iAnimatedGroup = -1;
						}
					}, 300);
				}
				// false lets the list expand or collapse the group as usual.
				return false;
			}
		});
	}

	/** Called by the adapter for each child row it binds; animates the rows of a group just opened. */
	public void animateChild(int _iGroup, View _vChild) {
		if (_iGroup == m_iAnimatedGroup) {
			AnimationSet animation = new AnimationSet(true);
			animation.addAnimation(new AlphaAnimation(0f, 1f));
			// The row slides down from half its own height above its place while fading in.
			animation.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, -0.5f, Animation.RELATIVE_TO_SELF, 0f));
			animation.setDuration(250);
			_vChild.startAnimation(animation);
		}
	}
}
