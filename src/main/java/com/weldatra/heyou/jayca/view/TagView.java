/*
 * Builds a tag chip entirely in code: 13 sp dark single-line text, 12 dp by 5 dp padding and a
 * light rounded background. The container wires taps through setListener, which looks up the
 * chip's position at tap time rather than storing it.
 */
package com.weldatra.heyou.jayca.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.privelin.Mytool;

/**
 * One tag of a TagContainerLayout: a rounded text chip that reports taps to the container's
 * listener with its position.
 */
public class TagView extends TextView {

    /**
     * Only onTagClick and onTagLongClick are called from this class.
     */
    public interface OnTagClickListener {
        void onTagClick(int position, String text);

        void onTagLongClick(int position, String text);

        void onSelectedTagDrag(int position, String text);

        void onTagCrossClick(int position);
    }

    public TagView(Context context, final String text) {
        super(context);
        setText(text);
        setSingleLine(true);
        setGravity(Gravity.CENTER);
        // Sized in sp, so the text follows the user's font scale.
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        setTextColor(Color.parseColor("#333333"));
        int h = Mytool.di2px(context, 12);
        int v = Mytool.di2px(context, 5);
        setPadding(h, v, h, v);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.parseColor("#EEEEEE"));
        bg.setCornerRadius(Mytool.di2px(context, 14));
        setBackground(bg);
    }

    /** Taps on this tag go to listener with the tag's current position in parent. */
    void setListener(final TagContainerLayout parent, final OnTagClickListener listener) {
        // Replaces any earlier click handler, so calling setListener again rebinds it instead of
        // adding a second one.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The index is read at tap time, so it stays right after other chips are
                    // removed; it is -1 if this chip is no longer in parent.
                    listener.onTagClick(parent.indexOfChild(TagView.this), getText().toString());
                }
            }
        });
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null) {
                    listener.onTagLongClick(parent.indexOfChild(TagView.this), getText().toString());
                }
                // Returns true even with no listener, so a long press is always consumed and no
                // click follows it.
                return true;
            }
        });
    }
}
