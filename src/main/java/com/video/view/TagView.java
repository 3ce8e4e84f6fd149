package com.video.view;

import android.content.Context;

/**
 * The music tab's tag chip under this part's name; callers use its OnTagClickListener.
 */
public class TagView extends com.weldatra.heyou.jayca.view.TagView {

    public TagView(Context context, String text) {
        super(context, text);
    }
}
