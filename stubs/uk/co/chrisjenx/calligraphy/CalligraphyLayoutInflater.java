package uk.co.chrisjenx.calligraphy;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for Calligraphy's inflater: sets the font of each TextView it or its factory (the
 * AppCompat one included) creates.
 */
class CalligraphyLayoutInflater extends LayoutInflater {

    private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.app."};
    private static final Map<String, Typeface> FONTS = new HashMap<>();

    CalligraphyLayoutInflater(LayoutInflater original, Context context) {
        super(original, context);
    }

    @Override
    public LayoutInflater cloneInContext(Context context) {
        return new CalligraphyLayoutInflater(this, context);
    }

    @Override
    public void setFactory2(final Factory2 factory) {
        super.setFactory2(new Factory2() {
            @Override
            public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
                return applyFont(factory.onCreateView(parent, name, context, attrs), attrs);
            }

            @Override
            public View onCreateView(String name, Context context, AttributeSet attrs) {
                return applyFont(factory.onCreateView(name, context, attrs), attrs);
            }
        });
    }

    @Override
    protected View onCreateView(String name, AttributeSet attrs) throws ClassNotFoundException {
        for (String prefix : PREFIXES) {
            try {
                View view = createView(name, prefix, attrs);
                if (view != null) {
                    return applyFont(view, attrs);
                }
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        return applyFont(super.onCreateView(name, attrs), attrs);
    }

    private static View applyFont(View view, AttributeSet attrs) {
        if (!(view instanceof TextView)) {
            return view;
        }
        CalligraphyConfig config = CalligraphyConfig.get();
        String path = null;
        if (config.getAttrId() != 0) {
            TypedArray a = view.getContext().obtainStyledAttributes(attrs, new int[]{config.getAttrId()});
            path = a.getString(0);
            a.recycle();
        }
        if (path == null) {
            path = config.getFontPath();
        }
        if (path == null) {
            return view;
        }
        synchronized (FONTS) {
            Typeface font = FONTS.get(path);
            if (font == null) {
                try {
                    font = Typeface.createFromAsset(view.getContext().getAssets(), path);
                } catch (RuntimeException e) {
                    return view;
                }
                FONTS.put(path, font);
            }
            ((TextView) view).setTypeface(font);
        }
        return view;
    }
}
