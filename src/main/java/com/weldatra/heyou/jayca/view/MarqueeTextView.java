package com.weldatra.heyou.jayca.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line title that scrolls when too long. setText2 only sets a changed text, so repeated
 * state updates do not restart the scrolling.
 */
public class MarqueeTextView extends TextView {

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        setMarqueeRepeatLimit(-1);
    }

    public void setText2(String text) {
        if (!TextUtils.equals(text, getText())) {
            setText(text);
        }
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
