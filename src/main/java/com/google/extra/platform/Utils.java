/*
 * Holds the application Context given to init and reads from it the package name, named manifest
 * meta-data values and the phone's device and subscriber ids. Every getter needs init to have run
 * first; otherwise sContext is null and the call throws. Missing meta-data, an unknown package or
 * a denied phone permission give an empty string instead of an error.
 */
package com.google.extra.platform;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

/**
 * 应用的 id（manifest 的 meta-data）、包名与手机标识；PayManager.init 传入应用的 Context
 */
public class Utils {
	private static Context sContext;

	public static void init(Context context) {
		// Keeping the application context rather than the activity lets this static field outlive
		// the activity.
		sContext = context.getApplicationContext();
	}

	public static String get_appid() {
		return getMetaData("appid");
	}

	public static String get_prjid() {
		return getMetaData("prjid");
	}

	public static String get_lsn() {
		return getMetaData("lsn");
	}

	public static String get_mmid() {
		return getMetaData("mmid");
	}

	public static String get_package_name() {
		return sContext.getPackageName();
	}

	/**
	 * 应用无权读取时为 ""
	 */
	public static String get_imei() {
		try {
			String imei = telephony().getDeviceId();
			return imei == null ? "" : imei;
		} catch (SecurityException e) {
			return "";
		}
	}

	public static String get_imsi() {
		try {
			String imsi = telephony().getSubscriberId();
			return imsi == null ? "" : imsi;
		} catch (SecurityException e) {
			return "";
		}
	}

	private static TelephonyManager telephony() {
		return (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String getMetaData(String name) {
		try {
			Bundle metaData = sContext.getPackageManager()
					.getApplicationInfo(sContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
			// toString turns values that the manifest stores as numbers into text, so a meta-data
			// value of 100000001 comes back as "100000001".
			return metaData == null || metaData.get(name) == null ? "" : metaData.get(name).toString();
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}
}
