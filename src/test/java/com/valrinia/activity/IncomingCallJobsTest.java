/*
 * Plays the other party in incoming calls. Bo sends a call signal on Pat's presence channel, then
 * either a voice-service incoming call or a video session with a token. The tests then check the
 * ringing overlays, the signals Pat's app sends back to Bo, and how each call ends. The helpers
 * share the static ValriniaPhone.connection and Constants.MAP_PUSHER with the app, so a test reads
 * the app's live call state directly. Order matters: the app must have joined Bo's channel before
 * an answer is tapped, because Bo awaits the accept, reject or yes there.
 */
package com.valrinia.activity;

import static com.valrinia.activity.CallJobsTest.calling;
import static com.valrinia.activity.CallJobsTest.closed;
import static com.valrinia.activity.CallJobsTest.hangUp;
import static com.valrinia.activity.CallJobsTest.overlay;
import static com.valrinia.activity.CallJobsTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.opentok.android.OpentokError;
import com.opentok.android.Publisher;
import com.opentok.android.Session;
import com.opentok.android.Stream;
import com.pusher.client.channel.PresenceChannel;
import com.twilio.client.Connection;
import com.twilio.client.Device;
import com.valrinia.AppTestRunner;
import com.valrinia.Flow;
import com.valrinia.R;
import com.valrinia.activity.CallJobsTest.Party;
import com.valrinia.twilio.utility.ValriniaPhone;
import com.valrinia.util.CallingOverlayShowingService;
import com.valrinia.util.CallingTwilioOverlayShowingService;
import com.valrinia.util.Constants;
import com.valrinia.util.ReceivingOverlayShowingService;
import com.valrinia.util.ReceivingTwilioOverlayShowingService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(AppTestRunner.class)
public class IncomingCallJobsTest {

	@After
	public void leave() {
		// Reuses the teardown of CallJobsTest by calling it on a fresh instance, so both call test
		// classes leave the app and shared state the same way.
		new CallJobsTest().leave();
	}

	@Test
	public void passengerAcceptsAVoiceCallHangsUpAndRejectsTheNext() throws Exception {
		// Payloads name Bo as 0_0_3_0_0 and Pat, who logs in next, as 0_0_1_0_0.
		Party bo = new Party("0_0_3_0_0");
		MapScreenActivity map = Flow.login("pat@example.com", "1234");
		// Bo joins Pat's presence channel so he can trigger call signals on it; the channel is
		// kept for every later ring in this test.
		PresenceChannel pats = bo.join("0_0_1_0_0");
		ServiceController<ReceivingTwilioOverlayShowingService> overlay = ring(map, pats);
		// The caller name on the overlay comes from the "caller" field of the signal that ring
		// sends.
		assertEquals("Bo Both", ((TextView) overlay(R.id.receiver_name)).getText().toString());
		tap(overlay(R.id.call_accept));
		// Accepting must make the app send Bo an accept message from Pat, matched as the expected
		// JSON text.
		bo.await("{\"from\":\"0_0_1_0_0\",\"flag\":\"accept\",\"to\":\"0_0_3_0_0\"}");
		// The voice connection comes up asynchronously, so the test polls for CONNECTED before
		// hanging up.
		Flow.waitFor("the call to connect", new Callable<Boolean>() {
			public Boolean call() {
				return ValriniaPhone.connection.getState() == Connection.State.CONNECTED;
			}
		});
		// Keeps the connection object, because the app may clear ValriniaPhone.connection on
		// hang-up and the check below must see the old call.
		Connection call = ValriniaPhone.connection;
		// Rejecting the next call while connected hangs up the current one and still tells Bo
		// "reject".
		tap(overlay(R.id.call_reject_next));
		bo.await("{\"from\":\"0_0_1_0_0\",\"flag\":\"reject\",\"to\":\"0_0_3_0_0\"}");
		assertEquals(Connection.State.DISCONNECTED, call.getState());
		closed(overlay);
		// Empties what Bo has heard so the next await cannot be satisfied by the earlier reject
		// message.
		bo.heard.clear();
		overlay = ring(map, pats);
		// The second ring is refused before it is answered, which sends the same reject to Bo.
		tap(overlay(R.id.call_reject));
		bo.await("{\"from\":\"0_0_1_0_0\",\"flag\":\"reject\",\"to\":\"0_0_3_0_0\"}");
		closed(overlay);
		overlay = ring(map, pats);
		// The third ring ends from Bo's side: his reject signal on Pat's channel must make the
		// overlay stop itself, not be closed by the test.
		pats.trigger(Constants.PUSHER_TWILIO_CALL, "{\"from\":\"0_0_3_0_0\",\"to\":\"0_0_1_0_0\",\"flag\":\"reject\"}");
		stops(overlay);
	}

