/*
 * Lets the user paint finger strokes onto a bitmap, optionally copied as mirror images across the
 * screen centre, with blur, emboss or thin-overlay effects, colour cycling, random per-stroke
 * colours and a pixel-clearing eraser. onTouchEvent sends each down, move and up either to
 * touch_start, touch_move and touch_up or to the erase_ methods, chosen by the static eraser flag
 * that every instance shares. A stroke grows as smoothed quadratic curves in mPath and up to three
 * mirror paths. onDraw shows them over the bitmap while the finger is down, and touch_up commits
 * them into the bitmap through mCanvas and then resets them. Mirror positions come from
 * MainActivity.Dwidth and Dheight, not from this view's size. Paint widths and mask filters are
 * set inside onDraw, so a committed stroke uses whatever onDraw last applied.
 */
package com.telvatra.doodletoy;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.EmbossMaskFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.locks.ReentrantLock;

public class CustomImageView extends View {

	/**
	 * Backing bitmap passed to the constructor; mCanvas draws into it, and it must be mutable for
	 * Canvas.setBitmap to accept it.
	 */
	private Bitmap mBitmap;
	private Canvas mCanvas;
	private Path mPath;
	private Paint cPaint;
	private Paint mPaint;
	/**
	 * Thin overlay stroke drawn on top of each cPaint stroke when neon is set; it stays white
	 * unless neon2 lets it follow the stroke colour.
	 */
	private Paint freeHandPaint;
	private BlurMaskFilter mBlur;
	private EmbossMaskFilter mEmboss;
	/**
	 * Path of the current eraser stroke, kept apart from mPath so erasing never alters the drawing
	 * paths.
	 */
	private Path epath = new Path();
	// Mirror mode vars
	private int kidsmode = 1;
	/**
	 * vertical, horizontal and diagonal choose which mirror copies are drawn, and the diagonal
	 * copy is also drawn when vertical and horizontal are both on. lines adds connecting segments
	 * between original and mirrored points, frame suppresses the ones drawn from the diagonal copy
	 * to the original, and full adds the segment between the vertical and horizontal mirror
	 * points.
	 */
	private boolean mirrorV = false, mirrorH = false, mirrorD = false,
			mirrorLines = false, mirrorFrame = false, mirrorFull = false;

	/**
	 * neon is on by default. onDraw reads these flags in order and later ones win: emboss replaces
	 * the blur filter and width, and simple removes any filter.
	 */
	private boolean neon = true, neon2 = false, mboss = false, blur = false,
			simple = false;
	private boolean rainbowdan1;
	/**
	 * Mirror copies of mPath: S1 across the vertical centre line, S2 across the horizontal one, S3
	 * through the centre point.
	 */
	private Path mPathS1, mPathS2, mPathS3;
	/**
	 * Moves shorter than 4 pixels on both axes are ignored, which keeps the curves from collecting
	 * tiny jitter segments.
	 */
	private static final float TOUCH_TOLERANCE = 4;
	private float prevX, prevY;
	/**
	 * Control points last used by the vertical (S1) and horizontal (S2) mirror curves; movetoD
	 * also draws lines to them, so those calls must run before it.
	 */
	private float mXS1, mYS1;
	private float mXS2, mYS2;
	/**
	 * mv, mh and md hold the current end of the vertical, horizontal and diagonal mirror paths,
	 * where the next mirror-line segment starts.
	 */
	private float mvX, mvY;
	private float mhX, mhY;
	private float mdX, mdY;

