/*
 * Lists an album's images, received as a parcelable intent extra, in a grid. onCreate reads the
 * album, sets an icon text as the grid's empty view and loads the album's images from the database
 * in a background task. Once loaded, the images are stored back into the album and shown through
 * an adapter that builds square cells; each image that has finished loading is written to a file
 * in the background if that file does not exist yet. A tap starts PhotoAlbumImagesBigActivity with
 * the album and the tapped position.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.IconTextView;
import android.widget.ImageView;

import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.data.NewImageLoader;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.data.model.AlbumImage;
import com.Renrivo.android.slitte.manager.ColorManager;
import com.Renrivo.android.slitte.manager.TabResourceManager;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.utils.thread.TaskExecutor;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The images of one album as a grid; a tap shows the image full screen.
 */
public class PhotoAlbumImagesActivity extends BaseFragmentActivity implements AdapterView.OnItemClickListener {
    private Album m_album;
    private GridView m_gvImages;

    @Override
    protected void onCreate(Bundle _savedInstanceState) {
        Logger.enter();
        super.onCreate(_savedInstanceState);
        setContentView(R.layout.activity_photo_album_images);
        // The key is PhotoAlbumImagesBigActivity's constant, so both activities pass the album
        // under one name; without an album there is nothing to show.
        m_album = getIntent().getParcelableExtra(PhotoAlbumImagesBigActivity.INTENT_EXTRA_ALBUM_DATA);
        if (m_album == null) {
            finish();
            return;
        }
        setTitle(m_album.getName());

        IconTextView itvEmpty = (IconTextView) findViewById(R.id.itvAlbumImagesEmpty);
        String strIcon = getIntent().getStringExtra("INTENT_EXTRA_TAPP_ICON");
        // The icon name from the intent, or "fotos" when it is absent, is mapped by
        // TabResourceManager and wrapped in braces for IconTextView to draw as an icon.
        itvEmpty.setText("{" + TabResourceManager.getInstance().getFontAwesomeIcon(strIcon != null ? strIcon : "fotos") + "}");
        itvEmpty.setTextColor(ColorManager.get24Percent());

        m_gvImages = (GridView) findViewById(R.id.gvAlbumImages);
        // The empty view shows while the grid has no adapter or no items, which covers both the
        // loading time and an album without images.
        m_gvImages.setEmptyView(itvEmpty);
        m_gvImages.setOnItemClickListener(this);

        TaskExecutor.executeAsyncTask(new AsyncTask<Long, Void, ArrayList<AlbumImage>>() {
            @Override
            protected ArrayList<AlbumImage> doInBackground(Long... _ids) {
                // The album ID passed to executeAsyncTask arrives here as the first parameter.
                return DBAlbumsManager.getInstance().getAlbumImages(_ids[0]);
            }

            @Override
            protected void onPostExecute(ArrayList<AlbumImage> _images) {
                // A null result becomes an empty list, so getImages never hands the adapter or the
                // later intent null.
                m_album.setImages(_images != null ? _images : new ArrayList<AlbumImage>());
                // Resource ID 0 is never inflated, because getView is overridden and builds its
                // views itself.
                m_gvImages.setAdapter(new ArrayAdapter<AlbumImage>(PhotoAlbumImagesActivity.this, 0, m_album.getImages()) {
                    @Override
                    public View getView(int _position, View _convertView, ViewGroup _parent) {
                        ImageView imageView = (ImageView) _convertView;
                        // Only new cells are set up; a recycled cell keeps its scale type and
                        // size, and only its image changes.
                        if (imageView == null) {
                            imageView = new ImageView(getContext());
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            // Width fills the column (-1 is MATCH_PARENT) and height equals the
                            // column width, so each cell is square.
                            int iSize = ((GridView) _parent).getColumnWidth();
                            imageView.setLayoutParams(new AbsListView.LayoutParams(-1, iSize));
                        }
                        final ImageView ivLoaded = imageView;
                        final String strSource = getItem(_position).getSource();
                        // When the image has loaded into the view, the callback saves it to the
                        // file cache; ivLoaded is a final copy so the anonymous class may use it.
                        NewImageLoader.getINSTANCE().loadImage(strSource, imageView, new ICallback() {
                            @Override
                            public void callback() {
                                cacheImage(strSource, ivLoaded);
                            }
                        });
                        return imageView;
                    }
                });
            }
        }, m_album.getId());
    }

    /**
     * Keeps the loaded image as the album image file that the full-screen view shares.
     */
    private void cacheImage(String _strSource, ImageView _imageView) {
        // The file name is the part of the source after the last slash, e.g. "a/b/c.jpg" gives
        // "c.jpg"; a source without a slash is used whole, since lastIndexOf returns -1.
        final File file = new File(FileManager.getImagePath(this, FileManager.eImageTypes.AlbumImage,
                _strSource.substring(_strSource.lastIndexOf('/') + 1)));
        // An existing file is not written again, and only a BitmapDrawable has a bitmap to save.
        if (file.exists() || !(_imageView.getDrawable() instanceof BitmapDrawable)) {
            return;
        }
        // The bitmap is taken on the calling thread; only compressing and writing run on the
        // background thread.
        final Bitmap bitmap = ((BitmapDrawable) _imageView.getDrawable()).getBitmap();
        TaskExecutor.executeAsynchronous(new Runnable() {
            @Override
            public void run() {
                try {
                    FileOutputStream out = new FileOutputStream(file);
                    // JPEG at quality 90; any failure, such as an unwritable path, is only logged.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> _parent, View _view, int _position, long _id) {
        Intent intent = new Intent(this, PhotoAlbumImagesBigActivity.class);
        // The album carries the images loaded above, so the large view gets the same list as the
        // grid together with the tapped index.
        intent.putExtra(PhotoAlbumImagesBigActivity.INTENT_EXTRA_ALBUM_DATA, m_album);
        intent.putExtra(PhotoAlbumImagesBigActivity.INTENT_EXTRA_POSITION_DATA, _position);
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem _item) {
        if (_item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(_item);
    }
}
