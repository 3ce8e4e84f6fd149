package com.white.whoring.gpt.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * With a translucent status bar, adjustResize no longer shrinks the content when the keyboard
 * opens. This watches the visible window frame and sets the content's height to the part above
 * the keyboard, and back to match_parent when the keyboard closes.
 */
public class SoftHideKeyBoardUtil {
    private final View mChildOfContent;
    private final FrameLayout.LayoutParams frameLayoutParams;
    private int usableHeightPrevious;

    public static void assistActivity(Activity activity) {
        new SoftHideKeyBoardUtil(activity);
    }

    private SoftHideKeyBoardUtil(Activity activity) {
        FrameLayout content = activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                possiblyResizeChildOfContent();
            }
        });
    }

    private void possiblyResizeChildOfContent() {
        Rect r = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(r);
        int[] location = new int[2];
        ((View) mChildOfContent.getParent()).getLocationInWindow(location);
        // The height from the content's top down to the top of the keyboard (or the screen bottom).
        int usableHeightNow = r.bottom - location[1];
        if (usableHeightNow == usableHeightPrevious) {
            return;
        }
        usableHeightPrevious = usableHeightNow;
        int fullHeight = mChildOfContent.getRootView().getHeight() - location[1];
        // A gap of more than a quarter of the height is taken as an open keyboard.
        if (fullHeight - usableHeightNow > fullHeight / 4) {
            frameLayoutParams.height = usableHeightNow;
        } else {
            frameLayoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
        }
        mChildOfContent.requestLayout();
    }
}
