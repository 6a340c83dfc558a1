// Stand-in for Glide's animation handed with a loaded resource, under the short name the code uses; none is run.
package com.bumptech.glide.g.a;

public interface c_2<R> {
}
