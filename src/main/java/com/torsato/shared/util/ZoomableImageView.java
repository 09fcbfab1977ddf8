/*
 * An ImageView that handles its own touches, panning with one finger and pinch-zooming with two.
 * It applies the result through its translation and scale properties. State carried between events
 * includes the last touch point, the zoom, the last two pinch separations and smoothed increments.
 * DOWN resets that state and pointer changes reset the pinch history. MOVE updates pan or zoom,
 * clamps the position to the zoomed bounds, then applies it.
 */
package com.torsato.shared.util;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.PointF;
import android.os.Build;
import android.view.MotionEvent;
import android.widget.ImageView;

public class ZoomableImageView extends ImageView
{
    /**
     * Cleared once a multi-finger move happens, so panning stays off until the next ACTION_DOWN,
     * even after fingers lift.
     */
    private boolean mMovingAllowed = true;
    /**
     * Offset in unscaled pixels; it is multiplied by mZoom when applied.
     */
    private PointF  mPosition      = new PointF();

    private PointF mLastTouch            = new PointF();
    private float  mZoom                 = 1;
    /**
     * -1 means no sample yet; zoom changes only once both previous separations exist.
     */
    private float  mLastSeparation1      = -1;
    private float  mLastSeparation2      = -1;
    private float  mLastZoomIncrement    = 0;
    private PointF mLastIncrement        = new PointF(0, 0);

    @SuppressLint("NewApi")
    public ZoomableImageView(Context context)
    {
        super(context);

        // Default to fitting this new ImageView to its parent bounds.
        setScaleType(ImageView.ScaleType.FIT_CENTER);

        // Starts at scale 1 to match mZoom.
        setScaleX(1);
        setScaleY(1);
    }

    @Override @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public boolean onTouchEvent(MotionEvent event)
    {
        float x = event.getX();
        float y = event.getY();

        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            mMovingAllowed = true;
            mLastTouch.set(x, y);
            mLastSeparation1 = -1;
            mLastSeparation2 = -1;
            mLastIncrement.set(0, 0);
            mLastZoomIncrement = 0;
        } else if (event.getActionMasked() == MotionEvent.ACTION_POINTER_DOWN || event.getActionMasked() == MotionEvent.ACTION_POINTER_UP)
        {
            // A finger placed or lifted starts a new pinch, so earlier separations and zoom
            // motion do not carry over.
            mLastSeparation1 = -1;
            mLastSeparation2 = -1;
            mLastZoomIncrement = 0;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE)
        {
            if (event.getPointerCount() == 1 && mMovingAllowed)
            {
                // Pan position when moving with 1 finger.
                float deltaX = x - mLastTouch.x;
                float deltaY = y - mLastTouch.y;
                // Exponential smoothing keeps 30% of the new delta and 70% of the last increment.
                // Deltas of 10 and 10 starting from 0 give 3, then 5.1.
                deltaX = 0.3f * deltaX + 0.7f * mLastIncrement.x;
                deltaY = 0.3f * deltaY + 0.7f * mLastIncrement.y;
                mPosition.x += deltaX;
                mPosition.y += deltaY;
                mLastSeparation1 = -1;
                mLastSeparation2 = -1;
                mLastIncrement.set(deltaX, deltaY);
            } else if (event.getPointerCount() >= 2)
            {
                mMovingAllowed = false;

                // Zoom position when moving with more then 1 finger.
                // Normalize the touch points by the view size, keeping the aspect ratio.
                float aspectRatio = (float)getWidth()/getHeight();

                // Multiplying x by width/height and dividing by width equals x/height, so both
                // axes are in view heights. On a 1000x500 view, a 250px horizontal gap is 0.5.
                float ax = event.getX(0) * aspectRatio / getWidth();
                float ay = event.getY(0) / getHeight();
                float bx = event.getX(1) * aspectRatio / getWidth();
                float by = event.getY(1) / getHeight();

                float separation = (float)Math.sqrt((ax - bx) * (ax - bx) + (ay - by) * (ay - by));

                if (mLastSeparation1 != -1 && mLastSeparation2 != -1)
                {
                    float smallDelta1 = separation - mLastSeparation1;
                    float smallDelta2 = separation - mLastSeparation2;
                    // Taking the smaller change against the two previous samples damps jitter
                    // between events.
                    float smallDelta  = (Math.abs(smallDelta1) < Math.abs(smallDelta2)) ? smallDelta1 : smallDelta2;

                    // Scaling by the current zoom makes zoom speed proportional. At zoom 2 with a
                    // delta of 0.05 and no prior increment, largeDelta is 1.0 and the increment is
                    // 0.1.
                    float largeDelta  = mZoom * smallDelta * 10;
                    float newIncrement = 0.1f * largeDelta + 0.9f * mLastZoomIncrement;
                    mZoom += newIncrement;
                    mLastZoomIncrement = newIncrement;

                    // The zoom is clamped to the range 1 to 5.
                    if (mZoom < 1.0f)
                    {
                        mZoom = 1.0f;
                    }

                    if (mZoom > 5.0f)
                    {
                        mZoom = 5.0f;
                    }
                }

                // The history shifts so the next event compares against this and the previous
                // separation.
                mLastSeparation2 = mLastSeparation1;
                mLastSeparation1 = separation;
            }
            mLastTouch.set(x, y);

            // Make sure that the image does not pan too far away from center.
            final float maxOffsetX = (getWidth() * 0.5f * (mZoom - 1)) / mZoom;
            final float maxOffsetY = (getHeight() * 0.5f * (mZoom - 1)) / mZoom;

            if (mPosition.x < -maxOffsetX)
            {
                mPosition.x = -maxOffsetX;
            }
            if (mPosition.x > maxOffsetX)
            {
                mPosition.x = maxOffsetX;
            }

            if (mPosition.y < -maxOffsetY)
            {
                mPosition.y = -maxOffsetY;
            }
            if (mPosition.y > maxOffsetY)
            {
                mPosition.y = maxOffsetY;
            }

            // Scale applies about the view's pivot, so the offset is multiplied by zoom to keep
            // content-space movement consistent.
            setTranslationX(mPosition.x * mZoom);
            setTranslationY(mPosition.y * mZoom);
            setScaleX(mZoom);
            setScaleY(mZoom);
        }

        // Consuming every event keeps the rest of the gesture arriving at this view.
        return true;
    }
}
