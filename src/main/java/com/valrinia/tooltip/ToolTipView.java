package com.valrinia.tooltip;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Path;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.PathShape;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A tooltip bubble with an arrow, shown by ToolTipRelativeLayout above its anchor view (below it
 * when there is no room above). A click on the bubble removes it.
 */
public class ToolTipView extends LinearLayout implements ViewTreeObserver.OnPreDrawListener, View.OnClickListener {

    final View anchor;
    private final View topArrow;
    private final View bottomArrow;
    private final int arrowSize;

    ToolTipView(Context context, ToolTip toolTip, View anchor) {
        super(context);
        this.anchor = anchor;
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        arrowSize = (int) (8 * density);
        int padding = (int) (8 * density);

        TextView textView = new TextView(context);
        textView.setText(toolTip.getText());
        textView.setTextColor(Color.WHITE);
        textView.setGravity(Gravity.CENTER);
        textView.setPadding(padding, padding / 2, padding, padding / 2);
        GradientDrawable bubble = new GradientDrawable();
        bubble.setColor(toolTip.getColor());
        bubble.setCornerRadius(4 * density);
        textView.setBackground(bubble);

        topArrow = arrow(context, toolTip.getColor(), true);
        bottomArrow = arrow(context, toolTip.getColor(), false);
        addView(topArrow);
        addView(textView);
        addView(bottomArrow);

        setOnClickListener(this);
        getViewTreeObserver().addOnPreDrawListener(this);
    }

    /**
     * A triangle twice as wide as high, pointing up or down; hidden until the bubble is placed.
     */
    private View arrow(Context context, int color, boolean pointsUp) {
        Path path = new Path();
        path.moveTo(0, pointsUp ? 1 : 0);
        path.lineTo(1, pointsUp ? 0 : 1);
        path.lineTo(2, pointsUp ? 1 : 0);
        path.close();
        ShapeDrawable triangle = new ShapeDrawable(new PathShape(path, 2, 1));
        triangle.getPaint().setColor(color);
        View arrow = new View(context);
        arrow.setBackground(triangle);
        arrow.setLayoutParams(new LayoutParams(2 * arrowSize, arrowSize));
        arrow.setVisibility(GONE);
        return arrow;
    }

    /**
     * Runs once, after the bubble has been measured: places it against the anchor (both in the
     * parent's coordinates), keeps it inside the parent's width and turns the arrow to the anchor.
     */
    @Override
    public boolean onPreDraw() {
        getViewTreeObserver().removeOnPreDrawListener(this);
        View parent = (View) getParent();
        int[] parentLocation = new int[2];
        int[] anchorLocation = new int[2];
        parent.getLocationOnScreen(parentLocation);
        anchor.getLocationOnScreen(anchorLocation);
        float anchorCenterX = anchorLocation[0] - parentLocation[0] + anchor.getWidth() / 2f;
        int anchorTop = anchorLocation[1] - parentLocation[1];

        float x = Math.max(0, Math.min(anchorCenterX - getWidth() / 2f, parent.getWidth() - getWidth()));
        float y = anchorTop - getHeight() - arrowSize;
        View arrow = bottomArrow;
        if (y < 0) {
            arrow = topArrow;
            y = anchorTop + anchor.getHeight();
        }
        arrow.setVisibility(VISIBLE);
        arrow.setTranslationX(anchorCenterX - x - arrowSize);
        setX(x);
        setY(y);
        // Skips this frame; the next one draws the bubble with its arrow in place.
        return false;
    }

    @Override
    public void onClick(View v) {
        remove();
    }

    /**
     * Takes the bubble off the screen; does nothing if it is already gone.
     */
    public void remove() {
        getViewTreeObserver().removeOnPreDrawListener(this);
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
