package com.valrinia.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

import java.util.Map;

/**
 * Address field whose suggestions are the place maps of PlaceJSONParser shown through a
 * SimpleAdapter; picking one puts the place's "description" into the field.
 */
public class CustomAutoCompleteEditText extends AutoCompleteTextView {

    public CustomAutoCompleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    @SuppressWarnings("unchecked")
    protected CharSequence convertSelectionToString(Object selectedItem) {
        return ((Map<String, String>) selectedItem).get("description");
    }
}