	/**
	 * While rainbow is set, touch_move advances rainbowIndex once per accepted move; the whole
	 * path is stroked with one paint, so a stroke shows whatever colour the index has reached when
	 * it is drawn.
	 */
	private boolean rainbow = false, rainbowUndoMode = false;
	/**
	 * Optional background bitmaps redrawn by MredoStep1; clearb recycles both and sets them to
	 * null.
	 */
	private Bitmap KscopeBackg = null, backgroundImage = null;
	Bitmap redoScreen;
	private int rainbowIndex = 0;
	/**
	 * Static, so one lock is shared by every instance of this view.
	 */
	private static final ReentrantLock undoLock = new ReentrantLock();
	/**
	 * 33 colours, indices 0 to 32, stepped by rainbowIndex, which wraps at the array length.
	 */
	private final int[] rainbowCols = { Color.parseColor("#ba3726"),
			Color.parseColor("#ba4526"), Color.parseColor("#ba6526"),
			Color.parseColor("#ba8126"), Color.parseColor("#ba9526"),
			Color.parseColor("#baae26"), Color.parseColor("#b1ba26"),
			Color.parseColor("#95ba26"), Color.parseColor("#7aba26"),
			Color.parseColor("#50ba26"), Color.parseColor("#3bba26"),
			Color.parseColor("#26ba29"), Color.parseColor("#26ba42"),
			Color.parseColor("#26ba7a"), Color.parseColor("#26ba92"),
			Color.parseColor("#26baa3"), Color.parseColor("#26aeba"),
			Color.parseColor("#268fba"), Color.parseColor("#2673ba"),
			Color.parseColor("#265eba"), Color.parseColor("#263bba"),
			Color.parseColor("#3426ba"), Color.parseColor("#5a26ba"),
			Color.parseColor("#7626ba"), Color.parseColor("#8826ba"),
			Color.parseColor("#9c26ba"), Color.parseColor("#b526ba"),
			Color.parseColor("#ba26a3"), Color.parseColor("#ba2688"),
			Color.parseColor("#ba266c"), Color.parseColor("#ba265a"),
			Color.parseColor("#ba2645"), Color.parseColor("#ba2629") };
	/**
	 * strokeWidthChange is added to every width set in onDraw and to the overlay width; it moves
	 * in steps of 2 and has no bound in either direction.
	 */
	private int defaultFreeHandPaintStroke = 3, strokeWidthChange = 0;
	/**
	 * The same 33 colours, stepped by curColorIndex for the draw-as-you-go mode.
	 */
	private final int[] rainbowCols_DN = { Color.parseColor("#ba3726"),
			Color.parseColor("#ba4526"), Color.parseColor("#ba6526"),
			Color.parseColor("#ba8126"), Color.parseColor("#ba9526"),
			Color.parseColor("#baae26"), Color.parseColor("#b1ba26"),
			Color.parseColor("#95ba26"), Color.parseColor("#7aba26"),
			Color.parseColor("#50ba26"), Color.parseColor("#3bba26"),
			Color.parseColor("#26ba29"), Color.parseColor("#26ba42"),
			Color.parseColor("#26ba7a"), Color.parseColor("#26ba92"),
			Color.parseColor("#26baa3"), Color.parseColor("#26aeba"),
			Color.parseColor("#268fba"), Color.parseColor("#2673ba"),
			Color.parseColor("#265eba"), Color.parseColor("#263bba"),
			Color.parseColor("#3426ba"), Color.parseColor("#5a26ba"),
			Color.parseColor("#7626ba"), Color.parseColor("#8826ba"),
			Color.parseColor("#9c26ba"), Color.parseColor("#b526ba"),
			Color.parseColor("#ba26a3"), Color.parseColor("#ba2688"),
			Color.parseColor("#ba266c"), Color.parseColor("#ba265a"),
			Color.parseColor("#ba2645"), Color.parseColor("#ba2629") };
	/**
	 * maxColorIndex is the last valid index, so the check after the increment wraps from 32 back
	 * to 0 and all 33 entries get used.
	 */
	private int curColorIndex = 0, maxColorIndex = 32;
	/**
	 * -1 means no colour is queued; touch_start consumes a queued colour.
	 */
	private int overrideColor = -1;
	private Context context;
	private boolean exceededUndoLimit = false;
	/**
	 * Last accepted eraser point, used as the control point of the next eraser curve.
	 */
	private float mX, mY;
	/**
	 * Static, so switching the eraser on or off affects every instance at once.
	 */
	public static boolean eraser = false;
	float scaleS1, scaleXS1, scaleYS1;
	float scaleS2, scaleXS2, scaleYS2;
	float scaleX, scaleY, scale;
	/**
	 * Fill colour last given to clearb, reused by MredoStep1 when it rebuilds the canvas.
	 */
	private int BackColor;

