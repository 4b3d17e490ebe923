/*
 * Pages through gallery images and reacts to screen rotation. Whenever a layout pass changes the
 * pager's bounds, it reads the default display's rotation and records it in m_iLayoutState. When
 * the adapter is an ImageFragmentAdapter, it also notifies the adapter's gallery callback and
 * resets all of the adapter's views. ImageFragment reads m_iLayoutState when it loads content to
 * choose the description layout, so until the first changed layout the field holds the default
 * ROTATION_0.
 */
package com.Renrivo.android.imageviewer;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.adapters.ImageFragmentAdapter;
import com.Renrivo.android.slitte.widgets.JazzyViewPager;

public class ImageViewPager extends JazzyViewPager{
	
	/**
	 * Last display rotation seen; ImageFragment treats ROTATION_0 and ROTATION_180 as portrait and
	 * the other two as landscape.
	 */
	public int m_iLayoutState = Surface.ROTATION_0;
	
	/**
	 * Kept from construction so rotation checks can reach the window service.
	 */
	private Context m_Context = null;
	
	/**
	 * Replaced from the adapter's getCallback on every rotation check, so it follows the current
	 * adapter; when it is null no tap is sent.
	 */
	private IGalleryInterface m_igCallbackForRotation = null;
	
	public ImageViewPager(Context context){
		super(context);
		Logger.enter();
		init(context);
	}
	
	public ImageViewPager(Context context, AttributeSet attrs){
		super(context, attrs);
		Logger.enter();
		init(context);
	}
	
	
	private void init(Context _context){
		
		Logger.enter();
		
		m_Context = _context;
		
        // Leaves a 30-pixel gap between neighbouring pages.
        setPageMargin(30);
       
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		Logger.enter();
		super.onLayout(changed, left, top, right, bottom);
		// Only layouts that changed the pager's bounds, such as after a rotation, re-run the
		// rotation handling, so ordinary relayouts skip it.
		if(changed){
			ShowOrHideOnRotationChange();
		}
		
	}
	
	/**
	 * Upright rotations (0 and 180) send onGallerySingleTap(true, true) and resetAllViews(false),
	 * while sideways ones (90 and 270) send (true, false) and resetAllViews(true). With any other
	 * adapter type only m_iLayoutState is updated.
	 */
	public void ShowOrHideOnRotationChange(){
		Logger.enter();
		
		WindowManager wmWindowManager = (WindowManager) m_Context.getSystemService(android.content.Context.WINDOW_SERVICE);
		
		Display dDisplay = wmWindowManager.getDefaultDisplay();
		
		PagerAdapter pacAdapter = ImageViewPager.this.getAdapter();
		
		 
		switch(dDisplay.getRotation()){
		
		case Surface.ROTATION_0:
			
			Logger.i("ROTATION_0");
			
			m_iLayoutState = Surface.ROTATION_0;
			
			if(pacAdapter instanceof ImageFragmentAdapter){
				
				setCallbackGalleryForRotation(((ImageFragmentAdapter) pacAdapter).getCallback());
				
				if(m_igCallbackForRotation != null){
					m_igCallbackForRotation.onGallerySingleTap(true, true);
				}
				ImageFragmentAdapter imageFragmentAdapter = (ImageFragmentAdapter) pacAdapter;
				imageFragmentAdapter.resetAllViews(false);
			}			
		break;
		
		case Surface.ROTATION_90:
			Logger.i("ROTATION_90");
			
			m_iLayoutState = Surface.ROTATION_90;
			
			
			if(pacAdapter instanceof ImageFragmentAdapter){
				
				setCallbackGalleryForRotation(((ImageFragmentAdapter) pacAdapter).getCallback());

				if(m_igCallbackForRotation != null){
					m_igCallbackForRotation.onGallerySingleTap(true, false);
				}
				ImageFragmentAdapter imageFragmentAdapter = (ImageFragmentAdapter) pacAdapter;
				imageFragmentAdapter.resetAllViews(true);
			}
	     	
		break;	
		
		case Surface.ROTATION_180:
			Logger.i("ROTATION_180");
			
			m_iLayoutState = Surface.ROTATION_180;

			
			if(pacAdapter instanceof ImageFragmentAdapter){
				
				setCallbackGalleryForRotation(((ImageFragmentAdapter) pacAdapter).getCallback());

				if(m_igCallbackForRotation != null){
					m_igCallbackForRotation.onGallerySingleTap(true, true);
				}
				ImageFragmentAdapter imageFragmentAdapter = (ImageFragmentAdapter) pacAdapter;
				imageFragmentAdapter.resetAllViews(false);
			}
			
	     	
		break;	
		
		case Surface.ROTATION_270:
			Logger.i("ROTATION_270");
			
			m_iLayoutState = Surface.ROTATION_270;
	     	
			
			if(pacAdapter instanceof ImageFragmentAdapter){
				
				setCallbackGalleryForRotation(((ImageFragmentAdapter) pacAdapter).getCallback());

				if(m_igCallbackForRotation != null){
					m_igCallbackForRotation.onGallerySingleTap(true, false);
				}
				ImageFragmentAdapter imageFragmentAdapter = (ImageFragmentAdapter) pacAdapter;
				imageFragmentAdapter.resetAllViews(true);
			}
			
		break;	
		}
	}
		
	public void setCallbackGalleryForRotation(IGalleryInterface _callback){
		m_igCallbackForRotation = _callback;
	}
	
	/**
	 * Returning false tells the pager that no child can scroll by dx, so horizontal drags always
	 * go to paging.
	 */
	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		Logger.enter();
		PagerAdapter pagerAdapter = ImageViewPager.this.getAdapter();
		if(pagerAdapter instanceof ImageFragmentAdapter){
			ImageFragmentAdapter imageFragmentAdapter = (ImageFragmentAdapter) pagerAdapter;
			ImageFragment imageFragment = (ImageFragment) imageFragmentAdapter.getFragment(ImageViewPager.this.getCurrentItem());
			
		}				

		return false;
	}


}//Class-end
