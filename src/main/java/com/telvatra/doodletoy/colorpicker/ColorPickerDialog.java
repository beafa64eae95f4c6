package com.telvatra.doodletoy.colorpicker;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import com.telvatra.doodletoy.MainActivity;

/**
 * A row of colour swatches, the first in the colour it was built with. A tap hands that colour
 * to the MainActivity that opened it and closes the dialog; cancelling picks nothing.
 */
public class ColorPickerDialog extends Dialog {
	private static final int[] SWATCHES = { Color.BLACK, Color.WHITE, Color.RED, Color.YELLOW,
			Color.GREEN, Color.CYAN, Color.MAGENTA };

	public ColorPickerDialog(final Context context, int initialColor) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, context.getResources().getDisplayMetrics());
		LinearLayout row = new LinearLayout(context);
		// Grey behind the swatches keeps the black and white ones visible on any dialog theme.
		row.setBackgroundColor(Color.GRAY);
		row.setPadding(size / 6, size / 6, size / 6, size / 6);
		for (int i = -1; i < SWATCHES.length; i++) {
			final int color = i < 0 ? initialColor : SWATCHES[i];
			View swatch = new View(context);
			swatch.setBackgroundColor(color);
			swatch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((MainActivity) context).setbackcolor(color);
					dismiss();
				}
			});
			row.addView(swatch, new LinearLayout.LayoutParams(size, size));
		}
		setContentView(row);
	}
}
