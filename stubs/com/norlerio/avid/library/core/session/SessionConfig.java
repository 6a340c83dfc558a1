// Stand-in for the AVID library's session settings (outside code): only the type a session is registered with.
package com.norlerio.avid.library.core.session;

public final class SessionConfig {
}
