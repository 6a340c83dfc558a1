/*
 * Reads values from the application's manifest meta-data through the package manager, and passes
 * the lookup failure exception to the caller.
 */
package org.galvalor.stark.metadata;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;

public class MetaDataUtils {
	public static String getMetaString(Context context, String value)
			throws NameNotFoundException {
		ApplicationInfo appInfo = context.getPackageManager()
				.getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
		// String.valueOf turns the null for a missing key into the text "null" rather than
		// returning null.
		Object object = appInfo.metaData.getString(value);
		return String.valueOf(object);
	}

	public static Integer getMetaInt(Context context, String value)
			throws NameNotFoundException {
		ApplicationInfo appInfo = context.getPackageManager()
				.getApplicationInfo(context.getPackageName(),
						PackageManager.GET_META_DATA);
		// Bundle.getInt returns 0 for a missing key.
		int object = appInfo.metaData.getInt(value);

		return object;
	}

}
