/*
 * Shows the quotes for the booking id held in Constants.RESPONSE_QUOTE, fetched through RestClient
 * and filtered live against each item's business description as text is typed into nameText.
 * onResume picks the route. A recorded Home press restarts from PusherInitializationActivity. A
 * connected MAP_PUSHER with a known phone builds the list. Otherwise DisconnectService starts and
 * the setup screen reopens after one second. The "home" flag in the "MyLoginPrefsFile" preferences
 * is cleared in onCreate and set by the HomeWatcher callbacks, so it carries a Home press across
 * to the next onResume. Both back paths reset shared Constants fields and return to
 * MapScreenActivity with a stored menu choice.
 */
package com.valrinia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pusher.client.connection.ConnectionState;
import com.valrinia.R;
import com.valrinia.adapter.QuoteNowAdapter;
import com.valrinia.adapter.SwipeListView;
import com.valrinia.model.BookingModel;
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

public class QuoteNowActivity extends Activity implements SwipeListView.SwipeListViewCallback {

	/**
	 * Callback handed to SwipeListView in onResume; unlike this activity's own callback methods,
	 * its item click opens BookingStatusActivity.
	 */
	SwipeListView.SwipeListViewCallback listener;
	CustomEditText nameText;
	RelativeLayout headerLayout;
	public ListView list;
	/**
	 * Bounds of the last pressed header icon, recorded on ACTION_DOWN by both icon touch
	 * listeners.
	 */
	Rect rect;
	Typeface regularFont, boldFont, italicFont;
	ImageView backBtn;
	ImageView searchIcon;
	TextView headerName, noResult;

	QuoteNowAdapter m_Adapter;
	/**
	 * Result of the latest filter pass; it is replaced by a new list on each text change rather
	 * than cleared, so a list already given to an adapter is not changed under it.
	 */
	ArrayList<BookingModel> arrayList = new ArrayList<BookingModel>();

	ProgressDialog dialog;
	/**
	 * quoteList holds the full server result, while shownList is whatever the adapter currently
	 * displays; item clicks index into shownList, so it must be reassigned whenever a new adapter
	 * is set.
	 */
	List<BookingModel> quoteList;
	List<BookingModel> shownList;
	TextWatcher quoteWatcher;

	HomeWatcher mHomeWatcher;
	SharedPreferences LoginDetailPref;
	SharedPreferences.Editor loginDetailPref_editor;

	/**
	 * Takes the window token from getCurrentFocus(), so some view in the activity must have focus
	 * when this is called.
	 */
	public static void hideSoftKeyboard(Activity activity) {
		InputMethodManager inputMethodManager = (InputMethodManager) activity
				.getSystemService(Activity.INPUT_METHOD_SERVICE);
		inputMethodManager.hideSoftInputFromWindow(activity
						.getCurrentFocus().getWindowToken(),
				0);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);



			setContentView(R.layout.quote_now_activity);



		// Preferences file shared by name with other screens; "home" is reset to false here so
		// that only a Home press made after this screen opens triggers the restart in onResume.
		LoginDetailPref = getSharedPreferences("MyLoginPrefsFile",
				MODE_PRIVATE);
		loginDetailPref_editor = LoginDetailPref.edit();

		loginDetailPref_editor.putBoolean("home", false);
		loginDetailPref_editor.apply();

