// Stand-in for jfeinstein10's SlidingMenu: holds a menu view behind the activity's content and slides the content aside to show it.
package com.jeremyfeinstein.slidingmenu.lib;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {

	public static final int SLIDING_WINDOW = 0;
	public static final int SLIDING_CONTENT = 1;
	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;
	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	private View menu;
	private View content;
	private Drawable shadow;
	private int shadowWidth;
	private int mode = LEFT;
	private int touchMode = TOUCHMODE_MARGIN;
	/** Width of the content that stays in view while the menu shows. */
	private int behindOffset;
	private float fadeDegree;
	private boolean showing;
	private boolean grabbed;
	private float downX;

	public SlidingMenu(Context context) {
		super(context);
	}

	public void setMode(int mode) {
		this.mode = mode;
		requestLayout();
	}

	public void setTouchModeAbove(int touchMode) {
		this.touchMode = touchMode;
	}

	public void setShadowWidthRes(int resId) {
		setShadowWidth(getResources().getDimensionPixelSize(resId));
	}

	public void setShadowWidth(int width) {
		shadowWidth = width;
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		setShadowDrawable(getResources().getDrawable(resId));
	}

	public void setShadowDrawable(Drawable drawable) {
		shadow = drawable;
		invalidate();
	}

	public void setBehindOffsetRes(int resId) {
		setBehindOffset(getResources().getDimensionPixelSize(resId));
	}

	public void setBehindOffset(int offset) {
		behindOffset = offset;
		requestLayout();
	}

	public void setBehindWidth(int width) {
		setBehindOffset(getResources().getDisplayMetrics().widthPixels - width);
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setMenu(int layoutId) {
		setMenu(LayoutInflater.from(getContext()).inflate(layoutId, this, false));
	}

	public void setMenu(View view) {
		if (menu != null) {
			removeView(menu);
		}
		menu = view;
		menu.setVisibility(showing ? VISIBLE : INVISIBLE);
		addView(menu, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** Moves the activity's content (SLIDING_CONTENT) or its whole window view (SLIDING_WINDOW) into this view. */
	public void attachToActivity(Activity activity, int slideStyle) {
		ViewGroup parent = (ViewGroup) (slideStyle == SLIDING_WINDOW ? activity.getWindow().getDecorView()
				: activity.findViewById(android.R.id.content));
		content = parent.getChildAt(0);
		parent.removeView(content);
		if (content.getBackground() == null) {
			TypedArray a = activity.getTheme().obtainStyledAttributes(new int[] { android.R.attr.windowBackground });
			content.setBackgroundResource(a.getResourceId(0, 0));
			a.recycle();
		}
		addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		parent.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public boolean isMenuShowing() {
		return showing;
	}

	public void showMenu() {
		slide(true);
	}

	public void showContent() {
		slide(false);
	}

	public void toggle() {
		slide(!showing);
	}

	private void slide(boolean open) {
		showing = open;
		if (open) {
			menu.setVisibility(VISIBLE);
		}
		int distance = open ? getWidth() - behindOffset : 0;
		content.animate().translationX(mode == RIGHT ? -distance : distance).setDuration(250)
				.setUpdateListener(a -> invalidate())
				.withEndAction(() -> menu.setVisibility(showing ? VISIBLE : INVISIBLE));
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		if (menu != null) {
			LayoutParams params = (LayoutParams) menu.getLayoutParams();
			params.width = MeasureSpec.getSize(widthMeasureSpec) - behindOffset;
			params.gravity = mode == RIGHT ? Gravity.RIGHT : Gravity.LEFT;
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/** Darkens the uncovered menu by the fade degree while it opens and draws the shadow at the content's edge. */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (content == null || menu == null || menu.getVisibility() != VISIBLE) {
			return;
		}
		int open = (int) Math.abs(content.getTranslationX());
		int edge = mode == RIGHT ? getWidth() - open : open;
		int alpha = (int) (255 * fadeDegree * (1 - open / (float) Math.max(1, getWidth() - behindOffset)));
		canvas.save();
		canvas.clipRect(Math.min(edge, mode == RIGHT ? getWidth() : 0), 0, Math.max(edge, mode == RIGHT ? getWidth() : 0), getHeight());
		canvas.drawColor(Color.argb(alpha, 0, 0, 0));
		canvas.restore();
		if (shadow != null) {
			shadow.setBounds(mode == RIGHT ? edge : edge - shadowWidth, 0, mode == RIGHT ? edge + shadowWidth : edge, getHeight());
			shadow.draw(canvas);
		}
	}

	/** While the menu shows, a touch on the content closes it; otherwise a swipe from where the touch mode allows opens it. */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downX = x;
			grabbed = showing && (mode == RIGHT ? x < behindOffset : x > getWidth() - behindOffset);
		} else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !showing) {
			float margin = 48 * getResources().getDisplayMetrics().density;
			boolean fromEdge = mode == RIGHT ? downX > getWidth() - margin : downX < margin;
			grabbed = (touchMode == TOUCHMODE_FULLSCREEN || touchMode == TOUCHMODE_MARGIN && fromEdge)
					&& (mode == RIGHT ? downX - x : x - downX) > ViewConfiguration.get(getContext()).getScaledTouchSlop();
		}
		return grabbed;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (grabbed && ev.getActionMasked() == MotionEvent.ACTION_UP) {
			grabbed = false;
			toggle();
		}
		return grabbed;
	}
}
