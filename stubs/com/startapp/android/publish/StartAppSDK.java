/*
 * Stand-in for the StartApp ad SDK, which no registry reachable here serves. It only lets the
 * app's code run: it contacts no ad server and shows no ads.
 */
package com.startapp.android.publish;

import android.content.Context;

public class StartAppSDK {
	public static void init(Context context, String devId, String appId, boolean returnAds) {
	}
}
