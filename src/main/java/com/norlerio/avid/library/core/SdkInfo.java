package com.norlerio.avid.library.core;

import android.content.Context;

public final class SdkInfo {
    private final static SdkInfo instance = new SdkInfo();

	private String packageName;

	public final static SdkInfo getInstance() {
		return instance;
	}

	/**
	 * The application context is used, so the package name is the same whichever component passes
	 * its context.
	 */
	public final void init(Context context) {
		// Only the first init call sets the package name; later contexts are ignored.
		if (packageName == null) {
        	packageName = context.getApplicationContext().getPackageName();
		}
    }
    
    /**
     * Returns the version of this SDK.
     *
     * @return the version of this SDK.
     */
    public static String getVersion() {
        // The version and integration name are fixed strings that are not read from build
        // settings.
        return "3.6.4";
    }

	public final String getPackageName2() {
		return packageName;
	}

	 /**
     * Returns the integration name of this SDK.
     *
     * @return the integration name.
     */
    public static String getSdkName() {
        return "examplepartner";
    }
}
