package app.net;

/**
 * Checks a request's timings: a negative phase is an error.
 */
public class ErrorResultFactory {

    private static final String[] PHASES = {"request_wait", "connect", "response", "parse", "assemble", "total"};

    public static ErrorResult create(long requestWaitTime, long connectTime, long responseTime,
            long parseTime, long assembleTime, long totalTime) {
        long[] times = {requestWaitTime, connectTime, responseTime, parseTime, assembleTime, totalTime};
        for (int i = 0; i < times.length; i++) {
            if (times[i] < 0) {
                return new ErrorResult(i + 1, PHASES[i] + " < 0");
            }
        }
        return new ErrorResult(0, "");
    }
}
