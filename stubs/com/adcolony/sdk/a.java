// Stand-in marker: the class the AdColony reward adapter looks up to see that the SDK is present.
package com.adcolony.sdk;

public class a {
}
