/*
 * Drives MainActivity's colour dialogs and image picker through Robolectric shadows, then checks
 * the next rendered frame. pick opens a dialog and taps a swatch by its colour. pickImage answers
 * the ACTION_PICK request left by the last click with a small PNG served from the shadow content
 * resolver, so a test clicks the image button first and calls pickImage second.
 */
package com.telvatra.doodletoy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class PickerTest extends AppTest {

	/** Opens the colour dialog from the given button and taps the swatch of the given colour. */
	private void pick(int button, int color) {
		click(button);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// The content frame holds what the dialog passed to setContentView, so its first child is
		// the swatch row.
		ViewGroup row = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < row.getChildCount(); i++) {
			View swatch = row.getChildAt(i);
			// Swatches are matched by their ColorDrawable colour, not by position, so the leading
			// swatch can also match when it carries the dialog's initial colour.
			if (((ColorDrawable) swatch.getBackground()).getColor() == color) swatch.performClick();
		}
		// A swatch tap dismisses the dialog, so this fails if no swatch had the wanted colour.
		assertFalse(dialog.isShowing());
	}

	@Test
	public void pickedColourDrawsTheNextStroke() {
		// Two presses step the brush from glow1 through glow2 to normal, so stroke pixels equal
		// the picked colour exactly.
		click(R.id.button4, 2); // normal: the plain colour
		pick(R.id.color, Color.GREEN);
		assertEquals(Color.GREEN, stroke(40, 40, 80, 40, 120, 40).getPixel(80, 40));
	}

	@Test
	public void pickedBackgroundFillsTheCanvasAndKeepsTheStrokeColour() {
		click(R.id.button4, 2);
		click(R.id.bgcolor);
		// Cancelling picks nothing, so the canvas keeps its black background.
		ShadowDialog.getLatestDialog().cancel();
		assertEquals(Color.BLACK, frame().getPixel(200, 300));

		pick(R.id.bgcolor, Color.YELLOW);
		Bitmap shown = stroke(40, 40, 80, 40, 120, 40);
		assertEquals(Color.YELLOW, shown.getPixel(200, 300));
		// The stroke is still the starting red, so a background pick leaves the stroke colour
		// alone.
		assertEquals(Color.RED, shown.getPixel(80, 40));
	}

	/**
	 * Checks that the last click asked for an image, then delivers the given result code with a
	 * URI whose stream is a 20x10 PNG, and renders the following frame.
	 */
	private Bitmap pickImage(int result) {
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, started.intent.getAction());
		assertEquals("image/*", started.intent.getType());
		// A picture half red, half green.
		Bitmap picture = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		Canvas right = new Canvas(picture);
		// Clipping to the right half makes drawColor paint only columns 10 to 19 green.
		right.clipRect(10, 0, 20, 10);
		right.drawColor(Color.GREEN);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri uri = Uri.parse("content://media/picked/1");
		shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
		shadowOf(activity).receiveResult(started.intent, result, new Intent().setData(uri));
		return frame();
	}

	@Test
	public void pickedImageBecomesTheBackgroundUnderMirroredStrokes() {
		click(R.id.button3); // mirror1
		click(R.id.bgimage);
		Bitmap shown = pickImage(Activity.RESULT_OK);
		// The test expects the 20-pixel picture stretched over the view, so x=10 falls in the red
		// half and x=310 in the green half.
		assertEquals(Color.RED, shown.getPixel(10, 300));
		assertEquals(Color.GREEN, shown.getPixel(310, 300));
		shown = stroke(40, 40, 40, 80, 40, 120);
		// With mirror1 the stroke at x=40 is copied to x=280, while (280,200) is away from both
		// and still shows the image.
		assertNotEquals(Color.RED, shown.getPixel(40, 80));
		assertNotEquals(Color.GREEN, shown.getPixel(280, 80));
		assertEquals(Color.GREEN, shown.getPixel(280, 200));
	}

	@Test
	public void cancelledPickChangesNothing() {
		stroke(40, 40, 80, 40, 120, 40);
		CustomImageView before = drawing();
		click(R.id.bgimage);
		Bitmap shown = pickImage(Activity.RESULT_CANCELED);
		// The same view instance means a cancelled pick rebuilt nothing, and the glow1 stroke's
		// white core survives.
		assertSame(before, drawing());
		assertEquals(Color.WHITE, shown.getPixel(80, 40));
		assertEquals(Color.BLACK, shown.getPixel(200, 300));
	}
}
