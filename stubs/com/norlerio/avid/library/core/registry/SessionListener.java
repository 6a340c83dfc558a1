// Stand-in for the AVID library's session listener (outside code): told when the session registry changes.
package com.norlerio.avid.library.core.registry;

public interface SessionListener {
    void onSessionStarted(SessionRegistry registry);

    void onSessionEnded(SessionRegistry registry);
}
