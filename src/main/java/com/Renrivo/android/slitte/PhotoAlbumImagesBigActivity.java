/*
 * A full-screen, swipeable image viewer. It takes either an album extra (its images are reloaded
 * from the database on a background thread) or a list of image URLs, and turns each image into a
 * Bundle. On the UI thread it hands those Bundles to an ImageFragmentAdapter and jumps to the
 * start page. A tap toggles the action bar and the image descriptions together, with a 500 ms lock
 * against repeated toggles. The share action follows the selected page through setShareIntent,
 * which reads the album's image list, so it sets nothing while no album has been received.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;

import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.imageviewer.IGalleryInterface;
import com.Renrivo.android.imageviewer.ImageViewPager;
import com.Renrivo.android.slitte.adapters.ImageFragmentAdapter;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.AlbumImage;
import com.Renrivo.android.slitte.utils.analytics.AnalyticsHelper;
import com.Renrivo.android.slitte.widgets.JazzyViewPager;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumImagesBigActivity extends BaseFragmentActivity implements IGalleryInterface
{
  /**
   * Read only in the album branch of handleIntent and defaults to 0.
   */
  public static final String                INTENT_EXTRA_POSITION_DATA = "INTENT_EXTRA_POSITION_DATA";
  /**
   * handleIntent checks this key before INTENT_EXTRA_IMAGE_URLS, so an intent carrying both is
   * shown as an album.
   */
  public static final String                INTENT_EXTRA_ALBUM_DATA    = "INTENT_EXTRA_ALBUM_DATA";
  public static final String                INTENT_EXTRA_IMAGE_URLS    = "INTENT_EXTRA_IMAGE_URLS";

  private ImageViewPager                    m_vpImagesBig;
  private ImageFragmentAdapter              m_ifaImageAdapter;
  private ShareActionProvider               m_shareActionProvider;
  private Album                             m_album;
  private int                               m_nPosition;
  /**
   * Set to true on a handled tap and cleared 500 ms later by a posted Runnable; onGallerySingleTap
   * ignores taps arriving in between.
   */
  private boolean                           m_bToogleLock              = false;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    Logger.enter();
    // Window features must be requested before content is set, so this precedes setContentView;
    // the overlay lets the action bar float over the pager.
    requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_photoimages_gallery_big);

    m_vpImagesBig = (ImageViewPager) findViewById(R.id.vpImagePager);
    m_vpImagesBig.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
    m_vpImagesBig.setFadeEnabled(true);
    m_vpImagesBig.setPageMargin(30);
    m_vpImagesBig.setOnClickListener(new View.OnClickListener()
    {
      
      @Override
      public void onClick(View v)
      {
        // Both flags are the negation of the bar's current visibility: with the bar showing, both
        // are false, which hides the bar and the descriptions.
        onGallerySingleTap(!getSupportActionBar().isShowing(), !getSupportActionBar().isShowing());
      }
    });

    if(getIntent() != null)
      handleIntent(getIntent());
  }

  @Override
  protected void onNewIntent(Intent intent)
  {
    Logger.enter();
    handleIntent(intent);
  }

  @Override
  protected void onResume()
  {
    Logger.enter();
    super.onResume();
    SlitteApp.setIsActivityInForground(true);
  }

  @Override
  protected void onStart()
  {
    Logger.enter();
    super.onStart();    
    AnalyticsHelper.getTracker(SlitteApp.getAppContext()).sendView("FotoAlbumVollbild");
  }

  @Override
  protected void onStop()
  {
    Logger.enter();
    super.onStop();
  }

  @Override
  protected void onPause()
  {
    Logger.enter();
    super.onPause();
    SlitteApp.setIsActivityInForground(false);
  }

  @Override
  protected void onDestroy()
  {
    Logger.enter();
    // Adapter views are cleared first; the view tree is still reachable through findViewById after
    // super.onDestroy, so unbinding can follow.
    if(m_ifaImageAdapter != null)
      m_ifaImageAdapter.clearViews();

    super.onDestroy();

    unbindDrawables(findViewById(R.id.vpImagePager));
  }

  /**
   * Walks the view tree depth first, detaching background drawable callbacks and emptying each
   * ViewGroup after its children are visited. AdapterView is skipped because it does not support
   * removeAllViews.
   */
  private void unbindDrawables(View view)
  {
    if(view.getBackground() != null)
    {
      view.getBackground().setCallback(null);
    }
    if(view instanceof ViewGroup && !(view instanceof AdapterView))
    {
      for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
      {
        unbindDrawables(((ViewGroup) view).getChildAt(i));
      }
      ((ViewGroup) view).removeAllViews();
    }
  }

  /**
   * Handle the incomming intent
   * 
   * @param _intent
   */
  private void handleIntent(final Intent _intent)
  {
    Logger.enter();
    if(_intent == null)
    {
      // A null intent closes the viewer instead of showing an empty pager.
      finish();
    }
    else
    {
      try
      {
        if(_intent.hasExtra(INTENT_EXTRA_ALBUM_DATA))
        {
          m_nPosition = _intent.getIntExtra(INTENT_EXTRA_POSITION_DATA, 0);
          m_album = _intent.getParcelableExtra(INTENT_EXTRA_ALBUM_DATA);
          // The title is set immediately from the parcelled album, before its images are loaded.
          getSupportActionBar().setTitle(m_album.getName());
          TaskExecutor.executeAsynchronous(new Runnable()
          {
            @Override
            public void run()
            {
              m_ifaImageAdapter = new ImageFragmentAdapter(PhotoAlbumImagesBigActivity.this, m_vpImagesBig, true);
              // The album's image list is replaced with the rows stored for its id, so images in
              // the parcel are not used.
              m_album.setImages(DBAlbumsManager.getInstance().getAlbumImages(m_album.getId()));
              // View and adapter updates are posted back to the UI thread once the database read
              // is done.
              PhotoAlbumImagesBigActivity.this.runOnUiThread(new Runnable()
              {
                @Override
                public void run()
                {
                  List<Bundle> lBundleList = new ArrayList<Bundle>();
                  for (AlbumImage albumImage : m_album.getImages())
                  {
                    Bundle bundleImage = new Bundle();
                    // Each source goes through convertURL, and the image name becomes its
                    // description.
                    bundleImage.putString("image_scource", StaticMethods.convertURL(albumImage.getSource()));
                    bundleImage.putString("image_description", albumImage.getName());
                    lBundleList.add(bundleImage);
                  }
                  m_ifaImageAdapter.addImageViews(lBundleList);
                  m_ifaImageAdapter.showOrHideImageDescription(true);                  
                  // The share target is set before the jump. Passing false to setCurrentItem moves
                  // to the page without a scroll animation.
                  setShareIntent(m_nPosition);
                  m_vpImagesBig.setCurrentItem(m_nPosition, false);
                }
              });
            }          
          });
        }
        else if(_intent.hasExtra(INTENT_EXTRA_IMAGE_URLS))
        {
          final ArrayList<String> imageURLs = _intent.getStringArrayListExtra(INTENT_EXTRA_IMAGE_URLS);          
          TaskExecutor.executeAsynchronous(new Runnable()
          {
            
            @Override
            public void run()
            {
              m_ifaImageAdapter = new ImageFragmentAdapter(PhotoAlbumImagesBigActivity.this, m_vpImagesBig, true);
              PhotoAlbumImagesBigActivity.this.runOnUiThread(new Runnable()
              {
                @Override
                public void run()
                {
                  List<Bundle> lBundleList = new ArrayList<Bundle>();
                  for (String imageUrl: imageURLs)
                  {
                    Bundle bundleImage = new Bundle();
                    bundleImage.putString("image_scource", StaticMethods.convertURL(imageUrl));
                    // URL images carry no description text.
                    bundleImage.putString("image_description", null);
                    lBundleList.add(bundleImage);
                  }
                  m_ifaImageAdapter.addImageViews(lBundleList);
                  m_ifaImageAdapter.showOrHideImageDescription(true);                  
                  setShareIntent(m_nPosition);
                  m_vpImagesBig.setCurrentItem(m_nPosition, false);
                }
              });
            }
          });
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();        
      }        
    }
  }

  @Override
  public void onBackPressed()
  {
    Logger.enter();
    // Back finishes the activity directly instead of deferring to the default behaviour.
    finish();
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu)
  {
    getMenuInflater().inflate(R.menu.menu_ticker_detail, menu);
    MenuItem item = menu.findItem(R.id.menu_item_ticker_share);
    m_shareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
    // The menu may be built before or after the asynchronous load finishes. If the pages already
    // exist, the share target is set here; otherwise the load's own setShareIntent call does it
    // once the provider exists.
    if(m_ifaImageAdapter != null && m_ifaImageAdapter.getCount() > 0)
      setShareIntent(m_vpImagesBig.getCurrentItem());
    return true;
  }

  /**
   * Set the share intent for the current image
   * 
   * @param _iSelectedPage
   */
  private void setShareIntent(int _iSelectedPage)
  {
    // A position outside the image list, for example position 5 in a 3-image album, sets nothing.
    if(m_shareActionProvider != null && m_album != null && _iSelectedPage < m_album.getImages().size() && !TextUtils.isEmpty(m_album.getImages().get(_iSelectedPage).getSource()))
    {
      // The file name is the last path segment of the source, e.g. "a/b/photo.jpg" yields
      // "photo.jpg", which is looked up as a stored album image.
      String straSplits[] = m_album.getImages().get(_iSelectedPage).getSource().split("/");
      if(straSplits != null)
      {
        Uri imageUri = Uri.fromFile(new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.AlbumImage, straSplits[straSplits.length-1])));
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
        shareIntent.setType("image/*");
        m_shareActionProvider.setShareIntent(shareIntent);
      }
    }
  }
  
  @Override
  public void onGallerySingleTap(Boolean _fShowDesription, Boolean _fShowBars)
  {
    Logger.enter();
    if(!m_bToogleLock)
    {
      m_bToogleLock = true;
      // The reset is posted through the pager's handler, so it runs on the UI thread after 500 ms.
      m_vpImagesBig.postDelayed(new Runnable()
      {
        @Override
        public void run()
        {
          Logger.enter();
          m_bToogleLock = false;
        }
      }, 500);
      // A null flag means toggle; a non-null value forces the bar shown or hidden.
      if(_fShowBars != null)
      {
        if(!_fShowBars)
        {
          if(getSupportActionBar().isShowing())
          {
            getSupportActionBar().hide();
          }
        }
        else
        {
          // The bar is only shown while the pager's m_iLayoutState is 0 or 180; any other value
          // leaves it hidden even when showing was requested.
          if(!getSupportActionBar().isShowing() && (m_vpImagesBig.m_iLayoutState == 0 || m_vpImagesBig.m_iLayoutState == 180))
          {
            getSupportActionBar().show();
          }
        }
      }
      else
      {
        // try to toogle
        if(!getSupportActionBar().isShowing())
        {
          if(m_vpImagesBig.m_iLayoutState == 0 || m_vpImagesBig.m_iLayoutState == 180)
            getSupportActionBar().show();
        }
        else
        {
          getSupportActionBar().hide();
        }
      }

      // Descriptions follow the same rule: an explicit flag is applied, and null flips the
      // adapter's current getShowDescription state.
      if(m_ifaImageAdapter != null)
      {
        if(_fShowDesription != null)
        {
          m_ifaImageAdapter.showOrHideImageDescription(_fShowDesription);
        }
        else
        {
          if(m_ifaImageAdapter.getShowDescription())
          {
            m_ifaImageAdapter.showOrHideImageDescription(false);
          }
          else
          {
            m_ifaImageAdapter.showOrHideImageDescription(true);
          }
        }
      }
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item)
  {
    Logger.enter();
    switch(item.getItemId())
    {
      case android.R.id.home:
        // Home acts like back, but the super call still runs afterwards and its result is
        // returned.
        onBackPressed();
        break;
      default:
        break;
    }
    return super.onOptionsItemSelected(item);
  }

  @Override
  public void onPageSelected(int _iPageIndex)
  {
    // Each page change points the share action at that page's image.
    setShareIntent(_iPageIndex);
  }
}
