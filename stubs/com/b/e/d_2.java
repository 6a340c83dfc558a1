// Stand-in for AppLovin's load listener (loaded, failed with a code), under the short name the code uses.
package com.b.e;

public interface d_2 {
    void a(a_2 ad);
    void a(int errorCode);
}
