/*
 * Robolectric tests that place an in-app voice call from each screen that offers one, then end it.
 * Each test seeds data with Flow.sp, creates a Party for the callee before logging in, waits with
 * online() until the app's PUSHER_ONLINE_LIST names the callee, then clicks the call control; the
 * Party must hear a call event naming it as "to" and the caller by name. calling() waits for
 * ValriniaPhone.connection to be CONNECTED and reads the caller name from the overlay window, and
 * hangUp() taps that overlay's reject button and checks that the phone, the service and
 * CALL_ACTIVE are reset, after which the Party hears "flag reject". Static state in Party.ALL and
 * Constants is reset in leave().
 */
package com.valrinia.activity;

import static com.valrinia.Flow.sp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.PresenceChannel;
import com.pusher.client.channel.PresenceChannelEventListener;
import com.pusher.client.channel.User;
import com.pusher.client.util.HttpAuthorizer;
import com.twilio.client.Connection;
import com.valrinia.AppTestRunner;
import com.valrinia.Flow;
import com.valrinia.R;
import com.valrinia.stubs.PusherServer;
import com.valrinia.twilio.utility.ValriniaPhone;
import com.valrinia.util.CallingTwilioOverlayShowingService;
import com.valrinia.util.Constants;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Calls placed from each screen that offers one, against the Pusher and voice-device stand-ins; the other party is a
 * second Pusher connection (Party). The class's helpers serve IncomingCallJobsTest too.
 */
@RunWith(AppTestRunner.class)
public class CallJobsTest {

	/** Ends the other parties' connections, and the app's as its process would end. */
	@After
	public void leave() {
		// Every Party registers itself in ALL on construction, so each is disconnected here and
		// the list emptied before the next test adds its own.
		for (Party party : Party.ALL)
			party.pusher.disconnect();
		Party.ALL.clear();
		Constants.MAP_PUSHER.disconnect();
		// Clearing the online list makes online() in the next test wait for fresh presence instead
		// of passing on ids left from this one.
		Constants.PUSHER_ONLINE_LIST = null;
	}

	@Test
	public void passengerCallsAChatPartnerAndHangsUp() throws Exception {
		// A chat from person 3 to Pat gives the search list a row that leads to Bo.
		sp("st_ChatIns", "{\"SenderPersonId\":\"3\",\"PersonId\":\"1\",\"ChatThreadId\":\"0\",\"Chat\":\"Ring me\"}");
		Party bo = new Party("0_0_3_0_0");
		MapScreenActivity map = Flow.login("pat@example.com", "1234");
		map.findViewById(R.id.toolbar_search).performClick();
		rows(map, R.id.favorite_list).performItemClick(null, 0, 0);
		ChatActivity chat = Flow.next(map, ChatActivity.class);
		// Presence is awaited before tapping, because per online()'s rule the call buttons call in
		// the app only once the party is online.
		online("0_0_3_0_0");
		chat.findViewById(R.id.message_option).performClick();
		assertTrue(ShadowToast.showedToast("Please hold calling Bo Both now..."));
		// await matches a substring of "event data", so key order in the JSON matters here: "to"
		// must be followed directly by "caller".
		bo.await("\"to\":\"0_0_3_0_0\",\"caller\":\"Pat Passenger\"");
		hangUp("Bo Both");
		bo.await("\"flag\":\"reject\"");
	}

	@Test
	public void passengerCallsAFriendAndHangsUp() throws Exception {
		sp("st_FriendIns", "{\"PersonId\":\"1\",\"FriendId__O\":\"3\"}");
		Party bo = new Party("0_0_3_0_0");
		MapScreenActivity map = Flow.login("pat@example.com", "1234");
		map.findViewById(R.id.toolbar_menu).performClick();
		map.findViewById(R.id.menu_friend_layout).performClick();
		rows(map, R.id.friend_list).performItemClick(null, 0, 0);
		FriendDetailActivity friend = Flow.next(map, FriendDetailActivity.class);
		online("0_0_3_0_0");
		friend.findViewById(R.id.message_option).performClick();
		bo.await("\"to\":\"0_0_3_0_0\",\"caller\":\"Pat Passenger\"");
		hangUp("Bo Both");
		bo.await("\"flag\":\"reject\"");
	}

