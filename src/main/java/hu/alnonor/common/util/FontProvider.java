/*
 * Supplies the two typefaces the custom text view uses.
 */
package hu.alnonor.common.util;

import android.graphics.Typeface;

public interface FontProvider {
    public Typeface getHelveticaNeueLight();

    public Typeface getHelveticaNeueNormal();
}
