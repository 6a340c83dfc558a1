// Stand-in for AppLovin's native ad entity; the adapter only checks that the class is there.
package com.applovin.api.entity;

public class AppLovinAd {
}
