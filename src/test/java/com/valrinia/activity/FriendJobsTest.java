package com.valrinia.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valrinia.AppTestRunner;
import com.valrinia.Flow;
import com.valrinia.R;
import com.valrinia.model.FriendModel;
import com.valrinia.slider.SlidingMenuActiveLayout;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(AppTestRunner.class)
public class FriendJobsTest {

	@Test
	public void listsSearchesAndOpensFriends() {
		Flow.call("st_FriendIns", "PersonId", "1", "FriendId__O", "3", "TimedOut", "0");
		Flow.call("st_FriendIns", "PersonId", "1", "FriendId__O", "0", "FullName", "Cleo Friend", "Telephone", "447700900123");
		ListView list = friends(Flow.login("pat@example.com", "1234"));
		assertEquals(2, list.getAdapter().getCount());
		((EditText) list.getRootView().findViewById(R.id.search_friend)).setText("BO");
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Bo Both", ((FriendModel) list.getAdapter().getItem(0)).getFullName());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		final FriendDetailActivity detail = Flow.next((Activity) list.getContext(), FriendDetailActivity.class);
		Flow.waitFor("the friend's profile", () -> "Bo Both".equals(((TextView) detail.findViewById(R.id.toolbar_screen_name_text)).getText().toString()));
	}

	/** Opens the friends list from the sliding menu of the map and waits for it to load. */
	static ListView friends(final MapScreenActivity map) {
		map.findViewById(R.id.toolbar_menu).performClick();
		SlidingMenuActiveLayout.friendLayout.performClick();
		Flow.waitFor("the friends list", () -> map.findViewById(R.id.friend_list) != null
				&& ((ListView) map.findViewById(R.id.friend_list)).getAdapter() != null);
		return (ListView) map.findViewById(R.id.friend_list);
	}
}
