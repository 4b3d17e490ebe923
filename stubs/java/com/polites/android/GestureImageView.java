// Stand-in for com.polites.android.GestureImageView (not served): an ImageView that zooms on pinch, pans on drag and resets on double tap.
package com.polites.android;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

public class GestureImageView extends ImageView {
    private static final float MAX_SCALE = 5f;

    private Matrix m_matrix;
    private float m_fScale = 1f;
    private final ScaleGestureDetector m_scaleDetector;
    private final GestureDetector m_gestureDetector;

    public GestureImageView(Context _context) {
        this(_context, null);
    }

    public GestureImageView(Context _context, AttributeSet _attrs) {
        super(_context, _attrs);
        m_matrix = new Matrix();
        setScaleType(ScaleType.MATRIX);
        m_scaleDetector = new ScaleGestureDetector(_context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector _detector) {
                float factor = Math.max(1f, Math.min(MAX_SCALE, m_fScale * _detector.getScaleFactor())) / m_fScale;
                m_fScale *= factor;
                m_matrix.postScale(factor, factor, _detector.getFocusX(), _detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        m_gestureDetector = new GestureDetector(_context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent _e) {
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent _e1, MotionEvent _e2, float _dx, float _dy) {
                if (m_fScale > 1f) {
                    m_matrix.postTranslate(-_dx, -_dy);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent _e) {
                fitImage();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent _e) {
                passTap();
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable _drawable) {
        super.setImageDrawable(_drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int _w, int _h, int _oldW, int _oldH) {
        super.onSizeChanged(_w, _h, _oldW, _oldH);
        fitImage();
    }

    @Override
    public boolean onTouchEvent(MotionEvent _event) {
        m_scaleDetector.onTouchEvent(_event);
        m_gestureDetector.onTouchEvent(_event);
        return true;
    }

    /** The whole image centred in the view, unzoomed. */
    private void fitImage() {
        Drawable drawable = getDrawable();
        if (m_matrix == null || drawable == null || getWidth() == 0 || drawable.getIntrinsicWidth() <= 0) {
            return;
        }
        m_matrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        m_fScale = 1f;
        setImageMatrix(m_matrix);
    }

    /** Keeps the zoomed image over the view: no empty edge where the image is larger, centred where smaller. */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            RectF rect = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            m_matrix.mapRect(rect);
            m_matrix.postTranslate(correction(rect.left, rect.right, getWidth()), correction(rect.top, rect.bottom, getHeight()));
        }
        setImageMatrix(m_matrix);
    }

    private static float correction(float _start, float _end, int _size) {
        if (_end - _start <= _size) {
            return (_size - (_end - _start)) / 2 - _start;
        }
        if (_start > 0) {
            return -_start;
        }
        return _end < _size ? _size - _end : 0;
    }

    /** A single tap is a click of this view, or else of the nearest ancestor that listens for clicks. */
    private void passTap() {
        if (hasOnClickListeners()) {
            performClick();
            return;
        }
        for (ViewParent parent = getParent(); parent instanceof View; parent = parent.getParent()) {
            if (((View) parent).hasOnClickListeners()) {
                ((View) parent).performClick();
                return;
            }
        }
    }
}
