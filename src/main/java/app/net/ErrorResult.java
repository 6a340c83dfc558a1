package app.net;

/**
 * What a request's timings say about it: code 0 when they are sound.
 */
public class ErrorResult {
    private final long code;
    private final String info;

    ErrorResult(long code, String info) {
        this.code = code;
        this.info = info;
    }

    public long getCode() {
        return code;
    }

    public String getInfo() {
        return info;
    }
}
