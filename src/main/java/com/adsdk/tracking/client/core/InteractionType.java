/*
 * Lists the two kinds of user interaction that are reported: touch and click.
 */
package com.adsdk.tracking.client.core;

public enum InteractionType {
    TOUCH,
    CLICK;

    static {
        InteractionType[] values = new InteractionType[]{TOUCH, CLICK};
    }
}