	/**
	 * Builds the paints and filters and wraps the given bitmap in mCanvas; every later drawing
	 * call relies on mCanvas being set here.
	 */
	public CustomImageView(Context c, Bitmap b) {
		super(c);
		this.context = c;
		setDrawingCacheEnabled(false);

		// Constructor variables
		mBlur = new BlurMaskFilter(6, BlurMaskFilter.Blur.NORMAL);
		float[] lightDirections = { 1, 1, 1 };
		// Light from direction (1,1,1), ambient 0.4, specular 6, blur radius 3.5.
		mEmboss = new EmbossMaskFilter(lightDirections, 0.4f, 6, 3.5f);

		// Neon
		freeHandPaint = new Paint();
		freeHandPaint.setAntiAlias(true);
		freeHandPaint.setDither(true);
		freeHandPaint.setColor(Color.WHITE);
		freeHandPaint.setStyle(Paint.Style.STROKE);
		freeHandPaint.setStrokeJoin(Paint.Join.ROUND);
		freeHandPaint.setStrokeCap(Paint.Cap.ROUND);
		freeHandPaint.setStrokeWidth(defaultFreeHandPaintStroke);

		rainbowCols_DN[0] = Color.parseColor("#ba3726");
		rainbowCols_DN[1] = Color.parseColor("#ba4526");
		rainbowCols_DN[2] = Color.parseColor("#ba6526");
		rainbowCols_DN[3] = Color.parseColor("#ba8126");
		rainbowCols_DN[4] = Color.parseColor("#ba9526");
		rainbowCols_DN[5] = Color.parseColor("#baae26");
		rainbowCols_DN[6] = Color.parseColor("#b1ba26");
		rainbowCols_DN[7] = Color.parseColor("#95ba26");
		rainbowCols_DN[8] = Color.parseColor("#7aba26");
		rainbowCols_DN[9] = Color.parseColor("#50ba26");
		rainbowCols_DN[10] = Color.parseColor("#3bba26");
		rainbowCols_DN[11] = Color.parseColor("#26ba29");
		rainbowCols_DN[12] = Color.parseColor("#26ba42");
		rainbowCols_DN[13] = Color.parseColor("#26ba7a");
		rainbowCols_DN[14] = Color.parseColor("#26ba92");
		rainbowCols_DN[15] = Color.parseColor("#26baa3");
		rainbowCols_DN[16] = Color.parseColor("#26aeba");
		rainbowCols_DN[17] = Color.parseColor("#268fba");
		rainbowCols_DN[18] = Color.parseColor("#2673ba");
		rainbowCols_DN[19] = Color.parseColor("#265eba");
		rainbowCols_DN[20] = Color.parseColor("#263bba");
		rainbowCols_DN[21] = Color.parseColor("#3426ba");
		rainbowCols_DN[22] = Color.parseColor("#5a26ba");
		rainbowCols_DN[23] = Color.parseColor("#7626ba");
		rainbowCols_DN[24] = Color.parseColor("#8826ba");
		rainbowCols_DN[25] = Color.parseColor("#9c26ba");
		rainbowCols_DN[26] = Color.parseColor("#b526ba");
		rainbowCols_DN[27] = Color.parseColor("#ba26a3");
		rainbowCols_DN[28] = Color.parseColor("#ba2688");
		rainbowCols_DN[29] = Color.parseColor("#ba266c");
		rainbowCols_DN[30] = Color.parseColor("#ba265a");
		rainbowCols_DN[31] = Color.parseColor("#ba2645");
		rainbowCols_DN[32] = Color.parseColor("#ba2629");

		rainbowCols[0] = Color.parseColor("#ba3726");
		rainbowCols[1] = Color.parseColor("#ba4526");
		rainbowCols[2] = Color.parseColor("#ba6526");
		rainbowCols[3] = Color.parseColor("#ba8126");
		rainbowCols[4] = Color.parseColor("#ba9526");
		rainbowCols[5] = Color.parseColor("#baae26");
		rainbowCols[6] = Color.parseColor("#b1ba26");
		rainbowCols[7] = Color.parseColor("#95ba26");
		rainbowCols[8] = Color.parseColor("#7aba26");
		rainbowCols[9] = Color.parseColor("#50ba26");
		rainbowCols[10] = Color.parseColor("#3bba26");
		rainbowCols[11] = Color.parseColor("#26ba29");
		rainbowCols[12] = Color.parseColor("#26ba42");
		rainbowCols[13] = Color.parseColor("#26ba7a");
		rainbowCols[14] = Color.parseColor("#26ba92");
		rainbowCols[15] = Color.parseColor("#26baa3");
		rainbowCols[16] = Color.parseColor("#26aeba");
		rainbowCols[17] = Color.parseColor("#268fba");
		rainbowCols[18] = Color.parseColor("#2673ba");
		rainbowCols[19] = Color.parseColor("#265eba");
		rainbowCols[20] = Color.parseColor("#263bba");
		rainbowCols[21] = Color.parseColor("#3426ba");
		rainbowCols[22] = Color.parseColor("#5a26ba");
		rainbowCols[23] = Color.parseColor("#7626ba");
		rainbowCols[24] = Color.parseColor("#8826ba");
		rainbowCols[25] = Color.parseColor("#9c26ba");
		rainbowCols[26] = Color.parseColor("#b526ba");
		rainbowCols[27] = Color.parseColor("#ba26a3");
		rainbowCols[28] = Color.parseColor("#ba2688");
		rainbowCols[29] = Color.parseColor("#ba266c");
		rainbowCols[30] = Color.parseColor("#ba265a");
		rainbowCols[31] = Color.parseColor("#ba2645");
		rainbowCols[32] = Color.parseColor("#ba2629");

		// Copies freeHandPaint's anti-aliasing, stroke style, round joins and caps and width of 3,
		// then takes its own colour; onDraw later replaces the width and mask filter.
		cPaint = new Paint(freeHandPaint);
		cPaint.setColor(Color.RED);

		// Mirror mode variables
		mPath = new Path();
		mPathS1 = new Path();
		mPathS2 = new Path();
		mPathS3 = new Path();

		// Set Background
		mBitmap = b;
		mCanvas = new Canvas();
		// setBitmap makes mCanvas draw into b itself, so committed strokes change the caller's
		// bitmap.
		mCanvas.setBitmap(mBitmap);
		mCanvas.drawBitmap(b, 0, 0, null);
		setFocusable(true);

	}

