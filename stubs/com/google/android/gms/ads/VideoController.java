// Stand-in for the Google Mobile Ads video controller; the stand-in ads carry no video.
package com.google.android.gms.ads;

public final class VideoController {
    public boolean hasVideoContent() {
        return false;
    }
}
