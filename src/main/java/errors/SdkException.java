package errors;

/**
 * An SDK was used before it was set up.
 */
public class SdkException extends RuntimeException {

    public SdkException(String message) {
        super(message);
    }
}
