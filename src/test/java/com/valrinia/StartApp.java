package com.valrinia;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.valrinia.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/**
 * Starts the app: the manifest's launcher activity under Robolectric, the app's host here, with the real
 * GlobalApplication and the stand-in servers of stubs/server (AppTestRunner), and prints what the screen shows. Not a test: run it with
 * {@code mvn -q test -Dtest=StartApp}.
 */
@RunWith(AppTestRunner.class)
public class StartApp {

	@Test
	public void start() {
		Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
		System.out.println("== " + activity.getClass().getSimpleName() + " ==");
		print(activity.getWindow().getDecorView());
	}

	static void print(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			String kind = view instanceof Button || view.isClickable() ? "[button] " : "";
			System.out.println(kind + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
