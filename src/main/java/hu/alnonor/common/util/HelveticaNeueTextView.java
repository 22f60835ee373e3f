/*
 * Text view that picks its typeface from the hosting context when that context implements
 * FontProvider. Each constructor applies the font after super, so any typeface set through
 * attributes is already in place and decides which face to use.
 */
package hu.alnonor.common.util;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

public class HelveticaNeueTextView extends TextView {

    public HelveticaNeueTextView(Context context) {
        super(context, null);
        setHelveticaNeue(context);
    }

    public HelveticaNeueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHelveticaNeue(context);
    }

    public HelveticaNeueTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHelveticaNeue(context);
    }

    /**
     * Subpixel text is turned on for every context. A bold typeface gets the normal face, while no
     * typeface or any other style gets the light face; a context that is not a FontProvider keeps
     * its typeface.
     */
    private void setHelveticaNeue(Context context) {
        this.setPaintFlags(this.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        if (context instanceof FontProvider) {
            FontProvider fontProvider = (FontProvider) context;
            if (this.getTypeface() == null) {
                this.setTypeface(fontProvider.getHelveticaNeueLight());
            } else if (this.getTypeface().getStyle() == Typeface.BOLD) {
                this.setTypeface(fontProvider.getHelveticaNeueNormal());
            } else {
                this.setTypeface(fontProvider.getHelveticaNeueLight());
            }
        }

    }
}
