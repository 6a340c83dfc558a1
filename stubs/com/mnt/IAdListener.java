// Stand-in for the mnt (Bat) SDK's ad callbacks; the adapter calls none of them.
package com.mnt;

public interface IAdListener {
}
