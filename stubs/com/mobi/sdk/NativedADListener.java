// Stand-in for the Altamob native listener; the adapter overrides none of its callbacks.
package com.mobi.sdk;

public interface NativedADListener {
}
