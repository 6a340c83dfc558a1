/*
 * Callback made after the script has loaded and its session id is stored.
 */
package com.norlerio.avid.library.core;

public interface ReadyListener {
	void onReady();
}
