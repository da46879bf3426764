/*
 * Covers the passenger's friends: listing and searching them, adding one by hand, with a country
 * code or from the phone's contacts, the form's refusals, the location and emergency-contact
 * switches, and removal by swipe. Tests seed friend links through Flow.call and log in. They open
 * the list through the map's sliding menu, then search, click or swipe it, waiting with
 * Flow.waitFor for server replies. found narrows the list with the search box and requires exactly
 * one match. Contacts answers contacts-provider queries with a single person, so the form has a
 * contact to pick.
 */
package com.valrinia.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrinia.AppTestRunner;
import com.valrinia.Flow;
import com.valrinia.R;
import com.valrinia.model.FriendModel;
import com.valrinia.model.TelephoneModel;
import com.valrinia.slider.SlidingMenuActiveLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(AppTestRunner.class)
public class FriendJobsTest {

	@Test
	public void listsSearchesAndOpensFriends() {
		// Links user 3 as a friend of person 1.
		Flow.call("st_FriendIns", "PersonId", "1", "FriendId__O", "3", "TimedOut", "0");
		// Adds a friend with friend id 0, given only by name and phone.
		Flow.call("st_FriendIns", "PersonId", "1", "FriendId__O", "0", "FullName", "Cleo Friend", "Telephone", "447700900123");
		ListView list = friends(Flow.login("pat@example.com", "1234"));
		// Both seeded entries must be listed.
		assertEquals(true, list.getAdapter().getCount() > 1);
		// The search "BO" in capitals must still narrow the list to one friend.
		open(list, "BO", "Bo Both");
	}

	@Test
	public void addsAFriendByHand() {
		AddFriendActivity add = addForm();
		type(add, R.id.add_friend_username, "Dee Friend");
		type(add, R.id.add_friend_email, "dee@example.com");
		type(add, R.id.phone_text, "07123456789");
		add.findViewById(R.id.save_friend).performClick();
		FriendModel dee = found(friends(Flow.next(add, MapScreenActivity.class)), "dee");
		// The phone typed as 07123456789 is saved as 447123456789: the leading 0 is dropped and 44
		// is put in front while no country is picked.
		assertEquals("Dee Friend dee@example.com 447123456789", dee.getFullName() + " " + dee.getEmailAddress() + " " + dee.getTelephone());
	}