	@Test
	public void passengerAcceptsAVideoCallSeesBoAndHangsUp() throws Exception {
		Party bo = new Party("0_0_3_0_0");
		// Bo's video session starts before Pat logs in. The one-cell array lets the session
		// listener report how many of Pat's streams Bo currently receives.
		final int[] bosStreams = bosCamera("s1");
		MapScreenActivity map = Flow.login("pat@example.com", "1234");
		// The token "t1" is non-empty, so the call screen can join session s1.
		final UIActivity call = acceptVideo(map, bo, "t1");
		assertEquals("Bo Both", ((TextView) call.findViewById(R.id.ui_name)).getText().toString());
		// Two children in the video area mean Pat's own camera plus Bo's stream, and a count of 1
		// means Bo receives Pat's stream in return.
		Flow.waitFor("Pat's camera and Bo's stream, and Pat's stream with Bo", new Callable<Boolean>() {
			public Boolean call() {
				return ((ViewGroup) call.findViewById(R.id.ui_video)).getChildCount() == 2 && bosStreams[0] == 1;
			}
		});
		// Hanging up must send Bo a "stop" message.
		call.findViewById(R.id.ui_hang_up).performClick();
		bo.await("{\"from\":\"0_0_1_0_0\",\"flag\":\"stop\",\"to\":\"0_0_3_0_0\"}");
		// Pat leaving the session drops his stream, so Bo's counter falls back from 1 to 0.
		Flow.waitFor("Pat to leave the session", new Callable<Boolean>() {
			public Boolean call() {
				return bosStreams[0] == 0;
			}
		});
		assertTrue(call.isFinishing());
	}

	@Test
	public void videoCallWithoutATokenSaysSoAndEnds() throws Exception {
		Party bo = new Party("0_0_3_0_0");
		MapScreenActivity map = Flow.login("pat@example.com", "1234");
		// With an empty token the overlay still rings and accepts, so acceptVideo succeeds. The
		// failure shows only once the call screen tries to join, which sends "stop" and a toast.
		final UIActivity call = acceptVideo(map, bo, "");
		bo.await("{\"from\":\"0_0_1_0_0\",\"flag\":\"stop\",\"to\":\"0_0_3_0_0\"}");
		assertEquals("Video call failed: No token", ShadowToast.getTextOfLatestToast());
		assertTrue(call.isFinishing());
	}

	@Test
	public void callScreensNoCodeStartsWorkWhenStartedByTheirManifestEntries() throws Exception {
		MapScreenActivity map = Flow.login("pat@example.com", "1234");
		// The "number" extra is the dialled number and must reach the connection's To parameter
		// unchanged.
		Intent dial = new Intent().setClassName(map, CallingTwilioScreenActivity.class.getName()).putExtra("number", "447700900123");
		// Resolving the explicit intent proves the screen is declared in the manifest.
		assertNotNull(map.getPackageManager().resolveActivity(dial, 0));
		Robolectric.buildActivity(CallingTwilioScreenActivity.class, dial).setup();
		assertEquals("447700900123", ValriniaPhone.connection.getParameters().get("To"));
		// Ends the outgoing voice call before the video screen is tried, so
		// ValriniaPhone.connection does not carry over.
		hangUp(calling(null));
		Intent video = new Intent().setClassName(map, CallingScreenActivity.class.getName());
		assertNotNull(map.getPackageManager().resolveActivity(video, 0));
		Robolectric.buildActivity(CallingScreenActivity.class, video).setup();
		ServiceController<CallingOverlayShowingService> overlay = Flow.service(CallingOverlayShowingService.class);
		// The callee answers "yes" on Pat's own presence channel. That must move the app on to the
		// call screen and close the calling overlay.
		AppTestRunner.PUSHER.publish("presence-0_0_1_0_0", Constants.PUSHER_TOKBOX_CALL, "{\"from\":\"0_0_3_0_0\",\"to\":\"0_0_1_0_0\",\"flag\":\"yes\"}");
		Flow.next(map, UIActivity.class);
		closed(overlay);
	}

