/*
 * Exercises chat against the server. Rows are seeded with Flow.call, the screens are driven as a
 * user would, and results are checked through unread counts from st_ChatCnt and messages heard on
 * the other side's channel. Counts are read before acting and compared as differences, so rows
 * left by earlier tests do not upset them. shown flattens a view's visible texts into one string
 * for contains checks. Screens show messages with a capital first letter, so "hi pat" is matched
 * as "Hi pat".
 */
package com.valrinia.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.valrinia.AppTestRunner;
import com.valrinia.Flow;
import com.valrinia.R;
import com.valrinia.slider.SlidingMenuActiveLayout;
import com.valrinia.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(AppTestRunner.class)
public class MessageJobsTest {

	@Test
	public void chatsWithAFriend() {
		// The friend link makes Bo appear in Pat's friends list.
		Flow.call("st_FriendIns", "PersonId", "1", "FriendId__O", "3", "TimedOut", "0");
		// The reply is kept and passed later as the ChatThreadId, so Bo's last answer lands in
		// this same thread.
		String conversation = Flow.call("st_ChatIns", "SenderPersonId", "3", "PersonId", "1", "Chat", "hi pat", "ChatThreadId", "0");
		// Listens on Bo's channel for the notice the app sends him when Pat writes.
		List<String> heard = Flow.listen("0_0_3_0_0", Constants.PUSHER_CLIENT_NEW_MESSAGE_CHANNEL);
		// Baselines for Pat's and Bo's unread counts before anything is read or sent.
		int mine = unread("1"), bos = unread("3");
		ListView friends = FriendJobsTest.friends(Flow.login("pat@example.com", "1234"));
		FriendDetailActivity detail = FriendJobsTest.open(friends, "bo", "Bo Both");
		detail.findViewById(R.id.friend_contact_layout).performClick();
		TableLayout threads = (TableLayout) detail.findViewById(R.id.favorite_message_list);
		Flow.waitFor("the threads with the friend", () -> shown(threads).contains("Hi pat"));
		((TableRow) threads.getChildAt(1)).getChildAt(0).performClick();
		TableLayout thread = (TableLayout) detail.findViewById(R.id.friend_message_list_view);
		Flow.waitFor("the thread", () -> thread.getVisibility() == View.VISIBLE && shown(thread).contains("Hi pat"));
		// Opening the thread marks Bo's message read, so Pat's unread count drops by exactly one.
		Flow.waitFor("the friend's message marked read", () -> unread("1") == mine - 1);
		detail.findViewById(R.id.message_send).performClick();
		// An empty message is refused with a toast before anything is sent.
		assertEquals("Please enter the message", ShadowToast.getTextOfLatestToast());
		((EditText) detail.findViewById(R.id.chat_message_text)).setText("hello bo");
		detail.findViewById(R.id.message_send).performClick();
		Flow.waitFor("my message in the thread", () -> shown(thread).contains("Hello bo"));
		// The notice carries only the sender's id, 0_0_1_0_0 for Pat.
		Flow.waitFor("the friend told", () -> heard.contains("{\"from\":\"0_0_1_0_0\"}"));
		// Pat's message counts as unread for Bo, so his count rises by one.
		assertEquals(bos + 1, unread("3"));
		Flow.call("st_ChatIns", "SenderPersonId", "3", "PersonId", "1", "Chat", "bye", "ChatThreadId", conversation);
		// Bo's answer is inserted on the server only, so it must reach the open thread without
		// reopening it.
		Flow.waitFor("the friend's answer shown as it comes", () -> shown(thread).contains("Bye"));
	}

