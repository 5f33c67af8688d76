/*
 * Shows a dialog of colour swatches: the initial colour first, then each built-in colour not
 * already in the list, three per row. Clicking a swatch passes its colour to the listener and then
 * dismisses the dialog.
 */
package es.mitera.amialcance.buttonsinterface.implementation.configurator.dao;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * Colour dialog of EditComponentScanner: a grid of solid colour swatches; touching one reports its
 * colour through OnColorChangedListener.colorChanged and closes the dialog. The initial colour is
 * the first swatch.
 */
public class ColorPicker extends Dialog {

	public interface OnColorChangedListener {
		void colorChanged(int color);
	}

	/**
	 * With an initial colour already in this palette there are eight swatches in rows of 3, 3 and
	 * 2; otherwise there are nine, in three full rows.
	 */
	private static final int[] COLORS = {Color.RED, 0xFFFF8800, Color.YELLOW, Color.GREEN,
			Color.CYAN, Color.BLUE, Color.MAGENTA, Color.BLACK};

	private final OnColorChangedListener mListener;
	private final int mInitialColor;

	public ColorPicker(Context context, OnColorChangedListener listener, int initialColor) {
		super(context);
		mListener = listener;
		mInitialColor = initialColor;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// 48 dp in pixels; at density 2.0 that is 96 px, which makes the padding 24 px and each
		// swatch margin 12 px.
		int size = (int) (48 * getContext().getResources().getDisplayMetrics().density);
		ArrayList<Integer> colors = new ArrayList<>();
		// contains compares Integer values, so a palette colour equal to the initial one is not
		// added twice.
		colors.add(mInitialColor);
		for (int color : COLORS) {
			if (!colors.contains(color)) {
				colors.add(color);
			}
		}
		// Rows of three so the dialog fits a phone screen.
		LinearLayout grid = new LinearLayout(getContext());
		grid.setOrientation(LinearLayout.VERTICAL);
		grid.setPadding(size / 4, size / 4, size / 4, size / 4);
		LinearLayout row = null;
		for (int i = 0; i < colors.size(); i++) {
			// A row starts at every third swatch; at i = 0 the row is created first, so it is
			// never null when a swatch is added.
			if (i % 3 == 0) {
				row = new LinearLayout(getContext());
				row.setOrientation(LinearLayout.HORIZONTAL);
				grid.addView(row);
			}
			addSwatch(row, colors.get(i), size);
		}
		setContentView(grid);
	}

	private void addSwatch(LinearLayout row, final int color, int size) {
		View swatch = new View(getContext());
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
		lp.setMargins(size / 8, size / 8, size / 8, size / 8);
		swatch.setLayoutParams(lp);
		swatch.setBackgroundColor(color);
		swatch.setFocusable(true);
		// Masks off the alpha and writes the RGB as six hex digits, e.g. Color.RED reads
		// "#FF0000".
		swatch.setContentDescription(String.format("#%06X", (0xFFFFFF & color)));
		swatch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mListener.colorChanged(color);
				dismiss();
			}
		});
		row.addView(swatch);
	}
}
