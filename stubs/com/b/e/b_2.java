// Stand-in for AppLovin's click listener, under the short name the code uses.
package com.b.e;

public interface b_2 {
    void a(a_2 ad);
}
