/*
 * Checks that two bar buttons open a store page through a market URI, and fall back to the web
 * page once only a browser can handle it.
 */
package com.telvatra.doodletoy;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StoreLinkTest extends AppTest {

	/** The page the button opens with a store app, then with only a browser. */
	private void assertOpens(int button, String market, String web) {
		click(button);
		assertEquals(market, shadowOf(activity).getNextStartedActivity().getDataString());

		// With activity checking on, the market URI has no handler, so the app must pick the web
		// address registered below.
		shadowOf(activity.getApplication()).checkActivities(true);
		ResolveInfo browser = new ResolveInfo();
		browser.activityInfo = new ActivityInfo();
		browser.activityInfo.packageName = "browser";
		browser.activityInfo.name = "Browser";
		// Only this exact view intent resolves, so the fallback must use exactly the expected web
		// address.
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
		click(button);
		assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
	}

	@Test
	public void rateUsOpensTheAppsStorePage() {
		assertOpens(R.id.rateus, "market://details?id=com.telvatra.doodletoy",
				"https://play.google.com/store/apps/details?id=com.telvatra.doodletoy");
	}

	@Test
	public void undoButtonOpensTheMakersListing() {
		// The undo button opens the maker's store listing, not an undo.
		assertOpens(R.id.undo, "market://developer?id=Sample+Studio",
				"https://play.google.com/store/apps/developer?id=Sample+Studio");
	}
}
