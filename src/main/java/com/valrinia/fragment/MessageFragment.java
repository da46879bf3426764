/*
 * Shows the user's chat conversations in a swipeable list, filters them by a search box, and opens
 * a chat screen when a row is tapped. onCreate sets up a Home-button watcher that writes a "home"
 * flag into preferences, and onResume reads that flag to decide whether to restart at
 * PusherInitializationActivity. Otherwise onResume checks the Pusher connection held in Constants,
 * then fetches messages with getMessages, wires the swipe, search and keyboard listeners, and
 * registers for "online_status" broadcasts. State is shared through static fields in Constants:
 * MESSAGE_LIST holds the fetched rows, USER_MODEL supplies the request IDs, and MESSAGE_MODEL
 * carries the tapped row to ChatActivity.
 */
package com.valrinia.fragment;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pusher.client.connection.ConnectionState;
import com.valrinia.R;
import com.valrinia.activity.ChatActivity;
import com.valrinia.activity.PusherInitializationActivity;
import com.valrinia.adapter.MessageFragmentAdapter;
import com.valrinia.adapter.SwipeListView;
import com.valrinia.model.ChatUserProfileModel;
import com.valrinia.model.MessageModel;
import com.valrinia.model.UserModel;
import com.valrinia.restclient.RestClient;
import com.valrinia.util.Constants;
import com.valrinia.util.CustomEditText;
import com.valrinia.util.DisconnectService;
import com.valrinia.util.HomeWatcher;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MessageFragment extends Fragment {

	/**
	 * Built anew in each onResume and handed to SwipeListView; it forwards swipes to the current
	 * adapter and turns a tap into opening ChatActivity.
	 */
	SwipeListView.SwipeListViewCallback listener;
	ListView listView;
	CustomEditText searchMessage;
	SharedPreferences LoginDetailPref;
	SharedPreferences.Editor loginDetailPref_editor;
	/**
	 * Replaced after every successful fetch and on every search keystroke, so the broadcast
	 * receiver refreshes whichever adapter is current.
	 */
	MessageFragmentAdapter adapter;
	HomeWatcher mHomeWatcher;
	/**
	 * Filtered rows shown while search text is present; a tap uses its indexes instead of
	 * MESSAGE_LIST's.
	 */
	List<MessageModel> messageList;
	TextWatcher searchWatcher;
	/**
	 * A null or non-showing dialog lets getMessages create a fresh one; every response path sets
	 * it back to null.
	 */
	ProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LoginDetailPref = getActivity().getSharedPreferences("MyLoginPrefsFile", 0);
		loginDetailPref_editor = LoginDetailPref.edit();
		// Clears the Home flag so a newly created fragment does not redirect at once; the watcher
		// below sets it to true when Home is pressed or long-pressed.
		loginDetailPref_editor.putBoolean("home", false);
		loginDetailPref_editor.apply();
		mHomeWatcher = new HomeWatcher(getActivity());
		mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
			@Override
			public void onHomePressed() {
				loginDetailPref_editor.putBoolean("home", true);
				loginDetailPref_editor.apply();
			}

			@Override
			public void onHomeLongPressed() {
				loginDetailPref_editor.putBoolean("home", true);
				loginDetailPref_editor.apply();
			}
		});
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.favorite_fragment, container, false);
		LoginDetailPref = getActivity().getSharedPreferences("MyLoginPrefsFile", 0);
		loginDetailPref_editor = LoginDetailPref.edit();
		listView = (ListView) rootView.findViewById(R.id.favorite_list);
		searchMessage = (CustomEditText) rootView.findViewById(R.id.search_favorite);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		mHomeWatcher.startWatch();
		// Home was pressed since the flag was last cleared, so the app restarts at
		// PusherInitializationActivity in a cleared task and finishes this activity.
		if (LoginDetailPref.getBoolean("home", false)) {
			Intent passIntent = new Intent(getActivity(), PusherInitializationActivity.class);
			passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(passIntent);
			getActivity().finish();
			getActivity().overridePendingTransition(R.anim.left, R.anim.right);

		} else {

			// Continues only when a phone value is set and the Pusher connection exists and is
			// neither disconnecting nor disconnected, so connecting and connected states both
			// pass.
			if (Constants.phone != null && Constants.MAP_PUSHER != null && Constants.MAP_PUSHER.getConnection() != null && Constants.MAP_PUSHER.getConnection().getState() != ConnectionState.DISCONNECTING && Constants.MAP_PUSHER.getConnection().getState() != ConnectionState.DISCONNECTED) {

				// Rebuilds the shared user from saved preferences when the static has been
				// cleared; ID fields default to "0" and the rest to "".
				if (Constants.USER_MODEL == null) {
					Constants.USER_MODEL = new UserModel();
					Constants.USER_MODEL.setFullName(LoginDetailPref.getString("fullName", ""));
					Constants.USER_MODEL.setIsUser(LoginDetailPref.getString("isUser", ""));
					Constants.USER_MODEL.setIsDriver(LoginDetailPref.getString("isDriver", ""));
					Constants.USER_MODEL.setIsBusinessContact(LoginDetailPref.getString("isBusinessContact", ""));
					Constants.USER_MODEL.setDefaultMapRefreshRate(LoginDetailPref.getString("defaultMapRefreshRate", ""));
					Constants.USER_MODEL.setSIPAddress(LoginDetailPref.getString("sipAddress", ""));
					Constants.USER_MODEL.setDriverId(LoginDetailPref.getString("driverId", "0"));
					Constants.USER_MODEL.setBusinessId(LoginDetailPref.getString("businessId", "0"));
					Constants.USER_MODEL.setRating(LoginDetailPref.getString("rating", ""));
					Constants.USER_MODEL.setPersonId(LoginDetailPref.getString("personId", "0"));
					Constants.USER_MODEL.setCommentCount(LoginDetailPref.getString("commentCount", ""));
					Constants.USER_MODEL.setTelephone(LoginDetailPref.getString("telephone", ""));
					Constants.USER_MODEL.setDriverTelephone(LoginDetailPref.getString("driverTelephone", ""));
				}

				// Drops any selected friend and records the message screen as the current menu.
				Constants.FRIEND_MODEL = null;
				loginDetailPref_editor.putInt("menu", Constants.MESSAGE);
				loginDetailPref_editor.apply();
				if (Constants.isConnected(getActivity())) {
					// At this point the watcher from an earlier resume is still attached, so
					// clearing the text can rebuild the adapter over the old MESSAGE_LIST before
					// getMessages empties it.
					searchMessage.setText("");
					getMessages();
				} else {
					Constants.connectionfailedDialog(getActivity(), getResources().getString(R.string.internet_failed));
				}

				listener = new SwipeListView.SwipeListViewCallback() {

					@Override
					public void onSwipeItem(boolean isRight, final int position) {
						adapter.onSwipeItem(isRight, position);
					}

					@Override
					public void onItemClickListener(ListAdapter adapter, int position) {
						Constants.CHAT_USER_PROFILE = new ChatUserProfileModel();
						Intent messageDetail = new Intent(getActivity(), ChatActivity.class);
						// With filter text present, position indexes the filtered list; for
						// example, if "ann" leaves two rows, tapping the second reads
						// messageList.get(1).
						if (Constants.checkString(searchMessage.getText().toString()))
							Constants.MESSAGE_MODEL = messageList.get(position);
						else
							Constants.MESSAGE_MODEL = Constants.MESSAGE_LIST.get(position);
						Constants.UPDATE = true;
						startActivity(messageDetail);
						getActivity().overridePendingTransition(R.anim.left, R.anim.right);
					}

					@Override
					public ListView getListView() {
						return listView;
					}
				};
				// SwipeListView attaches its gestures to the list returned by getListView.
				SwipeListView l = new SwipeListView(getActivity(), listener);
				l.exec();

				// Removes the previous resume's watcher so one keystroke does not trigger several
				// filters.
				if (searchWatcher != null)
					searchMessage.removeTextChangedListener(searchWatcher);
				searchWatcher = new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
						// Typing is ignored while MESSAGE_LIST is empty, which includes the time
						// between getMessages emptying it and the response arriving.
						if (Constants.MESSAGE_LIST.size() > 0) {
							String charText = cs.toString().toLowerCase(Locale.getDefault());
							messageList = new ArrayList<MessageModel>();
							// Empty text restores all rows; otherwise a case-insensitive substring
							// match on the entity description is used, so "Bo" becomes "bo" and
							// matches "Bob Smith".
							if (charText.length() == 0) {
								messageList.addAll(Constants.MESSAGE_LIST);
							} else {
								for (MessageModel wp : Constants.MESSAGE_LIST) {
									String desc = wp.getEntityDescription().toLowerCase(Locale.getDefault());
									if (desc.contains(charText)) {
										messageList.add(wp);
									}
								}
							}
							// A new adapter is set on each change instead of filtering the
							// existing one in place.
							adapter = new MessageFragmentAdapter(getActivity(), messageList, Constants.PUSHER_ONLINE_LIST, listView);
							listView.setAdapter(adapter);
						}
					}

					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {

					}

					@Override
					public void afterTextChanged(Editable arg0) {

					}
				};
				searchMessage.addTextChangedListener(searchWatcher);

				TextView.OnEditorActionListener EditorListener = new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
						boolean edit = false;
						// Only the Done action hides the keyboard and consumes the event; any
						// other action returns false and gets default handling.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(searchMessage.getWindowToken(), 0);
							edit = true;
						}
						return edit;
					}
				};
				searchMessage.setOnEditorActionListener(EditorListener);
			} else {
				// The Pusher connection is unusable, so DisconnectService is started and, after a
				// 1000 ms delay, the app restarts at PusherInitializationActivity.
				Intent disconnect = new Intent(getActivity(), DisconnectService.class);
				getActivity().startService(disconnect);
				System.out.println("  chat activity status screennnnnnnnnnn");
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final Handler handler = new Handler();

						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								// The fragment may have been detached during the delay, leaving no
								// activity to start from.
								if (getActivity() == null) return;
								Intent passIntent = new Intent(getActivity(), PusherInitializationActivity.class);
								passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
								passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(passIntent);
								getActivity().finish();
								getActivity().overridePendingTransition(R.anim.left, R.anim.right);
							}
						}, 1000);
					}
				});
			}
		}
		// Runs on every resume, including both redirect branches; onPause removes it, keeping
		// registration paired.
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mOnlineReceiver,
				new IntentFilter("online_status"));
	}

	private BroadcastReceiver mOnlineReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// An online-status change only redraws the current adapter, which reads
			// Constants.PUSHER_ONLINE_LIST; when offline, a failure dialog is shown instead.
			if (Constants.isConnected(context)) {
				if (adapter != null)
					adapter.notifyDataSetChanged();

			} else {
				Constants.connectionfailedDialog(context, getResources().getString(R.string.internet_failed));
			}
		}
	};

	@Override
	public void onPause() {
		super.onPause();
		mHomeWatcher.stopWatch();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mOnlineReceiver);
	}

	private void getMessages() {
		// Creates a new dialog only when none is showing, so repeated resumes do not stack
		// dialogs.
		if (dialog == null || (dialog != null && !dialog.isShowing())) {
			dialog = new ProgressDialog(getActivity());
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setMessage("Loading Messages...");
			dialog.setCancelable(false);
			dialog.show();
		}
		System.out.println(" message fragment calling time      "
				+ DateFormat.getDateTimeInstance().format(new Date()));
		RestClient.GitApiInterface service = RestClient.getClient();
		// The shared list is emptied before the request, so search and unfiltered taps see no rows
		// until the response arrives.
		Constants.MESSAGE_LIST = new ArrayList<>();
		// Sends the procedure name "st_ChatSea", three nulls, then the business, driver and person
		// IDs of USER_MODEL and the value "20", unchanged.
		Call<com.valrinia.restmodel.MessageModel> call = service.getMessages("st_ChatSea",null,null,null,Constants.USER_MODEL.getBusinessId(),Constants.USER_MODEL.getDriverId(),Constants.USER_MODEL.getPersonId(),"20");
		call.enqueue(new Callback<com.valrinia.restmodel.MessageModel>() {
			@Override
			public void onResponse(Call<com.valrinia.restmodel.MessageModel> call, Response<com.valrinia.restmodel.MessageModel> response) {
				Log.d("MeesageFragment", "Status Code = " + response.code()+"    "+response+"   "+call+"   "+response.body());
				// On an HTTP success the dialog is closed and the shared list is replaced with the
				// response's getStChatSel rows.
				if (response.isSuccess()) {
					try {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					} catch (final IllegalArgumentException e) {
					} catch (final Exception e) {
					} finally {
						// Nulled in finally so the next fetch creates a fresh dialog even if
						// dismiss threw.
						dialog = null;
					}
					com.valrinia.restmodel.MessageModel bookingList = response.body();
					Log.d("MeesageFragment", "response = " + DateFormat.getDateTimeInstance().format(new Date())+"     " + new Gson().toJson(response.body()));
					Log.d("MeesageFragment", "Items = " + bookingList.getStChatSel().size());
					Constants.MESSAGE_LIST = bookingList.getStChatSel();
					// Both names point to the same list object until the next search keystroke
					// builds a separate one.
					messageList = Constants.MESSAGE_LIST;
					adapter = new MessageFragmentAdapter(getActivity(), Constants.MESSAGE_LIST, Constants.PUSHER_ONLINE_LIST,listView);
					listView.setAdapter(adapter);
					listView.setVisibility(View.VISIBLE);
				} else {
					try {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					} catch (final IllegalArgumentException e) {
					} catch (final Exception e) {
					} finally {
						dialog = null;
					}
					// The response can arrive after the fragment is detached, when getActivity
					// returns null and no dialog can be shown.
					if (getActivity() != null)
						Constants.connectionfailedDialog(getActivity(), Constants.ERROR);
				}
			}

			@Override
			public void onFailure(Call<com.valrinia.restmodel.MessageModel> call, Throwable t) {
				// A network or parsing failure gets the same dialog cleanup and error message as
				// an unsuccessful HTTP status.
				t.printStackTrace();
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}
				} catch (final IllegalArgumentException e) {
				} catch (final Exception e) {
				} finally {
					dialog = null;
				}
				if (getActivity() != null)
					Constants.connectionfailedDialog(getActivity(), Constants.ERROR);

			}

		});
	}
}
