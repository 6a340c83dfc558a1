// Stand-in for the AVID library's view walker (outside code): describes views and visits children of parent views.
package com.norlerio.avid.library.core.walking;

import android.view.View;
import android.view.ViewGroup;

import com.norlerio.avid.library.core.activity.ActivityTracker;
import com.norlerio.avid.library.core.utils.JsonUtils;

import org.json.JSONObject;

public final class ViewWalker {
    /** The view's rectangle on screen; a null view is the screen itself. */
    public JSONObject describeView(View view) {
        if (view == null) {
            return JsonUtils.describeScreen();
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        return JsonUtils.describeRect(location[0], location[1], view.getWidth(), view.getHeight());
    }

    /**
     * From the null root, visits the tracked activities' root views; from a parent view (one that holds an ad view),
     * visits its children. Other views are leaves.
     */
    public void walkChildren(View view, JSONObject data, ViewVisitListener listener, boolean isParent) {
        if (view == null) {
            for (View root : ActivityTracker.getInstance().getRootViews()) {
                listener.onViewVisited(root, this, data);
            }
        } else if (isParent && view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                listener.onViewVisited(group.getChildAt(i), this, data);
            }
        }
    }
}
