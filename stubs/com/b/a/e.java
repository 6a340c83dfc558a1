// Stand-in marker: the class the AppLovin reward adapter looks up to see that the SDK is present.
package com.b.a;

public class e {
}
