// Stand-in marker: the class name by which the AppLovin banner adapter checks that the SDK is there.
package com.b.a;

public class b {
}
