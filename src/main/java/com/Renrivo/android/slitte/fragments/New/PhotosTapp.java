/*
 * Shows the albums stored in the local database as a list. The list reloads whenever a successful
 * album update or full data update is reported on the event bus. Loading runs in a background task
 * and hands the result to an adapter that inflates one row per album and asks the image loader for
 * its thumbnail. Tapping an album posts its id for another component to open. Bus registration
 * lasts from onCreate to onDestroy.
 */
package com.Renrivo.android.slitte.fragments.New;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.Renrivo.android.database.manager.DBAlbumsManager;
import com.Renrivo.android.helpers.Logger;
import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.data.NewImageLoader;
import com.Renrivo.android.slitte.data.model.Album;
import com.Renrivo.android.slitte.events.OnSelectAlbumEvent;
import com.Renrivo.android.slitte.events.OnUpdateCompleteEvent;
import com.Renrivo.android.slitte.fragments.base.BaseListFragment;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * The Albums tapp: the location's photo albums; selecting one opens its images.
 */
public class PhotosTapp extends BaseListFragment {

    @Override
    public void onCreate(Bundle _savedInstanceState) {
        super.onCreate(_savedInstanceState);
        // Registered here and unregistered in onDestroy, so update events can also arrive while
        // the view is gone; the isAdded check in onUpdateComplete covers that case.
        EventBus.getInstance().register(this);
    }

    @Override
    public void onActivityCreated(Bundle _savedInstanceState) {
        super.onActivityCreated(_savedInstanceState);
        // The header row is added as not selectable and with null data, so position 0 is never an
        // album.
        getListView().addHeaderView(LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_dummy_header, getListView(), false), null, false);
        getListView().setOnScrollListener(this);
        setEmptyText(getString(R.string.albums_empty));
        initFragment();
    }

    @Override
    public void onDestroy() {
        EventBus.getInstance().unregister(this);
        super.onDestroy();
    }

    /**
     * Lists the albums stored from the server.
     */
    public void initFragment() {
        Logger.enter();
        TaskExecutor.executeAsyncTask(new AsyncTask<String, Void, ArrayList<Album>>() {
            @Override
            protected ArrayList<Album> doInBackground(String... _params) {
                return DBAlbumsManager.getInstance().getAlbums();
            }

            @Override
            protected void onPostExecute(ArrayList<Album> _albums) {
                if (getActivity() != null) {
                    // Skipped when the fragment has been detached in the meantime; a null result
                    // gives an empty adapter, so the empty text is shown.
                    setListAdapter(new AlbumAdapter(_albums != null ? _albums : new ArrayList<Album>()));
                }
            }
        }, "");
    }

    @Subscribe
    public void onUpdateComplete(OnUpdateCompleteEvent _event) {
        // Only successful updates of album data or of all data trigger a reload, and only while
        // the fragment is attached.
        if (_event.isSuccess() && (_event.getDataType() == Globals.eDataTypes.Album
                || _event.getDataType() == Globals.eDataTypes.All) && isAdded()) {
            initFragment();
        }
    }

    @Override
    public void onListItemClick(ListView _listView, View _view, int _position, long _id) {
        // getItemAtPosition accounts for the header row; the header's data is null, which the
        // check below skips.
        Album album = (Album) _listView.getItemAtPosition(_position);
        if (album != null) {
            EventBus.getInstance().post(new OnSelectAlbumEvent(String.valueOf(album.getId())));
        }
    }

    private class AlbumAdapter extends ArrayAdapter<Album> {
        AlbumAdapter(ArrayList<Album> _albums) {
            // getView is overridden and never calls super, so the resource id 0 passed here is not
            // used for rows.
            super(getActivity(), 0, _albums);
        }

        @Override
        public View getView(int _position, View _convertView, ViewGroup _parent) {
            // Recycled rows are reused; only a fresh row is inflated.
            if (_convertView == null) {
                _convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_album, _parent, false);
            }
            Album album = getItem(_position);
            ((TextView) _convertView.findViewById(R.id.tvAlbumName)).setText(album.getName());
            ((TextView) _convertView.findViewById(R.id.tvAlbumDescription)).setText(album.getDescription());
            NewImageLoader.getINSTANCE().loadNewsAlbum(album, (ImageView) _convertView.findViewById(R.id.ivAlbumThumbnail));
            return _convertView;
        }
    }
}
