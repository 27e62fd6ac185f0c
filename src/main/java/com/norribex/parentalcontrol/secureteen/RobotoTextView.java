/*
 * A TextView that picks its font from an integer `typeface` XML attribute. The attribute-taking
 * constructors read the value, resolveTypeface looks it up in a static cache shared by every
 * instance, and loadTypeface builds the Typeface from an asset file on first use. Values 0 to 18
 * map to asset files; any other value throws IllegalArgumentException while the view is being
 * constructed. The code-only constructor reads no attributes and keeps the default typeface.
 */
package com.norribex.parentalcontrol.secureteen;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.TextView;

import com.norribex.parentalcontrol.secureteen.support.DebugLog;

public class RobotoTextView extends TextView {

    /*
    Values of the typeface attribute
     */
    private static final int ROBOTO_THIN = 0;
    /**
     * loadTypeface switches on these numbers, so the integer an XML layout supplies for the
     * attribute must equal one of them to select that file.
     */
    private static final int ROBOTO_THIN_ITALIC = 1;
    private static final int ROBOTO_LIGHT = 2;
    private static final int ROBOTO_LIGHT_ITALIC = 3;
    private static final int ROBOTO_REGULAR = 4;
    private static final int ROBOTO_ITALIC = 5;
    private static final int ROBOTO_MEDIUM = 6;
    private static final int ROBOTO_MEDIUM_ITALIC = 7;
    private static final int ROBOTO_BOLD = 8;
    private static final int ROBOTO_BOLD_ITALIC = 9;
    private static final int ROBOTO_BLACK = 10;
    private static final int ROBOTO_BLACK_ITALIC = 11;
    private static final int ROBOTO_CONDENSED = 12;
    private static final int ROBOTO_CONDENSED_ITALIC = 13;
    private static final int ROBOTO_BOLD_CONDENSED = 14;
    private static final int ROBOTO_BOLD_CONDENSED_ITALIC = 15;

    private static final int OPENSANS_REGULAR = 16;

    private static final int CALBRI = 17;
    private static final int CALBRI_BOLD = 18;

    /**
     * Keyed by attribute value. The initial capacity of 16 is below the 19 defined values, but
     * SparseArray grows as entries are added.
     */
    private static final SparseArray<Typeface> typefaceCache = new SparseArray<>(16);

    public RobotoTextView(Context context) {
        // No attributes are read here, so no custom font is applied.
        super(context);
    }

    public RobotoTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Runs after super, so setTypeface acts on a fully built TextView.
        applyFontFromAttributes(context, attrs);
    }

    public RobotoTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFontFromAttributes(context, attrs);
    }

    private void applyFontFromAttributes(Context context, AttributeSet attrs) {
        final TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RobotoTextView);

        // A view without the typeface attribute reads 0 and therefore gets Roboto Thin.
        int typefaceValue = typedArray.getInt(R.styleable.RobotoTextView_typeface, 0);
        // The TypedArray is recycled as soon as the one value is read and must not be touched
        // after this.
        typedArray.recycle();

        Typeface typeface = resolveTypeface(context, typefaceValue);
        setTypeface(typeface);
    }

    private Typeface resolveTypeface(Context context, int typefaceValue) {
        // A missing key returns null. For example, the first view with value 8 misses, loads
        // Roboto-Bold and stores it at key 8; later views with 8 reuse that same Typeface.
        Typeface typeface = typefaceCache.get(typefaceValue);
        if (typeface == null) {
            typeface = loadTypeface(context, typefaceValue);
            // If loadTypeface throws, nothing is stored and the exception leaves the constructor,
            // so inflating that view fails.
            typefaceCache.put(typefaceValue, typeface);
        }
        return typeface;
    }

    private Typeface loadTypeface(Context context, int typefaceValue) {
        switch (typefaceValue) {
            case ROBOTO_THIN:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Thin.ttf");
            case ROBOTO_THIN_ITALIC:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-ThinItalic.ttf");
            case ROBOTO_LIGHT:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
            case ROBOTO_LIGHT_ITALIC:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-LightItalic.ttf");
            case ROBOTO_REGULAR:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Regular.ttf");
            case ROBOTO_ITALIC:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Italic.ttf");
            case ROBOTO_MEDIUM:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Medium.ttf");
            case ROBOTO_MEDIUM_ITALIC:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-MediumItalic.ttf");
            case ROBOTO_BOLD:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Bold.ttf");
            case ROBOTO_BOLD_ITALIC:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-BoldItalic.ttf");
            case ROBOTO_BLACK:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Black.ttf");
            case ROBOTO_BLACK_ITALIC:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-BlackItalic.ttf");
            case ROBOTO_CONDENSED:

                // Only this case and the three non-Roboto cases below log which font was chosen.
                DebugLog.log("ROBOTO_CONDENSED found");

                return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Condensed.ttf");
            case ROBOTO_CONDENSED_ITALIC:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-CondensedItalic.ttf");
            case ROBOTO_BOLD_CONDENSED:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-BoldCondensed.ttf");
            case ROBOTO_BOLD_CONDENSED_ITALIC:
                return Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-BoldCondensedItalic.ttf");

            case OPENSANS_REGULAR:
                DebugLog.log("OPENSANS_REGULAR found");

                return Typeface.createFromAsset(context.getAssets(), "fonts/OpenSans-Regular.ttf");

            case CALBRI:
                DebugLog.log("CALBRI found");

                return Typeface.createFromAsset(context.getAssets(), "fonts/calbri.ttf");

            case CALBRI_BOLD:

                DebugLog.log("CALBRI_BOLD found");

                return Typeface.createFromAsset(context.getAssets(), "fonts/calbrib.ttf");

        }

        // Reached only for values outside 0 to 18, since every listed case returns.
        throw new IllegalArgumentException("Unknown `typeface` attribute value " + typefaceValue);
    }
}
