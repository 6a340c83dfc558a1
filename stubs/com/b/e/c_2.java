// Stand-in for AppLovin's display listener (displayed, hidden), under the short name the code uses.
package com.b.e;

public interface c_2 {
    void b(a_2 ad);
    void a_(a_2 ad);
}
