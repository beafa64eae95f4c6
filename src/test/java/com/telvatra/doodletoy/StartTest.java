package com.telvatra.doodletoy;

import android.widget.ImageView;

import org.junit.Test;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends AppTest {
	@Test
	public void startsWithDrawingAboveTheBarAndFirstButtonStates() {
		assertEquals(320, MainActivity.Dwidth);
		assertEquals(470 - 50, MainActivity.Dheight);
		assertEquals(MainActivity.Dheight, drawing().getHeight());
		assertEquals(R.drawable.b2_off, shadowOf(((ImageView) activity.findViewById(R.id.button2)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.b4_glow1, shadowOf(((ImageView) activity.findViewById(R.id.button4)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void backFinishes() {
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}
}
