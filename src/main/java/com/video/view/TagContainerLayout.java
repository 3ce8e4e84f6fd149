package com.video.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The video search history chips: the music tab's tag container under this part's name.
 */
public class TagContainerLayout extends com.weldatra.heyou.jayca.view.TagContainerLayout {

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
