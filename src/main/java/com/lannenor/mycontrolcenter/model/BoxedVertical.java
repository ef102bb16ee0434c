/*
 * Each touch goes through updatePoints, which maps the touch height to a value, clamps it to
 * 0..mMax, redraws and reports it; onDraw reads only mPoints and mMax. A listener hears
 * onStartTrackingTouch on down, onPointsChanged for each new value, then onStopTrackingTouch on up
 * or cancel.
 */
package com.lannenor.mycontrolcenter.model;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical box slider. The box fills from the bottom up to the current points; a touch or drag
 * sets the points from the touch's height, 0 at the bottom and max at the top.
 */
public class BoxedVertical extends View {

    public interface OnValuesChangeListener {
        void onPointsChanged(BoxedVertical boxedPoints, int points);

        void onStartTrackingTouch(BoxedVertical boxedPoints);

        void onStopTrackingTouch(BoxedVertical boxedPoints);
    }

    private final Paint mBoxPaint = new Paint();
    private final Paint mFillPaint = new Paint();
    /**
     * Points run from 0 to mMax, with mMax at the very top.
     */
    private int mMax = 100;
    private int mPoints = 0;
    private OnValuesChangeListener mListener;

    public BoxedVertical(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBoxPaint.setColor(Color.parseColor("#55FFFFFF"));
        mFillPaint.setColor(Color.WHITE);
    }

    public void setMax(int max) {
        mMax = max;
        invalidate();
    }

    public void setOnBoxedPointsChangeListener(OnValuesChangeListener listener) {
        mListener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, getWidth(), getHeight(), mBoxPaint);
        // Fill top as a share of the height: a height of 400 with 25 of 100 points gives 400 - 100
        // = 300, filling the bottom quarter.
        float top = getHeight() - (float) getHeight() * mPoints / mMax;
        canvas.drawRect(0, top, getWidth(), getHeight(), mFillPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The panel around the slider must not take this drag for its own.
                getParent().requestDisallowInterceptTouchEvent(true);
                if (mListener != null) {
                    mListener.onStartTrackingTouch(this);
                }
                updatePoints(event.getY());
                // Returning true on down is what makes the view receive the MOVE and UP that
                // follow.
                return true;
            case MotionEvent.ACTION_MOVE:
                updatePoints(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The final position is applied before the stop callback, so the listener already
                // has the last value when tracking ends.
                updatePoints(event.getY());
                if (mListener != null) {
                    mListener.onStopTrackingTouch(this);
                }
                return true;
        }
        return false;
    }

    private void updatePoints(float y) {
        // Height 400, touch at y 100, max 100: (400 - 100) * 100 / 400 = 75. A drag past the top
        // or bottom gives values outside the range, which the next line clamps.
        int points = Math.round((getHeight() - y) * mMax / getHeight());
        points = Math.max(0, Math.min(mMax, points));
        // Unchanged values redraw nothing and call no listener.
        if (points != mPoints) {
            mPoints = points;
            invalidate();
            if (mListener != null) {
                mListener.onPointsChanged(this, points);
            }
        }
    }
}