	@Test
	public void passengerCallsACabFirmAndHangsUp() throws Exception {
		sp("st_PassengerFavouriteIns", "{\"PersonId\":\"1\",\"BusinessId\":\"2\",\"DriverId\":\"2\"}");
		Party dan = new Party("2_2_0_0_0");
		MapScreenActivity map = Flow.login("pat@example.com", "1234");
		map.findViewById(R.id.toolbar_menu).performClick();
		map.findViewById(R.id.menu_favorite_layout).performClick();
		rows(map, R.id.favorite_list).performItemClick(null, 0, 0);
		CabFirmActivity cab = Flow.next(map, CabFirmActivity.class);
		online("2_2_0_0_0");
		cab.findViewById(R.id.cabTelephoneNo_txt).performClick();
		dan.await("\"to\":\"2_2_0_0_0\",\"caller\":\"Pat Passenger\"");
		hangUp("Dan Driver");
		dan.await("\"flag\":\"reject\"");
		// Cleared so the next await can only match the second call and not the first one's event.
		dan.heard.clear();
		// The second call goes through the contact view's message option, to the same firm.
		cab.findViewById(R.id.cab_firm_contact).performClick();
		cab.findViewById(R.id.message_option).performClick();
		dan.await("\"to\":\"2_2_0_0_0\",\"caller\":\"Pat Passenger\"");
		hangUp("Dan Driver");
		dan.await("\"flag\":\"reject\"");
	}

