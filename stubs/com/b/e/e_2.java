// Stand-in for AppLovin's reward validation listener, under the short name the code uses.
package com.b.e;

public interface e_2 {
    void b_(a_2 ad);
    void a(a_2 ad, java.util.Map<String, String> response);
    void b(a_2 ad, java.util.Map<String, String> response);
    void c(a_2 ad, java.util.Map<String, String> response);
    void a(a_2 ad, int responseCode);
}
