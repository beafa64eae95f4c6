package com.telvatra.doodletoy;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.*;

public class DrawingTest extends AppTest {
	@Test
	public void strokeLandsWithTheStartGlow() {
		Bitmap shown = stroke(40, 40, 80, 40, 120, 40);
		// glow1: a white core over a red glow; nothing away from the stroke.
		assertEquals(Color.WHITE, shown.getPixel(80, 40));
		int glow = shown.getPixel(80, 46);
		assertTrue(Color.red(glow) > 0 && Color.green(glow) == 0);
		assertEquals(Color.BLACK, shown.getPixel(80, 100));
	}

	/**
	 * A vertical stroke at x=40 in the top-left quarter, probed at: its vertical mirror, its
	 * horizontal mirror, its centre mirror, the joining lines to each of those, the frame's two
	 * other sides, and the stroke itself.
	 */
	@Test
	public void mirrorModesCycleThroughElevenStates() {
		int[][] probes = { { 280, 80 }, { 40, 340 }, { 280, 340 }, { 160, 80 }, { 40, 210 }, { 160, 210 },
				{ 160, 340 }, { 280, 210 }, { 40, 80 } };
		String[] expected = { "........X", "X.......X", "X..X....X", ".X......X", ".X..X...X", "XXX.....X",
				"XXXXX.XXX", "XXXXXXXXX", "XXXXXXXXX", "..X.....X", "..X..X..X", "........X" };
		for (int state = 0; state < expected.length; state++) {
			Bitmap shown = stroke(40, 40, 40, 80, 40, 120);
			StringBuilder lit = new StringBuilder();
			for (int[] p : probes) lit.append(shown.getPixel(p[0], p[1]) == Color.BLACK ? '.' : 'X');
			assertEquals("mirror state " + state % 11, expected[state], lit.toString());
			click(R.id.clear);
			click(R.id.button3);
		}
	}

	@Test
	public void colourModesCycleThroughRainbowSegmentsRandomAndOff() {
		click(R.id.button4, 2); // normal: the plain colour, narrow
		click(R.id.button2); // rainbow: the colour moves along the table with each move
		assertEquals(in565(0xFFBA4526), stroke(20, 40, 60, 40, 100, 40).getPixel(60, 40));
		assertEquals(in565(0xFFBA8126), stroke(20, 80, 60, 80, 100, 80).getPixel(60, 80));

		click(R.id.clear);
		click(R.id.button2); // segments, each in the next colour of the table
		Bitmap shown = stroke(40, 20, 40, 80, 40, 140, 40, 200);
		assertEquals(in565(0xFFBA3726), shown.getPixel(40, 110));
		assertEquals(in565(0xFFBA4526), shown.getPixel(40, 170));

		click(R.id.clear);
		click(R.id.button2); // a random colour each stroke
		Set<Integer> colours = new HashSet<>();
		for (int x = 20; x < 320; x += 40) colours.add(stroke(x, 40, x, 80, x, 120).getPixel(x, 80));
		assertTrue(colours.size() > 1);

		click(R.id.button2); // off: the colour stays from stroke to stroke
		colours.clear();
		for (int x = 20; x < 320; x += 80) colours.add(stroke(x, 200, x, 240, x, 280).getPixel(x, 240));
		assertEquals(1, colours.size());
		assertEquals(R.drawable.b2_off, icon(R.id.button2));
	}

	@Test
	public void brushEffectsCycleFromGlow1() {
		int[] icons = { R.drawable.b4_glow2, R.drawable.b4_normal, R.drawable.b4_blur, R.drawable.b4_emboss, R.drawable.b4_glow1 };
		Bitmap[] shown = new Bitmap[icons.length];
		for (int i = 0; i < icons.length; i++) {
			click(R.id.button4);
			assertEquals(icons[i], icon(R.id.button4));
			shown[i] = stroke(40, 40, 80, 40, 120, 40);
			click(R.id.clear);
		}
		// glow2: a core in the stroke colour, glowing wide
		assertEquals(Color.RED, shown[0].getPixel(80, 40));
		assertNotEquals(Color.BLACK, shown[0].getPixel(80, 52));
		// normal: plain and narrow
		assertEquals(Color.RED, shown[1].getPixel(80, 40));
		assertEquals(Color.BLACK, shown[1].getPixel(80, 46));
		// blur: softer and wider than normal
		assertTrue(Color.red(shown[2].getPixel(80, 40)) < 255);
		assertNotEquals(Color.BLACK, shown[2].getPixel(80, 46));
		// emboss: lit on one side, shaded on the other
		assertTrue(Color.red(shown[3].getPixel(80, 36)) > 2 * Color.red(shown[3].getPixel(80, 44)));
		// glow1 again: the white core
		assertEquals(Color.WHITE, shown[4].getPixel(80, 40));
	}

	@Test
	public void eraserClearsUntilAnotherToolIsPicked() {
		stroke(40, 40, 80, 40, 120, 40, 160, 40);
		click(R.id.eraser);
		Bitmap shown = stroke(40, 40, 80, 40, 120, 40, 160, 40);
		assertEquals(Color.BLACK, shown.getPixel(80, 40));
		assertEquals(Color.BLACK, shown.getPixel(100, 40));
		click(R.id.button4);
		assertNotEquals(Color.BLACK, stroke(40, 100, 80, 100, 120, 100).getPixel(80, 100));
	}

	@Test
	public void clearEmptiesTheCanvasAndKeepsTheButtonStates() {
		click(R.id.button3); // mirror1
		click(R.id.button4); // glow2
		stroke(40, 40, 40, 80, 40, 120);
		click(R.id.clear);
		Bitmap empty = frame();
		for (int y = 0; y < empty.getHeight(); y += 5)
			for (int x = 0; x < empty.getWidth(); x += 5) assertEquals(Color.BLACK, empty.getPixel(x, y));
		Bitmap shown = stroke(40, 40, 40, 80, 40, 120);
		assertEquals(Color.RED, shown.getPixel(280, 80));
		assertEquals(Color.RED, shown.getPixel(40, 80));
	}
}
