// Stand-in for AppLovin's ad sizes, under the short names the code uses: a is the banner.
package com.b.e;

public class g_2 {
    public static final g_2 a = new g_2(320, 50);

    final int width;
    final int height;

    g_2(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
