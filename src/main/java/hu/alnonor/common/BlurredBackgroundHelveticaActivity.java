/*
 * Base activity that paints a view with the shared blurred bitmap and hands out two typefaces
 * through FontProvider. Subclasses pass their root layout to setBlurredBackground. The font
 * getters load each typeface from the app's assets on first call and reuse it afterwards.
 */
package hu.alnonor.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.view.View;

import hu.alnonor.common.util.FontProvider;

public class BlurredBackgroundHelveticaActivity extends Activity implements FontProvider {

	private Typeface helveticaNeueLight;
	private Typeface helveticaNeueNormal;

	@SuppressLint("NewApi")
	protected void setBlurredBackground(View layout) {

		// When no blurred bitmap has been stored, nothing happens and the view keeps its current
		// background.
		final Bitmap blurredBackground = BitmapHolder.getBlurredBitmap();
		if (blurredBackground != null) {
			// setBackground exists only from API 16, so older devices use setBackgroundDrawable;
			// this branch is why the NewApi lint warning is suppressed.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
				layout.setBackgroundDrawable(new BitmapDrawable(getResources(), blurredBackground));
			} else {
				layout.setBackground(new BitmapDrawable(getResources(), blurredBackground));
			}
		}
	}

	@Override
	public Typeface getHelveticaNeueLight() {
		// Loaded at most once per activity instance with no synchronization.
		if (helveticaNeueLight == null) {
			// The light getter loads the UltraLight file, and the normal getter below loads the
			// Light file.
			helveticaNeueLight = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueUltraLight.ttf");

		}
		return helveticaNeueLight;
	}

	@Override
	public Typeface getHelveticaNeueNormal() {
		if (helveticaNeueNormal == null) {
			helveticaNeueNormal = Typeface.createFromAsset(getAssets(), "fonts/HelveticaNeueLight.ttf");
		}
		return helveticaNeueNormal;
	}
}
