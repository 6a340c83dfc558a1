/*
 * Singleton that walks the view hierarchy on a timer and sends the result to ad sessions. start
 * creates a TickHandler and posts TickRunnable, which messages the handler and reposts itself
 * every 200 ms until clearTickHandler nulls the handler. Each message runs runTrackingPass:
 * ViewFinder sorts sessions, inactive ones get a bare root, and active ones get a tree built by a
 * ViewWalker calling back into onViewVisited for each child.
 */
package com.norlerio.avid.library.core;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import com.norlerio.avid.library.core.walking.ViewVisitListener;
import com.norlerio.avid.library.core.walking.ViewWalker;
import com.norlerio.avid.library.core.walking.WalkerFactory;
import com.norlerio.avid.library.core.registry.SessionRegistry;
import com.norlerio.avid.library.core.utils.Clock;
import com.norlerio.avid.library.core.utils.JsonUtils;
import com.norlerio.avid.library.core.processing.SessionEventSender;
import com.norlerio.avid.library.core.processing.ViewFinder;
import com.norlerio.avid.library.core.processing.ViewState;
import com.norlerio.avid.library.core.processing.sink.DefaultEventSink;

public final class ViewTracker implements ViewVisitListener {

    private static ViewTracker instance = new ViewTracker();

	static final Runnable tickRunnable = new TickRunnable();
	private List trackedViews;
	private int visitCount;
	private double startTime;
	private double endTime;
	private ViewFinder viewFinder;
	private WalkerFactory walkerFactory;
	private SessionEventSender eventSender;
	static TickHandler tickHandler;

	public static ViewTracker getInstance() {
        return instance;
    }

    {
        trackedViews = new ArrayList();
        viewFinder = new ViewFinder(SessionRegistry.getInstance());
        walkerFactory = new WalkerFactory();
        eventSender = new SessionEventSender(SessionRegistry.getInstance(), new DefaultEventSink());
	}

	public final void start() {
		// The guard keeps a second tick loop from starting, but a pass still runs right away on
		// every call.
		if (tickHandler == null) {
			tickHandler = new TickHandler();
			tickHandler.postDelayed(tickRunnable, 200L);
		}
		runTrackingPass();
	}

	public final void stop() {
		clearTickHandler();
		trackedViews.clear();
		eventSender.reset();
	}

	@Override
	public final void onViewVisited(View view, ViewWalker walker, JSONObject data) {
		// Views that are not VISIBLE, or have zero alpha, are left out together with their
		// children.
		if (!AvidBridge.isViewVisible(view)) {
			return;
		}
		int viewType = viewFinder.getViewType(view);
		if (viewType == ViewState.IGNORED_VIEW) {
			return;
		}
		boolean skip = false;
		JSONObject viewData = walker.describeView(view);
		// The view is attached to its parent's data before deciding whether to descend into it.
		JsonUtils.addChild(data, viewData);

		String viewPercentage = viewFinder.getViewPercentage(view);
		// A view with a reported percentage becomes a leaf: its children are not walked and no
		// obstructions are recorded.
		if (viewPercentage != null) {
			skip = true;
			JsonUtils.addViewPercentage(viewData, viewPercentage);
			viewFinder.markViewProcessed();
		}

		if (!skip) {
			ArrayList obstructions = viewFinder.getObstructions(view);
			if (obstructions != null) {
				JsonUtils.addObstructions(viewData, obstructions);
			}
			walkView(view, walker, viewData, viewType);
		}

		visitCount++;
	}

	private void walkView(View view, ViewWalker walker, JSONObject viewData, int viewType) {
		// The last argument is true only for PARENT_VIEW views; the root walk always passes it.
		walker.walkChildren(view, viewData, this, viewType == ViewState.PARENT_VIEW);
	}

	public final void clearTickHandler() {
		if (tickHandler != null) {
			// Removing callbacks drops the queued tick, and nulling the static handler makes a
			// tick that is already running stop reposting; start can then build a new handler.
			tickHandler.removeCallbacks(tickRunnable);
			tickHandler = null;
		}
	}

	final void runTrackingPass() {
		visitCount = 0;
		startTime = Clock.now();
		viewFinder.prepare();

		// One timestamp is shared by the inactive and active sends of this pass.
		double now = Clock.now();
		ViewWalker walker = walkerFactory.getWalker();
		if (viewFinder.getInactiveSessionIds().size() > 0) {
			JSONObject data = walker.describeView(null);
			eventSender.sendInactive(data, viewFinder.getInactiveSessionIds(), now);
		}

		if (viewFinder.getActiveSessionIds().size() > 0) {
			JSONObject rootData = walker.describeView(null);
			walkView(null, walker, rootData, ViewState.PARENT_VIEW);
			JsonUtils.finishTree(rootData);
			eventSender.sendActive(rootData, viewFinder.getActiveSessionIds(), now);
		} else {
			// With no active session the sender is reset instead of sending.
			eventSender.reset();
		}
		viewFinder.cleanup();

		endTime = Clock.now();
		double elapsed = endTime - startTime;
		if (trackedViews.size() > 0) {
			for (Object trackedView : trackedViews) {
			}
		}
	}
}
