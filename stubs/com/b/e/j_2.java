// Stand-in for AppLovin's video playback listener (began, ended), under the short name the code uses.
package com.b.e;

public interface j_2 {
    void c(a_2 ad);
    void a(a_2 ad, double percentViewed, boolean fullyWatched);
}
