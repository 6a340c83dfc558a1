/*
 * Path-access check with a String and a File overload; both end in
 * PackageChecker.isPathAccessible, and the File form passes getPath, so a null File throws
 * NullPointerException.
 */
package org.c.a.device;

import org.common.base.device.PackageChecker;

import android.content.Context;

import java.io.File;

public class PathAccess
{
    public static final boolean checkAccess(Context context, String path)
    {
        return PackageChecker.isPathAccessible(context , path);
    }

    public static final boolean checkAccess(Context context, File file)
    {
        return checkAccess(context , file.getPath());
    }
}
