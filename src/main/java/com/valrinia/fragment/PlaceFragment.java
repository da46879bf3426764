/*
 * Shows a searchable, swipeable list of places fetched from a REST service, and sends the user
 * back to PusherInitializationActivity when the app was left with the Home key or the realtime
 * connection is down. onCreate clears a "home" flag in shared preferences and a HomeWatcher sets
 * it again on Home presses; onResume reads that flag first. When the connection is usable,
 * onResume either refreshes one changed place or reloads the whole list, then wires swipe, click,
 * search filtering and keyboard handling. The loaded list lives in the shared Constants.PLACE_LIST
 * while placeList holds what the search shows, and both loaders share one progress dialog field.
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
import com.valrinia.activity.PlaceBookActivity;
import com.valrinia.activity.PusherInitializationActivity;
import com.valrinia.adapter.PlaceFragmentAdapter;
import com.valrinia.adapter.SwipeListView;
import com.valrinia.model.PlaceFromModel;
import com.valrinia.model.UserModel;
import com.valrinia.restclient.RestClient;
import com.valrinia.restmodel.PlaceModel;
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

public class PlaceFragment extends Fragment {
    /**
     * Backed by "MyLoginPrefsFile"; holds the saved login values used to rebuild
     * Constants.USER_MODEL, plus the "home" and "menu" flags written by this fragment.
     */
    SharedPreferences LoginDetailPref;
    SharedPreferences.Editor loginDetailPref_editor;
    ListView listView;
    CustomEditText search;
    ProgressDialog dialog;
    PlaceFragmentAdapter adapter;
    /**
     * Written only by getUpdatedPlacesTask while it searches PLACE_LIST; foundPosition is
     * meaningful only when found is true.
     */
    int foundPosition = 0;
    boolean found = false;
    /**
     * Rows the user sees: the search watcher fills it with matches, and the loaders point it at
     * the same list object as Constants.PLACE_LIST.
     */
    List<PlaceFromModel> placeList;
    SwipeListView.SwipeListViewCallback listener;
    HomeWatcher mHomeWatcher;
    /**
     * Kept so onResume can remove the previous watcher before adding a new one; without that,
     * every resume would stack another filter on the search box.
     */
    TextWatcher searchWatcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LoginDetailPref = getActivity().getSharedPreferences("MyLoginPrefsFile",
                getActivity().MODE_PRIVATE);
        loginDetailPref_editor = LoginDetailPref.edit();

        // Cleared here so a flag left from an earlier session does not make the first onResume
        // restart the app.
        loginDetailPref_editor.putBoolean("home", false);
        loginDetailPref_editor.apply();

        mHomeWatcher = new HomeWatcher(getActivity());
        // Short and long Home presses both set the flag, and onResume reads it when the user
        // returns to this screen.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.place_fragment, container, false);

        LoginDetailPref = getActivity().getSharedPreferences("MyLoginPrefsFile",
                getActivity().MODE_PRIVATE);
        loginDetailPref_editor = LoginDetailPref.edit();
        listView = (ListView) rootView.findViewById(R.id.place_list);
        search = (CustomEditText) rootView.findViewById(R.id.search_place);
        // Whenever this view is created, the shared message and friend selections are reset to
        // null.
        Constants.MESSAGE_MODEL = null;
        Constants.FRIEND_MODEL = null;
        return rootView;
    }

    /**
     * Registered for the local "online_status" broadcast in onResume and unregistered in onPause.
     * When connected it only redraws the current adapter; it does not reload data.
     */
    private BroadcastReceiver mOnlineReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (Constants.isConnected(context)) {
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            } else {
                // Shown on every broadcast received while offline.
                Constants.connectionfailedDialog(context, getResources().getString(R.string.internet_failed));
            }

        }

    };

    @Override
    public void onResume() {
        super.onResume();
        mHomeWatcher.startWatch();
        // Home was pressed since the last resume, so the app restarts from
        // PusherInitializationActivity in a fresh task and this activity finishes instead of
        // loading places.
        if (LoginDetailPref.getBoolean("home", false)) {
            Intent passIntent = new Intent(getActivity(),
                    PusherInitializationActivity.class);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(passIntent);
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.left, R.anim.right);
        } else {
            // The connection counts as usable only when the phone value, the Pusher client and its
            // connection all exist and the state is neither DISCONNECTING nor DISCONNECTED; a
            // CONNECTING state therefore passes.
            if (Constants.phone != null && Constants.MAP_PUSHER != null &&
                    Constants.MAP_PUSHER.getConnection() != null
                    && Constants.MAP_PUSHER.getConnection().getState() != ConnectionState.DISCONNECTING &&
                    Constants.MAP_PUSHER.getConnection().getState() != ConnectionState.DISCONNECTED) {
                // The loaders read business, driver and person ids from USER_MODEL, so it is
                // rebuilt from saved preferences when null; ids default to "0", the other fields
                // to "".
                if (Constants.USER_MODEL == null) {
                    Constants.USER_MODEL = new UserModel();
                    Constants.USER_MODEL.setFullName(LoginDetailPref.getString("fullName", ""));
                    Constants.USER_MODEL.setIsUser(LoginDetailPref.getString("isUser", ""));
                    Constants.USER_MODEL.setIsDriver(LoginDetailPref
                            .getString("isDriver", ""));
                    Constants.USER_MODEL.setIsBusinessContact(LoginDetailPref
                            .getString("isBusinessContact", ""));
                    Constants.USER_MODEL.setDefaultMapRefreshRate(LoginDetailPref
                            .getString("defaultMapRefreshRate", ""));
                    Constants.USER_MODEL.setSIPAddress(LoginDetailPref
                            .getString("sipAddress", ""));
                    Constants.USER_MODEL.setDriverId(LoginDetailPref
                            .getString("driverId", "0"));
                    Constants.USER_MODEL.setBusinessId(LoginDetailPref
                            .getString("businessId", "0"));
                    Constants.USER_MODEL.setRating(LoginDetailPref.getString("rating", ""));
                    Constants.USER_MODEL.setPersonId(LoginDetailPref.getString("personId", "0"));
                    Constants.USER_MODEL.setCommentCount(LoginDetailPref.getString("commentCount", ""));
                    Constants.USER_MODEL.setTelephone(LoginDetailPref.getString("telephone", ""));
                    Constants.USER_MODEL.setDriverTelephone(LoginDetailPref.getString("driverTelephone", ""));
                }
                // Another screen marked one place as changed, so only that place is fetched. The
                // flag and id are cleared only after the request is sent, so while offline the
                // refresh is tried again on the next resume.
                if (Constants.checkString(Constants.PLACE_ID_TO_REFRESH) && Constants.PLACE_DATA_CHANGED) {
                    if (Constants.isConnected(getActivity())) {
                        getUpdatedPlacesTask(Constants.PLACE_ID_TO_REFRESH);
                        Constants.PLACE_DATA_CHANGED = false;
                        Constants.PLACE_ID_TO_REFRESH = "";
                    } else {
                        Constants.connectionfailedDialog(getActivity(), getResources().getString(R.string.internet_failed));
                    }
                } else {
                    if (Constants.isConnected(getActivity())) {
                        getPlacesTask();
                    } else {
                        Constants.connectionfailedDialog(getActivity(), getResources().getString(R.string.internet_failed));
                    }
                }

                // Records PLACES as the current menu in preferences; the click handler switches it
                // to MAP.
                loginDetailPref_editor.putInt("menu", Constants.PLACES);
                loginDetailPref_editor.apply();
                listener = new SwipeListView.SwipeListViewCallback() {

                    @Override
                    public ListView getListView() {
                        return listView;
                    }

                    @Override
                    public void onSwipeItem(boolean isRight, int position) {
                        adapter.onSwipeItem(isRight, position);
                    }

                    // Resets the map pin, booking time and booking-screen flag before opening
                    // PlaceBookActivity with the chosen place in Constants.PLACE_FROM_MODEL.
                    @Override
                    public void onItemClickListener(ListAdapter adapter, int position) {
                        Constants.FAVORITE_MODEL = null;
                        loginDetailPref_editor.putInt("menu", Constants.MAP);
                        loginDetailPref_editor.apply();
                        Constants.PIN_CLICK_LATI = 0.0;
                        Constants.PIN_CLICK_LONGI = 0.0;
                        Constants.bookingDateTime = null;
                        Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
                        Intent placeDetail = new Intent(getActivity(), PlaceBookActivity.class);
                        // When Constants.checkString accepts the search text, the row position
                        // indexes the filtered placeList; otherwise it indexes the full
                        // PLACE_LIST, which is what the adapter shows with no search.
                        if (Constants.checkString(search.getText().toString())) {
                            Constants.PLACE_FROM_MODEL = placeList.get(position);
                        } else {
                            Constants.PLACE_FROM_MODEL = Constants.PLACE_LIST.get(position);
                        }
                        startActivity(placeDetail);
                        getActivity().overridePendingTransition(R.anim.left, R.anim.right);
                    }
                };

                SwipeListView l = new SwipeListView(getActivity(), listener);
                l.exec();

                if (searchWatcher != null)
                    search.removeTextChangedListener(searchWatcher);
                searchWatcher = new TextWatcher() {
                    @Override
                    public void onTextChanged(CharSequence cs, int arg1, int arg2, int arg3) {
                        // Filtering runs only when PLACE_LIST has entries; otherwise a keystroke
                        // leaves the current adapter alone.
                        if (Constants.PLACE_LIST.size() > 0) {
                            // Matching is a case-insensitive substring test on the
                            // point-of-interest name: typing "CAFE" becomes "cafe", which keeps
                            // "Seaside Cafe" and drops "Harbor".
                            String charText = cs.toString().toLowerCase(Locale.getDefault());
                            placeList = new ArrayList<>();
                            // Empty text copies every place into a new list, so clearing the box
                            // shows the full list again.
                            if (charText.length() == 0) {
                                placeList.addAll(Constants.PLACE_LIST);
                            } else {
                                for (PlaceFromModel wp : Constants.PLACE_LIST) {
                                    if (wp.getPointOfInterest().toLowerCase(Locale.getDefault())
                                            .contains(charText)) {
                                        placeList.add(wp);
                                    }
                                }
                            }
                            // A new adapter is built on every keystroke rather than updating the
                            // old one.
                            adapter = new PlaceFragmentAdapter(getActivity(), placeList, listView);
                            listView.setAdapter(adapter);
                        }

                    }

                    @Override
                    public void beforeTextChanged(CharSequence arg0, int arg1,
                                                  int arg2, int arg3) {

                    }

                    @Override
                    public void afterTextChanged(Editable arg0) {

                    }
                };
                search.addTextChangedListener(searchWatcher);

                // The Done key hides the soft keyboard and consumes the action; any other action
                // returns false so the default handling still runs.
                TextView.OnEditorActionListener EditorListener = new
                        TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                boolean handled = false;
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    InputMethodManager imm = (InputMethodManager) getActivity()
                                            .getSystemService(getActivity().INPUT_METHOD_SERVICE);
                                    imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
                                    handled = true;
                                }
                                return handled;
                            }
                        };
                search.setOnEditorActionListener(EditorListener);

            } else {
                // Connection unusable: DisconnectService is started and, after 1000 ms, the app
                // restarts from PusherInitializationActivity in a fresh task.
                Intent disconnect = new Intent(getActivity(), DisconnectService.class);
                getActivity().startService(disconnect);
                System.out.println("  chat activity status screennnnnnnnnnn");

                getActivity()
                        .runOnUiThread(new Runnable() {
                            public void run() {

                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        // The fragment may have been detached during the delay,
                                        // and then getActivity() is null, so nothing is started.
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
        // Reached on every path, including both restart paths, so onPause always has a
        // registration to remove.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mOnlineReceiver,
                new IntentFilter("online_status"));
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stopping the watch here means Home presses while paused do not set the flag; the
        // unregister below pairs with the register in onResume.
        mHomeWatcher.stopWatch();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mOnlineReceiver);
    }

    /**
     * Shows a non-cancelable progress dialog, then asynchronously requests all places using the
     * user's business, driver and person ids with the fixed arguments "50" and "20". On success
     * the result replaces Constants.PLACE_LIST, the search box is cleared and a new adapter shows
     * the full list; any other outcome shows Constants.ERROR.
     */
    private void getPlacesTask() {
        // If a dialog is already showing, it is reused, so overlapping loads share one dialog and
        // the first callback to finish dismisses it.
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProgressDialog(getActivity());
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage("Loading places...");
            dialog.setCancelable(false);
            dialog.show();
        }
        System.out.println(" places fragment calling time      " +
                DateFormat.getDateTimeInstance().format(new Date()));

        RestClient.GitApiInterface service = RestClient.getClient();
        Call<PlaceModel> call = service.getPlaces("st_EntityPointOfInterestSea", Constants
                .USER_MODEL.getBusinessId(), Constants.USER_MODEL.getDriverId(), Constants.USER_MODEL.getPersonId(),
                "50", "20");
        call.enqueue(new Callback<PlaceModel>() {
            @Override
            public void onResponse(Call<PlaceModel> call, Response<PlaceModel> response) {
                Log.d("placefragment", "Status Code = " + response.code() + "    " + response + "   " +
                        call + "   " + response.body());
                if (response.isSuccess()) {
                    try {
                        // Errors from dismissing are ignored, and finally always nulls the field
                        // so the next load creates a fresh dialog.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (final IllegalArgumentException ee) {
                    } catch (final Exception ee) {
                    } finally {
                        dialog = null;
                    }
                    PlaceModel bookingList = response.body();
                    Log.d("placefragment", "response = " +
                            DateFormat.getDateTimeInstance().format(new Date()) + "     " +
                            new Gson().toJson(response.body()));
                    Log.d("placefragment", "Items = " + bookingList.getStEntityPointOfInterestSea().size());
                    // The shared list is stored before the activity check, so other screens get
                    // the new data even if this fragment was detached meanwhile.
                    Constants.PLACE_LIST = bookingList.getStEntityPointOfInterestSea();
                    if (getActivity() == null)
                        return;
                    // If the search watcher is attached, clearing the text fires it and it filters
                    // the new list; the lines after then replace that adapter with one over the
                    // full list.
                    search.setText("");
                    placeList = Constants.PLACE_LIST;
                    adapter = new PlaceFragmentAdapter(getActivity(),
                            Constants.PLACE_LIST, listView);
                    listView.setAdapter(adapter);

                } else {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (final IllegalArgumentException ee) {
                    } catch (final Exception ee) {
                    } finally {
                        dialog = null;
                    }
                    if (getActivity() != null)
                        Constants.connectionfailedDialog(getActivity(), Constants.ERROR);
                }
            }

            // Network or conversion failure: the stack trace is printed and, as with an
            // unsuccessful response, the dialog closes and the error is shown.
            @Override
            public void onFailure(Call<PlaceModel> call, Throwable t) {
                t.printStackTrace();
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (final IllegalArgumentException ee) {
                } catch (final Exception ee) {
                } finally {
                    dialog = null;
                }
                if (getActivity() != null)
                    Constants.connectionfailedDialog(getActivity(), Constants.ERROR);
            }
        });

    }

    /**
     * Fetches one place by id with the same fixed "50" and "20" arguments and swaps it into the
     * shared list at the matching position, then rebuilds the adapter over the full list. Errors
     * behave as in getPlacesTask.
     */
    private void getUpdatedPlacesTask(String id) {
        if (dialog == null || !dialog.isShowing()) {
            dialog = new ProgressDialog(getActivity());
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            // Same check-then-create rule as getPlacesTask; only the message differs.
            dialog.setMessage("Loading Updated places...");
            dialog.setCancelable(false);
            dialog.show();
        }
        System.out.println("place fragment upload place calling time      " +
                DateFormat.getDateTimeInstance().format(new Date()));

        RestClient.GitApiInterface service = RestClient.getClient();
        Call<PlaceModel> call = service.getUpdatedPlaces("st_EntityPointOfInterestSel", id,
                "50", "20");
        call.enqueue(new Callback<PlaceModel>() {
            @Override
            public void onResponse(Call<PlaceModel> call, Response<PlaceModel> response) {
                Log.d("DriverEmergencyActivity", "Status Code = " + response.code() + "    " + response +
                        "   " + call + "   " + response.body());
                if (response.isSuccess()) {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (final IllegalArgumentException ee) {
                    } catch (final Exception ee) {
                    } finally {
                        dialog = null;
                    }
                    PlaceModel bookingList = response.body();
                    Log.d("DriverEmergencyActivity", "response = " +
                            DateFormat.getDateTimeInstance().format(new Date()) + "     " +
                            new Gson().toJson(response.body()));
                    Log.d("DriverEmergencyActivity", "Items = " + bookingList.getStEntityPointOfInterestSea().size());

                    // An empty result leaves the list and adapter unchanged; the dialog has
                    // already been dismissed above.
                    if (bookingList.getStEntityPointOfInterestSea().isEmpty())
                        return;
                    // Only the first returned entry is used.
                    PlaceFromModel model = bookingList.getStEntityPointOfInterestSea().get(0);

                    // Updates happen only when a list is already loaded. Ids compare
                    // case-insensitively: with ids "7", "12", "31" and a returned id "12", the
                    // loop stops at index 1 and that entry is replaced.
                    if (Constants.PLACE_LIST != null && Constants.PLACE_LIST.size() > 0) {
                        System.out.println("size is  " + Constants.PLACE_LIST.size());
                        found = false;
                        for (int iCount = 0; iCount < Constants.PLACE_LIST.size(); iCount++) {
                            if (Constants.PLACE_LIST.get(iCount).getEntityPointOfInterestId().equalsIgnoreCase(model.getEntityPointOfInterestId())) {
                                found = true;
                                foundPosition = iCount;
                                System.out.println("pos   " + foundPosition);
                                break;

                            }
                        }
                        // When no id matches, the list is unchanged, but the adapter is still
                        // rebuilt below.
                        if (found) {
                            Constants.PLACE_LIST.set(foundPosition, model);
                        }
                        // Pointing placeList back at the full list keeps row clicks aligned with
                        // the rebuilt adapter.
                        placeList = Constants.PLACE_LIST;
                        adapter = new PlaceFragmentAdapter(getActivity(),
                                Constants.PLACE_LIST, listView);
                        listView.setAdapter(adapter);

                    }
                } else {
                    try {
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    } catch (final IllegalArgumentException ee) {
                    } catch (final Exception ee) {
                    } finally {
                        dialog = null;
                    }
                    if (getActivity() != null)
                        Constants.connectionfailedDialog(getActivity(), Constants.ERROR);
                }
            }

            // As in getPlacesTask, a failed call closes the dialog, and the error is shown only if
            // the fragment is still attached.
            @Override
            public void onFailure(Call<PlaceModel> call, Throwable t) {
                t.printStackTrace();
                try {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                } catch (final IllegalArgumentException ee) {
                } catch (final Exception ee) {
                } finally {
                    dialog = null;
                }
                if (getActivity() != null)
                    Constants.connectionfailedDialog(getActivity(), Constants.ERROR);
            }
        });

    }
}
