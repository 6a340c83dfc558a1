// Stand-in for an Altamob ad.
package com.mobi.sdk;

public class AD {
}
