/*
 * Holds a PackageInfo parsed from an archive plus Resources built over that archive, so the label
 * and icon resolve from the archive itself. PackageHelper.loadApkInfo builds it. Each getter
 * returns null or 0 when the package info is missing.
 */
package com.cyvolio.appmarket.util.helper;

import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public final class ApkInfo {
	private PackageInfo packageInfo;
	private Resources resources;

	public ApkInfo(PackageInfo packageInfo, Resources resources) {
		this.packageInfo = packageInfo;
		this.resources = resources;
	}

	/**
	 * Tries the plain label first, then the label resource, and falls back to the package name
	 * only when no label resource is set. A label resource that cannot be found gives null.
	 */
	public CharSequence getAppLabel() {
		CharSequence nonLocalizedLabel = null;
		if (this.packageInfo == null || this.resources == null) {
			return nonLocalizedLabel;
		}
		nonLocalizedLabel = this.packageInfo.applicationInfo.nonLocalizedLabel;
		if (nonLocalizedLabel != null) {
			return nonLocalizedLabel;
		}
		int i = this.packageInfo.applicationInfo.labelRes;
		if (i != 0) {
			try {
				return this.resources.getText(i);
			} catch (Resources.NotFoundException e) {
				return nonLocalizedLabel;
			}
		}
		return this.packageInfo.applicationInfo.packageName;
	}

	public Drawable getAppIcon() {
		Drawable drawable = null;
		if (this.packageInfo == null || this.resources == null) {
			return null;
		}
		int i = this.packageInfo.applicationInfo.icon;
		if (i != 0) {
			try {
				return this.resources.getDrawable(i);
			} catch (Resources.NotFoundException e) {
				return drawable;
			}
		}
		return drawable;
	}

	public String getPackageName() {
		if (this.packageInfo != null) {
			return this.packageInfo.packageName;
		}
		return null;
	}

	public String getVersionName() {
		if (this.packageInfo != null) {
			// Keeps only the leading number, e.g. "2.3.1-beta" gives "2.3"; a null versionName
			// gives "0".
			return PackageHelper.extractVersionNumber(this.packageInfo.versionName);
		}
		return null;
	}

	public int getVersionCode() {
		if (this.packageInfo != null) {
			return this.packageInfo.versionCode;
		}
		return 0;
	}
}
