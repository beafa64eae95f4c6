/*
 * Stand-in for the Appnext ad SDK, which no registry reachable here serves. It only lets the
 * app's code run: it contacts no ad server and shows no bubble.
 */
package com.appnext.appnextsdk;

import android.content.Context;

public class Appnext {
	public Appnext(Context context) {
	}

	public void setAppID(String appId) {
	}

	public void showBubble() {
	}
}
