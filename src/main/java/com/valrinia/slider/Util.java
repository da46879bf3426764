package com.valrinia.slider;

import android.app.Activity;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

/**
 * Builds the side menu of the map screen.
 */
public class Util {

    /**
     * Attaches a SlidingMenu to the activity (or reuses menu when not null), width pixels wide,
     * and fills it with a new SlidingMenuActiveLayout whose rows replace fragmentId.
     */
    public SlidingMenu setSlidingMenu(Activity activity, int width, int height, int fragmentId, SlidingMenu menu) {
        if (menu == null) {
            menu = new SlidingMenu(activity);
            menu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
        }
        menu.setBehindWidth(width);
        menu.setMenu(new SlidingMenuActiveLayout(activity, null, width, height, fragmentId, menu));
        return menu;
    }
}
