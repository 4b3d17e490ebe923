/*
 * Opens PhotoAlbumImagesBigActivity with the requested image URLs as the INTENT_EXTRA_IMAGE_URLS
 * extra. Nothing starts without an activity or with a null or empty list, and the page is never
 * sent a reply.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import android.content.Intent;

import com.Renrivo.android.slitte.PhotoAlbumImagesBigActivity;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

import java.util.ArrayList;

public class ShowPictureCall extends BaseChaynsCall {

    @JSONRequired
    private ArrayList<String> urls;

    @Override
    public void call(NewChaynsRequestHandler _requestHandler) {

        if (_requestHandler.getActivity() != null && this.urls != null && this.urls.size() > 0) {
            Intent intent = new Intent(_requestHandler.getActivity(), PhotoAlbumImagesBigActivity.class);
            // ArrayList is Serializable, so the list travels through Intent.putExtra's
            // Serializable overload.
            intent.putExtra("INTENT_EXTRA_IMAGE_URLS", urls);
            _requestHandler.getActivity().startActivity(intent);
        }
    }
}
