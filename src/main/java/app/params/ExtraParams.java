package app.params;

/**
 * More event parameter names (public static String fields named EVENT_PARAM*); none are defined.
 */
public class ExtraParams {
}