	/**
	 * neon2 is still false straight after the main constructor, so only the main stroke paint
	 * takes startColor here.
	 */
	public CustomImageView(Context c, Bitmap b, int startColor) {
		this(c, b);
		setColor(startColor);
		if (neon2)
			neonColor(startColor);
	}

	private void neonColor(int color) {
		freeHandPaint.setColor(color);
	}

	/**
	 * Extends the diagonal mirror path by the point reflected through the screen centre. For an
	 * even width and height both branches give Dwidth minus x and Dheight minus y: with 1080 by
	 * 1920, a previous point (300, 500) becomes (780, 1420), and a new x of 340 gives midX 1080 -
	 * 320 = 760. It reads prevX and prevY, so it must run before touch_move replaces them.
	 */
	private void movetoD(float x, float y) // MIRROR DRAW
	{
		float midX, midY;
		float preX, preY; // MIRROR PREVIOUS

		if (y < (MainActivity.Dheight / 2) && x < (MainActivity.Dwidth / 2)) {
			preX = MainActivity.Dwidth - prevX;
			preY = MainActivity.Dheight - prevY;
			midX = MainActivity.Dwidth - (prevX + x) / 2;
			midY = MainActivity.Dheight - (prevY + y) / 2;
		} else {
			preX = MainActivity.Dwidth / 2
					- (prevX - MainActivity.Dwidth / 2);
			preY = MainActivity.Dheight / 2
					- (prevY - MainActivity.Dheight / 2);
			midX = MainActivity.Dwidth / 2
					- ((prevX + x) / 2 - MainActivity.Dwidth / 2);
			midY = MainActivity.Dheight / 2
					- ((prevY + y) / 2 - MainActivity.Dheight / 2);
		}
		// PREVIOUS POINTS (AND CURVES) AND CURRENT POINT

		if (mirrorLines) {
			// When mirrorFrame is set, the lines from this mirror back to the original, and the
			// optional line between the other two mirrors, are left out.
			if (!mirrorFrame) {
				mCanvas.drawLine(mdX, mdY, midX, midY, cPaint);
				mCanvas.drawLine(prevX, prevY, preX, preY, cPaint);

				if (mirrorFull) {
					mCanvas.drawLine(mXS2, mYS2, mXS1, mYS1, cPaint);
				}
			}

			// With all three mirrors active, joins the diagonal point to the other two mirror
			// points, so movetoV and movetoH must already have updated mXS1 and mXS2 for this
			// move.
			if (mirrorD && mirrorH && mirrorV) {
				mCanvas.drawLine(preX, preY, mXS2, mYS2, cPaint);
				mCanvas.drawLine(preX, preY, mXS1, mYS1, cPaint);

			}

		}

		// In draw-as-you-go mode the path is never stroked with cPaint, so the mirror is drawn
		// here segment by segment.
		if (rainbowdan1) {
			mCanvas.drawLine(mdX, mdY, midX, midY, cPaint);
		}

		// The reflected previous point is the control point and the reflected midpoint the end,
		// matching the quadTo on mPath.
		mPathS3.quadTo(preX, preY, midX, midY);
		mdX = midX;
		mdY = midY;

	}

