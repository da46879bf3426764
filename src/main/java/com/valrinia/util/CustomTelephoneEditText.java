package com.valrinia.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Mobile number field that always starts with the trunk prefix "0" (screens reset it with
 * setText("0") and put the cursor after it with setSelection(1)). The "0" cannot be deleted and
 * the cursor cannot move in front of it.
 */
public class CustomTelephoneEditText extends EditText {

    public CustomTelephoneEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0 || s.charAt(0) != '0') {
                    s.insert(0, "0");
                }
            }
        });
        if (length() == 0) {
            setText("0");
        }
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (selStart < 1 && length() > 0) {
            setSelection(1, Math.max(1, selEnd));
        }
    }
}
