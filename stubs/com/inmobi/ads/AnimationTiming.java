// Stand-in for the InMobi ad SDK's transition timing (outside code): delay and duration in seconds.
package com.inmobi.ads;

final class AnimationTiming {
    TimeValue delay;
    TimeValue duration;

    static final class TimeValue {
        private final long seconds;

        TimeValue(long seconds) {
            this.seconds = seconds;
        }

        long getValue() {
            return seconds;
        }
    }
}