	@Test
	public void passengerCallsAnEmergencyContactAndHangsUp() throws Exception {
		sp("st_FriendIns", "{\"PersonId\":\"1\",\"FriendId__O\":\"3\",\"EmergencyContact\":\"1\"}");
		Party bo = new Party("0_0_3_0_0");
		MapScreenActivity map = Flow.login("pat@example.com", "1234");
		// Bo also subscribes to Pat's presence channel before the emergency screen opens.
		bo.join("0_0_1_0_0");
		online("0_0_3_0_0");
		View bar = map.findViewById(R.id.map_book_now);
		// A tap at 90% of the bar's width and height, its lower right, is where the emergency
		// entry is expected.
		tap(bar, bar.getWidth() * 0.9f, bar.getHeight() * 0.9f);
		final PassengerEmergencyActivity sos = Flow.next(map, PassengerEmergencyActivity.class);
		// The call button is pressed only once the contact table has rows, so there is a contact
		// to call.
		Flow.waitFor("the emergency contacts", new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewGroup) sos.findViewById(R.id.contact_table_lay)).getChildCount() > 0;
			}
		});
		sos.findViewById(R.id.callnow_button).performClick();
		bo.await("\"to\":\"0_0_3_0_0\",\"caller\":\"Pat Passenger\"");
		hangUp("Bo Both");
		bo.await("\"flag\":\"reject\"");
	}

	@Test
	public void driverCallsAnEmergencyContactAndTheOfficeAndHangsUp() throws Exception {
		sp("st_FriendIns", "{\"PersonId\":\"2\",\"FriendId__O\":\"1\",\"EmergencyContact\":\"1\"}");
		Party pat = new Party("0_0_1_0_0");
		MapScreenActivity map = Flow.login("dan@example.com", "2345");
		pat.join("2_2_0_0_0");
		online("0_0_1_0_0");
		View bar = map.findViewById(R.id.map_book_now);
		tap(bar, bar.getWidth() * 0.9f, bar.getHeight() * 0.9f);
		final DriverEmergencyActivity sos = Flow.next(map, DriverEmergencyActivity.class);
		Flow.waitFor("the emergency contacts", new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewGroup) sos.findViewById(R.id.driver_contact_table_lay)).getChildCount() > 0;
			}
		});
		// without a capability token the tap places no call and rebuilds the phone, which fetches one
		final ValriniaPhone phone = Constants.phone;
		Constants.CAPABILITY_TOKEN = null;
		sos.findViewById(R.id.callnow_button).performClick();
		// Compared by reference: the wait needs a different ValriniaPhone object as well as a
		// token.
		Flow.waitFor("a new phone with a token", () -> Constants.phone != phone && Constants.CAPABILITY_TOKEN != null);
		// The tap made without a token left no connection.
		assertNull(ValriniaPhone.connection);
		// Cleared so the await below matches only the call placed by the second tap.
		pat.heard.clear();
		sos.findViewById(R.id.callnow_button).performClick();
		pat.await("\"to\":\"0_0_1_0_0\",\"caller\":\"Dan Driver\"");
		// For an in-app call the connection's To parameter is the callee's party id.
		assertEquals("0_0_1_0_0", ValriniaPhone.connection.getParameters().get("To"));
		hangUp("Pat Passenger");
		pat.await("\"flag\":\"reject\"");
		sos.findViewById(R.id.call_office_image).performClick();
		// The office call's To is a plain number rather than a party id, so no Party hears it and
		// only the overlay is checked.
		assertEquals("442079460002", ValriniaPhone.connection.getParameters().get("To"));
		hangUp("Dan's Cabs office");
	}

	@Test
	public void driverCallsTheBookingsPassengerOnlyOnceAtATimeAndHangsUp() throws Exception {
		// A booking with DriverId 2 so that it appears in Dan's bookings list.
		sp("st_BookingIns", "{\"PersonId\":\"1\",\"BusinessId\":\"2\",\"DriverId\":\"2\",\"StartLatitude\":\"51.5079\","
				+ "\"StartLongitude\":\"-0.1281\",\"StartAddress\":\"Trafalgar Square\",\"EndLatitude\":\"51.5136\","
				+ "\"EndLongitude\":\"-0.1365\",\"EndAddress\":\"Soho Square\"}");
		Party pat = new Party("0_0_1_0_0");
		MapScreenActivity map = Flow.login("dan@example.com", "2345");
		pat.join("2_2_0_0_0");
		View bar = map.findViewById(R.id.map_book_now);
		// 10% of the width and 85% of the height, the bar's lower left, opens the bookings screen
		// for the driver.
		tap(bar, bar.getWidth() * 0.1f, bar.getHeight() * 0.85f);
		MyBookingsActivity bookings = Flow.next(map, MyBookingsActivity.class);
		rows(bookings, R.id.list).performItemClick(null, 0, 0);
		DriverBookingStatusActivity booking = Flow.next(bookings, DriverBookingStatusActivity.class);
		booking.findViewById(R.id.booking_screen_image).performClick();
		PassengerContactFeedbackActivity contact = Flow.next(booking, PassengerContactFeedbackActivity.class);
		online("0_0_1_0_0");
		contact.findViewById(R.id.message_option).performClick();
		pat.await("\"to\":\"0_0_1_0_0\",\"caller\":\"Dan Driver\"");
		// calling() instead of hangUp(), so the call stays open while a second tap is tried.
		ServiceController<CallingTwilioOverlayShowingService> overlay = calling("Pat Passenger");
		Connection call = ValriniaPhone.connection;
		// A second tap during the call only shows a toast and leaves the same Connection object in
		// place.
		contact.findViewById(R.id.message_option).performClick();
		assertTrue(ShadowToast.showedToast("Another call is in progress..."));
		assertSame(call, ValriniaPhone.connection);
		hangUp(overlay);
		pat.await("\"flag\":\"reject\"");
	}

	/** Waits until the list of the given id on the screen shows rows, and returns it. */
	static ListView rows(final android.app.Activity screen, final int id) {
		// A one-element array lets the anonymous Callable hand back the ListView it found, since
		// captured locals must be final.
		final ListView[] list = new ListView[1];
		// getResourceEntryName turns the id into its resource name for the wait's description.
		Flow.waitFor("rows of " + screen.getResources().getResourceEntryName(id), new Callable<Boolean>() {
			public Boolean call() {
				list[0] = (ListView) screen.findViewById(id);
				return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 0;
			}
		});
		return list[0];
	}

	/** Waits until the app counts the party as online (its call buttons then call in the app). */
	static void online(final String id) {
		Flow.waitFor(id + " to be seen online", new Callable<Boolean>() {
			public Boolean call() {
				// PUSHER_ONLINE_LIST is null until the app fills it and again after leave(), so it
				// is null-checked first.
				return Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(id);
			}
		});
	}

	/** Checks the call overlay (when a name is given) and the connected device, then ends the call with the overlay's button. */
	static void hangUp(String name) {
		hangUp(calling(name));
	}

	static ServiceController<CallingTwilioOverlayShowingService> calling(String name) {
		// The overlay is a CallingTwilioOverlayShowingService driven through the controller
		// Flow.service returns; its views are found through overlay().
		ServiceController<CallingTwilioOverlayShowingService> overlay = Flow.service(CallingTwilioOverlayShowingService.class);
		Flow.waitFor("the device to connect", new Callable<Boolean>() {
			public Boolean call() {
				// Waits for CONNECTED rather than just a connection object, so the call is fully
				// set up before the name is read or reject tapped.
				return ValriniaPhone.connection != null && ValriniaPhone.connection.getState() == Connection.State.CONNECTED;
			}
		});
		// A null name skips the caller-name check and only waits for the connection.
		if (name != null)
			assertEquals(name, ((TextView) overlay(R.id.caller_name)).getText().toString());
		return overlay;
	}

	static void hangUp(ServiceController<CallingTwilioOverlayShowingService> overlay) {
		// Rejecting must clear ValriniaPhone.connection, stop the service by itself and reset
		// CALL_ACTIVE, all checked straight after the tap with no wait.
		tap(overlay(R.id.outgoing_call_reject));
		assertNull(ValriniaPhone.connection);
		closed(overlay);
		assertFalse(Constants.CALL_ACTIVE);
	}

	/** Checks that the overlay service stopped itself and lets the system destroy it. */
	static void closed(ServiceController<?> overlay) {
		// isStoppedBySelf means the service called stopSelf; destroy() then runs its onDestroy as
		// the system would.
		assertTrue(Shadows.shadowOf(overlay.get()).isStoppedBySelf());
		overlay.destroy();
	}

	/** The view of the given id in the newest window that has one: the overlay the app's call services add. */
	static View overlay(int id) {
		// Robolectric's window manager shadow lists the views added to it; walking from the end
		// checks the most recently added window first, so a fresh overlay wins over an older one
		// with the same ids.
		List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE))).getViews();
		for (int i = windows.size() - 1; i >= 0; i--)
			if (windows.get(i).findViewById(id) != null)
				return windows.get(i).findViewById(id);
		// No window holding the id fails the test, naming the missing view.
		throw new AssertionError("no window shows " + RuntimeEnvironment.getApplication().getResources().getResourceEntryName(id));
	}

	static void tap(View view) {
		// Taps at the view's own top-left corner.
		tap(view, 0, 0);
	}

	static void tap(View view, float x, float y) {
		// DOWN then UP at the same point, with zero event times, forms a tap.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** The other end of a call: a second Pusher connection on its own presence channel, authorised as the web stand-in signs. */
	static final class Party {
		/**
		 * Every Party made in the current test; leave() disconnects and clears them.
		 */
		static final List<Party> ALL = new CopyOnWriteArrayList<Party>();
		/**
		 * Events this party received, as "event data"; the Pusher listener adds to it while tests
		 * read it, hence a copy-on-write list.
		 */
		final List<String> heard = new CopyOnWriteArrayList<String>();
		final Pusher pusher;

		Party(String id) {
			// Added before connecting, so leave() still disconnects it if the join below times
			// out.
			ALL.add(this);
			// Authorised through the endpoint at PUSHER_URL with CurrentId set to this party's id,
			// over TLS to the configured host and port.
			pusher = new Pusher(PusherServer.KEY, new PusherOptions().setEncrypted(true).setHost(Constants.PUSHER_HOST)
					.setWssPort(Constants.PUSHER_PORT).setAuthorizer(new HttpAuthorizer(Constants.PUSHER_URL + "?CurrentId=" + id)));
			pusher.connect();
			// Joins its own channel, presence-<id>, where the call events to it are heard.
			join(id);
		}

		PresenceChannel join(String owner) {
			// Set by onSubscriptionSucceeded; the wait below polls it.
			final boolean[] joined = new boolean[1];
			PresenceChannel channel = pusher.subscribePresence("presence-" + owner, new PresenceChannelEventListener() {
				public void onUsersInformationReceived(String channel, Set<User> users) {
				}

				public void userSubscribed(String channel, User user) {
				}

				public void userUnsubscribed(String channel, User user) {
				}

				public void onAuthenticationFailure(String message, Exception e) {
				}

				public void onSubscriptionSucceeded(String channel) {
					joined[0] = true;
				}

				public void onEvent(String channel, String event, String data) {
					heard.add(event + " " + data);
				}
			}, Constants.PUSHER_TWILIO_CALL, Constants.PUSHER_TOKBOX_CALL);
			// Returns only after the subscription is confirmed, so a call event sent afterwards is
			// not missed.
			Flow.waitFor("presence-" + owner, new Callable<Boolean>() {
				public Boolean call() {
					return joined[0];
				}
			});
			return channel;
		}

		void await(final String what) {
			Flow.waitFor(what, new Callable<Boolean>() {
				public Boolean call() {
					// Any earlier event containing the text satisfies the wait, which is why tests
					// clear heard between calls.
					for (String event : heard)
						if (event.contains(what))
							return true;
					return false;
				}
			});
		}
	}
}
