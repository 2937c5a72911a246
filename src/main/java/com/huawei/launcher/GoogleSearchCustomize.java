/*
 * Reads a boolean system property once at construction and reports it; an existing instance never
 * sees later changes.
 */
package com.huawei.launcher;

import android.os.SystemProperties;

public class GoogleSearchCustomize {

	private static final String TAG_CONFIG_GOOGLE_SEARCH = "ro.config.hw_hide_googleSearch";

	private boolean mHideGoogleSearch = false;
	
	public GoogleSearchCustomize() {
		mHideGoogleSearch = isHideGoogleSearch();
	}

	private boolean isHideGoogleSearch() {
		// Falls back to false when the property is unset.
		return SystemProperties.getBoolean(TAG_CONFIG_GOOGLE_SEARCH, false);
	}
	
	public boolean getHideGoogleSearch() {
		return mHideGoogleSearch;
	}

}
