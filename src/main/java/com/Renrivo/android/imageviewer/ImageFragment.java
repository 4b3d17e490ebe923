package com.Renrivo.android.imageviewer;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.adapters.ImageFragmentAdapter;
import com.Renrivo.android.slitte.data.NewImageLoader;
import com.polites.android.GestureImageView;

public class ImageFragment extends Fragment{

	//gestureimageview for showing the image
	private GestureImageView m_gvImageView = null;
	
	//textview where the description of the image is shown
	private TextView m_tvDescription = null;
	
	//Relativelayout with black transparent background
	private RelativeLayout m_rlDescriptionBackground = null;

	/**
	 * Held in a static, so every ImageFragment shares the pager set by the most recent newInstance
	 * call.
	 */
	private static ImageViewPager m_ivpViewPager = null;
	
	/**
	 * Static like the pager; null in a process the system restarted until newInstance runs.
	 */
	private static ImageFragmentAdapter m_ifaAdapter = null;
	
	//	Empty constructor, as per the Fragment documentation
    public ImageFragment() {
    	
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Logger.enter();
		super.onCreate(savedInstanceState);
	}

    /**
     * Copies _args into a fresh Bundle, then writes the index and description flag last, so those
     * two keys override any same-named keys in _args.
     */
    public static  ImageFragment newInstance(int _index, Bundle _args, boolean _fShowDescription, ImageViewPager _ivp, ImageFragmentAdapter _ifa) {
    	
    	ImageFragment fragment = new ImageFragment();
    	 	
        // Supply index input as an argument.
        Bundle bundleArgs = new Bundle();
        if (_args!= null){
        	bundleArgs.putAll(_args);
        }
        bundleArgs.putInt("image_view_index", _index);
        bundleArgs.putBoolean("image_view_show_description", _fShowDescription);
        fragment.setArguments(bundleArgs);
        
        // store image view and adapter
        m_ivpViewPager = _ivp;
        m_ifaAdapter = _ifa;
        
        return fragment;
    }
    
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        startLoadingContent();
	}
    
    /**
	 * starts to load the content ( images, icons, ect. )
	 */
	private void startLoadingContent(){
		Logger.enter();	
		
		Bundle bundleArgs = getArguments();
		
        // Only loads when the view exists; onCreateView returns early on a null container, which
        // leaves m_gvImageView null and skips the image load.
        if(bundleArgs!= null && bundleArgs.containsKey("image_scource") && m_gvImageView != null){
        	String strUrl = bundleArgs.getString("image_scource");
        	NewImageLoader.getINSTANCE().loadImage(strUrl, m_gvImageView, null, true);
        }
        
        if(bundleArgs!= null && bundleArgs.containsKey("image_description")){
        	
	        // A null or empty description hides the background, just as a missing key does.
	        if((bundleArgs.getString("image_description") != null) 
	        		&& (bundleArgs.getString("image_description").length() > 0)){
	        	if(m_tvDescription != null){
	        		m_tvDescription.setText(bundleArgs.getString("image_description"));
	        
	        		// If the show-description flag is missing, no visibility change is made at all
	        		// and the background keeps its layout state.
	        		if(bundleArgs != null && bundleArgs.containsKey("image_view_show_description")){
		    			// Shown only when both this fragment's flag and the adapter's global
		    			// setting are true; a fragment the system restored has no adapter yet, so
		    			// its own flag decides.
		    			if(bundleArgs.getBoolean("image_view_show_description") && (m_ifaAdapter == null || m_ifaAdapter.getShowDescription())){
		    				
		    				// Upright and upside-down rotations count as portrait (0); both
		    				// sideways rotations count as landscape (ROTATION_90).
		    				if(m_ivpViewPager == null || m_ivpViewPager.m_iLayoutState == Surface.ROTATION_0 
		    						|| m_ivpViewPager.m_iLayoutState == Surface.ROTATION_180){
		    					toggleDescriptionViewVisibility(Surface.ROTATION_0);
		    				} else{
		    					toggleDescriptionViewVisibility(Surface.ROTATION_90);
		    				}
		    			} else{
		    				toggleDescriptionViewVisibility(2);
		    			}
		    		}
	        	}
	        	else{
	        		// Without a text view there is nowhere to show the text, so the background is
	        		// hidden.
	        		toggleDescriptionViewVisibility(2);
	        	}
	        }
	        else{
	        	toggleDescriptionViewVisibility(2);
	        }
        }
        else{
        	toggleDescriptionViewVisibility(2);
        }
	}
	
	
	
    @Override
    public View onCreateView(LayoutInflater _inflater, ViewGroup _container, Bundle savedInstanceState) {
    	Logger.enter();
    	
        if (_container == null) {
            return null;
        }
        
        // attachToRoot is false because the pager attaches the fragment view itself.
        View view = _inflater.inflate(R.layout.item_gallery, _container, false);
        
        //initiate visuals
        
        m_gvImageView = (GestureImageView) view.findViewById(R.id.slideshow_photo);
                
        m_tvDescription = (TextView) view.findViewById(R.id.slideshow_description_land);
        
        m_rlDescriptionBackground = (RelativeLayout) view.findViewById(R.id.slideshow_text_background_land);
        
        return view;
      
    }

    		    
	    	    
    
    /**
     * toggles visibility for the description background on top of the image
     * @param _layoutType layout to use, 0 == portrait, 1 == landscape, 2 == hidden
     */
    public void toggleDescriptionViewVisibility(int _layoutType){
    		  	
    	Logger.enter();
    	
    	// Surface.ROTATION_0 is 0 and ROTATION_90 is 1, matching the documented portrait and
    	// landscape codes; 2 is ROTATION_180 and here means hidden.
    	if(_layoutType == Surface.ROTATION_0){
    		if(m_rlDescriptionBackground != null){
    			m_rlDescriptionBackground.setVisibility(View.VISIBLE);
    		}
    	} else if(_layoutType == Surface.ROTATION_90){
    		if(m_rlDescriptionBackground != null){
    			m_rlDescriptionBackground.setVisibility(View.VISIBLE);
    		}
    	} else if(_layoutType == 2){
    		if(m_rlDescriptionBackground != null){
    			m_rlDescriptionBackground.setVisibility(View.INVISIBLE);
    		}
    	} else{
    		// Any other value, for example ROTATION_270 (3), is only logged and leaves visibility
    		// unchanged.
    		Logger.e("Falschen Parameter uebergeben...");
    	}
    }
    
    /**
     * Getter for description text view
     * 
     * @return
     * 		m_tvDescription
     */
    public TextView getTvDescription(){
    	return m_tvDescription;
    }
}
