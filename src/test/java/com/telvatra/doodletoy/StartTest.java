/*
 * Checks the drawing view's starting size above the button bar, the first icons of two buttons,
 * and that back finishes the activity.
 */
package com.telvatra.doodletoy;

import org.junit.Test;

import static org.junit.Assert.*;

public class StartTest extends AppTest {
	@Test
	public void startsWithDrawingAboveTheBarAndFirstButtonStates() {
		assertEquals(320, MainActivity.Dwidth);
		assertEquals(470 - 50, MainActivity.Dheight);
		assertEquals(MainActivity.Dheight, drawing().getHeight());
		assertEquals(R.drawable.b2_off, icon(R.id.button2));
		assertEquals(R.drawable.b4_glow1, icon(R.id.button4));
	}

	@Test
	public void backFinishes() {
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
