package com.valrinia.activity;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.valrinia.Flow;
import com.valrinia.util.Constants;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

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

	/** Waits until the list of that id shows the given number of rows, and returns it. */
	static ListView listed(final Activity activity, final int id, final int rows) {
		Flow.waitFor(rows + " rows", new Callable<Boolean>() {
			public Boolean call() {
				ListView list = (ListView) activity.findViewById(id);
				return list != null && list.getAdapter() != null && list.getAdapter().getCount() == rows && list.getChildCount() == rows;
			}
		});
		return (ListView) activity.findViewById(id);
	}

	/** Slides a finger leftwards across the row at the position of the list. */
	static void swipeLeft(ListView list, int position) {
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		float y = row.getTop() + row.getHeight() / 2f, x = list.getWidth() * 0.8f;
		long now = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x - list.getWidth() / 2f, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x - list.getWidth() / 2f, y, 0));
	}

	static void waitForToast(final String text) {
		Flow.waitFor(text, new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	static void waitForText(final TextView view, final String text) {
		Flow.waitFor("\"" + text + "\"", new Callable<Boolean>() {
			public Boolean call() {
				return view.getText().toString().equals(text);
			}
		});
	}

	/** Answers the gallery the activity opened (after "Gallery" was chosen) with a picture the device's gallery holds. */
	static void pickPhoto(Activity activity, byte[] picture) throws IOException {
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Intent gallery = Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
		Uri image = activity.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new ContentValues());
		try (OutputStream out = activity.getContentResolver().openOutputStream(image)) {
			out.write(picture);
		}
		Shadows.shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(image));
	}

	/** Puts the device's media provider in place, which the camera and the gallery need. */
	static void mediaProvider() {
		Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
	}

	/**
	 * The device's media provider, as far as the app's pictures need it: a scanned file keeps its own address, and the
	 * images put in it are files whose path it answers for.
	 */
	public static class MediaProvider extends ContentProvider {

		private int images;

		@Override
		public Bundle call(String method, String path, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
			return out;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return ContentUris.withAppendedId(uri, ++images);
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
			cursor.addRow(new Object[] {file(uri).getPath()});
			return cursor;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 1;
		}

		private File file(Uri uri) {
			return new File(getContext().getCacheDir(), "image" + uri.getLastPathSegment() + ".jpg");
		}

		public boolean onCreate() {
			return true;
		}

		public String getType(Uri uri) {
			return "image/jpeg";
		}

		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return file(uri).delete() ? 1 : 0;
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
