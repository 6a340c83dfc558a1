/*
 * Single-method callback that reports an integer status through onStaus.
 */
package com.sylatec;

public interface AdInterfaceCallback {

    void onStaus(int status);

}