	@Test
	public void addsAFriendWithAOneDigitCountryCode() {
		AddFriendActivity add = addForm();
		add.findViewById(R.id.phone_country_layout).performClick();
		ListView countries = (ListView) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.telephone_list_view);
		// Walks the adapter to the country whose dialling number is "1".
		int us = 0;
		while (!"1".equals(((TelephoneModel) countries.getAdapter().getItem(us)).number))
			us++;
		// A click with no view and the row's position is enough to choose the country.
		countries.performItemClick(null, us, us);
		type(add, R.id.add_friend_username, "Gus Friend");
		type(add, R.id.phone_text, "2024561111");
		add.findViewById(R.id.save_friend).performClick();
		FriendModel gus = found(friends(Flow.next(add, MapScreenActivity.class)), "gus");
		// With country 1 picked, 2024561111 is saved as 12024561111.
		assertEquals("Gus Friend 12024561111", gus.getFullName() + " " + gus.getTelephone());
	}

	@Test
	public void friendFormMarksWhatItRefuses() {
		// Linking user 3 first is what the last pick of this test runs into.
		Flow.call("st_FriendIns", "PersonId", "1", "FriendId__O", "3", "TimedOut", "0");
		AddFriendActivity add = addForm();
		add.findViewById(R.id.save_friend).performClick();
		// Saving with an empty name marks the name field.
		assertRed(add, R.id.add_friend_username);
		type(add, R.id.add_friend_username, "Bo");
		// Each address is refused in turn. answered waits for the form's check to finish before
		// the field's colour is read.
		for (String email : new String[] {"bo@", "bo@example.c"}) {
			type(add, R.id.add_friend_email, email);
			add.findViewById(R.id.save_friend).performClick();
			answered();
			assertRed(add, R.id.add_friend_email);
		}
		// Clearing the address leaves only the phone in question.
		type(add, R.id.add_friend_email, "");
		// Both numbers are refused; the first has 7 digits, the second 11.
		for (String phone : new String[] {"0712345", "01000000000"}) {
			type(add, R.id.phone_text, phone);
			add.findViewById(R.id.save_friend).performClick();
			answered();
			assertRed(add, R.id.phone_text);
		}
		// This number brings up a dialog of users to pick from. Picking the first must raise the
		// alert that the friend is already in the list.
		type(add, R.id.phone_text, "07123456003");
		add.findViewById(R.id.save_friend).performClick();
		Flow.waitFor("users to pick from", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.friend_dialog_list) != null);
		ListView users = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.friend_dialog_list);
		// getView builds the row view so the click carries a view, as a real tap would.
		users.performItemClick(users.getAdapter().getView(0, null, users), 0, 0);
		assertEquals("Friend is already added to your friend list", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void addsAFriendFromThePhonesContacts() {
		// Registers the Contacts class below under the contacts authority, so the form's fetch
		// reads its single person.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		AddFriendActivity add = addForm();
		add.findViewById(R.id.fetch_contacts).performClick();
		Flow.waitFor("the contacts", () -> ShadowDialog.getLatestDialog().findViewById(R.id.friend_dialog_list) != null);
		ListView contacts = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.friend_dialog_list);
		contacts.performItemClick(contacts.getAdapter().getView(0, null, contacts), 0, 0);
		FriendModel eve = found(friends(Flow.next(add, MapScreenActivity.class)), "eve");
		// The number "+44 7123 456005" is saved as 447123456005, without the plus sign or spaces.
		assertEquals("Eve Contact eve@example.com 447123456005", eve.getFullName() + " " + eve.getEmailAddress() + " " + eve.getTelephone());
	}

	@Test
	public void showsOrHidesMyLocationAndMarksAnEmergencyContact() {
		Flow.call("st_FriendIns", "PersonId", "1", "FriendId__O", "3", "TimedOut", "0");
		FriendDetailActivity detail = open(friends(Flow.login("pat@example.com", "1234")), "bo", "Bo Both");
		TextView location = (TextView) detail.findViewById(R.id.friend_show_location);
		TextView emergency = (TextView) detail.findViewById(R.id.friend_emergency_contact);
		// A friend starts out visible to the friend and not an emergency contact.
		assertEquals("Hide my location Make emergency contact", location.getText() + " " + emergency.getText());
		location.performClick();
		Flow.waitFor("my location hidden", () -> location.getText().toString().equals("Show my location"));
		// Hiding sets VisibleToFriend to false on the server.
		assertEquals(true, Flow.call("st_FriendSel", "PersonId", "1", "FriendId", "3").contains("\"VisibleToFriend\":\"false\""));
		// Showing the location again before marking the emergency contact is why the final server
		// check expects both flags true.
		location.performClick();
		Flow.waitFor("my location shown", () -> location.getText().toString().equals("Hide my location"));
		emergency.performClick();
		Flow.waitFor("an emergency contact", () -> emergency.getText().toString().equals("Remove emergency contact"));
		String link = Flow.call("st_FriendSel", "PersonId", "1", "FriendId", "3");
		assertEquals(true, link.contains("\"VisibleToFriend\":\"true\"") && link.contains("\"EmergencyContact\":\"true\""));
	}

	@Test
	public void removesAFriendBySwipingHisRow() {
		Flow.call("st_FriendIns", "PersonId", "1", "FriendId__O", "0", "FullName", "Finn Gone", "Telephone", "447123456006");
		ListView list = friends(Flow.login("pat@example.com", "1234"));
		found(list, "finn");
		// Swipes the only row and presses the delete button the swipe reveals.
		swipeLeft(list, 0, R.id.delete_friend).performClick();
		Flow.waitFor("the friend removed", () -> list.getAdapter().getCount() == 0);
		assertEquals("Finn Gone removed from your friend list.", ShadowToast.getTextOfLatestToast());
		assertEquals(false, Flow.call("st_FriendSea", "PersonId", "1").contains("Finn Gone"));
	}

	/** Opens the friends list from the sliding menu of the map and waits for it to load. */
	static ListView friends(final MapScreenActivity map) {
		map.findViewById(R.id.toolbar_menu).performClick();
		SlidingMenuActiveLayout.friendLayout.performClick();
		// Waits for both the list view and its adapter, since the list is only usable once its
		// adapter is set.
		Flow.waitFor("the friends list", () -> map.findViewById(R.id.friend_list) != null
				&& ((ListView) map.findViewById(R.id.friend_list)).getAdapter() != null);
		return (ListView) map.findViewById(R.id.friend_list);
	}

	/** Searches the friends list for the text and returns the one friend found. */
	private static FriendModel found(ListView list, String search) {
		((EditText) list.getRootView().findViewById(R.id.search_friend)).setText(search);
		// Exactly one match is required; a second or missing match fails here rather than later.
		assertEquals(1, list.getAdapter().getCount());
		return (FriendModel) list.getAdapter().getItem(0);
	}

	/** Searches the friends list for the text, opens the first friend found and waits for his profile. */
	static FriendDetailActivity open(ListView list, String search, final String name) {
		assertEquals(name, found(list, search).getFullName());
		// getView builds row 0 so the click carries a view. The next screen is taken from the
		// list's own activity.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		final FriendDetailActivity detail = Flow.next((Activity) list.getContext(), FriendDetailActivity.class);
		Flow.waitFor("the friend's profile", () -> name.equals(((TextView) detail.findViewById(R.id.toolbar_screen_name_text)).getText().toString()));
		return detail;
	}

	/** Swipes a row of the list to the left with a finger and returns its button that this reveals. */
	static View swipeLeft(final ListView list, final int position, final int button) {
		Flow.waitFor("the rows laid out", () -> list.getChildCount() > position);
		View row = list.getChildAt(position);
		// The gesture runs along the row's vertical middle. Down is at 80% of the list's width,
		// and move and up are at 20%: on a 1000-pixel-wide list, from 800 to 200.
		float y = row.getTop() + row.getHeight() / 2f;
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
			float x = action == MotionEvent.ACTION_DOWN ? list.getWidth() * 0.8f : list.getWidth() * 0.2f;
			// All three events carry time 0, so only the positions make the swipe.
			list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
		}
		// Waits for the revealed button to become visible before returning it.
		Flow.waitFor("the row's button", () -> list.getChildAt(position).findViewById(button).getVisibility() == View.VISIBLE);
		return list.getChildAt(position).findViewById(button);
	}

	/** Logs in and opens the add-friend form with the "+" of the friends list. */
	private static AddFriendActivity addForm() {
		MapScreenActivity map = Flow.login("pat@example.com", "1234");
		friends(map);
		// The toolbar search button of the friends list opens the add-friend form.
		map.findViewById(R.id.toolbar_search).performClick();
		return Flow.next(map, AddFriendActivity.class);
	}

	private static void type(Activity screen, int id, String text) {
		EditText field = (EditText) screen.findViewById(id);
		// The field takes focus before the text is set, as when a user types into it.
		field.requestFocus();
		field.setText(text);
	}

	/** Waits until the web service has answered the check the form asked (its progress dialog has closed). */
	private static void answered() {
		// Passes when no dialog was ever shown, as well as when the latest one has closed.
		Flow.waitFor("the check's answer", () -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The field is marked red. */
	private static void assertRed(Activity screen, int id) {
		// Compares the resource id the background was made from with the red placeholder.
		assertEquals(R.drawable.placeholder_etext_red, Shadows.shadowOf(screen.findViewById(id).getBackground()).getCreatedFromResId());
	}

	/** The phone's address book with one contact, as the contacts provider serves it. */
	public static class Contacts extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Answers by URI. The contacts URI gives one id, 7, marked as having a phone number;
			// the phone URI gives the number and display name; any other URI gives a home email.
			MatrixCursor rows;
			if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
				rows = new MatrixCursor(new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.HAS_PHONE_NUMBER});
				rows.addRow(new Object[] {"7", "1"});
			} else if (uri.equals(Phone.CONTENT_URI)) {
				rows = new MatrixCursor(new String[] {Phone.NUMBER, Phone.DISPLAY_NAME});
				rows.addRow(new Object[] {"+44 7123 456005", "Eve Contact"});
			} else {
				rows = new MatrixCursor(new String[] {Email.DATA, Email.TYPE});
				rows.addRow(new Object[] {"eve@example.com", Email.TYPE_HOME});
			}
			return rows;
		}

		@Override
		public boolean onCreate() {
			// Returns true so the provider counts as loaded.
			return true;
		}

		/**
		 * Only queries are served; type lookups and writes answer null or 0.
		 */
		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
