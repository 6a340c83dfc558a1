// Stand-in for the Facebook Audience Network ad type that callbacks carry.
package com.facebook.ads;

public interface Ad {
}
