// Stand-in for the AVID library's session registry (outside code): the ad sessions by id.
package com.norlerio.avid.library.core.registry;

import com.norlerio.avid.library.core.session.SessionConfig;
import com.norlerio.avid.library.core.session.internal.AdSession;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public final class SessionRegistry {
    private static final SessionRegistry instance = new SessionRegistry();
    private final Map<String, AdSession> sessions = new LinkedHashMap<>();
    private SessionListener listener;

    public static SessionRegistry getInstance() {
        return instance;
    }

    public void setListener(SessionListener listener) {
        this.listener = listener;
    }

    public void registerSession(SessionConfig config, AdSession session) {
        sessions.put(session.getId(), session);
        if (listener != null) {
            listener.onSessionStarted(this);
        }
    }

    public AdSession findSession(String id) {
        return sessions.get(id);
    }

    public boolean isEmpty() {
        return sessions.isEmpty();
    }

    public Collection<AdSession> getSessions() {
        return sessions.values();
    }

    /** True when a session's ad view is still alive. */
    public boolean hasActiveSessions() {
        for (AdSession session : sessions.values()) {
            if (session.getView() != null) {
                return true;
            }
        }
        return false;
    }
}
