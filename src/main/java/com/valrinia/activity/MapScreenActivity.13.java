package com.valrinia.activity;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.hardware.SensorEventListener;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.VisibleRegion;
import com.google.gson.Gson;
import com.valrinia.R;
import com.valrinia.model.FriendModel;
import com.valrinia.model.MessageCounterModel;
import com.valrinia.model.PassengerCompassModel;
import com.valrinia.model.TouchableWrapper;
import com.valrinia.restclient.RestClient;
import com.valrinia.restclient.RestClient.GitApiInterface;
import com.valrinia.restmodel.DriverAvailabilityModel;
import com.valrinia.slider.SlidingMenuActiveLayout;
import com.valrinia.util.Constants;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MapScreenActivity extends FragmentActivity implements
		View.OnClickListener, GoogleMap.OnCameraChangeListener,
		GoogleApiClient.OnConnectionFailedListener, SensorEventListener,
		TouchableWrapper.DoubleClickCustomInterface,
		TouchableWrapper.SingleClickCustomInterface {

	public static GoogleMap GOOGLE_MAP;
	static SharedPreferences LoginDetailPref;
	public static LinearLayout MESSAGE_COUNT_TEXT_LAYOUT;
	public static ImageView SEARCH;
	public static TextView bookingMapHelpText;
	public static TextView messageCountText;
	ImageView bookBar;
	List<MessageCounterModel> counterList;
	List<FriendModel> friendList;
	List<PassengerCompassModel> passengerPlace;
	ArrayList<Marker> placemarkerList;
	TextView updatingMapText;
	String format = "";
	boolean messageServiceRuns = false;
	ProgressDialog firstDialog = null;
	ProgressDialog dialog = null;
	ArrayList<String> shownPlaceList = null;

	private void getFriends() {
		System.out.println(" friend sea calling time      "
				+ DateFormat.getDateTimeInstance().format(new Date()));
		GitApiInterface service = RestClient.getClient();

		friendList = new ArrayList<FriendModel>();
		Call<com.valrinia.restmodel.FriendModel> call = service
				.getFriends("st_FriendSea",
						Constants.USER_MODEL.getPersonId());
		call.enqueue(new Callback<com.valrinia.restmodel.FriendModel>() {
			@Override
			public void onResponse(
					Call<com.valrinia.restmodel.FriendModel> call,
					Response<com.valrinia.restmodel.FriendModel> response) {
				Log.d("MainActivity",
						"Status Code = " + response.code() + "    "
								+ response + "   " + call + "   "
								+ String.valueOf(response.body()));

				if (response.isSuccess()) {
					messageServiceRuns = false;
					// request successful (status code 200, 201)
					com.valrinia.restmodel.FriendModel list = response.body();
					Log.d("MainActivity",
							"response = "
									+ new Gson().toJson(response.body())
									+ "     "
									+ DateFormat.getDateTimeInstance().format(
											new Date()));
					Log.d("MainActivity", "Items = " + list.getStFriendSea().size());
					friendList = list.getStFriendSea();
					for (int count = 0; count < friendList.size(); count++) {
						subscribePins(friendList.get(count).getFriendId().trim());
					}
					Constants.MAP_FRIEND_CALL = true;
					new getDataBaber().execute();
				} else {
					try {
						if (firstDialog != null && firstDialog.isShowing()) {
							firstDialog.dismiss();
						}

					} catch (IllegalArgumentException e) {

					} catch (Exception e) {

					} finally {
						firstDialog = null;
					}
					/**
					 * setting count visiblity
					 */
					SlidingMenuActiveLayout.messageCountLayout
							.setVisibility(View.GONE);
					MapScreenActivity.messageCountText
							.setVisibility(View.GONE);
					MapScreenActivity.MESSAGE_COUNT_TEXT_LAYOUT
							.setVisibility(View.GONE);
					Constants.connectionfailedDialog(
							MapScreenActivity.this, Constants.ERROR);
				}
			}

			@Override
			public void onFailure(
					Call<com.valrinia.restmodel.FriendModel> call, Throwable t) {
				t.printStackTrace();
				try {
					if (firstDialog != null && firstDialog.isShowing()) {
						firstDialog.dismiss();
					}

				} catch (IllegalArgumentException e) {

				} catch (Exception e) {

				} finally {
					firstDialog = null;
				}
				System.out
						.println("errorrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr    "
								+ t.getMessage());
				Constants
						.connectionfailedDialog(MapScreenActivity.this,
								Constants.ERROR);

			}
		});
	}

	private void getMessageCounter() {
		System.out.println("message counter calling time     "
				+ DateFormat.getDateTimeInstance().format(new Date()));
		GitApiInterface service = RestClient.getClient();

		counterList = new ArrayList<MessageCounterModel>();
		Call<com.valrinia.restmodel.MessageCounterModel> call = service
				.getMessagesCounter("st_ChatCnt",
						Constants.USER_MODEL.getBusinessId(),
						Constants.USER_MODEL.getDriverId(), Constants.USER_MODEL.getPersonId(),"0");
		call.enqueue(new Callback<com.valrinia.restmodel.MessageCounterModel>() {
			@Override
			public void onResponse(
					Call<com.valrinia.restmodel.MessageCounterModel> call,
					Response<com.valrinia.restmodel.MessageCounterModel> response) {
				Log.d("MainActivity",
						"Status Code = " + response.code() + "    "
								+ response + "   " + call + "   "
								+ String.valueOf(response.body()));

				if (response.isSuccess()) {
					// request successful (status code 200, 201)
					messageServiceRuns = true;
					com.valrinia.restmodel.MessageCounterModel list = response
							.body();
					Log.d("MainActivity",
							"response = "
									+ new Gson().toJson(response.body())
									+ "     "
									+ DateFormat.getDateTimeInstance().format(
											new Date()));
					Log.d("MainActivity", "Items = " + list.getStChatCnt().size());
					counterList = list.getStChatCnt();

					String mCount = counterList.get(0).getCounters();

					if (Constants.checkString(mCount)) {

						int messageCounter = Integer.parseInt(mCount);
						if (messageCounter > 0) {
							Constants.MESSAGE_COUNT = mCount;
							SlidingMenuActiveLayout.messageCount.setText(mCount);
							MapScreenActivity.messageCountText.setText(mCount);
							if (LoginDetailPref.getInt("menu",
									Constants.MAP) == Constants.MAP) {

								MapScreenActivity.SEARCH.setVisibility(View.VISIBLE);
								if (Constants.PARTICULAR_BOOKING_SCREEN_MAP
										|| (MapScreenActivity.bookingMapHelpText
												.getVisibility() == View.VISIBLE)) {
									/**
									 * setting count visiblity
									 */
									SlidingMenuActiveLayout.messageCountLayout
											.setVisibility(View.GONE);
									MapScreenActivity.messageCountText
											.setVisibility(View.GONE);
									MapScreenActivity.MESSAGE_COUNT_TEXT_LAYOUT
											.setVisibility(View.GONE);
								} else {
									/**
									 * setting count visiblity
									 */
									MapScreenActivity.messageCountText
											.setVisibility(View.VISIBLE);
									MapScreenActivity.MESSAGE_COUNT_TEXT_LAYOUT
											.setVisibility(View.VISIBLE);
									SlidingMenuActiveLayout.messageCountLayout
											.setVisibility(View.VISIBLE);
								}
							}
						} else {

							/**
							 * setting count visiblity
							 */
							MapScreenActivity.SEARCH.setVisibility(View.VISIBLE);
							SlidingMenuActiveLayout.messageCountLayout
									.setVisibility(View.GONE);
							MapScreenActivity.messageCountText
									.setVisibility(View.GONE);
							MapScreenActivity.MESSAGE_COUNT_TEXT_LAYOUT
									.setVisibility(View.GONE);
						}
					} else {
						/**
						 * setting count visiblity
						 */
						MapScreenActivity.SEARCH.setVisibility(View.VISIBLE);
						SlidingMenuActiveLayout.messageCountLayout
								.setVisibility(View.GONE);
						MapScreenActivity.messageCountText
								.setVisibility(View.GONE);
						MapScreenActivity.MESSAGE_COUNT_TEXT_LAYOUT
								.setVisibility(View.GONE);
					}

				} else {
					/**
					 * setting count visiblity
					 */
					MapScreenActivity.SEARCH.setVisibility(View.VISIBLE);
					SlidingMenuActiveLayout.messageCountLayout
							.setVisibility(View.GONE);
					MapScreenActivity.messageCountText.setVisibility(View.GONE);
					MapScreenActivity.MESSAGE_COUNT_TEXT_LAYOUT
							.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(
					Call<com.valrinia.restmodel.MessageCounterModel> call,
					Throwable t) {
				t.printStackTrace();
				System.out
						.println("errorrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr    "
								+ t.getMessage());
				/**
				 * setting count visiblity
				 */
				MapScreenActivity.SEARCH.setVisibility(View.VISIBLE);
				SlidingMenuActiveLayout.messageCountLayout
						.setVisibility(View.GONE);
				MapScreenActivity.messageCountText.setVisibility(View.GONE);
				MapScreenActivity.MESSAGE_COUNT_TEXT_LAYOUT
						.setVisibility(View.GONE);
			}
		});
	}

	private void passengerPlaceTask() {
		LatLng cameraTarget = GOOGLE_MAP.getCameraPosition().target;
		double latt = cameraTarget.latitude;
		double longg = cameraTarget.longitude;

		VisibleRegion visibleRegion = GOOGLE_MAP.getProjection().getVisibleRegion();
		double left = visibleRegion.latLngBounds.southwest.longitude;
		double top = visibleRegion.latLngBounds.northeast.latitude;
		double right = visibleRegion.latLngBounds.northeast.longitude;
		double bottom = visibleRegion.latLngBounds.southwest.latitude;

		System.out.println(" Map screen passenger places activity calling time      "
				+ DateFormat.getDateTimeInstance().format(new Date()));
		GitApiInterface service = RestClient.getClient();

		passengerPlace = new ArrayList<PassengerCompassModel>();

		if (updatingMapText.getVisibility() != View.VISIBLE) {
			updatingMapText.setText("Updating Places...");
			updatingMapText.setVisibility(View.VISIBLE);
		}
		Call<com.valrinia.restmodel.PassengerCompassModel> call = service.getPassengerPlaces(
				"st_CombinedPointOfInterestSea",
				Constants.USER_MODEL.getBusinessId(),
				Constants.USER_MODEL.getDriverId(),
				Constants.USER_MODEL.getPersonId(), longg, latt, right, top,
				left, bottom, "10", "0");
		call.enqueue(new Callback<com.valrinia.restmodel.PassengerCompassModel>() {
			@Override
			public void onResponse(Call<com.valrinia.restmodel.PassengerCompassModel> call,
					Response<com.valrinia.restmodel.PassengerCompassModel> response) {
				Log.d("Map places",
						"Status Code = " + response.code() + "    " + response
								+ "   " + call + "   "
								+ String.valueOf(response.body()));

				if (response.isSuccess()) {
					try {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}

					} catch (IllegalArgumentException e) {

					} catch (Exception e) {

					} finally {
						dialog = null;
					}
					// request successful (status code 200, 201)
					com.valrinia.restmodel.PassengerCompassModel bookingList = response.body();
					Log.d("Map  places", "response = "
							+ DateFormat.getDateTimeInstance().format(
									new Date())
							+ "     "
							+ new Gson().toJson(response.body()));
					Log.d("Map places", "Items = "
							+ bookingList.getStCombinedPointOfInterestSea()
									.size());

					passengerPlace = bookingList
							.getStCombinedPointOfInterestSea();

					if (passengerPlace.size() > 0) {

						for (int count = 0; count < placemarkerList.size(); count++) {
							Marker marker = placemarkerList.get(count);
							marker.remove();
						}

						shownPlaceList.clear();

						if (placemarkerList.size() > 0) {
							placemarkerList.clear();
						}
						for (int i = 0; i < passengerPlace.size(); i++) {
							MarkerOptions pin_options = new MarkerOptions();
							double lat = 0.0, lng = 0.0;

							if (Constants.checkString(passengerPlace.get(i)
									.getLatitude())) {

								lat = Double.parseDouble(passengerPlace.get(i)
										.getLatitude());
							}

							if (Constants.checkString(passengerPlace.get(i)
									.getLongitude())) {
								lng = Double.parseDouble(passengerPlace.get(i)
										.getLongitude());

							}

							LatLng latLng = new LatLng(lat, lng);
							pin_options.position(latLng); // Setting latitude
															// and longitude
															// value to the
															// marker
							pin_options.title("passenger_place:"
									+ passengerPlace.get(i)
											.getPointOfInterestId()
									+ ":"
									+ passengerPlace.get(i).getPersonId()
									+ ":"
									+ passengerPlace.get(i).getDriverId()
									+ ":"
									+ passengerPlace.get(i).getBusinessId()
									+ ":"
									+ passengerPlace.get(i).getLongitude()
									+ ":"
									+ passengerPlace.get(i).getLatitude()
									+ ":"
									+ passengerPlace.get(i).getIsAdvert()
									+ ":"
									+ passengerPlace.get(i).getDistance());
							pin_options.snippet(
									passengerPlace.get(i).getPointOfInterest()
											+ ":"
											+ passengerPlace.get(i)
													.getPointOfInterestAddress()
											+ ":::"
											+ passengerPlace.get(i)
													.getPointOfInterestImage()
											+ "::: : ");

							// SAVED PLACE
							pin_options
									.icon(BitmapDescriptorFactory
											.fromResource(R.drawable.point_of_interest_personal));

							Marker pin_marker = GOOGLE_MAP
									.addMarker(pin_options); // adding marker on
																// the google
																// map
							pin_marker.setDraggable(false);

							shownPlaceList.add(passengerPlace.get(i)
									.getPointOfInterestId());
							placemarkerList.add(pin_marker);

						}
						// disable progressdialog when getting response from
						// server
						try {
							if (firstDialog != null && firstDialog.isShowing()) {
								firstDialog.dismiss();
							}

						} catch (IllegalArgumentException e) {

						} catch (Exception e) {

						} finally {
							firstDialog = null;
						}

						Constants.READY = true;

					} else {

						// disable progressdialog when getting response from
						// server
						try {
							if (firstDialog != null && firstDialog.isShowing()) {
								firstDialog.dismiss();
							}

						} catch (IllegalArgumentException e) {

						} catch (Exception e) {

						} finally {
							firstDialog = null;
						}

						Constants.READY = true;

					}

				} else {
					// disable progressdialog when getting response from server

					try {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}

						if (firstDialog != null && firstDialog.isShowing()) {
							firstDialog.dismiss();
						}

					} catch (IllegalArgumentException e) {

					} catch (Exception e) {

					} finally {
						firstDialog = null;
						dialog = null;
					}

					Constants.READY = true;
					Constants.connectionfailedDialog(MapScreenActivity.this,
							Constants.ERROR);
				}
				updatingMapText.setVisibility(View.INVISIBLE);
			}

			@Override
			public void onFailure(Call<com.valrinia.restmodel.PassengerCompassModel> call, Throwable t) {
				t.printStackTrace();
				updatingMapText.setVisibility(View.INVISIBLE);
				Constants.READY = true;
				// disable progressdialog when getting response from server
				try {
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
					}

					if (firstDialog != null && firstDialog.isShowing()) {
						firstDialog.dismiss();
					}

				} catch (IllegalArgumentException e) {

				} catch (Exception e) {

				} finally {
					firstDialog = null;
					dialog = null;
				}
				System.out
						.println("errorrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrrr    "
								+ t.getMessage());
				Constants.connectionfailedDialog(MapScreenActivity.this,
						Constants.ERROR);

			}
		});
	}

	private void RetriveDriverStatusTask() {

		System.out.println("map screen driver availability calling time      "
				+ DateFormat.getDateTimeInstance().format(new Date()));
		GitApiInterface service = RestClient.getClient();
		Call<DriverAvailabilityModel> call = service.getDriverAvailability(
				"st_DriverAvailabilitySel",
				Constants.USER_MODEL.getBusinessId(),
				Constants.USER_MODEL.getDriverId());

		call.enqueue(new Callback<DriverAvailabilityModel>() {

			@Override
			public void onResponse(Call<DriverAvailabilityModel> call,
					Response<DriverAvailabilityModel> response) {
				Log.d("driver status",
						"Status Code = " + response.code() + "    " + response
								+ "   " + call + "   "
								+ String.valueOf(response.body()));

				if (response.isSuccess()) {
					// request successful (status code 200, 201)
					DriverAvailabilityModel json = response.body();
					Log.d("driver status", "response = "
							+ DateFormat.getDateTimeInstance().format(
									new Date())
							+ "     "
							+ new Gson().toJson(response.body()));
					Log.d("driver status",
							"Items = " + json.isDriverAvailability());
					if (json.isDriverAvailability()) {
						Constants.COMPASS_TOGGLE_COUNTER = 1;
						bookBar.setImageResource(R.drawable.my_booking_orange);
					} else {
						Constants.COMPASS_TOGGLE_COUNTER = 0;
						bookBar.setImageResource(R.drawable.my_booking_red);
					}
				} else {
					Constants.connectionfailedDialog(MapScreenActivity.this,
							Constants.ERROR);
				}
			}

			@Override
			public void onFailure(Call<DriverAvailabilityModel> call,
					Throwable t) {
				t.printStackTrace();
				Constants.connectionfailedDialog(MapScreenActivity.this,
						Constants.ERROR);
			}
		});
	}

}
