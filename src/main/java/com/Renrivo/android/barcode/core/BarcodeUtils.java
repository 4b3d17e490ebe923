/*
 * Renders text to a QR code bitmap with zxing. The encoder scales its module matrix to the
 * requested size, and the matrix is copied pixel by pixel into an ARGB bitmap.
 */
package com.Renrivo.android.barcode.core;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.Renrivo.android.helpers.Logger;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.EnumMap;
import java.util.Map;

/** QR code bitmaps (zxing). */
public class BarcodeUtils
{
    /** @return the QR code of _strContent, black on white, or null if it cannot be encoded */
    public static Bitmap createQRCode(String _strContent, int _iWidth, int _iHeight)
    {
        Map<EncodeHintType, Object> hints = new EnumMap<EncodeHintType, Object>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        // Asks for a one-module quiet zone instead of zxing's wider default.
        hints.put(EncodeHintType.MARGIN, 1);
        try
        {
            BitMatrix matrix = new QRCodeWriter().encode(_strContent, BarcodeFormat.QR_CODE, _iWidth, _iHeight, hints);
            // The buffer is row-major: pixel (x, y) sits at y * width + x, so with width 200 the
            // pixel (3, 2) is index 403.
            int[] iaPixels = new int[_iWidth * _iHeight];
            for (int y = 0; y < _iHeight; y++)
            {
                for (int x = 0; x < _iWidth; x++)
                {
                    iaPixels[y * _iWidth + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(iaPixels, _iWidth, _iHeight, Bitmap.Config.ARGB_8888);
        }
        catch (WriterException | IllegalArgumentException e)
        {
            Logger.e("QR-Code: " + e.getMessage());
            return null;
        }
    }
}
