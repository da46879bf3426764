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

    /**
     * Shows toolTip pointing at view, in place of any tooltip this layout still shows for that view
     * (screens show it again every second and remove only the last one).
     */
    public ToolTipView showToolTipForView(ToolTip toolTip, View view) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child instanceof ToolTipView && ((ToolTipView) child).anchor == view) {
                ((ToolTipView) child).remove();
            }
        }
        ToolTipView toolTipView = new ToolTipView(getContext(), toolTip, view);
        addView(toolTipView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        return toolTipView;
    }
}
