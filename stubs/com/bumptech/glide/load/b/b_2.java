// Stand-in for Glide's disk cache strategy, under the short name the code uses.
package com.bumptech.glide.load.b;

public enum b_2 {
    RESULT,
    SOURCE
}