	/**
	 * Extends the horizontal mirror path by reflecting y about the screen's horizontal centre
	 * while keeping x. With Dheight 1920, prevY 500 gives mYS2 1420; the point is kept in mXS2 and
	 * mYS2 for movetoD's lines.
	 */
	private void movetoH(float x, float y) {
		float midX, midY; // mirror predict

		if (y < (MainActivity.Dheight / 2)) {

			mXS2 = prevX;
			mYS2 = MainActivity.Dheight - prevY;
			midX = (prevX + x) / 2;
			midY = MainActivity.Dheight - ((prevY + y) / 2);
		} else {
			mXS2 = prevX;
			mYS2 = MainActivity.Dheight / 2
					- (prevY - MainActivity.Dheight / 2);
			midX = (prevX + x) / 2;
			midY = MainActivity.Dheight / 2
					- ((prevY + y) / 2 - MainActivity.Dheight / 2);
		}
		// PREVIOUS POINTS (AND CURVES) AND CURRENT POINT

		if (mirrorLines) {
			mCanvas.drawLine(mhX, mhY, midX, midY, cPaint);
			mCanvas.drawLine(prevX, prevY, mXS2, mYS2, cPaint);
		}

		if (rainbowdan1) {
			mCanvas.drawLine(mhX, mhY, midX, midY, cPaint);
		}

		mPathS2.quadTo(mXS2, mYS2, midX, midY);

		mhX = midX;
		mhY = midY;

	}

	/**
	 * Works like movetoH across the vertical centre line: with Dwidth 1080, prevX 300 and x 340
	 * give control point (780, prevY) and end point (760, the midpoint of the two y values).
	 */
	private void movetoV(float x, float y) {
		float midX, midY; // mirror predict

		if (x < (MainActivity.Dwidth / 2)) {

			mXS1 = MainActivity.Dwidth - prevX;
			mYS1 = prevY;
			midX = MainActivity.Dwidth - ((prevX + x) / 2);
			midY = (prevY + y) / 2;
		} else {
			mXS1 = MainActivity.Dwidth / 2
					- (prevX - MainActivity.Dwidth / 2);
			mYS1 = prevY;
			midX = MainActivity.Dwidth / 2
					- ((prevX + x) / 2 - MainActivity.Dwidth / 2);
			midY = (prevY + y) / 2;
		}
		// PREVIOUS POINTS (AND CURVES) AND CURRENT POINT
		if (mirrorLines) {
			mCanvas.drawLine(mvX, mvY, midX, midY, cPaint);
			mCanvas.drawLine(prevX, prevY, mXS1, mYS1, cPaint);
		}
		if (rainbowdan1) {
			mCanvas.drawLine(mvX, mvY, midX, midY, cPaint);
		}
		mPathS1.quadTo(mXS1, mYS1, midX, midY);
		mvX = midX;
		mvY = midY;

	}

	/**
	 * Also recolours the overlay paint, but only in neon2 mode; otherwise the overlay keeps its
	 * own colour.
	 */
	void setColor(int newColor) {
		cPaint.setColor(newColor);
		if (neon2)
			freeHandPaint.setColor(newColor);
	}

	int getColor() {
		return cPaint.getColor();
	}

