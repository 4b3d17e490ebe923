/*
 * A full-screen preview activity. The surface callback opens the camera and starts the preview,
 * and each preview frame is passed to a QR reader. The first successful decode releases the camera
 * and finishes with RESULT_OK and the decoded text. The camera is also released in onPause and
 * surfaceDestroyed. releaseCamera nulls the field, so repeated calls do nothing.
 */
package com.Renrivo.android.barcode.activities;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.Renrivo.android.helpers.Logger;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

/**
 * QR scanner: decodes the camera's preview frames (zxing) and returns the first code's text as
 * INTENT_QR_CODE_RESULT.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback
{
    public static final int REQUEST_IMAGE_CAPTURE = 0x0A;
    public static final String INTENT_QR_CODE_RESULT = "INTENT_QR_CODE_RESULT";

    private final QRCodeReader m_reader = new QRCodeReader();
    private Camera m_camera;

    @Override
    protected void onCreate(Bundle _savedInstanceState)
    {
        super.onCreate(_savedInstanceState);
        SurfaceView svPreview = new SurfaceView(this);
        setContentView(svPreview);
        svPreview.getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder _holder)
    {
        try
        {
            // Any failure in these steps releases whatever was opened and closes the activity
            // without setting a result.
            m_camera = Camera.open();
            // This only rotates the on-screen preview for portrait; the frame bytes given to
            // onPreviewFrame keep the sensor's orientation.
            m_camera.setDisplayOrientation(90);
            m_camera.setPreviewDisplay(_holder);
            m_camera.setPreviewCallback(this);
            m_camera.startPreview();
        }
        catch (Exception e)
        {
            Logger.e("Kamera nicht verfügbar: " + e);
            releaseCamera();
            finish();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder _holder, int _iFormat, int _iWidth, int _iHeight)
    {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder _holder)
    {
        releaseCamera();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        releaseCamera();
    }

    @Override
    public void onPreviewFrame(byte[] _baData, Camera _camera)
    {
        Camera.Size size = _camera.getParameters().getPreviewSize();
        try
        {
            // The whole frame is used as the luminance source; the preview's default NV21 data
            // begins with its Y plane, which is what PlanarYUVLuminanceSource reads.
            Result result = m_reader.decode(new BinaryBitmap(new HybridBinarizer(
                    new PlanarYUVLuminanceSource(_baData, size.width, size.height, 0, 0, size.width, size.height, false))));
            releaseCamera();
            setResult(RESULT_OK, new Intent().putExtra(INTENT_QR_CODE_RESULT, result.getText()));
            finish();
        }
        catch (ReaderException e)
        {
            // no QR code in this frame
        }
        finally
        {
            // The reader is reset after every frame, decoded or not, so no state carries over to
            // the next frame.
            m_reader.reset();
        }
    }

    private void releaseCamera()
    {
        if (m_camera != null)
        {
            // The callback is removed first so that no further frame reaches a released camera.
            m_camera.setPreviewCallback(null);
            m_camera.stopPreview();
            m_camera.release();
            m_camera = null;
        }
    }
}
