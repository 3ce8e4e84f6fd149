/*
 * Custom View that draws the lyric lines at fixed line heights around the centre, with the current
 * line in white. A drag moves mOffset, shows a timeline, and sets which line sits at the centre. A
 * tap on the play area sends that line's time to the listener. Lifting the finger schedules
 * hideTimelineRunnable to hide the timeline after 4 s, and a new touch cancels it. loadLrc fills
 * the entries and updateTime moves mCurrentLine.
 */
package com.weldatra.heyou.jayca.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.privelin.Mytool;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows LRC lyrics with the line at the current play time centred and highlighted. Dragging the
 * lines shows a timeline with a play button; tapping it reports the centred line's time.
 */
public class LrcView extends View {

    public interface OnPlayClickListener {
        /**
         * Return true to keep the timeline; returning false makes the view hide it and jump its
         * highlight to that time.
         */
        boolean onPlayClick(LrcView view, long time);
    }

    private final List<LrcEntry> mLrcEntryList = new ArrayList<>();
    private final Paint mLrcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTimePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final GestureDetector mGestureDetector;
    private OnPlayClickListener mOnPlayClickListener;
    private String mLabel = "";
    /**
     * Index of the playing line. It stays 0 when there are no lyrics or no line has started yet.
     */
    private int mCurrentLine;
    /**
     * Scroll in pixels away from the current line; a positive value brings later lines up to the
     * centre.
     */
    private float mOffset;
    private boolean isShowTimeline;
    private int mXianMargin;
    private int mTubiaoJiange;
    private final int mLineHeight;
    private final int mIconSize;
    private final Runnable hideTimelineRunnable = new Runnable() {
        @Override
        public void run() {
            isShowTimeline = false;
            mOffset = 0;
            invalidate();
        }
    };