	/**
	 * Each accepted move adds a quadratic curve whose control point is the previous touch and
	 * whose end is the midpoint to the new one, giving a smooth line through the touches. From
	 * (100, 100) to a touch at (110, 104), the curve ends at (105, 102).
	 */
	private void touch_move(float x, float y) // MOVE
	{
		float dx = Math.abs(x - prevX);
		float dy = Math.abs(y - prevY);
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// if rainbow, draw as you go
			if (rainbowdan1)
				mCanvas.drawLine(prevX, prevY, x, y, cPaint);

			mPath.quadTo(prevX, prevY, (x + prevX) / 2, (y + prevY) / 2);
			// The mirror calls read prevX and prevY, so they must run before those are replaced
			// below.
			if (mirrorV)
				movetoV(x, y);
			if (mirrorH)
				movetoH(x, y);
			// && binds tighter than ||, so this reads mirrorD or (mirrorH and mirrorV).
			if (mirrorD || mirrorH && mirrorV)
				movetoD(x, y);

			prevX = x;
			prevY = y;

			// The colour advances after the segment is drawn, so the next segment uses the new
			// colour.
			if (rainbowdan1) {
				cPaint.setColor(rainbowCols_DN[curColorIndex]);
				if (neon2)
					freeHandPaint.setColor(rainbowCols_DN[curColorIndex]);
				curColorIndex++;
				if (curColorIndex > maxColorIndex)
					curColorIndex = 0;
			}

			if (rainbow) {
				cPaint.setColor(rainbowCols[rainbowIndex]);
				if (neon2)
					freeHandPaint.setColor(rainbowCols[rainbowIndex]);
				rainbowIndex++;
				if (rainbowIndex >= rainbowCols.length)
					rainbowIndex = 0;
			}
		}
	}

	private void touch_start(float x, float y) // DOWN
	{

		// kidsmode starts at 1, so each new stroke gets a random colour until enablekids turns it
		// off.
		if (kidsmode == 1) {
			if (overrideColor == -1) {
				// Truncation gives choice in 0..10, so eleven outcomes; 10 falls through to yellow.
				// Channels come out as 0..254.
				int choice = (int) (Math.random() * 11);

				int r = (int) (Math.random() * 255);
				int g = (int) (Math.random() * 255);
				int b = (int) (Math.random() * 255);

				if (choice == 0)
					setColor(Color.argb(255, 255, g, b));
				else if (choice == 1)
					setColor(Color.argb(255, r, 255, b));
				else if (choice == 2)
					setColor(Color.BLUE);
				else if (choice == 3)
					setColor(Color.MAGENTA);
				else if (choice == 4)
					setColor(Color.CYAN);
				else if (choice == 5)
					setColor(Color.WHITE);
				else if (choice == 6)
					setColor(Color.RED);
				else if (choice == 7)
					setColor(Color.argb(255, 255, 128, 128));
				else if (choice == 8)
					setColor(Color.argb(255, r, g, b));
				else if (choice == 9)
					setColor(Color.argb(255, r, g, 255));
				else
					setColor(Color.YELLOW);
			} else {
				// A pending override colour is used for one stroke only and then cleared. -1 is
				// Color.WHITE as an int, so opaque white cannot be queued this way.
				setColor(overrideColor);
				if (neon2)
					neonColor(overrideColor);
				overrideColor = -1;
			}
		}

		// Starts the new stroke. Each mirror path begins at the reflected touch point; for
		// example, x 200 with Dwidth 1080 starts the vertical copy at 880.
		mPath.reset();
		mPath.moveTo(x, y);

		if (mirrorV) {

			mPathS1.reset();
			mPathS1.moveTo(MainActivity.Dwidth - x, y);
			mvX = MainActivity.Dwidth - x;
			mvY = y;
		}

		if (mirrorH) {

			mPathS2.reset();
			mPathS2.moveTo(x, MainActivity.Dheight - y);

			mhX = x;
			mhY = MainActivity.Dheight - y;
		}

		if (mirrorH && mirrorV || mirrorD) {

			mPathS3.reset();
			mPathS3.moveTo(MainActivity.Dwidth - x, MainActivity.Dheight - y);
			mdX = MainActivity.Dwidth - x;
			mdY = MainActivity.Dheight - y;
		}

		// prevX and prevY anchor the first move and touch_up.
		prevX = x;
		prevY = y;
	}

	/**
	 * Ends the stroke at the last accepted point, finishes each mirror path the same way, draws
	 * everything into the bitmap and resets the paths so onDraw stops drawing live copies. Passing
	 * prevX and prevY to the movetos makes the midpoint equal the last point, so each mirror ends
	 * exactly where its stroke did.
	 */
	private void touch_up() // UP
	{
		// The draw-as-you-go mode has already drawn its segments, so the path is stroked with
		// cPaint only outside that mode; the overlay is drawn in both cases.
		mPath.lineTo(prevX, prevY);
		// commit the path to our offscreen

		if (!rainbowdan1)
			mCanvas.drawPath(mPath, cPaint);
		if (neon)
			mCanvas.drawPath(mPath, freeHandPaint);

		if (mirrorV) // MIRROR IT VERTICALLY
		{
			movetoV(prevX, prevY);
			if (!rainbowdan1)
				mCanvas.drawPath(mPathS1, cPaint);
			if (neon)
				mCanvas.drawPath(mPathS1, freeHandPaint);
		}
		if (mirrorH) // MIRROR IT HORIZ.
		{
			movetoH(prevX, prevY);
			if (!rainbowdan1)
				mCanvas.drawPath(mPathS2, cPaint);
			if (neon)
				mCanvas.drawPath(mPathS2, freeHandPaint);
		}
		if ((mirrorH && mirrorV || mirrorD)) // MIRROR IT DIAGONAL
		{
			movetoD(prevX, prevY);
			if (!rainbowdan1)
				mCanvas.drawPath(mPathS3, cPaint);
			if (neon)
				mCanvas.drawPath(mPathS3, freeHandPaint);
		}

		// Only the mirror paths in use are reset, matching the ones touch_start began.
		mPath.reset();
		if (mirrorV)
			mPathS1.reset();
		if (mirrorH)
			mPathS2.reset();
		if ((mirrorH && mirrorV || mirrorD))
			mPathS3.reset();
	}

	/**
	 * Flips kidsmode between 1 and 0; any other value is left as it is.
	 */
	void enablekids() // Toggles random stroke colours
	{
		if (mCanvas != null) {
			if (kidsmode == 0)
				kidsmode = 1;
			else if (kidsmode == 1)
				kidsmode = 0;
		}
	}

	void increaseStrokeWidth() {
		strokeWidthChange += 2;
	}

	void decreaseStrokeWidth() {
		strokeWidthChange -= 2;
	}

	/**
	 * While dan is set, touch_move draws each segment straight into the bitmap with the next
	 * colour of rainbowCols_DN, and the finished path is not stroked again with cPaint.
	 */
	void setDanRainBow(boolean dan, boolean rain) {
		rainbowdan1 = dan;

	}

	/**
	 * A random colour picked at the next touch_start replaces this one unless kidsmode is 0.
	 */
	void kidcolor(int icolor) {
		if (mCanvas != null)
			setColor(icolor);

	}

	/**
	 * -1 means nothing is queued.
	 */
	int getOverrideColor() {
		return overrideColor;
	}

	boolean isRainbow() {
		return rainbow;
	}

	/**
	 * Fills the whole bitmap with backColor and remembers it for MredoStep1, sets the line colour,
	 * and recycles and drops both background bitmaps.
	 */
	public void clearb(int backColor, int linecolor) {

		if (mCanvas != null) {

			setColor(linecolor);
			BackColor = backColor;
			mCanvas.drawColor(backColor);
			if (KscopeBackg != null) {
				KscopeBackg.recycle();
				KscopeBackg = null;
			}

			if (backgroundImage != null) {
				backgroundImage.recycle();
				backgroundImage = null;
			}
			invalidate();
		}
		rainbowUndoMode = false;
	}

	/**
	 * Sets stroke width and mask filter from the effect flags on every frame, with later flags
	 * winning: with strokeWidthChange 4, neon gives 20, emboss 17 and simple 9. It then draws the
	 * bitmap with the live stroke and its mirrors on top. These are the same paints touch_up uses,
	 * so the settings here also shape committed strokes.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		if (neon2)
			neonColor(cPaint.getColor());
		// Add Effects
		if (neon)
			cPaint.setStrokeWidth(16 + strokeWidthChange);
		else
			cPaint.setStrokeWidth(10 + strokeWidthChange);
		if (neon || blur)
			cPaint.setMaskFilter(mBlur);
		if (mboss) {
			cPaint.setMaskFilter(mEmboss);
			cPaint.setStrokeWidth(13 + strokeWidthChange);

		}
		if (simple) {
			cPaint.setMaskFilter(null);
			cPaint.setStrokeWidth(5 + strokeWidthChange);
		}

		// The bitmap is drawn first so the live paths appear over it.
		canvas.drawBitmap(mBitmap, 0, 0, null);
		freeHandPaint.setStrokeWidth(defaultFreeHandPaintStroke
				+ strokeWidthChange);

		if (!rainbowdan1)
			canvas.drawPath(mPath, cPaint);

		if (neon)
			canvas.drawPath(mPath, freeHandPaint);
		if (mirrorV) {
			if (!rainbowdan1)
				canvas.drawPath(mPathS1, cPaint);
			if (neon)
				canvas.drawPath(mPathS1, freeHandPaint);

		}
		if (mirrorH) {
			if (!rainbowdan1)
				canvas.drawPath(mPathS2, cPaint);
			if (neon)
				canvas.drawPath(mPathS2, freeHandPaint);

		}
		if (mirrorH && mirrorV || mirrorD) {
			if (!rainbowdan1)
				canvas.drawPath(mPathS3, cPaint);
			if (neon)
				canvas.drawPath(mPathS3, freeHandPaint);

		}
	}

	/**
	 * Only stores the flags; touch_start, touch_move, touch_up and onDraw read them.
	 */
	void setMirroring(boolean full, boolean frame, boolean lines,
			boolean vertical, boolean horizontal, boolean diagonal) {
		mirrorFull = full;
		mirrorFrame = frame;
		mirrorLines = lines;

		mirrorV = vertical;
		mirrorH = horizontal;
		mirrorD = diagonal;

	}

	/**
	 * n2 makes the overlay follow the stroke colour; with n set and n2 clear, the blur is rebuilt
	 * at radius 8 and the overlay is reset to white.
	 */
	void setFX(boolean n2, boolean n, boolean b, boolean e, boolean s) {
		neon2 = n2;
		neon = n;
		blur = b;
		mboss = e;
		simple = s;
		if (neon && !neon2) {
			mBlur = new BlurMaskFilter(8, BlurMaskFilter.Blur.NORMAL);
			neonColor(Color.WHITE);
		}
	}

	/**
	 * Turning rainbow on applies the current rainbow colour at once; turning it off restores a
	 * queued override colour if one is pending, and otherwise keeps the last rainbow colour.
	 */
	void setRainbow(boolean rb) {
		rainbow = rb;

		if (!rainbow) {
			if (overrideColor != -1) {
				setColor(overrideColor);
				if (neon2)
					neonColor(overrideColor);
			}

		} else {
			setColor(rainbowCols[rainbowIndex]);
			if (neon2)
				neonColor(rainbowCols[rainbowIndex]);

		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

	}
	/**
	 * Rebuilds the base of the canvas: clears every pixel to transparent, then draws
	 * backgroundImage if set, and otherwise draws KscopeBackg followed by a fill with BackColor.
	 */
	private void MredoStep1() {

		// Erase everything on the canvas
		mCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		// Draw current K Mirror background, then the background colour
		if (backgroundImage == null) {

			if (KscopeBackg != null) {
				mCanvas.drawBitmap(KscopeBackg, 0, 0, null);

			}

			undoLock.lock();
			mCanvas.drawColor(BackColor);
			undoLock.unlock();
		}

		else {

			// Draw current background image
			mCanvas.drawBitmap(backgroundImage, 0, 0, null);
		}

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Coordinates are relative to this view; actions other than down, move and up match no
		// case and are ignored.
		final float x = event.getX();
		final float y = event.getY();
		// Returning true for every event keeps the view receiving the move and up events that
		// follow a down.
		// Handle motion event (drawing)
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			if (!eraser)
				touch_start(x, y);
			else
				erase_start(x, y);
			invalidate();

			break;
		case MotionEvent.ACTION_MOVE:

			if (!eraser)
				touch_move(x, y);

			else
				erase_move(x, y);

			invalidate();
			break;

		case MotionEvent.ACTION_UP:

			if (!eraser)
				touch_up();
			else
				erase_up();

			invalidate();

			break;
		}
		return true;
	}

	/**
	 * Starts an eraser stroke at the touch point; mX and mY anchor the first curve.
	 */
	private void erase_start(float x, float y) {
		Log.i("touch_start", "touch_start");

		epath.reset();
		epath.moveTo(x, y);
		mX = x;
		mY = y;

	}

	/**
	 * A fresh paint is built on each move. The erase_up check depends on mPaint staying null until
	 * the first move.
	 */
	private void erase_move(float x, float y) {
		// The eraser width is 3 times 4, so 12 pixels, and it does not follow strokeWidthChange.
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
		mPaint.setColor(Color.TRANSPARENT);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setStrokeJoin(Paint.Join.ROUND);
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		mPaint.setStrokeWidth(defaultFreeHandPaintStroke * 4);
		if (eraser) {

			mPaint.setAlpha(0x00);

			mPaint.setPathEffect(null);
			mPaint.setXfermode(null);

		}

		float dx = Math.abs(x - mX);
		float dy = Math.abs(y - mY);

		Log.i("touch_move", "touch_move");
		// Same smoothing as touch_move: control point at the last point, end at the midpoint.
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {

			epath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
			mX = x;
			mY = y;

			Log.i("mx ,my", String.valueOf(mX) + " " + String.valueOf(mY));

		}

		// The CLEAR mode sets every pixel under the path to transparent in the bitmap, whatever
		// the paint colour. The whole path is redrawn on each move, so earlier parts are cleared
		// again, and the mode is removed from mPaint afterwards.
		if (eraser) {

			mPaint.setAlpha(0x00);
			mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
			mCanvas.drawPath(epath, mPaint);

			mPaint.setXfermode(null);

		}

	}

	/**
	 * Draws the final eraser path with mPaint as the last move left it, then resets the path for
	 * the next eraser stroke.
	 */
	private void erase_up() {

		// The eraser paint only exists once a move has happened
		if (mPaint != null)
			mCanvas.drawPath(epath, mPaint);

		epath.reset();

	}

}
