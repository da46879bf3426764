package com.valrinia.util;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText in the app's regular Lato font, so fields whose screen sets no typeface match the rest.
 */
public class CustomEditText extends EditText {

    private static Typeface textFont;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (textFont == null) {
            textFont = Typeface.createFromAsset(context.getAssets(), "Lato-Regular_0.ttf");
        }
        setTypeface(textFont);
    }
}
