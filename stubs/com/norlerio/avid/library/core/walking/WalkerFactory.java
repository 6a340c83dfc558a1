// Stand-in for the AVID library's walker factory (outside code): hands out the view walker.
package com.norlerio.avid.library.core.walking;

public final class WalkerFactory {
    private final ViewWalker walker = new ViewWalker();

    public ViewWalker getWalker() {
        return walker;
    }
}