		// Short and long Home presses are treated alike; both persist "home" as true for onResume
		// to read when the user returns.
		mHomeWatcher = new HomeWatcher(this);
		mHomeWatcher
				.setOnHomePressedListener(new HomeWatcher.OnHomePressedListener() {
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

		// Must run before layoutdimensions and the listener setup below, because they use the view
		// fields this call assigns.
		initializeviews();
		layoutdimensions();

		backBtn.setImageResource(R.drawable.ic_back);
		headerName.setText("Quotes");
		searchIcon.setVisibility(View.INVISIBLE);

		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(nameText.getWindowToken(),
						0);

				// QUOTE_TO_MAP picks the map screen's menu: true stores Constants.MAP with
				// BACK_TO_MAP_OR_BOOKING_GRID false, otherwise Constants.BOOKING with it true.
				if (Constants.QUOTE_TO_MAP) {

					Constants.BACK_TO_MAP_OR_BOOKING_GRID = false;

					loginDetailPref_editor
							.putInt("menu", Constants.MAP);

				} else {

					Constants.BACK_TO_MAP_OR_BOOKING_GRID = true;

					loginDetailPref_editor.putInt("menu",
							Constants.BOOKING);
				}
				loginDetailPref_editor.apply();

				// Clears the shared navigation state so the map screen starts with no selected
				// booking, pin or place; onBackPressed performs the same reset, so keep the two in
				// step.
				Constants.QUOTE_TO_MAP = false;
				Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
				Constants.FAVORITE_MODEL = null;
				Constants.RESPONSE_BOOK_NOW = "0";
				Constants.PLACE_FROM_MODEL = null;
				Constants.PIN_CLICK_LATI = 0.0;
				Constants.PIN_CLICK_LONGI = 0.0;
				Constants.BOOKING_STATUS_UPDATE = false;
				Constants.BACK_FROM_BOOKING_MODEL = false;
				Constants.BOOKING_MODEL = null;

				Intent mapscreen = new Intent(QuoteNowActivity.this,
						MapScreenActivity.class);

				// CLEAR_TOP removes activities above an existing MapScreenActivity in the task
				// instead of stacking another copy on top.
				mapscreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(mapscreen);
				finish();

				overridePendingTransition(R.anim.backleft,
						R.anim.backright);

			}
		});

		backBtn.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Press feedback: ACTION_DOWN darkens the icon with a black filter of alpha 75 and
				// ACTION_UP clears it; returning false leaves the click listener free to fire.
				if (event.getAction() == MotionEvent.ACTION_UP) {
					backBtn.setColorFilter(Color.argb(0, 0, 0, 0));
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					backBtn.setColorFilter(Color.argb(75, 0, 0, 0));
					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
							v.getBottom());

				}

				return false;
			}
		});

		searchIcon.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_UP) {
					searchIcon.setColorFilter(Color.argb(0, 0, 0, 0));
				} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
					searchIcon.setColorFilter(Color.argb(75, 0, 0, 0));

					rect = new Rect(v.getLeft(), v.getTop(), v.getRight(),
							v.getBottom());

				}

				return false;
			}
		});

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Paired with stopWatch in onPause, so Home presses are only watched while this screen is
		// in front.
		mHomeWatcher.startWatch();

		// A Home press recorded since onCreate restarts the whole flow in a cleared task instead
		// of showing quotes.
		if (LoginDetailPref.getBoolean("home", false)) {

			Intent passIntent = new Intent(this,
					PusherInitializationActivity.class);
			passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(passIntent);
			finish();
			overridePendingTransition(R.anim.left, R.anim.right);
		} else if (Constants.phone != null
				&& Constants.MAP_PUSHER != null
				&& Constants.MAP_PUSHER.getConnection() != null
				&& Constants.MAP_PUSHER.getConnection().getState() != ConnectionState.DISCONNECTING
				&& Constants.MAP_PUSHER.getConnection().getState() != ConnectionState.DISCONNECTED) {

			// USER_MODEL can be null here, so it is rebuilt from the stored login values, with ids
			// defaulting to "0" and other fields to "". QuotesAsync reads getPersonId from it, so
			// this must happen before the fetch.
			if (Constants.USER_MODEL == null) {

				Constants.USER_MODEL = new UserModel();

				Constants.USER_MODEL.setFullName(LoginDetailPref.getString(
						"fullName", ""));
				Constants.USER_MODEL.setIsUser(LoginDetailPref.getString(
						"isUser", ""));
				Constants.USER_MODEL.setIsDriver(LoginDetailPref.getString(
						"isDriver", ""));
				Constants.USER_MODEL.setIsBusinessContact(LoginDetailPref
						.getString("isBusinessContact", ""));
				Constants.USER_MODEL
						.setDefaultMapRefreshRate(LoginDetailPref.getString(
								"defaultMapRefreshRate", ""));
				Constants.USER_MODEL.setSIPAddress(LoginDetailPref.getString(
						"sipAddress", ""));
				Constants.USER_MODEL.setDriverId(LoginDetailPref.getString(
						"driverId", "0"));
				Constants.USER_MODEL.setBusinessId(LoginDetailPref.getString(
						"businessId", "0"));
				Constants.USER_MODEL.setRating(LoginDetailPref.getString(
						"rating", ""));
				Constants.USER_MODEL.setPersonId(LoginDetailPref.getString(
						"personId", "0"));
				Constants.USER_MODEL.setCommentCount(LoginDetailPref.getString(
						"commentCount", ""));
				Constants.USER_MODEL.setTelephone(LoginDetailPref.getString(
						"telephone", ""));
				Constants.USER_MODEL.setDriverTelephone(LoginDetailPref
						.getString("driverTelephone", ""));
			}

			Constants.OTHER_CLASS = true;

			// When QUOTE_BACK is set, this screen closes at once without loading; the item click
			// below clears it before opening the status screen.
			if (Constants.QUOTE_BACK) {
				finish();
			} else {

				listener = new SwipeListView.SwipeListViewCallback() {

					@Override
					public ListView getListView() {
						return list;
					}

					@Override
					public void onSwipeItem(boolean isRight, int position) {

						m_Adapter.onSwipeItem(isRight, position);

					}

					@Override
					public void onItemClickListener(ListAdapter adapter,
													int position) {

						// position indexes shownList, which backs the current adapter and may be
						// either the full or the filtered list.
						Constants.BOOKING_MODEL = shownList.get(position);

						// The chosen booking is given entity type "16" and stored in Constants
						// before the status screen opens.
						Constants.BOOKING_MODEL.setEntityType("16");

						Constants.VIEW_MAP_SHOW = true;

						loginDetailPref_editor.putInt("menu",Constants.BOOKING);
						loginDetailPref_editor.apply();

						Constants.QUOTE_BACK = false;

						Intent status = new Intent(QuoteNowActivity.this,
								BookingStatusActivity.class);
						status.putExtra("quote", "no");
						startActivity(status);
						overridePendingTransition(R.anim.left, R.anim.right);


					}
				};
				SwipeListView l = new SwipeListView(this, listener);
				l.exec();

				// onResume runs on every return to this screen, so the previous watcher is removed
				// first; otherwise each resume would stack another watcher on nameText.
				if (quoteWatcher != null) {
					nameText.removeTextChangedListener(quoteWatcher);
				}
				quoteWatcher = new TextWatcher() {

					public void onTextChanged(CharSequence cs, int arg1,
											  int arg2, int arg3) {
						// Case-insensitive substring match on the business description. Example:
						// descriptions "Alpha Cabs" and "Beta" with typed "AL" give "al", keeping
						// only "Alpha Cabs"; empty text copies the full list. With no quotes
						// loaded, arrayList keeps its previous contents and the adapter is rebuilt
						// from it anyway.
						if (quoteList != null && quoteList.size() > 0) {
							String charText = cs.toString().toLowerCase(
									Locale.getDefault());

							arrayList = new ArrayList<BookingModel>();

							if (charText.length() == 0) {
								arrayList.addAll(quoteList);

							} else {
								for (BookingModel wp : quoteList) {
									if (wp.getBusinessDescription()
											.toLowerCase(Locale.getDefault())
											.contains(charText)) {
										arrayList.add(wp);
									}
								}
							}
						}

						shownList = arrayList;
						// A fresh adapter is built for every text change and receives the filtered
						// list together with PUSHER_ONLINE_LIST.
						m_Adapter = new QuoteNowAdapter(
								QuoteNowActivity.this, arrayList,
								Constants.PUSHER_ONLINE_LIST,list);
						list.setAdapter(m_Adapter);

					}

					@Override
					public void beforeTextChanged(CharSequence arg0, int arg1,
												  int arg2, int arg3) {

					}

					@Override
					public void afterTextChanged(Editable arg0) {

					}
				};
				nameText.addTextChangedListener(quoteWatcher);

				TextView.OnEditorActionListener EditorListener = new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
												  KeyEvent event) {
						// Only the Done action hides the keyboard and consumes the event; other
						// actions return false and get default handling.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(nameText.getWindowToken(),
									0);
							return true;
						}
						return false;
					}
				};

				nameText.setOnEditorActionListener(EditorListener);

				// The header colour acts as the connectivity indicator: primary colour when
				// online, red when offline, and quotes are only fetched when online.
				if (Constants.isConnected(this)) {
					headerLayout.setBackgroundColor(getResources()
							.getColor(R.color.colorPrimary));




					QuotesAsync();
				} else {
					headerLayout.setBackgroundColor(Color.RED);
					Constants.connectionfailedDialog(this, getResources()
							.getString(R.string.internet_failed));

				}
			}

		} else {

			// Without a usable Pusher connection, DisconnectService is started and the setup
			// screen is reopened after 1000 ms.
			Intent disconnect = new Intent(this, DisconnectService.class);
			startService(disconnect);

			System.out.println("  quote book screen status screennnnnnnnnnn");
			// onResume already runs on the UI thread, so this Runnable runs at once and the
			// Handler is bound to the main looper.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Restart from the pusher setup screen after one second
					Handler handler = new Handler();
					handler.postDelayed(new Runnable() {
						@Override
						public void run() {
							Intent passIntent = new Intent(QuoteNowActivity.this,
									PusherInitializationActivity.class);
							passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							passIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
							passIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							startActivity(passIntent);
							finish();
							overridePendingTransition(R.anim.left, R.anim.right);
						}
					}, 1000);
				}
			});

		}


		// Registered on every resume and removed in onPause, so the three receivers act only while
		// this screen is in front.
		LocalBroadcastManager.getInstance(this).registerReceiver(
				cabToastReceiver, new IntentFilter("cabCall"));

		LocalBroadcastManager.getInstance(this).registerReceiver(
				mInternetReceiver, new IntentFilter("internet"));

		LocalBroadcastManager.getInstance(this).registerReceiver(
				cabTryAgainReceiver, new IntentFilter("cabTryAgain"));
	}

	/**
	 * Handles "cabCall": when online, shows a toast naming the "name" extra; otherwise turns the
	 * header red and shows the connection dialog.
	 */
	private BroadcastReceiver cabToastReceiver = new BroadcastReceiver() {

		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {

			if (Constants.isConnected(context)) {

				headerLayout.setBackgroundColor(getResources().getColor(
						R.color.colorPrimary));

				Constants.customToast(
						QuoteNowActivity.this,
						"We are calling " + intent.getStringExtra("name")
								+ " now.").show();

			} else {

				headerLayout.setBackgroundColor(Color.RED);

				Constants.connectionfailedDialog(context, getResources()
						.getString(R.string.internet_failed));
			}
		}
	};

	/**
	 * Handles "internet": the "status" extra sets the header colour, and a missing extra counts as
	 * offline because the default is false.
	 */
	private BroadcastReceiver mInternetReceiver = new BroadcastReceiver() {

		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getBooleanExtra("status", false)) {

				headerLayout.setBackgroundColor(getResources().getColor(
						R.color.colorPrimary));
			} else {

				headerLayout.setBackgroundColor(Color.RED);
			}
		}
	};

	/**
	 * Handles "cabTryAgain": when online, forwards the "person" and "booking" extras to
	 * CabTryingActivity.
	 */
	private BroadcastReceiver cabTryAgainReceiver = new BroadcastReceiver() {

		@SuppressLint("NewApi")
		@Override
		public void onReceive(Context context, Intent intent) {

			if (Constants.isConnected(context)) {

				headerLayout.setBackgroundColor(getResources().getColor(
						R.color.colorPrimary));

				Intent cabIntent = new Intent(getApplicationContext(),
						CabTryingActivity.class);

				cabIntent.putExtra("person", intent.getStringExtra("person"));
				cabIntent.putExtra("booking", intent.getStringExtra("booking"));
				startActivity(cabIntent);

			} else {

				headerLayout.setBackgroundColor(Color.RED);

				Constants.connectionfailedDialog(context, getResources()
						.getString(R.string.internet_failed));
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		mHomeWatcher.stopWatch();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				cabToastReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				cabTryAgainReceiver);
		LocalBroadcastManager.getInstance(this).unregisterReceiver(
				mInternetReceiver);
	}

	/**
	 * Binds the view fields used across the class and loads the Lato fonts from assets; only the
	 * regular face is applied here.
	 */
	public void initializeviews() {

		headerLayout = (RelativeLayout) findViewById(R.id.quote_header);
		backBtn = (ImageView) findViewById(R.id.back_new);
		headerName = (TextView) findViewById(R.id.screen_name_new);
		searchIcon = (ImageView) findViewById(R.id.search_new);

		nameText = (CustomEditText) findViewById(R.id.name_editext);
		list = (ListView) findViewById(R.id.list);
		noResult=(TextView)findViewById(R.id.No_Quotes_Found);

		regularFont = Typeface.createFromAsset(getAssets(), "Lato-Regular_0.ttf");
		boldFont = Typeface.createFromAsset(getAssets(), "Lato-Bold.ttf");
		italicFont = Typeface.createFromAsset(getAssets(), "Lato-Italic.ttf");

		nameText.setTypeface(regularFont);
		headerName.setTypeface(regularFont);

	}

	/**
	 * Sets the header height to 8% of the display height, truncated to int; for example, 1920 px
	 * gives 153.6, stored as 153. The params object is changed in place while still in onCreate,
	 * before the first layout pass.
	 */
	public void layoutdimensions() {

		Display display = Constants.getDeviceDimension(this);

		ViewGroup.LayoutParams lp = headerLayout.getLayoutParams();
		lp.height = (int) (display.getHeight() * 0.08);

	}

	/**
	 * This activity's own callback methods are not the ones given to SwipeListView, which receives
	 * the listener field; item clicks are handled there.
	 */
	@Override
	public ListView getListView() {
		return list;
	}

	@Override
	public void onSwipeItem(boolean isRight, int position) {
		m_Adapter.onSwipeItem(isRight, position);
	}

	@Override
	public void onItemClickListener(ListAdapter adapter, int position) {

	}

	/**
	 * Walks the view tree recursively: every non-EditText view, containers included, hides the
	 * keyboard when touched and returns false so normal touch handling continues. Text boxes are
	 * skipped so touching them keeps the keyboard open.
	 */
	public void setupUI(View view) {

		// Set up touch listener for non-text box views to hide keyboard.
		if (!(view instanceof EditText)) {
			view.setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {

					hideSoftKeyboard(QuoteNowActivity.this);
					return false;
				}
			});
		}

		// If a layout container, iterate over children and seed recursion.
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View innerView = ((ViewGroup) view).getChildAt(i);
				setupUI(innerView);
			}
		}
	}



	@Override
	public void onBackPressed() {
		// super.onBackPressed finishes this activity first; the keyboard, menu and Constants reset
		// then mirror the back button's click handler.
		super.onBackPressed();

		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(nameText.getWindowToken(), 0);

		if (Constants.QUOTE_TO_MAP) {

			Constants.BACK_TO_MAP_OR_BOOKING_GRID = false;

			loginDetailPref_editor.putInt("menu", Constants.MAP);

		} else {

			Constants.BACK_TO_MAP_OR_BOOKING_GRID = true;

			loginDetailPref_editor.putInt("menu", Constants.BOOKING);
		}
		loginDetailPref_editor.apply();

		Constants.QUOTE_TO_MAP = false;
		Constants.PARTICULAR_BOOKING_SCREEN_MAP = false;
		Constants.FAVORITE_MODEL = null;
		Constants.RESPONSE_BOOK_NOW = "0";
		Constants.PLACE_FROM_MODEL = null;
		Constants.PIN_CLICK_LATI = 0.0;
		Constants.PIN_CLICK_LONGI = 0.0;
		Constants.BOOKING_STATUS_UPDATE = false;
		Constants.BACK_FROM_BOOKING_MODEL = false;
		Constants.BOOKING_MODEL = null;

		Intent mapscreen = new Intent(QuoteNowActivity.this,
				MapScreenActivity.class);

		mapscreen.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(mapscreen);
		finish();

		overridePendingTransition(R.anim.backleft,
				R.anim.backright);

	}

	/**
	 * Needs Constants.RESPONSE_QUOTE and Constants.USER_MODEL to be set, because it trims the
	 * first and reads the person id from the second.
	 */
	private void QuotesAsync() {
		String bookingId = Constants.RESPONSE_QUOTE.trim();

		// A new dialog is only created when none is showing, so repeated resumes do not stack
		// progress dialogs.
		if (dialog == null || !dialog.isShowing()) {
			dialog = new ProgressDialog(this);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setMessage("Loading Quotes...");
			dialog.setCancelable(false);
			dialog.show();
		}

		System.out.println(" quote now activity calling time      " + DateFormat.getDateTimeInstance().format(new Date()));

		RestClient.GitApiInterface service =
				RestClient.getClient();

		// quoteList is reset to empty, so typing before the response arrives filters nothing.
		quoteList = new ArrayList<BookingModel>();

		Call<com.valrinia.restmodel.BookingModel> call = service.getQuotes("st_DriverBookingSea",
				Constants.USER_MODEL.getPersonId(), bookingId, true,"20");

		// Retrofit on Android delivers these callbacks on the main thread, so the views can be
		// updated directly.
		call.enqueue(new Callback<com.valrinia.restmodel.BookingModel>() {
			@Override
			public void onResponse(Call<com.valrinia.restmodel.BookingModel> call, Response<com.valrinia.restmodel.BookingModel> response) {
				Log.d("QuoteNowActivity","Status Code = "+response.code()+"    "+response+"   "+call+"   "+response.body());

				if(response.isSuccess()){

					try {
						// Errors from dismissing are swallowed, and the dialog is nulled in
						// finally so that the next fetch creates a new one.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					} catch (final IllegalArgumentException e) {
					} catch (final Exception e) {
					} finally {
						dialog = null;
					}

					com.valrinia.restmodel.BookingModel bookingList = response.body();

					Log.d("QuoteNowActivity","response = "+DateFormat.getDateTimeInstance().format(new Date())+"     "+new Gson().toJson(response.body()));
					Log.d("QuoteNowActivity","Items = "+bookingList.getStBookingSel().size());

					quoteList = bookingList.getStBookingSel();

					// An empty result shows the "No Quotes Found" view and hides the list;
					// otherwise the full list becomes both the adapter data and shownList.
					if (quoteList.size() == 0) {

						noResult.setVisibility(View.VISIBLE);
						list.setVisibility(View.GONE);

					}else{

						noResult.setVisibility(View.GONE);

						shownList = quoteList;
						m_Adapter = new QuoteNowAdapter(QuoteNowActivity.this,
								quoteList, Constants.PUSHER_ONLINE_LIST, list);
						list.setAdapter(m_Adapter);
						list.setVisibility(View.VISIBLE);

					}



				}else{

					try {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					} catch (final IllegalArgumentException e) {
					} catch (final Exception e) {
					} finally {
						dialog = null;
					}

					// A non-success HTTP response only gets the generic Constants.ERROR dialog,
					// and the list is left as it was.
					Constants.connectionfailedDialog(QuoteNowActivity.this, Constants.ERROR);
				}
			}

			@Override
			public void onFailure(Call<com.valrinia.restmodel.BookingModel> call, Throwable t) {
				// A network or parsing failure gets the same dialog cleanup and error message as
				// an unsuccessful response.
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

				Constants.connectionfailedDialog(QuoteNowActivity.this, Constants.ERROR);

			}
		});

	}
}
