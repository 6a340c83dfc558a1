// Stand-in for the AVID library's view kinds (outside code): how a walked view relates to the ad views.
package com.norlerio.avid.library.core.processing;

public final class ViewState {
    /** Drawn before any ad view, so beneath them: left out. */
    public static final int IGNORED_VIEW = 0;
    /** Holds an ad view: its children are walked. */
    public static final int PARENT_VIEW = 1;
    /** An ad view, or a view drawn over one. */
    public static final int OVERLAY_VIEW = 2;
}
