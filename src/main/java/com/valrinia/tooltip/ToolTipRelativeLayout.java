package com.valrinia.tooltip;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Layer over a screen in which tooltips are shown; it lets touches outside the tooltips through.
 */
public class ToolTipRelativeLayout extends RelativeLayout {

    public ToolTipRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows toolTip pointing at view; the screen keeps the returned view and removes it. */
    public ToolTipView showToolTipForView(ToolTip toolTip, View view) {
        ToolTipView toolTipView = new ToolTipView(getContext(), toolTip, view);
        addView(toolTipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return toolTipView;
    }
}
