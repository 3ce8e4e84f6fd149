/*
 * Arranges TagView chips in rows that wrap at the right edge. setTags rebuilds the children from a
 * list of strings and binds each one to this container and the listener held at that moment.
 * setOnTagClickListener stores a new listener and rebinds the existing chips. onMeasure and
 * onLayout walk the children with the same wrap rule, so the height reported in measuring matches
 * where the chips are later placed.
 */
package com.weldatra.heyou.jayca.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.privelin.Mytool;

import java.util.List;

/**
 * Lays its tags out in rows, wrapping at the right edge (search history chips).
 */
public class TagContainerLayout extends ViewGroup {

    /**
     * Kept so that setTags can hand it to chips made later; it may still be null, and TagView then
     * ignores taps.
     */
    private TagView.OnTagClickListener listener;
    /**
     * Pixel spacing used both between chips in a row and between rows, fixed at 8 dp when the view
     * is constructed.
     */
    private final int gap;

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = Mytool.di2px(context, 8);
    }

    public void setTags(List<String> tags) {
        // The list replaces the current chips rather than adding to them; duplicate strings each
        // get their own chip.
        removeAllTags();
        for (String tag : tags) {
            TagView tagView = new TagView(getContext(), tag);
            tagView.setListener(this, listener);
            addView(tagView);
        }
    }

    public void removeAllTags() {
        removeAllViews();
    }

    public void setOnTagClickListener(TagView.OnTagClickListener listener) {
        this.listener = listener;
        // The cast requires every child to be a TagView; any other child view added here would
        // throw ClassCastException.
        for (int i = 0; i < getChildCount(); i++) {
            ((TagView) getChildAt(i)).setListener(this, listener);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int maxRight = width - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each chip may be at most the inner width, so a single-line tag that is too long is
            // narrowed instead of overflowing; its height is left free.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(0, maxRight - getPaddingLeft()), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // A row breaks only when it already holds a chip, so the first chip always stays on
            // its row. Example: inner width 300, gap 8, chips 120, 120 and 100: x goes 0, then
            // 128, then 256, and 256+100 > 300 wraps the third chip.
            if (x > getPaddingLeft() && x + child.getMeasuredWidth() > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + gap;
                rowHeight = 0;
            }
            // The gap added after the last chip of a row is harmless, because x is only tested
            // against the next chip.
            x += child.getMeasuredWidth() + gap;
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // With no children rowHeight stays 0, so the height is just the top and bottom padding.
        int height = y + rowHeight + getPaddingBottom();
        // The width always comes from the spec's size; resolveSize lets an EXACTLY or AT_MOST
        // parent limit the height.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The same right limit as in onMeasure, taken from the assigned bounds, so the rows break
        // at the same chips when the width matches.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth();
            int h = child.getMeasuredHeight();
            if (x > getPaddingLeft() && x + w > maxRight) {
                x = getPaddingLeft();
                y += rowHeight + gap;
                rowHeight = 0;
            }
            // Coordinates are relative to this container.
            child.layout(x, y, x + w, y + h);
            x += w + gap;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