	@Test
	public void readsTheInboxAndReplies() {
		String conversation = Flow.call("st_ChatIns", "SenderPersonId", "3", "PersonId", "1", "Chat", "are you there?", "ChatThreadId", "0");
		List<String> heard = Flow.listen("0_0_3_0_0", Constants.PUSHER_CLIENT_NEW_MESSAGE_CHANNEL);
		int bos = unread("3");
		ListView inbox = inbox(Flow.login("pat@example.com", "1234"));
		// getView builds a row just to pass to performItemClick; row 0 is the newest conversation,
		// Bo's.
		inbox.performItemClick(inbox.getAdapter().getView(0, null, inbox), 0, 0);
		ChatActivity chat = Flow.next((Activity) inbox.getContext(), ChatActivity.class);
		TableLayout thread = (TableLayout) chat.findViewById(R.id.friend_message_list_view);
		Flow.waitFor("the conversation", () -> shown(thread).contains("Are you there?"));
		assertEquals("Bo Both", ((TextView) chat.findViewById(R.id.toolbar_screen_name_text)).getText().toString());
		((EditText) chat.findViewById(R.id.chat_message_text)).setText("yes");
		chat.findViewById(R.id.message_send).performClick();
		Flow.waitFor("my reply in the conversation", () -> shown(thread).contains("Yes"));
		Flow.waitFor("Bo told", () -> heard.contains("{\"from\":\"0_0_1_0_0\"}"));
		assertEquals(bos + 1, unread("3"));
		Flow.call("st_ChatIns", "SenderPersonId", "3", "PersonId", "1", "Chat", "see you", "ChatThreadId", conversation);
		Flow.waitFor("Bo's answer shown as it comes", () -> shown(thread).contains("See you"));
	}

	@Test
	public void marksReadOnlyTheOtherSidesMessages() {
		// A message from driver 2 of business 2 is marked read at once, so it becomes the read
		// row.
		String chatId = Flow.call("st_ChatIns", "SenderBusinessId", "2", "SenderDriverId", "2", "PersonId", "1", "Chat", "your cab is near", "ChatThreadId", "0");
		Flow.call("st_ChatMarkAsRead", "ChatId", chatId);
		String thread = Flow.call("st_ChatIns", "SenderPersonId", "1", "PersonId", "3", "Chat", "lunch?", "ChatThreadId", "0");
		// Bo's "sure" in Pat's thread stays unread and is the newest, so it heads the inbox.
		Flow.call("st_ChatIns", "SenderPersonId", "3", "PersonId", "1", "Chat", "sure", "ChatThreadId", thread);
		int mine = unread("1"), bos = unread("3");
		ListView inbox = inbox(Flow.login("pat@example.com", "1234"));
		TextView unread = (TextView) inbox.getAdapter().getView(0, null, inbox).findViewById(R.id.message_chat);
		TextView read = (TextView) inbox.getAdapter().getView(1, null, inbox).findViewById(R.id.message_chat);
		int primary = inbox.getResources().getColor(R.color.colorPrimary);
		// Row 0 is the unread "Sure" and row 1 the read firm message, joined with a space.
		assertEquals("Sure Your cab is near", unread.getText() + " " + read.getText());
		// Only the unread row is drawn in the primary colour.
		assertEquals(true, unread.getCurrentTextColor() == primary && read.getCurrentTextColor() != primary);
		inbox.performItemClick(inbox.getAdapter().getView(0, null, inbox), 0, 0);
		Flow.next((Activity) inbox.getContext(), ChatActivity.class);
		// Opening the conversation marks only Bo's message read, not Pat's own "lunch?", so Bo's
		// count stays as it was.
		Flow.waitFor("Bo's message marked read", () -> unread("1") == mine - 1);
		assertEquals(bos, unread("3"));
	}

	@Test
	public void deletesAConversationFoundByASearch() {
		String thread = Flow.call("st_ChatIns", "SenderPersonId", "3", "PersonId", "1", "Chat", "old news", "ChatThreadId", "0");
		Flow.call("st_ChatIns", "SenderPersonId", "1", "PersonId", "3", "Chat", "noted", "ChatThreadId", thread);
		Flow.call("st_ChatIns", "SenderBusinessId", "11", "PersonId", "1", "Chat", "your receipt", "ChatThreadId", "0");
		MapScreenActivity map = Flow.login("pat@example.com", "1234");
		ListView inbox = inbox(map);
		int conversations = inbox.getAdapter().getCount();
		EditText search = (EditText) map.findViewById(R.id.search_favorite);
		// The search narrows the inbox to the one conversation whose text includes camden.
		search.setText("camden");
		assertEquals(1, inbox.getAdapter().getCount());
		// The swipe reveals the row's delete button, which the test clicks.
		FriendJobsTest.swipeLeft(inbox, 0, R.id.delete_message).performClick();
		MapSteps.waitForToast("Message removed from your message list.");
		assertEquals(0, inbox.getAdapter().getCount());
		search.setText("");
		// Clearing the search brings back every other conversation, one fewer than before.
		assertEquals(conversations - 1, inbox.getAdapter().getCount());
		for (int i = 0; i < conversations - 1; i++)
			assertEquals(false, shown(inbox.getAdapter().getView(i, null, inbox)).contains("Camden"));
		// Reopening the inbox reloads it, and the count stays lower, so the delete was stored on
		// the server and not just hidden.
		assertEquals(conversations - 1, inbox(map).getAdapter().getCount());
	}

