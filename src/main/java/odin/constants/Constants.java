package odin.constants;

/**
 * Odin's build switches.
 */
public final class Constants {

    /** Debug builds enforce install-before-init. */
    public static final boolean DEBUG = false;

    private Constants() {
    }
}
