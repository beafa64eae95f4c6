/*
 * Checks that save writes a PNG named by the current millisecond into the DoodleMagic folder of
 * shadow external storage, and that share saves first and then offers that file through a chooser.
 * A failed save must still close its progress dialog and re-enable the button.
 */
package com.telvatra.doodletoy;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

public class SaveShareTest extends AppTest {
	private final File folder = new File(Environment.getExternalStorageDirectory(), "DoodleMagic");

	/**
	 * listFiles gives null while the folder doesn't exist, so an empty array stands for "nothing
	 * saved".
	 */
	private File[] saved() {
		File[] files = folder.listFiles();
		return files == null ? new File[0] : files;
	}

	@Test
	public void saveWritesATimeNamedPngOfTheDrawingEachTime() throws Exception {
		stroke(40, 40, 80, 40, 120, 40);
		long before = System.currentTimeMillis();
		click(R.id.save);
		File[] files = saved();
		assertEquals(1, files.length);
		long stamp = Long.parseLong(files[0].getName().replace(".png", ""));
		assertTrue(stamp >= before && stamp <= System.currentTimeMillis());
		Bitmap png = BitmapFactory.decodeStream(new ByteArrayInputStream(Files.readAllBytes(files[0].toPath())));
		assertEquals(Color.WHITE, png.getPixel(80, 40));
		assertEquals("File saved", ShadowToast.getTextOfLatestToast());
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(files[0].getAbsolutePath()));
		assertTrue(activity.findViewById(R.id.save).isEnabled());

		// The pause makes the second save get a later millisecond, and so a distinct file name.
		Thread.sleep(5);
		click(R.id.save);
		assertEquals(2, saved().length);
	}

	@Test
	public void shareSavesThenOffersTheFile() {
		click(R.id.share);
		assertEquals(1, saved().length);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/*", send.getType());
		// The share intent carries a file URI of the very file that share just saved.
		assertEquals(Uri.fromFile(saved()[0]), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void aFailedSaveClosesTheProgressAndSaysSo() throws Exception {
		// A plain file in place of the folder makes the save fail.
		folder.createNewFile();
		click(R.id.save);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("File not saved", ShadowToast.getTextOfLatestToast());
		assertTrue(activity.findViewById(R.id.save).isEnabled());
	}
}
