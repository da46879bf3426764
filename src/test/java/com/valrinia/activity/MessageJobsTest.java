package com.valrinia.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.pusher.client.Pusher;
import com.pusher.client.PusherOptions;
import com.pusher.client.channel.PresenceChannelEventListener;
import com.pusher.client.channel.User;
import com.pusher.client.util.HttpAuthorizer;
import com.valrinia.AppTestRunner;
import com.valrinia.Flow;
import com.valrinia.R;
import com.valrinia.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(AppTestRunner.class)
public class MessageJobsTest {

	@Test
	public void chatsWithAFriend() {
		Flow.call("st_FriendIns", "PersonId", "1", "FriendId__O", "3", "TimedOut", "0");
		Flow.call("st_ChatIns", "SenderPersonId", "3", "PersonId", "1", "Chat", "hi pat", "ChatThreadId", "0");
		List<String> heard = listen("0_0_3");
		ListView friends = FriendJobsTest.friends(Flow.login("pat@example.com", "1234"));
		FriendDetailActivity detail = FriendJobsTest.open(friends, "bo", "Bo Both");
		detail.findViewById(R.id.friend_contact_layout).performClick();
		TableLayout threads = (TableLayout) detail.findViewById(R.id.favorite_message_list);
		Flow.waitFor("the threads with the friend", () -> shown(threads).contains("Hi pat"));
		((TableRow) threads.getChildAt(1)).getChildAt(0).performClick();
		TableLayout thread = (TableLayout) detail.findViewById(R.id.friend_message_list_view);
		Flow.waitFor("the thread", () -> thread.getVisibility() == View.VISIBLE && shown(thread).contains("Hi pat"));
		Flow.waitFor("the friend's message marked read", () -> unread("1") == 0);
		detail.findViewById(R.id.message_send).performClick();
		assertEquals("Please enter the message", ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.chat_message_text)).setText("hello bo");
		detail.findViewById(R.id.message_send).performClick();
		Flow.waitFor("my message in the thread", () -> shown(thread).contains("Hello bo"));
		Flow.waitFor("the friend told", () -> heard.contains("{\"from\":\"0_0_1_0_0\"}"));
		assertEquals(1, unread("3"));
	}

	/** Unread messages of a person, as his own app counts them. */
	private static int unread(String personId) {
		String reply = Flow.call("st_ChatCnt", "PersonId", personId);
		return Integer.parseInt(reply.replaceAll(".*\"Counters\":\"(\\d+)\".*", "$1"));
	}

	/** The texts a view shows, one after another. */
	private static String shown(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "|";
		}
		StringBuilder texts = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.append(shown(((ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}

	/** Connects to Pusher as the party "b_d_p" and returns what reaches its presence channel as new-message events. */
	private static List<String> listen(String party) {
		final List<String> heard = new CopyOnWriteArrayList<String>();
		final boolean[] subscribed = new boolean[1];
		Pusher pusher = new Pusher("YOUR_PUSHER_APP_KEY",
				new PusherOptions().setEncrypted(true).setHost(Constants.PUSHER_HOST).setWssPort(Constants.PUSHER_PORT)
						.setAuthorizer(new HttpAuthorizer(Constants.PUSHER_URL + "?CurrentId=" + party + "_0_0")));
		pusher.connect();
		pusher.subscribePresence("presence-" + party + "_0_0", new PresenceChannelEventListener() {
			public void onUsersInformationReceived(String channel, Set<User> users) {
			}

			public void userSubscribed(String channel, User user) {
			}

			public void userUnsubscribed(String channel, User user) {
			}

			public void onAuthenticationFailure(String message, Exception e) {
			}

			public void onSubscriptionSucceeded(String channel) {
				subscribed[0] = true;
			}

			public void onEvent(String channel, String event, String data) {
				heard.add(data);
			}
		}, Constants.PUSHER_CLIENT_NEW_MESSAGE_CHANNEL);
		Flow.waitFor(party + " listening", () -> subscribed[0]);
		return heard;
	}
}
