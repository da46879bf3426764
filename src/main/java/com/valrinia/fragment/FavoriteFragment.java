/*
 * Shows the passenger's favourites in a swipeable list, filters them by business name as the user
 * types, and opens a booking screen for the tapped entry. onCreate clears a "home" flag in the
 * "MyLoginPrefsFile" preferences and arms a HomeWatcher whose callbacks set it to true. onResume
 * then picks one of three paths: restart at PusherInitializationActivity when that flag is set,
 * restart after one second when the shared Pusher connection or phone is missing or disconnecting,
 * or otherwise load the list and wire up the listeners. Loaded favourites live in the shared
 * Constants.FAVORITE_LIST, while favoriteList holds the copy the search watcher filters.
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
import com.valrinia.activity.CabFirmActivity;
import com.valrinia.activity.PusherInitializationActivity;
import com.valrinia.adapter.FavoriteFragmentAdapter;
import com.valrinia.adapter.SwipeListView;
import com.valrinia.model.CabFirmModel;
import com.valrinia.model.FavoriteModel;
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

public class FavoriteFragment extends Fragment
{
    ListView listView;
    FavoriteFragmentAdapter adapter;
    SwipeListView.SwipeListViewCallback listener;
    SharedPreferences LoginDetailPref;
    SharedPreferences.Editor loginDetailPref_editor;
    /**
     * Static, so one progress dialog is shared by every instance; getFavorites builds a new one
     * only when none is showing, and each response path sets it back to null.
     */
    public static ProgressDialog dialog;
    /**
     * After a load it is the same list object as Constants.FAVORITE_LIST; each keystroke in the
     * search box replaces it with a new filtered list.
     */
    List<FavoriteModel> favoriteList;
    CustomEditText searchFavorite;
    HomeWatcher mHomeWatcher;
    /**
     * Kept as a field so the next onResume can detach it before attaching a fresh one.
     */
    TextWatcher searchWatcher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Mode 0 is Context.MODE_PRIVATE; the editor is made once and reused by every callback
        // below.
        LoginDetailPref = getActivity().getSharedPreferences("MyLoginPrefsFile", 0);
        loginDetailPref_editor = LoginDetailPref.edit();
        // The flag is reset on each creation so that a true value left from an earlier home press
        // does not force a restart in the first onResume.
        loginDetailPref_editor.putBoolean("home", false);
        loginDetailPref_editor.apply();

        mHomeWatcher = new HomeWatcher(getActivity());
        mHomeWatcher.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
            @Override
            public void onHomePressed() {
                // A short or long home press sets the flag, so the next onResume of this fragment
                // sends the user back through PusherInitializationActivity.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View rootView = inflater.inflate(R.layout.favorite_fragment, container, false);
        listView = (ListView) rootView.findViewById(R.id.favorite_list);
        searchFavorite = (CustomEditText)rootView.findViewById(R.id.search_favorite);
        return rootView;
    }
    @Override
    public void onResume()
    {
        super.onResume();
        // Watching starts here and stops in onPause, so home presses count only while the fragment
        // is resumed.
        mHomeWatcher.startWatch();
        if(LoginDetailPref.getBoolean("home",false)){
            Intent passIntent = new Intent(getActivity(), PusherInitializationActivity.class);
            // CLEAR_TASK together with NEW_TASK clears the current task, leaving the
            // initialization activity alone in it; finish then closes the host activity as well.
            passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(passIntent);
            getActivity().finish();
            getActivity().overridePendingTransition(R.anim.left, R.anim.right);
        }else if((null == Constants.phone || null == Constants.MAP_PUSHER || null == Constants.MAP_PUSHER.getConnection() ||(Constants.MAP_PUSHER.getConnection().getState() ==
                ConnectionState.DISCONNECTING) || (Constants.MAP_PUSHER.getConnection().getState() ==ConnectionState.DISCONNECTED))){
            // Reached when Constants.phone, the Pusher client or its connection is null, or the
            // connection is disconnecting or disconnected; DisconnectService is started before the
            // delayed restart.
            Intent disconnect = new Intent(getActivity(), DisconnectService.class);
            getActivity().startService(disconnect);
            System.out.println("  chat activity status screennnnnnnnnnn");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Handler handler = new Handler();
                    // The Handler is created inside runOnUiThread, so it posts to the main looper;
                    // the restart runs 1000 ms later, when the fragment may already be detached,
                    // hence the null check on getActivity().
                    handler.postDelayed(new Runnable() {
                        public void run() {
                            if (null == getActivity())
                                return;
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
        }else{
            // The user model is rebuilt from preferences only when it is null; the id fields
            // default to "0" and the rest to an empty string when a key is absent.
            if( null == Constants.USER_MODEL){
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
            // Clearing these shared models and storing FAVORITES as the current menu marks this
            // screen as the active one.
            Constants.MESSAGE_MODEL = null;
            Constants.FRIEND_MODEL = null;
            loginDetailPref_editor.putInt("menu", Constants.FAVORITES);
            loginDetailPref_editor.apply();
            if (Constants.isConnected(getActivity())) {
                // On a later resume the previous searchWatcher is still attached here, so clearing
                // the text can rebuild the adapter from the previous FAVORITE_LIST before
                // getFavorites replaces it.
                searchFavorite.setText("");
                getFavorites();
            }else
                Constants.connectionfailedDialog(getActivity(), getResources().getString(R.string.internet_failed));

            // Listener, swipe handler and text watcher are created again on every resume that
            // reaches this branch. The previous text watcher is removed first.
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
                    // Pick-up place, booking time and map pin are reset, and the menu is switched
                    // to MAP, before the booking screen opens.
                    Constants.PLACE_FROM_MODEL = null;
                    loginDetailPref_editor.putInt("menu", Constants.MAP);
                    loginDetailPref_editor.apply();
                    Constants.bookingDateTime = null;
                    Constants.PIN_CLICK_LATI = 0.0d;
                    Constants.PIN_CLICK_LONGI = 0.0d;
                    Intent favoriteDetail = new Intent(getActivity(), CabFirmActivity.class);
                    // While a search is active the filtered list backs the rows
                    if(Constants.checkString(searchFavorite.getText().toString()))
                        Constants.FAVORITE_MODEL = favoriteList.get(position);
                    else
                    Constants.FAVORITE_MODEL = Constants.FAVORITE_LIST.get(position);
                    // The booking screen gets a fresh cab model holding the favourite's driver and
                    // business ids, with personId and bookingId set to "0".
                    Constants.CAB_MODEL = new CabFirmModel();
                    Constants.CAB_MODEL.driverId = Constants.FAVORITE_MODEL.getDriverId();
                    Constants.CAB_MODEL.personId = "0";
                    Constants.CAB_MODEL.bookingId = "0";
                    Constants.CAB_MODEL.businessId = Constants.FAVORITE_MODEL.getBusinessId();
                    favoriteDetail.putExtra("FromClass", "MapScreen");
                    startActivity(favoriteDetail);
                    getActivity().overridePendingTransition(R.anim.left, R.anim.right);
                }
            };

            // The callback supplies the list view and forwards each swipe to whichever adapter is
            // current at the time of the swipe.
            SwipeListView swipeListView = new SwipeListView(getActivity(), listener);
            swipeListView.exec();

            // Removing the old watcher keeps a single filter running per keystroke despite the
            // repeated setup.
            if (null != searchWatcher)
                searchFavorite.removeTextChangedListener(searchWatcher);
            searchWatcher = new TextWatcher() {
                public void afterTextChanged(Editable s) {
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Filtering happens only after a load has put items in the shared list; empty
                    // text restores the full list. Otherwise matching is a case-insensitive
                    // substring test in the default locale: typing "Cab" keeps "City Cabs" because
                    // "city cabs" contains "cab".
                    if (Constants.FAVORITE_LIST.size() > 0) {
                        String charText = s.toString().toLowerCase(Locale.getDefault());
                        // A new list is built on each change, so Constants.FAVORITE_LIST itself is
                        // never modified by filtering.
                        favoriteList = new ArrayList<>();
                        if (charText.length() == 0)
                            favoriteList.addAll(Constants.FAVORITE_LIST);
                        else {
                            for (FavoriteModel favorite : Constants.FAVORITE_LIST)
                                if (favorite.getBusinessName().toLowerCase(Locale.getDefault()).contains(charText))
                                    favoriteList.add(favorite);
                        }
                        // A new adapter is set on every keystroke, and the swipe callback uses
                        // this one from then on.
                        adapter = new FavoriteFragmentAdapter(getActivity(), favoriteList, listView);
                        listView.setAdapter(adapter);
                    }
                }
            };
            searchFavorite.addTextChangedListener(searchWatcher);

            TextView.OnEditorActionListener EditorListener = new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    boolean handled = false;
                    // Only the Done action hides the keyboard; any other action returns false so
                    // default handling continues.
                    if (actionId == EditorInfo.IME_ACTION_DONE) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(searchFavorite.getWindowToken(), 0);
                        handled = true;
                    }
                    return handled;
                }
            };
            searchFavorite.setOnEditorActionListener(EditorListener);
        }
        // Registered on every resume and unregistered in onPause, so the receiver listens only
        // while the fragment is in the foreground.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mOnlineReceiver, new IntentFilter("online_status"));
    }

    @Override
    public void onPause(){
        super.onPause();
        mHomeWatcher.stopWatch();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mOnlineReceiver);
    }

    /**
     * Handles the local "online_status" broadcast: when Constants.isConnected reports a connection
     * it redraws the current rows, otherwise it shows the failure dialog.
     */
    private BroadcastReceiver mOnlineReceiver = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if(Constants.isConnected(context))
            {
                if(null != adapter)
                    adapter.notifyDataSetChanged();
            }else
                Constants.connectionfailedDialog(context ,getResources().getString(R.string.internet_failed));
        }
    };

    /**
     * Loads the favourites for Constants.USER_MODEL's person id and installs them in the list; it
     * relies on onResume having set USER_MODEL before it is called.
     */
    private void getFavorites()
    {
        if (null == dialog || !dialog.isShowing()) {
            dialog = new ProgressDialog(getActivity());
            // The title feature must be requested before show(), which is why it comes first here.
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage("Loading Favourites...");
            dialog.setCancelable(false);
            dialog.show();
        }
        System.out.println(" favorite fragment sea calling time      " + DateFormat.getDateTimeInstance().format(new Date()));
        RestClient.GitApiInterface service = RestClient.getClient();
        // Both lists are emptied before the request, so the search watcher does nothing until the
        // response arrives, because the shared list's size is 0.
        Constants.FAVORITE_LIST = new ArrayList<>();
        favoriteList = new ArrayList<>();
        // The first argument names the server-side query; the response body wraps the rows in
        // StPassengerFavouriteSea.
        Call<com.valrinia.restmodel.FavoriteModel> call = service.getFavorites("st_PassengerFavouriteSea",
                Constants.USER_MODEL.getPersonId());
        // enqueue runs the request asynchronously, and Retrofit on Android delivers both callbacks
        // on the main thread, which is why the views can be touched directly.
        call.enqueue(new Callback<com.valrinia.restmodel.FavoriteModel>() {
            @Override
            public void onResponse(Call<com.valrinia.restmodel.FavoriteModel> call, Response<com.valrinia.restmodel.FavoriteModel> response) {
                Log.d("MainActivity", "Status Code = " + response.code() + "    " + response + "   " + call + "   " + response.body());
                // isSuccess is true only for a 2xx status; any other code falls through to the
                // error dialog below.
                if(response.isSuccess()) {
                    try
                    {
                        // Exceptions from dismiss are ignored, since dismissing a dialog whose
                        // window is already gone can throw IllegalArgumentException; finally
                        // always clears the static field so the next call builds a new dialog.
                        if (null != dialog && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }catch (final IllegalArgumentException e) {
                        // Do nothing.
                    } catch (final Exception e) {
                        // Do nothing.
                    } finally {
                        dialog = null;
                    }
                    // The dialog is handled first so it cannot outlive the fragment; if the
                    // fragment is detached, nothing more is done.
                    if (null == getActivity())
                        return;
                    com.valrinia.restmodel.FavoriteModel list = response.body();
                    Log.d("MainActivity", "response = " + DateFormat.getDateTimeInstance().format(new Date()) + "     " + new Gson().toJson(response.body()));
                    Log.d("MainActivity", "Items = " + list.getStPassengerFavouriteSea().size());
                    // The shared list and the filter list become the same object here, so rows
                    // match the unfiltered data until the user types.
                    Constants.FAVORITE_LIST  = list.getStPassengerFavouriteSea();
                    favoriteList  = Constants.FAVORITE_LIST;
                    adapter = new FavoriteFragmentAdapter(getActivity(), Constants.FAVORITE_LIST, listView);
                    listView.setAdapter(adapter);
                    listView.setVisibility(View.VISIBLE);
                }
                else {
                    try
                    {
                        if (null != dialog && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }catch (final IllegalArgumentException e) {
                        // Do nothing.
                    } catch (final Exception e) {
                        // Do nothing.
                    } finally {
                        dialog = null;
                    }
                    // A non-2xx response shows the generic Constants.ERROR message, but only while
                    // the fragment is attached.
                    if (null != getActivity())
                        Constants.connectionfailedDialog(getActivity(), Constants.ERROR);
                }
            }

            @Override
            public void onFailure(Call<com.valrinia.restmodel.FavoriteModel> call, Throwable t) {
                t.printStackTrace();
                try
                {
                    if (null != dialog && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }catch (final IllegalArgumentException e) {
                    // Do nothing.
                } catch (final Exception e) {
                    // Do nothing.
                } finally {
                    dialog = null;
                }
                if (null != getActivity())
                    Constants.connectionfailedDialog(getActivity(), Constants.ERROR);
            }
        });
    }
}
