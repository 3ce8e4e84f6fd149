/*
 * Adds only the two-argument constructor, so the shared tag container can be inflated from XML
 * under this name.
 */
package com.valberex.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 漫画搜索历史标签：与音乐页共用 com.weldatra.heyou.jayca.view.TagContainerLayout 的实现。
 */
public class TagContainerLayout extends com.weldatra.heyou.jayca.view.TagContainerLayout {

    public TagContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
