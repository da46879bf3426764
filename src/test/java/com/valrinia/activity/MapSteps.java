package com.valrinia.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.valrinia.Flow;
import com.valrinia.util.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowSystemClock;

/** Steps of the map, picture and list jobs that several job tests take. */
final class MapSteps {

	private MapSteps() {
	}

	/** Touches a view at a fraction of the screen's width and of the view's height, as a finger would. */
	static void touch(View view, float x, float y) {
		float px = x * Constants.getDeviceDimension(view.getContext()).getWidth(), py = y * view.getHeight();
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, px, py, 0));
	}

	/** Waits as Flow.waitFor does while the device's clock runs on (Picasso and list layouts wait on it). */
	static void waitTimed(String what, final Callable<Boolean> condition) {
		Flow.waitFor(what, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				ShadowSystemClock.advanceBy(Duration.ofMillis(20));
				return condition.call();
			}
		});
	}

	/** The first marker on the map whose title starts with the type and a colon, or null. */
	static Marker marker(String type) {
		for (Marker marker : MapScreenActivity.GOOGLE_MAP.getMarkers())
			if (marker.getTitle() != null && marker.getTitle().startsWith(type + ":"))
				return marker;
		return null;
	}

	/**
	 * Answers the camera the activity started (after "Camera" was chosen) with a photo of the given size written where
	 * the camera was told to write it.
	 */
	static void takePhoto(Activity activity, int width, int height) throws IOException {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Intent camera = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
		Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Shadows.shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** Puts the device's media scanner in place, which starting the camera with a file to write asks. */
	static void mediaScanner() {
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
	}

	/** The device's media provider, as far as starting the camera needs it: a scanned file keeps its own address. */
	public static class MediaScanner extends ContentProvider {

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		public String getType(Uri uri) {
			return null;
		}

		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}
}
