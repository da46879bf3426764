/*
 * Exercises the emergency features reached from the map: sending an SOS to emergency contacts,
 * turning tracking on and off with a photo upload, and uploading a photo from the compass camera.
 * Each test seeds server rows through Flow.call before logging in. It reaches
 * PassengerEmergencyActivity or the compass by touching map_book_now at different points, and
 * waits for server or Pusher results with Flow.waitFor. Tracked pins are found through the marker
 * helper and opened through the map's clickInfoWindow.
 */
package com.valrinia.activity;

import static com.valrinia.activity.MapSteps.marker;
import static com.valrinia.activity.MapSteps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.valrinia.AppTestRunner;
import com.valrinia.Flow;
import com.valrinia.R;
import com.valrinia.util.Constants;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(AppTestRunner.class)
public class SafetyJobsTest {

	@Test
	public void sosReachesEmergencyContacts() throws Exception {
		// Person 3 is set as an emergency contact and person 2 as a plain friend, so the contact
		// table must list one row, Bo Both.
		Flow.call("st_FriendIns", "PersonId", "1", "FriendId__O", "3", "EmergencyContact", "1");
		Flow.call("st_FriendIns", "PersonId", "1", "FriendId__O", "2", "EmergencyContact", "0");
		// Listening starts before the SOS is sent. The channel name begins with 0_0_3, the
		// business_driver_person ids that SessionJobsTest expects for person 3 as a passenger.
		final List<String> heard = Flow.listen("0_0_3_0_0", Constants.PUSHER_SOS_MESSAGE_CHANNEL);
		MapScreenActivity map = Flow.login("pat@example.com", "1234");
		// A touch at (0.8, 0.8), toward the lower right of map_book_now, opens the emergency
		// screen; the centre opens the compass instead.
		touch(map.findViewById(R.id.map_book_now), 0.8f, 0.8f);
		PassengerEmergencyActivity help = Flow.next(map, PassengerEmergencyActivity.class);
		// only the emergency contact is listed
		final TableLayout contacts = (TableLayout) help.findViewById(R.id.contact_table_lay);
		// The table fills only after the contacts arrive, so its row count is checked once it has
		// rows.
		Flow.waitFor("the emergency contacts", new Callable<Boolean>() {
			public Boolean call() {
				return contacts.getChildCount() > 0;
			}
		});
		assertEquals(1, contacts.getChildCount());
		assertEquals("Bo Both", ((TextView) contacts.findViewById(R.id.name)).getText().toString());
		EditText message = (EditText) help.findViewById(R.id.message_box);
		message.setText("Help at Charing Cross");
		touch(help.findViewById(R.id.send_msg), 0.1f, 0.5f);
		Flow.waitFor("the SOS on the contact's channel", new Callable<Boolean>() {
			public Boolean call() {
				return !heard.isEmpty();
			}
		});
		// The heard text is also the assertion message, so a failure shows what actually arrived.
		assertTrue(heard.get(0), heard.get(0).contains("Help at Charing Cross"));
		MapSteps.waitForToast("SOS message sent successfully");
		// A sent message clears the box.
		assertEquals("", message.getText().toString());
		// offline, nothing is sent and the text stays for another try
		Shadows.shadowOf((ConnectivityManager) help.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		message.setText("Still here");
		touch(help.findViewById(R.id.send_msg), 0.1f, 0.5f);
		assertEquals(help.getString(R.string.internet_failed),
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("Still here", message.getText().toString());
	}

	@Test
	public void trackMeUploadsAPhotoThatShowsOnTheTrackedPin() throws Exception {
		// The seeded tracking row is flagged TimedOut, and the screen still starts on Track me, so
		// timed-out tracking does not count as active.
		Flow.call("st_LocationTrackingIns", "PersonId", "1", "TimedOut", "1");
		MapScreenActivity map = Flow.login("pat@example.com", "1234");
		touch(map.findViewById(R.id.map_book_now), 0.8f, 0.8f);
		PassengerEmergencyActivity help = Flow.next(map, PassengerEmergencyActivity.class);
		TextView track = (TextView) help.findViewById(R.id.track_me_image);
		MapSteps.waitForText(track, "Track me");
		track.performClick();
		MapSteps.waitForText(track, "Stop tracking");
		// Notification id 0 carries the tracking text while tracking runs.
		assertEquals("Your location is being tracked by RideGuard", Shadows.shadowOf(Shadows.shadowOf((NotificationManager)
				help.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0)).getContentText());
		View upload = help.findViewById(R.id.tracking_pin_photo);
		// The upload control shows while tracking, and the GONE check after stopping shows it
		// hides again.
		assertEquals(View.VISIBLE, upload.getVisibility());
		MapSteps.mediaProvider();
		touch(upload, 0.1f, 0.5f);
		// The negative button picks the camera, which takePhoto answers with a 40 by 30 JPEG.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		MapSteps.takePhoto(help, MapSteps.jpeg(40, 30));
		MapSteps.waitForToast("Photo Uploaded Successfully");
		help.findViewById(R.id.back).performClick();
		// the map's next refresh shows the photo as a tracked pin
		map.findViewById(R.id.locate_me_icon).performClick();
		Flow.waitFor("the tracked pin", new Callable<Boolean>() {
			public Boolean call() {
				return marker("Tracked_pin_photo") != null;
			}
		});
		// Calls the info-window listener the map screen set, as a user's tap would, and so opens
		// TrackedPinDetailActivity.
		MapScreenActivity.GOOGLE_MAP.clickInfoWindow(marker("Tracked_pin_photo"));
		TrackedPinDetailActivity pin = Flow.next(map, TrackedPinDetailActivity.class);
		final ImageView photoShown = (ImageView) pin.findViewById(R.id.tracked_pin_image);
		Flow.waitFor("the uploaded photo", new Callable<Boolean>() {
			public Boolean call() {
				// A width of 40 matches the 40 by 30 photo taken above, so the detail screen shows
				// the uploaded image and not some other bitmap.
				return photoShown.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) photoShown.getDrawable()).getBitmap().getWidth() == 40;
			}
		});
		// back on the map, the help screen opens tracked and stops it
		pin.findViewById(R.id.toolbar_menu).performClick();
		touch(map.findViewById(R.id.map_book_now), 0.8f, 0.8f);
		// The reopened screen reads the tracking state, so it starts on Stop tracking.
		PassengerEmergencyActivity again = Flow.next(map, PassengerEmergencyActivity.class);
		TextView stop = (TextView) again.findViewById(R.id.track_me_image);
		MapSteps.waitForText(stop, "Stop tracking");
		stop.performClick();
		MapSteps.waitForText(stop, "Track me");
		// Stopping hides the upload control and leaves no notifications at all.
		assertEquals(View.GONE, again.findViewById(R.id.tracking_pin_photo).getVisibility());
		assertEquals(0, Shadows.shadowOf((NotificationManager) again.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	@Test
	public void aPhotoTakenFromTheCompassIsUploadedWithTheLocation() throws Exception {
		// This row is seeded without TimedOut, unlike the previous test, so the tracking counts as
		// active and the photo later shows as a pin.
		Flow.call("st_LocationTrackingIns", "PersonId", "1");
		MapScreenActivity map = Flow.login("pat@example.com", "1234");
		MapSteps.mediaProvider();
		touch(map.findViewById(R.id.map_book_now), 0.5f, 0.5f);
		map.cameraLayout.performClick();
		MapSteps.takePhoto(map, MapSteps.jpeg(40, 30));
		Flow.waitFor("the upload", new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Polls the server's mapping search until a row for requestor 1 has LocationPhoto
				// set to the string true.
				return Flow.call("st_MappingSea", "RequestorPersonId", "1").contains("\"LocationPhoto\":\"true\"");
			}
		});
		// being tracked (from another device), the photo shows as a tracked pin at the next refresh
		map.findViewById(R.id.locate_me_icon).performClick();
		Flow.waitFor("the photo's pin", new Callable<Boolean>() {
			public Boolean call() {
				return marker("Tracked_pin_photo") != null;
			}
		});
		// 51.5079 is the latitude that SessionJobsTest passes to Flow.setLocation. The pin must
		// sit there to within 1e-6 degrees.
		assertEquals(51.5079, marker("Tracked_pin_photo").getPosition().latitude, 1e-6);
	}
}
