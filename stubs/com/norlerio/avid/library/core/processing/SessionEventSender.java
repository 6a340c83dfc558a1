// Stand-in for the AVID library's view-state sender (outside code): sends a changed view state to each session.
package com.norlerio.avid.library.core.processing;

import com.norlerio.avid.library.core.AvidBridge;
import com.norlerio.avid.library.core.processing.sink.DefaultEventSink;
import com.norlerio.avid.library.core.registry.SessionRegistry;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;

public final class SessionEventSender {
    private final SessionRegistry registry;
    private final DefaultEventSink sink;
    private String lastActiveState;
    private String lastInactiveState;

    public SessionEventSender(SessionRegistry registry, DefaultEventSink sink) {
        this.registry = registry;
        this.sink = sink;
    }

    /** Forgets the states sent, so the next ones go out even when unchanged. */
    public void reset() {
        lastActiveState = null;
        lastInactiveState = null;
    }

    public void sendActive(JSONObject state, Collection<String> sessionIds, double timestamp) {
        String text = state.toString();
        if (!text.equals(lastActiveState)) {
            lastActiveState = text;
            send(state, sessionIds, timestamp);
        }
    }

    public void sendInactive(JSONObject state, Collection<String> sessionIds, double timestamp) {
        String text = state.toString();
        if (!text.equals(lastInactiveState)) {
            lastInactiveState = text;
            send(state, sessionIds, timestamp);
        }
    }

    private void send(JSONObject state, Collection<String> sessionIds, double timestamp) {
        try {
            state.put("timestamp", timestamp);
        } catch (JSONException e) {
            // The timestamp is a finite number.
        }
        String call = AvidBridge.buildNativeViewStateCall(state.toString());
        for (String id : sessionIds) {
            sink.send(registry.findSession(id), call);
        }
    }
}
