/*
 * An Android drawing screen: one activity hosts a CustomImageView inside the layout `draw`, wires
 * a row of image buttons to it and handles every click in onClick. Three cycling buttons keep
 * counters that SetButton2Effect, SetButton3Effect and SetButton4Effect turn into flags on the
 * view. Because clearing and picking a background image both build a fresh view through
 * NewDrawing, these counters are the saved state that gets reapplied to each new view. The color
 * dialog returns through setbackcolor, where paintcolor, set by whichever button opened the
 * dialog, decides between stroke color and background fill. Save and share write the layout's
 * drawing cache to a PNG on external storage, and share then offers it to a chooser; the remaining
 * buttons open store pages.
 */
package com.telvatra.doodletoy;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.appnext.appnextsdk.Appnext;
import com.telvatra.doodletoy.colorpicker.ColorPickerDialog;
import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class MainActivity extends Activity implements View.OnClickListener {
	private LinearLayout DrawingLayout;
	private CustomImageView drawableImageView;
	private ImageView  button2, button3, button4;
	/**
	 * Cycle counters for the three effect buttons, with ranges 0..3, 0..10 and 0..4, wrapping to
	 * 0. button4_finder starts at 3, so the first NewDrawing applies case 3 of SetButton4Effect,
	 * which sets only the second flag of setFX.
	 */
	private int  button2_finder = 0, button3_finder = 0, button4_finder = 3;
	private int screenWidth, screenHeight;
	private Dialog progress_dialog;
	private ImageView color, clear, save, rateus, undo, bg_color, bg_image, eraser, share_dialog, progress_indicator;
	private ColorPickerDialog colorDialog;
	private AnimationDrawable frameAnimation;
	/**
	 * Dwidth and Dheight are the screen size, with Dheight reduced by 50dp in portrait.
	 * bitmapwidth and bitmapheight hold the drawing layout's size as measured when the undo button
	 * is clicked.
	 */
	public static int Dwidth=0, Dheight=0, bitmapwidth=0, bitmapheight=0;
	/**
	 * True only after bg_color opens the dialog. color and bg_image set it back to false, and
	 * setbackcolor reads it.
	 */
	private boolean paintcolor=false;
	private StartAppAd startAppAd=new StartAppAd(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		StartAppSDK.init(this, "YOUR_STARTAPP_DEV_ID", "YOUR_STARTAPP_APP_ID", true);
		startAppAd=new StartAppAd(this);
		
		Appnext appnext = new Appnext(this);
		appnext.setAppID("YOUR_APPNEXT_APP_ID");
		appnext.showBubble();
		
		// A title-less, cancelable dialog shown during save and share. Its animated indicator is
		// started in onClick and stopped on both paths of SaveBitmap.
		progress_dialog = new Dialog(MainActivity.this);
		progress_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progress_dialog.setContentView(R.layout.progresslayout);
		progress_dialog.setCancelable(true);
		colorDialog = new ColorPickerDialog(MainActivity.this, Color.BLUE);
		Display display = getWindowManager().getDefaultDisplay();
		screenWidth = display.getWidth();
		screenHeight = display.getHeight();
		// 50dp converted to pixels. For example, at density 2.0 this gives 100 px, so a 1080x1920
		// portrait screen yields Dheight 1820; in landscape (height < width), Dheight stays the
		// full height.
		int padding_button = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, MainActivity.this.getResources().getDisplayMetrics());
	    // The counter is 0 before the first NewDrawing, so the first view receives case 0 of
	    // SetButton2Effect.
	    button2_finder=0;
	    Dwidth=screenWidth;Dheight=screenHeight;
	    if(screenHeight>=screenWidth) Dheight=screenHeight-padding_button;
	    DrawingLayout=(LinearLayout) findViewById(R.id.draw);
	    // The bitmap always takes the full screen size, not Dwidth/Dheight. RGB_565 has no alpha
	    // channel.
	    // Effect state lives in the view, so it must be pushed onto every new CustomImageView.
	    // NewDrawing does both, here and again for clear and a picked background image.
	    NewDrawing(Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565));
	
	    color=(ImageView) findViewById(R.id.color); color.setOnClickListener(MainActivity.this);
		clear=(ImageView) findViewById(R.id.clear); clear.setOnClickListener(MainActivity.this);
		undo=(ImageView) findViewById(R.id.undo); undo.setOnClickListener(MainActivity.this);
		button2=(ImageView)findViewById(R.id.button2); button2.setOnClickListener(MainActivity.this);
		button3=(ImageView)findViewById(R.id.button3); button3.setOnClickListener(MainActivity.this);
		button4=(ImageView)findViewById(R.id.button4); button4.setOnClickListener(MainActivity.this);
		eraser=(ImageView)findViewById(R.id.eraser);eraser.setOnClickListener(MainActivity.this);
		bg_color = (ImageView) findViewById(R.id.bgcolor);bg_color.setOnClickListener(MainActivity.this);
		bg_image = (ImageView) findViewById(R.id.bgimage);bg_image.setOnClickListener(MainActivity.this);
		save = (ImageView) findViewById(R.id.save); save.setOnClickListener(MainActivity.this);
		rateus = (ImageView) findViewById(R.id.rateus); rateus.setOnClickListener(MainActivity.this);
		share_dialog = (ImageView) findViewById(R.id.share);share_dialog.setOnClickListener(MainActivity.this);
		// The indicator lives inside the dialog's content, so it is found through the dialog and
		// not the activity. The cast requires myanimation to be an animation drawable, and
		// setOneShot(false) makes it loop until it is stopped.
		progress_indicator=(ImageView)progress_dialog.findViewById(R.id.progressindicator);
		progress_indicator.setBackgroundResource(R.drawable.myanimation);
		frameAnimation = (AnimationDrawable) progress_indicator.getBackground();frameAnimation.setOneShot(false);
		
		
	}
	
	@Override
	public void onResume()
	{
	    super.onResume();
	    startAppAd.onResume();
	}

	@Override
	public void onPause()
	{
	    super.onPause();
	    startAppAd.onPause();
	}

	@Override
	public void onBackPressed()
	{
	    super.onBackPressed();
	    startAppAd.onBackPressed();
	    finish();
	} 
	/**
	 * Each click is matched by view identity. Every effect button first clears the eraser flag, so
	 * choosing an effect leaves eraser mode.
	 */
	@Override
	public void onClick(View v) {
		
		if (v == color) {
			drawableImageView.eraser=false;
			paintcolor=false;
			colorDialog.show();
		}else if (v == clear) {
			drawableImageView.eraser=false;
			 try{
				// Clearing replaces the whole view and bitmap rather than wiping pixels.
				// Failures while clearing, including Errors such as running out of memory for the
				// bitmap, are swallowed.
				NewDrawing(Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.RGB_565));
			}catch(Exception e){}
			catch(Error er){}
		}else if (v == undo) {
			// Records the layout's current size in the statics, then opens the developer store
			// page through the static GoToMarket.
			bitmapwidth = DrawingLayout.getWidth();
			bitmapheight = DrawingLayout.getHeight();
			GoToMarket(MainActivity.this);
		}else if(v==button2) {
			drawableImageView.eraser=false;
			// Each press advances the counter and makes the same view calls that SetButton2Effect
			// makes for the new value. This keeps the live view consistent with what NewDrawing
			// would reapply after a clear.
			if(button2_finder==0){
				button2.setImageResource(R.drawable.b2_grd1);
				button2_finder=1;drawableImageView.setRainbow(true);drawableImageView.enablekids();
	    	}else if(button2_finder==1){
				button2.setImageResource(R.drawable.b2_grd2);
				button2_finder=2;drawableImageView.setRainbow(false);drawableImageView.setDanRainBow(true,false);
	    	}else if(button2_finder==2){
				button2.setImageResource(R.drawable.b2_grd3);
				button2_finder=3;drawableImageView.setRainbow(false);drawableImageView.setDanRainBow(false,false);
	    	}else if(button2_finder==3){
				button2.setImageResource(R.drawable.b2_off);
				button2_finder=0;drawableImageView.setRainbow(false);drawableImageView.setDanRainBow(false, false);drawableImageView.enablekids();
	    	}
		}else if(v==button3) {
			drawableImageView.eraser=false;
			// The counter advances 0 to 10 and wraps to 0. SetButton3Effect is called with the new
			// value before the icon changes.
			if(button3_finder==0){
	    		button3_finder=1;SetButton3Effect(button3_finder);button3.setImageResource(R.drawable.b3_mirror1);
	    	}else if(button3_finder==1){
	    		button3_finder=2;SetButton3Effect(button3_finder);button3.setImageResource(R.drawable.b3_line1);
	    	}else if(button3_finder==2){
	    		button3_finder=3;SetButton3Effect(button3_finder);button3.setImageResource(R.drawable.b3_mirror2);
	    	}else if(button3_finder==3){
	    		button3_finder=4;SetButton3Effect(button3_finder);button3.setImageResource(R.drawable.b3_line2);
	    	}else if(button3_finder==4){
	    		button3_finder=5;SetButton3Effect(button3_finder);button3.setImageResource(R.drawable.b3_mirror3);
	    	}else if(button3_finder==5){
	    		button3_finder=6;SetButton3Effect(button3_finder);button3.setImageResource(R.drawable.b3_box1);
	    	}else if(button3_finder==6){
	    		button3_finder=7;SetButton3Effect(button3_finder);button3.setImageResource(R.drawable.b3_box2);
	    	}else if(button3_finder==7){
	    		button3_finder=8;SetButton3Effect(button3_finder);button3.setImageResource(R.drawable.b3_box3);
	    	}else if(button3_finder==8){
	    		button3_finder=9;SetButton3Effect(button3_finder);button3.setImageResource(R.drawable.b3_mirror4);
	    	}else if(button3_finder==9){
	    		button3_finder=10;SetButton3Effect(button3_finder);button3.setImageResource(R.drawable.b3_lines);
	    	}else if(button3_finder==10){
	    		button3_finder=0;SetButton3Effect(button3_finder);button3.setImageResource(R.drawable.b4_normal);
	    	}
		}else if(v==button4) {
			drawableImageView.eraser=false;
			// The counter advances 0 to 4 and wraps to 0, applying SetButton4Effect for the new
			// value.
			if(button4_finder==0){
				button4_finder=1;SetButton4Effect(button4_finder);	button4.setImageResource(R.drawable.b4_blur);
	    	}else if(button4_finder==1){
	    		button4_finder=2;SetButton4Effect(button4_finder);	button4.setImageResource(R.drawable.b4_emboss);
	    	}else if(button4_finder==2){
	    		button4_finder=3;SetButton4Effect(button4_finder);	button4.setImageResource(R.drawable.b4_glow1);
	    	}else if(button4_finder==3){
	    		button4_finder=4;SetButton4Effect(button4_finder);	button4.setImageResource(R.drawable.b4_glow2);
	    	}else if(button4_finder==4){
	    		button4_finder=0;SetButton4Effect(button4_finder);	button4.setImageResource(R.drawable.b4_normal);
	    	}
		}else if(v==eraser) {
			// Only sets the flag. color, clear and the three effect buttons set it back to false;
			// bg_color, bg_image, save and share leave it unchanged.
			drawableImageView.eraser=true;
		}else if(v==bg_color){
			paintcolor=true;
			colorDialog.show();
		}else if (v == bg_image) {
			paintcolor=false;
			Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
			photoPickerIntent.setType("image/*");
			// Request code 1 is the only code that onActivityResult accepts.
			startActivityForResult(photoPickerIntent, 1);
		}else if(v==save){
			// SaveBitmap re-enables save and dismisses the dialog on success and on failure alike.
			save.setEnabled(false);
			progress_dialog.show();frameAnimation.start();
			SaveBitmap(false);save.setEnabled(true);
		}else if(v==share_dialog){
		// Same as save, but SaveBitmap(true) also opens a share chooser after the file is written,
		// and the save button is not disabled.
		progress_dialog.show();frameAnimation.start();
		SaveBitmap(true);
		}else if(v==rateus)	{
			GoToMarket();
		}
	}
	/**
	 * Maps button2's counter to the view's rainbow flags; NewDrawing calls it for every new view.
	 * A value outside 0..3 matches no case, leaving the new view as constructed.
	 */
	private void SetButton2Effect(int patheffect) {
		switch (patheffect) {
			case 0:
				drawableImageView.setRainbow(false);drawableImageView.setDanRainBow(false,false);drawableImageView.enablekids();
				break;
	
			case 1:
				drawableImageView.setRainbow(true);drawableImageView.enablekids();
				break;
			case 2:
				drawableImageView.setRainbow(false);drawableImageView.setDanRainBow(true,false);
				break;
	
			case 3:
				drawableImageView.setRainbow(false);drawableImageView.setDanRainBow(false,false);
				break;
		}
	}
	/**
	 * Passes six positional flags to setMirroring. Case 0 turns all of them off, and case 6 sets
	 * all but the first. A value outside 0..10 changes nothing.
	 */
	private void SetButton3Effect(int patheffect) {
		switch (patheffect) {
			case 0:
				drawableImageView.setMirroring(false,false,false,false,false,false);
				break;
			case 1:
				drawableImageView.setMirroring(false,false,false,true,false,false);
				break;	
			case 2:
				drawableImageView.setMirroring(false,false,true,true,false,false);
				break;
			case 3:
				drawableImageView.setMirroring(false,false,false,false,true,false);
				break;
			case 4:
				drawableImageView.setMirroring(false,false,true,false,true,false);
				break;
			case 5:
				drawableImageView.setMirroring(false,false,false,true,true,true);
				break;
			case 6:
				drawableImageView.setMirroring(false,true,true,true,true,true);
				break;
			case 7:
				drawableImageView.setMirroring(false,false,true,true,true,true);
				break;
			case 8:
				drawableImageView.setMirroring(true,false,true,true,true,true);
				break;
			case 9:
				drawableImageView.setMirroring(false,false,false,false,false,true);
				break;	
			case 10:
				drawableImageView.setMirroring(false,false,true,false,false,true);
				break;
		}
	}
	/**
	 * Passes five positional flags to setFX. Case 0 sets only the last flag, and case 4 sets the
	 * first two. A value outside 0..4 changes nothing.
	 */
	private void SetButton4Effect(int patheffect) {
		switch (patheffect) {
			case 0:
				drawableImageView.setFX(false, false,false,false, true);
				break;
	
			case 1:
				drawableImageView.setFX(false, false,true,false, false);
				break;
	
			case 2:
				drawableImageView.setFX(false, false,false,true, false);
				break;
	
			case 3:
				drawableImageView.setFX(false, true,false,false, false);
				break;
	
			case 4:
				drawableImageView.setFX(true, true,false,false, false);
				break;
		}
	}
	/**
	 * Puts a new drawing view on the given bitmap, which it shows as its background, and reapplies
	 * the current button states to it.
	 */
	private void NewDrawing(Bitmap background) {
		// Removing every child first means the layout holds exactly one drawing view; the previous
		// view and its bitmap are dropped from it.
		DrawingLayout.removeAllViews();
		drawableImageView = new CustomImageView(this, background);
	    DrawingLayout.addView(drawableImageView);
	    // Must come after the view is created, because every setter here acts on the new
	    // drawableImageView.
	    SetButton2Effect(button2_finder); SetButton3Effect(button3_finder);  SetButton4Effect(button4_finder);
	}

	/**
	 * Called with the picked color. From the color button it becomes the drawing color; from
	 * bg_color it fills the canvas as the background, keeping the current drawing color.
	 */
	public void setbackcolor(int color){
		if(!paintcolor) drawableImageView.setColor(color);
		else drawableImageView.clearb(color, drawableImageView.getColor());
	}

	/**
	 * The image picked after bg_image, scaled to the drawing bitmap's size, becomes the background
	 * of a new drawing. A cancelled pick or an unreadable image changes nothing.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other request code, or a cancelled pick, returns before anything is touched.
		if (requestCode != 1 || resultCode != RESULT_OK) return;
		try {
			InputStream in = getContentResolver().openInputStream(data.getData());
			// decodeStream yields null for data it cannot decode. createScaledBitmap then throws,
			// the catch swallows it, and the current drawing stays.
			Bitmap picked = BitmapFactory.decodeStream(in);
			in.close();
			// The image is stretched to the screen size regardless of its aspect ratio; for
			// example, a 1000x1000 photo on a 1080x1920 screen is stretched more vertically. The
			// mutable RGB_565 copy matches the blank bitmaps made in onCreate and in clear.
			NewDrawing(Bitmap.createScaledBitmap(picked, screenWidth, screenHeight, true).copy(Bitmap.Config.RGB_565, true));
		}catch(Exception e){}
		catch(Error er){}
	}
	
	private void SaveBitmap(boolean share) {
		try {
			// Turning the cache off and on again discards any earlier cache, so buildDrawingCache
			// captures the layout as it looks now.
			DrawingLayout.setDrawingCacheEnabled(false);
			DrawingLayout.setDrawingCacheEnabled(true);
			DrawingLayout.buildDrawingCache();
			Bitmap drawingCache = DrawingLayout.getDrawingCache();
			// Files are named by the current time in milliseconds, so saves made at least a
			// millisecond apart get different names.
			long filename = System.currentTimeMillis();
			String baseDir = android.os.Environment.getExternalStorageDirectory().getAbsolutePath();
			File folder = new File(baseDir, "DoodleMagic");
			// The mkdir result is not checked; the exists test below covers both a folder that
			// already existed and one that was just created.
			folder.mkdir();
			File f = null;
		if (folder.exists()) {
			f = new File(folder, filename + ".png");
			f.createNewFile();
			OutputStream os = new FileOutputStream(f);
			// PNG is lossless, so the quality argument of 100 has no effect on the output.
			drawingCache.compress(Bitmap.CompressFormat.PNG, 100, os);
			os.close();
			drawingCache.recycle();
			// Asks the media scanner to index the new file so other apps can see it.
			MediaScannerConnection.scanFile(this, new String[] { f.getAbsolutePath() }, null, null);
			Toast.makeText(this, "File saved", Toast.LENGTH_SHORT).show();
	    } else throw new IOException("Could not make " + folder);
		
		if(share) {
			Intent share_intent = new Intent(Intent.ACTION_SEND);share_intent.setType("image/*");
			share_intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(f));
			share_intent.putExtra(Intent.EXTRA_TITLE, "DoodleMagic");
	    	startActivity(Intent.createChooser(share_intent, "Share Image"));
		    }
		save.setEnabled(true);
		frameAnimation.stop();
		progress_dialog.dismiss();
		}
		catch(Exception | Error e){
			save.setEnabled(true);
			frameAnimation.stop();
			progress_dialog.dismiss();
			Toast.makeText(this, share ? "Share failed" : "File not saved", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Opens this app's store page through the market: scheme. If that start throws, for instance
	 * because no activity handles the scheme, it retries with the https web page, and a failure of
	 * the retry is ignored.
	 */
	private void GoToMarket() {
		try{
			 startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.telvatra.doodletoy")));
	    }
		catch(Exception e){
			try{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.telvatra.doodletoy")));
			}catch(Exception er){}
			catch(Error er){}
		}
		catch(Error e){
			try{
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.telvatra.doodletoy")));
			}catch(Exception er){}
			catch(Error er){}
		}
	}
	
	/**
	 * The same two-step fallback as the instance GoToMarket, but for a developer listing page. It
	 * is static and takes the activity that starts the intent; the undo button uses it.
	 */
	public static void GoToMarket(Activity activity) {
		try{
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=Sample+Studio")));
	    }
		catch(Exception e){
			try{
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio")));
			}catch(Exception er){}
			catch(Error er){}
		}
		catch(Error e){
			try{
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio")));
			}catch(Exception er){}
			catch(Error er){}
		}
	}
	
}
