// Stand-in for jfeinstein10's SlidingMenu: holds a menu view behind the activity's content and moves the content aside to show it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int SLIDING_CONTENT = 1;

	private View menu;
	private View content;
	private int behindWidth = LayoutParams.MATCH_PARENT;
	private boolean showing;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setBehindWidth(int width) {
		behindWidth = width;
	}

	public void setMenu(View view) {
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		menu.setVisibility(showing ? VISIBLE : INVISIBLE);
		addView(menu, 0, new LayoutParams(behindWidth, LayoutParams.MATCH_PARENT));
	}

	/** Moves the activity's content into this view, which takes the content's place. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = (ViewGroup) activity.findViewById(android.R.id.content);
		content = parent.getChildAt(0);
		parent.removeView(content);
		if (content.getBackground() == null) {
			content.setBackgroundColor(Color.WHITE);
		}
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return showing;
	}

	public void toggle() {
		showing = !showing;
		menu.setVisibility(showing ? VISIBLE : INVISIBLE);
		content.setTranslationX(showing ? menu.getLayoutParams().width : 0);
	}
}