	@Test
	public void callGoesByPresenceAndEndsWhenTheCalleeRejects() throws Exception {
		// Seeds a chat from person 3 to person 1 so Pat has a chat screen with Bo to call from.
		Flow.sp("st_ChatIns", "{\"SenderPersonId\":\"3\",\"PersonId\":\"1\",\"ChatThreadId\":\"0\",\"Chat\":\"Ring me\"}");
		MapScreenActivity map = Flow.login("pat@example.com", "1234");
		// Counts online_status broadcasts in an array cell, because the anonymous receiver can
		// only change a final variable's contents.
		final int[] told = new int[1];
		LocalBroadcastManager.getInstance(map).registerReceiver(new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				told[0]++;
			}
		}, new IntentFilter("online_status"));
		map.findViewById(R.id.toolbar_search).performClick();
		CallJobsTest.rows(map, R.id.favorite_list).performItemClick(null, 0, 0);
		ChatActivity chat = Flow.next(map, ChatActivity.class);
		chat.findViewById(R.id.message_option).performClick();
		// Bo is not on a presence channel yet, so the call button dials his phone number through
		// the voice service.
		assertEquals("447123456003", ValriniaPhone.connection.getParameters().get("To"));
		hangUp(calling("Bo Both"));
		// Resets the count before Bo comes online, so toldAgain waits for the broadcast his
		// joining causes.
		told[0] = 0;
		Party bo = new Party("0_0_3_0_0");
		PresenceChannel pats = bo.join("0_0_1_0_0");
		toldAgain(told);
		// With Bo present, the call goes by presence. Pat signals Bo with his own name as caller,
		// and the connection's To is Bo's channel id rather than a number.
		chat.findViewById(R.id.message_option).performClick();
		bo.await("{\"from\":\"0_0_1_0_0\",\"to\":\"0_0_3_0_0\",\"caller\":\"Pat Passenger\"}");
		ServiceController<CallingTwilioOverlayShowingService> overlay = calling("Bo Both");
		assertEquals("0_0_3_0_0", ValriniaPhone.connection.getParameters().get("To"));
		// Bo's reject on Pat's channel must hang up the device and stop the overlay.
		pats.trigger(Constants.PUSHER_TWILIO_CALL, "{\"from\":\"0_0_3_0_0\",\"to\":\"0_0_1_0_0\",\"flag\":\"reject\"}");
		Flow.waitFor("the device to hang up", new Callable<Boolean>() {
			public Boolean call() {
				return ValriniaPhone.connection == null;
			}
		});
		stops(overlay);
		// Bo going offline must raise another presence broadcast.
		bo.pusher.disconnect();
		toldAgain(told);
	}

	/** Bo's video call with the TokBox session "s1" and the token on Pat's channel, answered from the ringing overlay. */
	static UIActivity acceptVideo(MapScreenActivity map, Party bo, String token) throws Exception {
		PresenceChannel pats = bo.join("0_0_1_0_0");
		// The signal carries the caller's name, the session id and the token in one message, and
		// the token is spliced in as given, even when empty.
		pats.trigger(Constants.PUSHER_TOKBOX_CALL, "{\"from\":\"0_0_3_0_0\",\"to\":\"0_0_1_0_0\",\"name\":\"Bo Both\","
				+ "\"session\":\"s1\",\"token\":\"" + token + "\"}");
		Flow.next(map, ReceiveCallScreenActivity.class);
		ServiceController<ReceivingOverlayShowingService> overlay = Flow.service(ReceivingOverlayShowingService.class);
		assertEquals("Bo Both", ((TextView) overlay(R.id.receiver_name)).getText().toString());
		// Waits for the app to be on Bo's channel before tapping accept, since the "yes" is
		// awaited from Bo's side.
		onBosChannel();
		tap(overlay(R.id.call_accept));
		bo.await("{\"from\":\"0_0_1_0_0\",\"flag\":\"yes\",\"to\":\"0_0_3_0_0\"}");
		// The overlay closes on accept, before UIActivity is returned.
		closed(overlay);
		return Flow.next(map, UIActivity.class);
	}

	/** Bo's app in the TokBox session, publishing his camera; counts the streams of others it has. */
	static int[] bosCamera(String sessionId) {
		final int[] streams = new int[1];
		// Builds the session with the app's own TokBox API key, so Bo and Pat can meet in the same
		// session id. Bo connects with his own token "t3".
		Session session = new Session.Builder(RuntimeEnvironment.getApplication(), Constants.TOKBOX_API_KEY, sessionId).build();
		session.setSessionListener(new Session.SessionListener() {
			public void onConnected(Session session) {
				// Publishing only after connecting is what lets Pat's screen receive Bo's stream.
				session.publish(new Publisher.Builder(RuntimeEnvironment.getApplication()).build());
			}

			public void onDisconnected(Session session) {
			}

			public void onStreamReceived(Session session, Stream stream) {
				// Counts only streams of others; Bo's own published stream does not arrive here.
				streams[0]++;
			}

			public void onStreamDropped(Session session, Stream stream) {
				streams[0]--;
			}

			public void onError(Session session, OpentokError error) {
				// Any session error fails the test at once instead of leaving a wait to time out.
				throw new AssertionError(error.getMessage());
			}
		});
		session.connect("t3");
		// Returns the live counter straight away. Callers read it through Flow.waitFor, since
		// connecting and streams arrive later through the listener.
		return streams;
	}

	/** Bo's call signal on Pat's channel, then the voice service's incoming call once the app has joined Bo's channel. */
	static ServiceController<ReceivingTwilioOverlayShowingService> ring(MapScreenActivity map, PresenceChannel pats) throws Exception {
		// Sends the signal first, then waits until the app has joined Bo's channel, and only then
		// delivers the voice-service incoming call.
		pats.trigger(Constants.PUSHER_TWILIO_CALL, "{\"from\":\"0_0_3_0_0\",\"to\":\"0_0_1_0_0\",\"caller\":\"Bo Both\"}");
		onBosChannel();
		Device.deliverIncoming(RuntimeEnvironment.getApplication());
		Flow.next(map, ReceiveTwilioCallScreenActivity.class);
		return Flow.service(ReceivingTwilioOverlayShowingService.class);
	}

	/** Waits until the app has joined the caller's channel, where its answers go. */
	static void onBosChannel() {
		Flow.waitFor("the app on Bo's channel", new Callable<Boolean>() {
			public Boolean call() {
				// The channel is null until the app begins subscribing, so both the null check and
				// the subscribed check are needed.
				PresenceChannel channel = Constants.MAP_PUSHER.getPresenceChannel("presence-0_0_3_0_0");
				return channel != null && channel.isSubscribed();
			}
		});
	}

	/** Waits until the app's screens are told of a change of presence. */
	static void toldAgain(final int[] told) {
		Flow.waitFor("an online_status broadcast", new Callable<Boolean>() {
			public Boolean call() {
				return told[0] > 0;
			}
		});
		// Resets the counter so the next call waits for a fresh broadcast, not one already
		// counted.
		told[0] = 0;
	}

	/** Waits until the overlay stops itself. */
	static void stops(final ServiceController<?> overlay) {
		Flow.waitFor("the overlay to close", new Callable<Boolean>() {
			public Boolean call() {
				// isStoppedBySelf is true only if the service stopped itself, so a close done by
				// the test would not satisfy this wait.
				return Shadows.shadowOf(overlay.get()).isStoppedBySelf();
			}
		});
		closed(overlay);
	}
}
