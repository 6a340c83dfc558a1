package org.galvalor.stark.nativeads.adapter;

/**
 * Which AdMob native formats a request accepts.
 */
public enum AdmobNativeType {
    ALL, CONTENT_AD, INSTALL_AD
}