	@Test
	public void messagesACabFirm() {
		// Firm 10 is made a favourite so it is listed in the favourites.
		Flow.call("st_PassengerFavouriteIns", "PersonId", "1", "BusinessId", "10", "DriverId", "0");
		List<String> heard = Flow.listen("10_0_0_0_0", Constants.PUSHER_CLIENT_NEW_MESSAGE_CHANNEL);
		// A business is counted with person id "0" and its business id.
		int firms = unread("0", "10");
		MapScreenActivity map = Flow.login("pat@example.com", "1234");
		map.findViewById(R.id.toolbar_menu).performClick();
		SlidingMenuActiveLayout.favoriteLayout.performClick();
		Flow.waitFor("my favourite firms", () -> map.findViewById(R.id.favorite_list) != null
				&& ((ListView) map.findViewById(R.id.favorite_list)).getAdapter() != null);
		ListView favourites = (ListView) map.findViewById(R.id.favorite_list);
		favourites.performItemClick(favourites.getAdapter().getView(0, null, favourites), 0, 0);
		CabFirmActivity cab = Flow.next(map, CabFirmActivity.class);
		cab.findViewById(R.id.cab_firm_contact).performClick();
		((EditText) cab.findViewById(R.id.chat_message_text)).setText("a cab to the station, please");
		cab.findViewById(R.id.message_send).performClick();
		TableLayout threads = (TableLayout) cab.findViewById(R.id.cab_firm_message_list);
		Flow.waitFor("my message to the firm", () -> shown(threads).contains("A cab to the station, please"));
		Flow.waitFor("the firm told", () -> heard.contains("{\"from\":\"0_0_1_0_0\"}"));
		assertEquals(firms + 1, unread("0", "10"));
	}

	/** Opens the inbox from the sliding menu of the map and waits for it to load. */
	private static ListView inbox(final MapScreenActivity map) {
		map.findViewById(R.id.toolbar_menu).performClick();
		SlidingMenuActiveLayout.messageLayout.performClick();
		Flow.waitFor("the inbox", () -> map.findViewById(R.id.favorite_list) != null
				&& ((ListView) map.findViewById(R.id.favorite_list)).getAdapter() != null);
		return (ListView) map.findViewById(R.id.favorite_list);
	}

	/** Unread messages of a person, as his own app counts them. */
	private static int unread(String personId) {
		return unread(personId, "0");
	}

	/** Unread messages of a person or a business, as its own app counts them. */
	private static int unread(String personId, String businessId) {
		String reply = Flow.call("st_ChatCnt", "PersonId", personId, "BusinessId", businessId);
		// Pulls the digits of the Counters field out of the reply, for example a reply containing
		// "Counters":"4" gives 4. With no match the whole reply is left, and parseInt throws.
		return Integer.parseInt(reply.replaceAll(".*\"Counters\":\"(\\d+)\".*", "$1"));
	}

	/** The texts a view shows, one after another. */
	private static String shown(View view) {
		// Hidden views give nothing, so text in a gone thread or row cannot satisfy a check.
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			// Each text ends with "|", so neighbours do not run together: "Hi pat|Yes|".
			return ((TextView) view).getText() + "|";
		}
		StringBuilder texts = new StringBuilder();
		// The loop condition also tests for a ViewGroup, so a view that is neither text nor group
		// gives an empty string.
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			texts.append(shown(((ViewGroup) view).getChildAt(i)));
		}
		return texts.toString();
	}
}
