/*
 * Shows a friend list fetched from a web service for the person id in Constants.USER_MODEL,
 * filters it by name as the user types, and opens a friend's detail screen on tap. Each onResume
 * picks one of three paths. If the "home" preference flag is set, it restarts at the pusher
 * initialization screen. If Constants.phone is set and a Pusher connection is not disconnecting or
 * disconnected, it loads and wires the list. Otherwise it starts DisconnectService and restarts
 * one second later. getFriends fills the shared Constants.FRIEND_LIST, which the search watcher
 * and click handler both read, while friendList holds whatever the adapter currently shows.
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
import com.valrinia.activity.FriendDetailActivity;
import com.valrinia.activity.PusherInitializationActivity;
import com.valrinia.adapter.FriendFragmentAdapter;
import com.valrinia.adapter.SwipeListView;
import com.valrinia.model.FriendModel;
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

public class FriendFragment extends Fragment {
    ProgressDialog dialog;
    ListView listView;
    FriendFragmentAdapter adapter;
    /**
     * Holds the rows the adapter is showing: after a load it is the same object as
     * Constants.FRIEND_LIST, and after typing it is a new filtered list, so click positions must
     * be read from it.
     */
    List<FriendModel> friendList;
    CustomEditText searchFriend;
    SharedPreferences LoginDetailPref;
    SharedPreferences.Editor loginDetailPref_editor;
    SwipeListView.SwipeListViewCallback listener;
    HomeWatcher mHomeWatcher;
    /**
     * Kept in a field so the watcher from an earlier resume can be removed before a new one is
     * added.
     */
    TextWatcher searchWatcher;

    /**
     * Registered only between onResume and onPause. When connected, it redraws the adapter, which
     * was built with Constants.PUSHER_ONLINE_LIST, so status changes can show. adapter stays null
     * until the first response or keystroke builds one.
     */
    private BroadcastReceiver mOnlineReceiver = new BroadcastReceiver() { // broadcast receiver for online status changes
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.isConnected(context)) {
                if (adapter!=null)
                adapter.notifyDataSetChanged();
            } else {
                Constants.connectionfailedDialog(context, getResources().getString(R.string.internet_failed));
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Clears the "home" flag when the fragment is created, so a fresh instance does not take
        // the restart branch in onResume.
        LoginDetailPref = getActivity().getSharedPreferences("MyLoginPrefsFile", Context.MODE_PRIVATE);
        loginDetailPref_editor = LoginDetailPref.edit();
        loginDetailPref_editor.putBoolean("home", false);
        loginDetailPref_editor.apply();
        mHomeWatcher = new HomeWatcher(getActivity());
        // Both a short and a long home press set the flag. The next onResume reads it and sends
        // the user back to the pusher initialization screen.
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

    /**
     * Only finds the views here; all listeners and data loading are set up in onResume, because
     * they depend on the connection state checked each time.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.friendfragment, container, false);
        listView = (ListView) rootView.findViewById(R.id.friend_list);
        searchFriend = (CustomEditText) rootView.findViewById(R.id.search_friend);

        System.out.println("friend fragment oncreate called.");
        return rootView;
    }

    public void onResume() {
        super.onResume();
        // Watching starts here and stops in onPause, so home presses only count while this screen
        // is in the foreground.
        mHomeWatcher.startWatch();
        if (LoginDetailPref.getBoolean("home", false)) // if the user left via the home button, restart from the pusher initialization screen
        {
            Intent passIntent = new Intent(getActivity(), PusherInitializationActivity.class);
            // CLEAR_TASK together with NEW_TASK clears the whole task, so Back cannot return to
            // this screen after the restart.
            passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(passIntent);
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.left, R.anim.right);

        } else if (Constants.phone != null && Constants.MAP_PUSHER != null && Constants.MAP_PUSHER.getConnection() != null && Constants.MAP_PUSHER.getConnection().getState() != ConnectionState.DISCONNECTING && Constants.MAP_PUSHER.getConnection().getState() != ConnectionState.DISCONNECTED) {
            // Rebuilds the shared user model from saved preferences when it is null. The id fields
            // default to "0" and the rest to "", and getFriends needs getPersonId from it.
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
            Constants.MESSAGE_MODEL = null;
            // Records FRIEND as the current menu in the same preferences file that holds the
            // "home" flag.
            loginDetailPref_editor.putInt("menu", Constants.FRIEND);
            loginDetailPref_editor.apply();

            if (Constants.isConnected(getActivity())) {
                searchFriend.setText("");
                // true makes getFriends show a blocking progress dialog until the call finishes.
                getFriends(true);
            } else {
                Constants.connectionfailedDialog(getActivity(), getResources().getString(R.string.internet_failed));
            }


            // Swipes are passed to the adapter. Clicks resolve the tapped friend, store its id and
            // open the detail screen.
            listener = new SwipeListView.SwipeListViewCallback() {
                @Override
                public ListView getListView() {
                    return listView;
                }

                @Override
                public void onSwipeItem(boolean isRight, int position) {
                    adapter.onSwipeItem(isRight, position);
                }

                @Override
                public void onItemClickListener(ListAdapter adapter, int position) {
                    Constants.FRIEND_MODEL = friendList.get(position);
                    // With search text that Constants.checkString accepts, the position refers to
                    // the filtered friendList; otherwise it indexes the full shared list. Example:
                    // typing "an" shows [Ana, Dan], so tapping position 1 must give Dan, not
                    // whatever sits at index 1 of FRIEND_LIST.
                    if (Constants.checkString(searchFriend.getText().toString())) {
                        Constants.FRIEND_MODEL = friendList.get(position);

                    } else {
                        Constants.FRIEND_MODEL = Constants.FRIEND_LIST.get(position);

                    }

                    Intent friendDetail = new Intent(getActivity(), FriendDetailActivity.class);
                    // The detail activity gets no extras in the intent; the friend reaches it only
                    // through Constants.FRIEND_MODEL and the "friendId" preference.
                    loginDetailPref_editor.putString("friendId", Constants.FRIEND_MODEL.getFriendId());
                    loginDetailPref_editor.apply();
                    startActivity(friendDetail);
                    getActivity().overridePendingTransition(R.anim.left, R.anim.right);
                }
            };
            // A new SwipeListView is built and started on every resume, using the callback above
            // to reach the list view.
            SwipeListView swipeListView = new SwipeListView(getActivity(), listener);
            swipeListView.exec();
            // Without this removal, each resume would add another watcher and every keystroke
            // would filter and rebuild the adapter once per stacked watcher.
            if (searchWatcher != null) {
                searchFriend.removeTextChangedListener(searchWatcher);
            }
            searchWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Nothing happens while the full list is empty, which includes the time
                    // between getFriends resetting it and the response arriving.
                    if (Constants.FRIEND_LIST.size() > 0) {
                        // Both sides are lower-cased with the default locale, and matching is by
                        // substring. Example: "jo" keeps "John" and "Marjorie" but drops "Ana".
                        String charText = s.toString().toLowerCase(Locale.getDefault());
                        friendList = new ArrayList<FriendModel>();
                        if (charText.length() == 0) {
                            // Empty text copies the full list into a new ArrayList rather than
                            // sharing the same object.
                            friendList.addAll(Constants.FRIEND_LIST);
                        } else {
                            for (FriendModel friend : Constants.FRIEND_LIST) {
                                if (friend.getFullName().toLowerCase(Locale.getDefault()).contains(charText)) {
                                    friendList.add(friend);
                                }
                            }
                        }

                        // A new adapter is created for every text change instead of updating the
                        // existing one.
                        adapter = new FriendFragmentAdapter(getActivity(), friendList, Constants.PUSHER_ONLINE_LIST, listView);
                        listView.setAdapter(adapter);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            };
            searchFriend.addTextChangedListener(searchWatcher);

            // Hides the keyboard on the Done action and returns true so the default Done handling
            // is skipped; other actions return false and keep their normal behaviour.
            TextView.OnEditorActionListener EditorListener = new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                                Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchFriend.getWindowToken(), 0);
                        handled = true;
                    }
                    return handled;
                }
            };


            searchFriend.setOnEditorActionListener(EditorListener);
        } else {
            // Without a usable connection, this starts DisconnectService and schedules a restart
            // at the pusher initialization screen.
            Intent disconnect = new Intent(getActivity(), DisconnectService.class);
            getActivity().startService(disconnect);
            System.out.println("  chat activity status screennnnnnnnnnn");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The handler is created inside runOnUiThread, so it binds to the main looper
                    // and the delayed restart runs on the UI thread.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The fragment may have been detached during the 1000 ms delay;
                            // starting the activity then would have no context.
                            if (getActivity() == null) {
                                return;
                            }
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
        // Registered at the end of every branch, including the restart ones, so the unregister
        // call in onPause always has a matching registration.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mOnlineReceiver, new IntentFilter("online_status"));

    }

    public void onPause() {
        super.onPause();
        mHomeWatcher.stopWatch();
        // The matching unregister for the receiver registered in onResume, so no broadcasts reach
        // a paused fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mOnlineReceiver);

    }


    /**
     * status decides whether a progress dialog is shown. A new dialog is created only when none is
     * showing, so repeated calls do not stack dialogs.
     */
    private void getFriends(boolean status) { // method called to get all friends list via web service
        if (dialog == null || !dialog.isShowing()) {
            if (status) {
                dialog = new ProgressDialog(getActivity());
                dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                dialog.setMessage("Loading friends status...");
                dialog.setCancelable(false);
                dialog.show();
            }
        }
        System.out.println(" friend sea calling time      " + DateFormat.getDateTimeInstance().format(new Date()));
        RestClient.GitApiInterface service =
                RestClient.getClient();
        // Empties the shared list before the request, so searches typed during the call find size
        // 0 and leave the display alone.
        Constants.FRIEND_LIST = new ArrayList<>();
        // The request is made with the procedure name "st_FriendSea" and the current person id,
        // and the result arrives asynchronously through the callback below.
        Call<com.valrinia.restmodel.FriendModel> call = service.getFriends("st_FriendSea", Constants.USER_MODEL.getPersonId());
        call.enqueue(new Callback<com.valrinia.restmodel.FriendModel>() {
            @Override
            public void onResponse(Call<com.valrinia.restmodel.FriendModel> call, Response<com.valrinia.restmodel.FriendModel> response) {
                Log.d("MainActivity", "Status Code = " + response.code() + "    " + response + "   " + call + "   " + String.valueOf(response.body()));
                // Each outcome dismisses the dialog the same way: any exception from dismiss is
                // swallowed, and the finally block nulls the field so the next getFriends builds a
                // new dialog.
                if (response.isSuccess()) {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (final IllegalArgumentException e) {
                    } catch (final Exception e) {
                    } finally {
                        dialog = null;
                    }

                    // we got list of items
                    com.valrinia.restmodel.FriendModel list = response.body();
                    Log.d("MainActivity", "response = " + DateFormat.getDateTimeInstance().format(new Date()) + "     " + new Gson().toJson(response.body()));
                    Log.d("MainActivity", "Items = " + list.getStFriendSea().size());
                    // friendList is made the same object as the shared list, not a copy, so click
                    // positions match the unfiltered rows.
                    Constants.FRIEND_LIST = list.getStFriendSea();
                    friendList = Constants.FRIEND_LIST;
                    // The adapter gets the Pusher online list alongside the friends, so each row
                    // can reflect that online list.
                    adapter = new FriendFragmentAdapter(getActivity(), Constants.FRIEND_LIST, Constants.PUSHER_ONLINE_LIST, listView);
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
                    // we got error
                    if (getActivity() != null)
                        Constants.connectionfailedDialog(getActivity(), Constants.ERROR);
                }
            }

            @Override
            public void onFailure(Call<com.valrinia.restmodel.FriendModel> call, Throwable t) {
                // Covers failures where no HTTP response was received; the user sees the same
                // Constants.ERROR dialog as for an unsuccessful status.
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