    public LrcView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mLineHeight = Mytool.di2px(context, 36);
        mIconSize = Mytool.di2px(context, 24);
        mLrcPaint.setTextSize(Mytool.di2px(context, 15));
        mLrcPaint.setTextAlign(Paint.Align.CENTER);
        mTimePaint.setTextSize(Mytool.di2px(context, 11));
        mTimePaint.setColor(Color.WHITE);
        mTimePaint.setStrokeWidth(Mytool.di2px(context, 1));
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Returning false without lyrics means the detector sends no scroll or tap for
                // this gesture. Removing the pending hide keeps the timeline up while a finger is
                // down.
                if (!hasLrc()) {
                    return false;
                }
                removeCallbacks(hideTimelineRunnable);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                isShowTimeline = true;
                mOffset = Math.max(-mCurrentLine * mLineHeight,
                        Math.min((mLrcEntryList.size() - 1 - mCurrentLine) * mLineHeight, mOffset + distanceY));
                invalidate();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // The hit area spans from the left edge to the end of the gap after the triangle,
                // matching where onDraw draws the button.
                if (isShowTimeline && e.getX() <= mXianMargin + mIconSize + mTubiaoJiange && mOnPlayClickListener != null) {
                    long time = mLrcEntryList.get(getCenterLine()).getTime();
                    if (mOnPlayClickListener.onPlayClick(LrcView.this, time)) {
                        return true;
                    }
                    removeCallbacks(hideTimelineRunnable);
                    // Hiding the timeline here means onTouchEvent sees it off on ACTION_UP and
                    // posts no new hide.
                    hideTimelineRunnable.run();
                    updateTime(time);
                }
                return true;
            }
        });
    }

    public void setXianMargin(int xianMargin) {
        mXianMargin = xianMargin;
        invalidate();
    }

    public void setTubiaoJiange(int tubiaoJiange) {
        mTubiaoJiange = tubiaoJiange;
        invalidate();
    }

    public void setOnPlayClickListener(OnPlayClickListener listener) {
        mOnPlayClickListener = listener;
    }

    /** The text shown while there are no lyrics ("歌词加载中", "暂无歌词"). */
    public void setLabel(String label) {
        mLabel = label == null ? "" : label;
        invalidate();
    }

    /** Replaces the lyrics with the LRC text; "" clears them. */
    public void loadLrc(String lrcText) {
        mLrcEntryList.clear();
        mCurrentLine = 0;
        mOffset = 0;
        isShowTimeline = false;
        // Parsing after the reset means old offsets never apply to the new lines. A null result
        // leaves the list empty, so onDraw shows the label.
        List<LrcEntry> entries = LrcUtils.parseLrc(new String[]{lrcText, null});
        if (entries != null) {
            mLrcEntryList.addAll(entries);
        }
        invalidate();
    }

    public boolean hasLrc() {
        return !mLrcEntryList.isEmpty();
    }

    /** Highlights the last line whose time is not after time. */
    public void updateTime(long time) {
        if (!hasLrc()) {
            return;
        }
        int line = 0;
        for (int i = 0; i < mLrcEntryList.size(); i++) {
            if (mLrcEntryList.get(i).getTime() <= time) {
                line = i;
            }
        }
        if (line != mCurrentLine) {
            mCurrentLine = line;
            if (!isShowTimeline) {
                // While the timeline is shown the offset is kept, so it now counts from the new
                // current line.
                mOffset = 0;
            }
            invalidate();
        }
    }

    private int getCenterLine() {
        // For example, an offset of 50 px with a line height of 36 px rounds to 1, so the centre
        // is one line below the current one. The result is clamped to valid indices.
        int line = mCurrentLine + Math.round(mOffset / mLineHeight);
        return Math.max(0, Math.min(mLrcEntryList.size() - 1, line));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = mGestureDetector.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (isShowTimeline) {
                // Posted after the detector has run, so a tap that already hid the timeline posts
                // nothing.
                postDelayed(hideTimelineRunnable, 4000);
            }
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        if (!hasLrc()) {
            mLrcPaint.setColor(Color.WHITE);
            canvas.drawText(mLabel, centerX, centerY, mLrcPaint);
            return;
        }
        int center = getCenterLine();
        for (int i = 0; i < mLrcEntryList.size(); i++) {
            // Lines more than one line height above or below the view are skipped. The second text
            // of an entry is drawn one text size lower.
            float y = centerY + (i - mCurrentLine) * mLineHeight - mOffset;
            if (y < -mLineHeight || y > getHeight() + mLineHeight) {
                continue;
            }
            mLrcPaint.setColor(i == mCurrentLine ? Color.WHITE : (isShowTimeline && i == center ? Color.LTGRAY : Color.GRAY));
            String[] parts = mLrcEntryList.get(i).getShowText().split("\n");
            for (int j = 0; j < parts.length; j++) {
                canvas.drawText(parts[j], centerX, y + j * mLrcPaint.getTextSize(), mLrcPaint);
            }
        }
        if (isShowTimeline) {
            float left = mXianMargin;
            // Play button: a triangle left of the timeline.
            android.graphics.Path path = new android.graphics.Path();
            path.moveTo(left, centerY - mIconSize / 2f);
            path.lineTo(left + mIconSize, centerY);
            path.lineTo(left, centerY + mIconSize / 2f);
            path.close();
            canvas.drawPath(path, mTimePaint);
            String time = LrcUtils.formatTime(mLrcEntryList.get(center).getTime());
            float timeWidth = mTimePaint.measureText(time);
            // The line runs from the end of the button gap to the time text, leaving a gap of
            // mTubiaoJiange on each side.
            canvas.drawLine(left + mIconSize + mTubiaoJiange, centerY, getWidth() - mXianMargin - timeWidth - mTubiaoJiange, centerY, mTimePaint);
            // The time paint is left-aligned, so starting at width minus margin minus text width
            // makes the text end mXianMargin from the right edge.
            canvas.drawText(time, getWidth() - mXianMargin - timeWidth, centerY, mTimePaint);
        }
    }
}
