package com.valrinia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;

import java.io.File;
import java.io.FileOutputStream;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.valrinia.AppTestRunner;
import com.valrinia.Flow;
import com.valrinia.R;
import com.valrinia.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(AppTestRunner.class)
public class SafetyJobsTest {

	/** Touches a view at a fraction of the screen's width and of the view's height, as a finger would. */
	static void touch(View view, float x, float y) {
		float px = x * Constants.getDeviceDimension(view.getContext()).getWidth(), py = y * view.getHeight();
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, px, py, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, px, py, 0));
	}

	@Test
	public void sosReachesEmergencyContacts() throws Exception {
		Flow.call("st_FriendIns", "PersonId", "1", "FriendId__O", "3", "EmergencyContact", "1");
		final List<String> heard = Flow.listen("0_0_3_0_0", Constants.PUSHER_SOS_MESSAGE_CHANNEL);
		MapScreenActivity map = Flow.login("pat@example.com", "1234");
		touch(map.findViewById(R.id.map_book_now), 0.8f, 0.8f);
		PassengerEmergencyActivity help = Flow.next(map, PassengerEmergencyActivity.class);
		((EditText) help.findViewById(R.id.message_box)).setText("Help at Charing Cross");
		touch(help.findViewById(R.id.send_msg), 0.1f, 0.5f);
		Flow.waitFor("the SOS on the contact's channel", new Callable<Boolean>() {
			public Boolean call() {
				return !heard.isEmpty();
			}
		});
		assertTrue(heard.get(0), heard.get(0).contains("Help at Charing Cross"));
		assertEquals("SOS message sent successfully", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void trackMeUploadsAPhotoThatShowsOnTheTrackedPin() throws Exception {
		MapScreenActivity map = Flow.login("pat@example.com", "1234");
		touch(map.findViewById(R.id.map_book_now), 0.8f, 0.8f);
		final PassengerEmergencyActivity help = Flow.next(map, PassengerEmergencyActivity.class);
		final TextView track = (TextView) help.findViewById(R.id.track_me_image);
		Flow.waitFor("the tracking status", new Callable<Boolean>() {
			public Boolean call() {
				return track.getText().toString().equals("Track me");
			}
		});
		track.performClick();
		Flow.waitFor("tracking to start", new Callable<Boolean>() {
			public Boolean call() {
				return track.getText().toString().equals("Stop tracking");
			}
		});
		assertEquals("Your location is being tracked by RideGuard", Shadows.shadowOf(Shadows.shadowOf((NotificationManager)
				help.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0)).getContentText());
		View upload = help.findViewById(R.id.tracking_pin_photo);
		assertEquals(View.VISIBLE, upload.getVisibility());
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		touch(upload, 0.1f, 0.5f);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		Intent camera = Shadows.shadowOf(help).getNextStartedActivityForResult().intent;
		Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		Shadows.shadowOf(help).receiveResult(camera, Activity.RESULT_OK, null);
		Flow.waitFor("the upload", new Callable<Boolean>() {
			public Boolean call() {
				return "Photo Uploaded Successfully".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		help.findViewById(R.id.back).performClick();
		// the map's next refresh shows the photo as a tracked pin
		map.findViewById(R.id.locate_me_icon).performClick();
		Flow.waitFor("the tracked pin", new Callable<Boolean>() {
			public Boolean call() {
				return marker("Tracked_pin_photo") != null;
			}
		});
		MapScreenActivity.GOOGLE_MAP.clickInfoWindow(marker("Tracked_pin_photo"));
		TrackedPinDetailActivity pin = Flow.next(map, TrackedPinDetailActivity.class);
		final ImageView photoShown = (ImageView) pin.findViewById(R.id.tracked_pin_image);
		waitTimed("the uploaded photo", new Callable<Boolean>() {
			public Boolean call() {
				return photoShown.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) photoShown.getDrawable()).getBitmap().getWidth() == 40;
			}
		});
		// back on the map, the help screen opens tracked and stops it
		pin.findViewById(R.id.toolbar_menu).performClick();
		touch(map.findViewById(R.id.map_book_now), 0.8f, 0.8f);
		PassengerEmergencyActivity again = Flow.next(map, PassengerEmergencyActivity.class);
		final TextView stop = (TextView) again.findViewById(R.id.track_me_image);
		Flow.waitFor("the tracking status", new Callable<Boolean>() {
			public Boolean call() {
				return stop.getText().toString().equals("Stop tracking");
			}
		});
		stop.performClick();
		Flow.waitFor("tracking to stop", new Callable<Boolean>() {
			public Boolean call() {
				return stop.getText().toString().equals("Track me");
			}
		});
		assertEquals(View.GONE, again.findViewById(R.id.tracking_pin_photo).getVisibility());
		assertEquals(0, Shadows.shadowOf((NotificationManager) again.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	/** Waits as Flow.waitFor does while the device's clock runs on (Picasso hands its images over after a delay). */
	static void waitTimed(String what, final Callable<Boolean> condition) {
		Flow.waitFor(what, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				ShadowSystemClock.advanceBy(Duration.ofMillis(20));
				return condition.call();
			}
		});
	}

	static Marker marker(String type) {
		for (Marker marker : MapScreenActivity.GOOGLE_MAP.getMarkers())
			if (marker.getTitle() != null && marker.getTitle().startsWith(type + ":"))
				return marker;
		return null;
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
