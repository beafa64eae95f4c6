package com.telvatra.doodletoy;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/** Starts MainActivity as the launcher does and drives it as a finger would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
	MainActivity activity;

	@Before
	public void startApp() {
		// The eraser flag is static, so an earlier test's eraser would carry over.
		CustomImageView.eraser = false;
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	void click(int id) {
		activity.findViewById(id).performClick();
	}

	void click(int id, int times) {
		for (int i = 0; i < times; i++) click(id);
	}

	/** The drawable resource a bar button shows. */
	int icon(int id) {
		return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	CustomImageView drawing() {
		return (CustomImageView) ((ViewGroup) activity.findViewById(R.id.draw)).getChildAt(0);
	}

	/** Lays out and renders the drawing view, as the device does after each invalidate. */
	Bitmap frame() {
		shadowOf(Looper.getMainLooper()).idle();
		CustomImageView view = drawing();
		Bitmap out = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(out));
		return out;
	}

	/** Down at the first point, a move to each further one and up at the last, with frames between. */
	Bitmap stroke(int... xy) {
		frame();
		int n = xy.length;
		for (int i = 0; i < n; i += 2) touch(i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xy[i], xy[i + 1]);
		return touch(MotionEvent.ACTION_UP, xy[n - 2], xy[n - 1]);
	}

	/** Sends one touch event and returns the frame that follows it. */
	private Bitmap touch(int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		drawing().dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
		return frame();
	}

	/** The colour as the RGB_565 drawing bitmap stores it. */
	static int in565(int color) {
		Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
		b.eraseColor(color);
		return b.getPixel(0, 0);
	}
}
