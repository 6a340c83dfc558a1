// Stand-in for the InMobi ad SDK's native view transition (outside code): start and end position and scale.
package com.inmobi.ads;

final class ViewTransition {
    final Properties properties = new Properties();

    static final class Point {
        String x;
        String y;
    }

    static final class Properties {
        final Point startPosition = new Point();
        final Point endPosition = new Point();
        final Point startScale = new Point();
        final Point endScale = new Point();
        private AnimationTiming timing;

        AnimationTiming getTiming() {
            return timing;
        }
    }
}
