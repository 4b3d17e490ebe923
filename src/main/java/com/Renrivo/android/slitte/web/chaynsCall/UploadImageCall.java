/*
 * Lets the user pick an image from the gallery or take a new photo, and reports the result to the
 * page. Before the chooser starts, a callback is registered on the web view together with the size
 * options. That callback wraps the delivered value in a response object and injects it into the
 * page function named by callback. The camera intent writes to a fixed cache file. The chooser is
 * started for result under INTENT_IMAGE_CHOOSER, so the activity's result handling sees that
 * request code.
 */
package com.Renrivo.android.slitte.web.chaynsCall;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.data.FileManager;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.web.NewChaynsRequestHandler;
import com.Renrivo.android.slitte.web.chaynsCall.validation.JSONRequired;

import java.io.File;
import java.io.IOException;

public class UploadImageCall extends BaseChaynsCall
{
    /**
     * Request code given to startActivityForResult for the chooser.
     */
    public static final int INTENT_IMAGE_CHOOSER = 0x00002037;

    /**
     * Name of the page's JavaScript function that receives the result; marked as a required JSON
     * field.
     */
    @JSONRequired
    private String callback;
    /**
     * Optional size limits handed to the web view with the callback; null unless the request sets
     * them.
     */
    private Options options;

    @Override
    public void call(final NewChaynsRequestHandler _requestHandler)
    {
        if (_requestHandler.getWebView() == null || _requestHandler.getActivity() == null)
        {
            return;
        }
        // Registered before the chooser starts, so the callback is in place when the result comes
        // back.
        _requestHandler.getWebView().setFileChooserCallback(new IValueCallback<String>()
        {
            @Override
            public void callback(String Value)
            {
                injectJavascript(_requestHandler, callback, new UploadImageCallResponse(Value));
            }
        }, options);
        final Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickIntent.setType("image/*");

        final Intent takePhotoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Every capture reuses the same cache.jpg path. If createNewFile fails, the error is only
        // printed and the intent still points at that file.
        File photoFile = new File(FileManager.getImagePath(SlitteApp.getAppContext(), FileManager.eImageTypes.CameraPicture, "cache.jpg"));
        try
        {
            photoFile.createNewFile();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        Uri outputUri = Uri.fromFile(photoFile);
        takePhotoIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);

        String pickTitle = SlitteApp.getAppContext().getResources().getString(R.string.chaynscall_file_chooser);
        Intent chooserIntent = Intent.createChooser(pickIntent, pickTitle);

        // Adding the camera intent as an initial intent makes the chooser offer it next to the
        // gallery pickers.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, new Intent[]{ takePhotoIntent });
        // Marks a picture choice as pending on the web view before the picker activity starts.
        _requestHandler.getWebView().setIsChoosePicture(true);
        _requestHandler.getActivity().startActivityForResult(chooserIntent, INTENT_IMAGE_CHOOSER);
    }

    /**
     * Payload injected into the page callback; the value from the web view is placed under url.
     */
    private class UploadImageCallResponse
    {
        private String url;

        public UploadImageCallResponse(String _url)
        {
            url = _url;
        }
    }

    /**
     * Size limits read from the request; both stay 0 when absent.
     */
    public class Options
    {
        private int maxWidth;
        private int maxHeight;

        public int getMaxWidth()
        {
            return maxWidth;
        }

        public int getMaxHeight()
        {
            return maxHeight;
        }
    }
}
