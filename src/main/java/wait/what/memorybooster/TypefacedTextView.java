package wait.what.memorybooster;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Custom TextView allowing to set its custom
 * Typeface from an asset folder.
 * The font asset path is read from the first attribute of the
 * TypefacedTextView styleable in the layout xml.
 */
public class TypefacedTextView extends TextView {
    /**
     * Only the constructor used by xml inflation is provided, so code must supply attributes.
     */
    public TypefacedTextView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Skipped in the layout editor preview, so previews show the default typeface.
        if (!this.isInEditMode()) {
            TypedArray customFontArray = context.obtainStyledAttributes(attrs, R.styleable.TypefacedTextView);

            // Font attribute
            String fontValue = customFontArray.getString(0);

            // Free up custom resources
            customFontArray.recycle();

            // If a font asset is set
            if (fontValue != null) {
                // The font path is relative to the assets folder.
                setTypeface(Typeface.createFromAsset(context.getAssets(), fontValue));
            }

        }
    }

}
