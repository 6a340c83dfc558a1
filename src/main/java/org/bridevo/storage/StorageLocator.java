/*
 * Resolves a directory under external storage from a root name and an optional sub-directory name.
 * A missing name is generated by NameGenerator from an MD5 digest of the package name plus Android
 * ID, with the prefix appended for sub-directories, so the same seed yields the same name. The
 * root name is nine letters, and a sub-directory name is as long as its prefix, which serves only
 * as the preferences key.
 */
package org.bridevo.storage;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

import org.c.a.device.DeviceInfo;
import org.c.a.device.Hashing;
import org.bridevo.prefs.PrefsValues;

/**
 * Locates the app's storage directory on external storage, creating it if needed.
 * Generated directory names are kept in the "storage" preferences.
 */
public class StorageLocator {
	
	public static File getStorageDirectory(Context context, String subDirPrefix) {
		String rootDirName = PrefsValues.getString(context, "storage", "root", null);
		String subDirName = null;

		boolean rootMissing = TextUtils.isEmpty(rootDirName);
		boolean subDirMissing = false;
		
		if(!TextUtils.isEmpty(subDirPrefix)) {
			subDirName = PrefsValues.getString(context, "storage", subDirPrefix, null);
			subDirMissing = TextUtils.isEmpty(subDirName);
		}
		
		if(rootMissing || subDirMissing) {
			String seed = context.getPackageName()+ DeviceInfo.getAndroidId(context);
			NameGenerator generator = new NameGenerator();

			if(rootMissing) {
				rootDirName = generator.generate(Hashing.digest("MD5", seed.getBytes()), 9);
				PrefsValues.putString(context, "storage", "root", rootDirName);
			}
			
			if(subDirMissing) {
				// A prefix longer than the digest makes generate throw InvalidParameterException.
				subDirName = generator.generate(Hashing.digest("MD5", (seed + subDirPrefix).getBytes()), subDirPrefix.length());
				PrefsValues.putString(context, "storage", subDirPrefix, subDirName);
			}
		}

		final File dir;
		
		if(TextUtils.isEmpty(rootDirName)) {
			dir = Environment.getExternalStorageDirectory();
		} else {
			dir = new File(Environment.getExternalStorageDirectory(), rootDirName);
		}
		
		// An empty generated sub-directory name falls back to the parent directory; mkdirs' result
		// is ignored, so the returned directory may not exist.
		if(TextUtils.isEmpty(subDirPrefix) || TextUtils.isEmpty(subDirName)) {
			dir.mkdirs();
			return dir;
		}
		
		File out = new File(dir, subDirName);
		out.mkdirs();
		return out;
	}
}
