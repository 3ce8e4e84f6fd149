/*
 * Turns raw touches on the player overlay into gesture callbacks. onTouchEvent feeds each event to
 * a GestureDetector, whose listener forwards taps, double taps and long presses, and sorts each
 * drag into seek, brightness or volume on its first move. scrollMode is the state shared by the
 * detector callbacks and onTouchEvent. It is reset on each down and again on up or cancel, and on
 * up or cancel a seek drag gets onEndFF_REW before onUPPP.
 */
package com.raltatix;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

/**
 * 播放器手势层：单击、双击、长按，横向滑动快进快退，左半边竖滑调亮度、右半边竖滑调音量。
 * setKaiguan(false) 时不处理任何手势。
 */
public class VideoGestureRelativeLayout extends RelativeLayout {

    public interface VideoGestureListener {
        void onDown(MotionEvent e);

        void onSingleTapGesture(MotionEvent e);

        void onDoubleTapGesture(MotionEvent e);

        void onBrightnessGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        void onVolumeGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        void onFF_REWGesture(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY);

        void onEndFF_REW(MotionEvent e);

        void onUPPP(MotionEvent e);

        void onLongPress();
    }

    /**
     * These are the scrollMode values; NONE means the current drag has not been classified yet.
     */
    private static final int NONE = 0, FF_REW = 1, BRIGHTNESS = 2, VOLUME = 3;
    private VideoGestureListener mListener;
    private GestureDetector mDetector;
    /**
     * When this is false, onTouchEvent returns false at once, so the detector sees nothing and the
     * event is left unconsumed.
     */
    private boolean kaiguan = true;
    private int scrollMode = NONE;

    public VideoGestureRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Clears any mode left over from an earlier gesture. Returning true claims the
                // down event so that the detector goes on to receive the following moves.
                scrollMode = NONE;
                if (mListener != null) mListener.onDown(e);
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mListener != null) mListener.onSingleTapGesture(e);
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (mListener != null) mListener.onDoubleTapGesture(e);
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (mListener != null) mListener.onLongPress();
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // With no listener or no start event, the scroll is not consumed.
                if (mListener == null || e1 == null) return false;
                // 第一次滑动决定本次手势的类型
                if (scrollMode == NONE) {
                    // For example, a first move of distanceX -30 and distanceY 5 picks FF_REW. A
                    // move of distanceX 2 and distanceY 20 that starts at x 100 in a view 1080
                    // wide picks BRIGHTNESS, and at x 700 it picks VOLUME. Equal magnitudes count
                    // as vertical.
                    if (Math.abs(distanceX) > Math.abs(distanceY)) {
                        scrollMode = FF_REW;
                    } else if (e1.getX() < getWidth() / 2f) {
                        scrollMode = BRIGHTNESS;
                    } else {
                        scrollMode = VOLUME;
                    }
                }
                // Later moves keep the first mode even if the finger changes direction, until up,
                // cancel or the next down resets it.
                if (scrollMode == FF_REW) {
                    mListener.onFF_REWGesture(e1, e2, distanceX, distanceY);
                } else if (scrollMode == BRIGHTNESS) {
                    mListener.onBrightnessGesture(e1, e2, distanceX, distanceY);
                } else {
                    mListener.onVolumeGesture(e1, e2, distanceX, distanceY);
                }
                return true;
            }
        });
    }

    public void setVideoGestureListener(VideoGestureListener listener) {
        mListener = listener;
    }

    public void setKaiguan(boolean kaiguan) {
        this.kaiguan = kaiguan;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!kaiguan) return false;
        // The detector sees every event before the up or cancel handling below, so the last scroll
        // has already been sent when onEndFF_REW runs.
        mDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (mListener != null) {
                // onEndFF_REW fires only for drags classified as seeks, while onUPPP fires on
                // every up or cancel, whether or not there was a drag.
                if (scrollMode == FF_REW) mListener.onEndFF_REW(event);
                mListener.onUPPP(event);
            }
            scrollMode = NONE;
        }
        // Returns true for every event while enabled, so this layout consumes the whole gesture.
        return true;
    }
}
