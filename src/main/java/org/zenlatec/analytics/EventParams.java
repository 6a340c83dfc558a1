package org.zenlatec.analytics;

/**
 * Names of event parameters (public static String fields named EVENT_PARAM*); none are defined.
 */
public class EventParams {
}
