// Stand-in for the AVID library's view finder (outside code): finds each session's ad view on screen for one pass.
package com.norlerio.avid.library.core.processing;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewParent;

import com.norlerio.avid.library.core.registry.SessionRegistry;
import com.norlerio.avid.library.core.session.internal.AdSession;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public final class ViewFinder {
    private final SessionRegistry registry;
    private final Map<View, String> adViews = new HashMap<>();
    private final Map<String, Rect> adRects = new HashMap<>();
    private final Set<View> parentViews = new HashSet<>();
    private final Set<String> activeSessionIds = new HashSet<>();
    private final Set<String> inactiveSessionIds = new HashSet<>();
    private int processed;

    public ViewFinder(SessionRegistry registry) {
        this.registry = registry;
    }

    /** Sessions whose ad view is shown are active; their views and the views holding them are noted. */
    public void prepare() {
        for (AdSession session : registry.getSessions()) {
            View view = session.getView();
            Rect rect = new Rect();
            if (view != null && view.isShown() && view.getGlobalVisibleRect(rect)) {
                activeSessionIds.add(session.getId());
                adViews.put(view, session.getId());
                adRects.put(session.getId(), rect);
                for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
                    parentViews.add((View) parent);
                }
            } else {
                inactiveSessionIds.add(session.getId());
            }
        }
    }

    public void cleanup() {
        adViews.clear();
        adRects.clear();
        parentViews.clear();
        activeSessionIds.clear();
        inactiveSessionIds.clear();
        processed = 0;
    }

    public int getViewType(View view) {
        if (parentViews.contains(view)) {
            return ViewState.PARENT_VIEW;
        }
        return adViews.containsKey(view) || processed > 0 ? ViewState.OVERLAY_VIEW : ViewState.IGNORED_VIEW;
    }

    /** For an ad view, the share of it visible on screen in percent; null for any other view. */
    public String getViewPercentage(View view) {
        if (!adViews.containsKey(view)) {
            return null;
        }
        Rect rect = adRects.get(adViews.get(view));
        long area = (long) view.getWidth() * view.getHeight();
        return String.valueOf(area == 0 ? 0 : (int) (100L * rect.width() * rect.height() / area));
    }

    public void markViewProcessed() {
        processed++;
    }

    /** The ids of the sessions whose ad view this view covers; null when it covers none. */
    public ArrayList getObstructions(View view) {
        Rect rect = new Rect();
        if (!view.getGlobalVisibleRect(rect)) {
            return null;
        }
        ArrayList<String> ids = new ArrayList<>();
        for (Map.Entry<String, Rect> entry : adRects.entrySet()) {
            if (Rect.intersects(rect, entry.getValue())) {
                ids.add(entry.getKey());
            }
        }
        return ids.isEmpty() ? null : ids;
    }

    public Set<String> getActiveSessionIds() {
        return activeSessionIds;
    }

    public Set<String> getInactiveSessionIds() {
        return inactiveSessionIds;
    }
}
