/*
 * Adds only a constructor that passes the tag text straight to the shared tag view.
 */
package com.valberex.view;

import android.content.Context;

/**
 * 漫画搜索历史的单个标签：与音乐页共用 com.weldatra.heyou.jayca.view.TagView（含 OnTagClickListener）。
 */
public class TagView extends com.weldatra.heyou.jayca.view.TagView {

    public TagView(Context context, String text) {
        super(context, text);
    }
}
