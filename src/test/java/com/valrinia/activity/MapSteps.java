package com.valrinia.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.Marker;
import com.valrinia.util.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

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

	/** The first marker on the map whose title starts with the type and a colon, or null. */
	static Marker marker(String type) {
		for (Marker marker : MapScreenActivity.GOOGLE_MAP.getMarkers())
			if (marker.getTitle() != null && marker.getTitle().startsWith(type + ":"))
				return marker;
		return null;
	}

	/** Answers the camera the activity started (after "Camera" was chosen) with the picture, written where it was told to. */
	static void takePhoto(Activity activity, byte[] picture) throws IOException {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Intent camera = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			out.write(picture);
		}
		Shadows.shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
	}

	/** A red JPEG photo of the given size. */
	static byte[] jpeg(int width, int height) {
		Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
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

	/** The device's geocoding service, which Robolectric lacks: every point lies at the address the test gives. */
	@Implements(Geocoder.class)
	public static class DeviceGeocoder {

		static String address;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			Address found = new Address(Locale.UK);
			found.setAddressLine(0, address);
			found.setLatitude(latitude);
			found.setLongitude(longitude);
			return address == null ? Collections.<Address>emptyList() : Collections.singletonList(found);
		}
	}
}
