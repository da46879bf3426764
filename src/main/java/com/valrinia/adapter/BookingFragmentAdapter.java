/*
 * Adapts a list of bookings into swipeable rows for a passenger or a driver, and sends status
 * changes for the row the user has swiped. The rows read from the shared static list
 * Constants.BOOKING_LIST_DATA, which the constructor fills and which getBookings later replaces
 * with a fresh server result. onSwipeItem records the one row whose action buttons are shown;
 * getView then decodes that row's status into button labels and into the fields nextStatus and
 * furtherStatus. The button clicks read those fields, and either open a status screen or start
 * CancelBookingTask or bookingUpdateTask. Each task shows the shared progress dialog, calls the
 * web service, and on success reloads the list through getBookings.
 */
package com.valrinia.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valrinia.R;
import com.valrinia.activity.BookingPopupActivity;
import com.valrinia.activity.BookingStatusActivity;
import com.valrinia.activity.DriverBookingStatusActivity;
import com.valrinia.model.BookingModel;
import com.valrinia.picasso.Picasso;
import com.valrinia.restclient.RestClient;
import com.valrinia.util.CircleImageView;
import com.valrinia.util.Constants;
import com.valrinia.webservice.JSONMethods;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookingFragmentAdapter extends BaseAdapter {

	LayoutInflater inflater;
	Context mContext;
	/**
	 * Date range of the list on screen, passed again to getBookings whenever a task succeeds so
	 * the reload keeps the same range.
	 */
	String fromDate, toDate;
	/**
	 * One holder field shared by every getView call; it is overwritten each time a row is built.
	 */
	ViewHolder holder;
	private ArrayList<BookingModel> arrayList;
	private final int INVALID = -1;
	/**
	 * Progress dialog shared by getBookings and both tasks: a new one is created only when none is
	 * showing, and every completion path sets it back to null.
	 */
	ProgressDialog dialog = null;
	ListView listView;
	/**
	 * Pixel height of a laid-out row, written by the layout listener in getView; it stays 0 until
	 * the first layout pass and sizes the action buttons.
	 */
	int height = 0;

	/**
	 * Status codes decoded for the swiped row; the click listeners read these fields when clicked,
	 * not the values of the row they belong to, so they hold whatever getView last wrote for the
	 * swiped row.
	 */
	String nextStatus = null, furtherStatus = null, currentStatus = null;
	/**
	 * List position the tasks set before a request; getBookings scrolls back to it after the
	 * reload.
	 */
	int positionSelected;
	/**
	 * Presence keys of people who are online; getView adds a colored border to the avatar when the
	 * row's key is in this list.
	 */
	ArrayList<String> onlineList;
	/**
	 * Position of the single row whose action buttons are visible, or -1 when no row has been
	 * swiped.
	 */
	private int BOOK_POS = -1;

	/**
	 * Publishes the given list as the shared Constants.BOOKING_LIST_DATA, which is what getCount,
	 * getItem and getView read, and also keeps its own copy in arrayList.
	 */
	public BookingFragmentAdapter(final Context context,
			List<BookingModel> list, String from, String to,
			ListView listView, ArrayList<String> onlineList) {
		super();
		this.mContext = context;
		Constants.BOOKING_LIST_DATA = list;
		arrayList = new ArrayList<BookingModel>();
		arrayList.addAll(list);
		fromDate = from;
		this.onlineList = onlineList;
		toDate = to;
		this.listView = listView;
		 // On SDK levels above 8 this sets a StrictMode thread policy that permits everything, so
		 // disk and network calls on the calling thread are not flagged.
		 if (Build.VERSION.SDK_INT > 8) {
	            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
	                    .permitAll().build();

	            StrictMode.setThreadPolicy(policy);
		 }
	}

	/**
	 * A swipe that is not to the right selects the row so its buttons show; a swipe to the right
	 * clears the selection only when it is the selected row, so swiping right on another row
	 * leaves the first row open. The refresh is posted to the UI thread because callers may run on
	 * another thread.
	 */
	public void onSwipeItem(final boolean dismissRight, final int position) {
		if(!dismissRight)
			BOOK_POS = position;
		else {
			if(BOOK_POS == position)
				BOOK_POS = -1;	
		}
		((Activity) mContext).runOnUiThread(new Runnable() {
			public void run() {
				notifyDataSetChanged();
				listView.invalidateViews();
			}
		});
		
	}
	
	/**
	 * Views of one inflated row; delete and deleteNext are the two action buttons, and line is the
	 * divider shown between them.
	 */
	public class ViewHolder {
		TextView name, estimatedCost, dateTime, fromLocation,
				delete, deleteNext, toLocation;
		RelativeLayout mainLayout;
		CircleImageView icon;
		View line;
		View statusStrip;
	}

	/**
	 * Counts the shared static list rather than arrayList, so the count changes as soon as
	 * getBookings replaces that list.
	 */
	@Override
	public int getCount() {
		return Constants.BOOKING_LIST_DATA.size();
	}

	@Override
	public BookingModel getItem(int position) {

		return Constants.BOOKING_LIST_DATA.get(position);

	}

	@Override
	public long getItemId(int position) {

		return position;

	}

	/**
	 * Builds a row for the shared list entry at position: texts by user role, a formatted cost, an
	 * avatar and online border, a colored status strip and, only for BOOK_POS, the action buttons
	 * with their click handlers.
	 */
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		// Because rowView starts as null, every call inflates a new row and holder; the passed-in
		// view is not reused.
		View rowView = null;
		if (rowView == null) {
			inflater = ((Activity) mContext).getLayoutInflater();
			rowView = inflater.inflate(R.layout.favorite_listrow, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) rowView.findViewById(R.id.favorite_name);
			holder.line = (View) rowView.findViewById(R.id.delete_favorite_line);
			holder.icon = (CircleImageView) rowView
					.findViewById(R.id.favorite_list_image);
			holder.delete = (TextView) rowView.findViewById(R.id.delete_favorite);
			holder.deleteNext = (TextView) rowView
					.findViewById(R.id.delete_favorite_next);
			holder.fromLocation = (TextView) rowView
					.findViewById(R.id.favorite_location);
			holder.estimatedCost = (TextView) rowView
					.findViewById(R.id.favorite_estimated_cost);
			holder.dateTime = (TextView) rowView
					.findViewById(R.id.favorite_date_time);
			holder.toLocation = (TextView) rowView
					.findViewById(R.id.favorite_location_to);
			holder.statusStrip = (View) rowView.findViewById(R.id.status_strip);
			holder.mainLayout = (RelativeLayout) rowView
					.findViewById(R.id.booking_fragment_list_row);
			rowView.setTag(holder);
		} else {
			holder = (ViewHolder) rowView.getTag();
		}

		// A driver sees the passenger description and the single required date-time field; anyone
		// else sees the business description with the separate date and time joined by a space, or
		// an empty text when either part fails checkString.
		if (Constants.checkString(Constants.USER_MODEL.getIsDriver())
				&& Constants.USER_MODEL.getIsDriver().toLowerCase()
						.equalsIgnoreCase("true")) {
			holder.name.setText(Constants.BOOKING_LIST_DATA.get(position)
					.getPassengerDescription());

			if (Constants.checkString(Constants.BOOKING_LIST_DATA.get(position)
					.getRequiredDateTime())) {

				holder.dateTime.setText(Constants.BOOKING_LIST_DATA
						.get(position).getRequiredDateTime());

			} else {

				holder.dateTime.setText("");

			}

		} else {

			holder.name.setText(Constants.BOOKING_LIST_DATA.get(position)
					.getBusinessDescription());

			if (Constants.checkString(Constants.BOOKING_LIST_DATA
					.get(position).getRequiredDate())
					&& Constants.checkString(Constants.BOOKING_LIST_DATA
							.get(position).getRequiredTime())) {
				holder.dateTime.setText(Constants.BOOKING_LIST_DATA
						.get(position).getRequiredDate()
						+ " "
						+ Constants.BOOKING_LIST_DATA.get(position)
								.getRequiredTime());
			} else {
				
				holder.dateTime.setText("");
				
			}
		}

		if (Constants.checkString(Constants.BOOKING_LIST_DATA
				.get(position).getStartAddress())) {
			holder.fromLocation.setText(Constants.BOOKING_LIST_DATA
					.get(position).getStartAddress());
		} else {
			holder.fromLocation.setText("");
		}

		if (Constants.checkString(Constants.BOOKING_LIST_DATA
				.get(position).getEndAddress())) {
			holder.toLocation.setText(Constants.BOOKING_LIST_DATA
					.get(position).getEndAddress());
		} else {
			holder.toLocation.setText("");
		}

		// Formats the estimated cost to exactly two decimals, rounding on the third decimal digit;
		// any parsing exception falls back to "0.00".
		if (Constants.checkString(Constants.BOOKING_LIST_DATA
				.get(position).getEstimatedCost())) {
			try {
				// The filter works on edits to the view's text; the setText calls below do not
				// pass through it.
				holder.estimatedCost
						.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(
								7, 2) });

				String formated_cost = Constants.BOOKING_LIST_DATA
						.get(position).getEstimatedCost();

				// The zero spellings "0", "0.0" and "0.00" all show as "0.00".
				if (!formated_cost.equalsIgnoreCase("0")
						&& !formated_cost.equalsIgnoreCase("0.0")
						&& !formated_cost.equalsIgnoreCase("0.00")) {
					if (formated_cost.contains(".")) {
						int index = formated_cost.lastIndexOf(".");
						System.out.println("index is     " + index + "   "
								+ formated_cost.length());
						// The position of the last dot decides the case: "12.5" has its dot at
						// length-2 and shows "12.50", while "12.50" has its dot at length-3 and
						// shows unchanged.
						if (index == formated_cost.length() - 2) {
							holder.estimatedCost.setText(formated_cost + "0");
						} else if (index == formated_cost.length() - 3) {
							holder.estimatedCost.setText(formated_cost);
						} else {

							// A third decimal digit of 5 or more rounds up; 4 or lower falls
							// through to plain truncation. A non-digit here throws, and
							// the catch below shows "0.00".
							if (Integer.parseInt(String.valueOf(formated_cost
									.charAt(index + 3))) >= 5
									&& Integer.parseInt(String
											.valueOf(formated_cost.charAt(index
													+ 3))) <= 9) {
								// Example: "12.345" keeps "12.34", and because the third digit is
								// 5 it adds .011, giving about 12.351, which the cut to two
								// decimals below shows as "12.35". Adding .011 rather than .01
								// keeps the sum from landing just under the next cent after the
								// cut.
								Double val = Double
										.parseDouble(formated_cost.substring(0,
												index + 3)) + .011;
								// Formats the rounded double the same way as the raw text: pad one
								// decimal with "0", keep two, or cut anything longer to two.
								int valIndex = String.valueOf(val).lastIndexOf(".");
								if (valIndex == String.valueOf(val).length() - 2) {
									holder.estimatedCost.setText(val + "0");
								} else if (valIndex == String.valueOf(val)
										.length() - 3) {
									holder.estimatedCost.setText(String
											.valueOf(val));
								} else {
									holder.estimatedCost.setText(String
											.valueOf(val).substring(0,
													valIndex + 3));
								}

							} else {
								// A third digit of 4 or less only truncates, so "12.344" shows
								// "12.34".
								holder.estimatedCost
										.setText(formated_cost.substring(0,
												index + 3));
							}

						}
					} else {
						// A cost without a dot gets ".00" appended, so "12" shows "12.00".
						holder.estimatedCost.setText(formated_cost + ".00");
					}
				} else {
					holder.estimatedCost.setText("0.00");
				}
			} catch (Exception e) {
				e.printStackTrace();
				holder.estimatedCost.setText("0.00");

			}

		} else {
			holder.estimatedCost.setText("0.00");
		}
		Picasso.with(mContext).setIndicatorsEnabled(true);
		// A passenger's avatar is keyed "businessId_driverId" under IMAGE_URL, and the driver
		// counts as online when the key "businessId_driverId_0_0_0" is in onlineList. For example,
		// business 3 and driver 7 load IMAGE_URL + "3_7" and look for "3_7_0_0_0".
		if (Constants.checkString(Constants.USER_MODEL.getIsUser())
				&& Constants.USER_MODEL.getIsUser().toLowerCase()
						.equalsIgnoreCase("true")) {
			if (Constants.BOOKING_LIST_DATA != null) {
				Picasso.with(mContext)
						.load(Constants.IMAGE_URL
								+ Constants.BOOKING_LIST_DATA.get(position)
										.getBusinessId()
								+ "_"
								+ Constants.BOOKING_LIST_DATA.get(position)
										.getDriverId()).error(R.drawable.dummy_user)
						.placeholder(R.drawable.dummy_user).into(holder.icon);
				if (onlineList != null
						&& onlineList.contains(Constants.BOOKING_LIST_DATA
							.get(position).getBusinessId()
							+ "_"
							+ Constants.BOOKING_LIST_DATA.get(position)
									.getDriverId() + "_0_0_0")) {

					holder.icon.setBorderColor(mContext.getResources()
							.getColor(R.color.colorPrimary));
				} else {
					holder.icon.setBorderColor(mContext.getResources()
							.getColor(R.color.windowBackground));
				}

			} else {
				holder.icon.setBorderColor(mContext.getResources().getColor(
						R.color.windowBackground));
			}

		} else {
			// Any other role loads the passenger avatar keyed "0_0_personId"; the online key is
			// "0_0_personId_0_0". For example, person 42 gives "0_0_42" and "0_0_42_0_0".
			if (Constants.BOOKING_LIST_DATA != null) {
				Picasso.with(mContext)
						.load(Constants.IMAGE_URL
								+ 0
								+ "_"
								+ 0
								+ "_"
								+ Constants.BOOKING_LIST_DATA.get(position)
										.getPersonId()).error(R.drawable.dummy_user)
						.placeholder(R.drawable.dummy_user).into(holder.icon);

				if (onlineList != null
						&& onlineList.contains("0_0_"
							+ Constants.BOOKING_LIST_DATA.get(position)
									.getPersonId() + "_0_0")) {
					holder.icon.setBorderColor(mContext.getResources()
							.getColor(R.color.colorPrimary));
				} else {
					holder.icon.setBorderColor(mContext.getResources()
							.getColor(R.color.windowBackground));
				}
			} else {
				holder.icon.setBorderColor(mContext.getResources().getColor(
						R.color.windowBackground));
			}

		}
		// The border is 5 wide in every case; only its color marks the person as online.
		holder.icon.setBorderWidth(5);
		final View finalView = rowView;
		// Measures the row once it has been laid out; the listener removes itself on the first
		// callback, so it records the height only once per row.
		ViewTreeObserver vto = rowView.getViewTreeObserver();

		if (vto.isAlive()) {
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					finalView.getViewTreeObserver()
							.removeOnGlobalLayoutListener(this);
					height = finalView.getHeight();
				}
			});
		}

		// Colors the strip by status code: "0" is #E4D500, "2" is #CE0000, 25 or 29 is #ff9600,
		// other values from 1 to 24 are #50DE00, and anything else is #000000. Statuses past "0"
		// and "2" go through Integer.parseInt, so they must be numeric text.
		if (Constants.checkString(Constants.BOOKING_LIST_DATA
				.get(position).getEntityStatus())) {
			final String status = Constants.BOOKING_LIST_DATA
					.get(position).getEntityStatus();

			if (Constants.checkString(Constants.USER_MODEL.getIsUser())
					&& Constants.USER_MODEL.getIsUser().toLowerCase()
							.equalsIgnoreCase("true")) {
				// For a passenger only, status "0" on an entity of type "8" takes #808080 instead
				// of the usual "0" color.
				if (status.equalsIgnoreCase("0")
						&& Constants.checkString(Constants.BOOKING_LIST_DATA
								.get(position).getEntityType())
						&& Constants.BOOKING_LIST_DATA.get(position)
								.getEntityType().equalsIgnoreCase("8")) {
					holder.statusStrip.setBackgroundColor(Color
							.parseColor("#808080"));
				} else {

					if (status.equalsIgnoreCase("0")) {
						holder.statusStrip.setBackgroundColor(Color
								.parseColor("#E4D500"));
					} else if (status.equalsIgnoreCase("2")) {
						holder.statusStrip.setBackgroundColor(Color
								.parseColor("#CE0000"));
					} else if (Integer.parseInt(status) == 25
							|| Integer.parseInt(status) == 29) {
						holder.statusStrip.setBackgroundColor(Color
								.parseColor("#ff9600"));
					} else if (Integer.parseInt(status) >= 1
							&& Integer.parseInt(status) <= 24) {
						holder.statusStrip.setBackgroundColor(Color
								.parseColor("#50DE00"));
					} else {
						holder.statusStrip.setBackgroundColor(Color
								.parseColor("#000000"));
					}
				}
			} else {

				// Drivers use the same status-to-color table, but without the entity type "8"
				// exception.
				if (status.equalsIgnoreCase("0")) {
					holder.statusStrip.setBackgroundColor(Color
							.parseColor("#E4D500"));
				} else if (status.equalsIgnoreCase("2")) {
					holder.statusStrip.setBackgroundColor(Color
							.parseColor("#CE0000"));
				} else if (Integer.parseInt(status) == 25
						|| Integer.parseInt(status) == 29) {
					holder.statusStrip.setBackgroundColor(Color
							.parseColor("#ff9600"));
				} else if (Integer.parseInt(status) >= 1
						&& Integer.parseInt(status) <= 24) {
					holder.statusStrip.setBackgroundColor(Color
							.parseColor("#50DE00"));
				} else {
					holder.statusStrip.setBackgroundColor(Color
							.parseColor("#000000"));
				}
			}

		}

		// Only the swiped row gets visible buttons; every other row hides both buttons and the
		// divider, and those rows leave nextStatus and furtherStatus unchanged.
		if (BOOK_POS == position) {

			if (Constants.checkString(Constants.BOOKING_LIST_DATA
					.get(position).getEntityStatus())) {
				int current_status = Integer
						.parseInt(Constants.BOOKING_LIST_DATA.get(position)
								.getEntityStatus());

				// Scans BOOKING_STATUS_ARRAY from its last entry down and keeps the first entry
				// that is not greater than the status, or "0" when none fits. When the status is
				// below an entry, the modulo leaves it as it is. With an array ending in 8 and 16,
				// status 12 gives 12/16 = 0, keeps 12, then 12/8 = 1, so currentStatus becomes
				// "8". Status 0 always yields "0".
				for (int count = Constants.BOOKING_STATUS_ARRAY.length - 1; count >= 0; count--) {

					if (current_status / Constants.BOOKING_STATUS_ARRAY[count] > 0) {
						currentStatus = String
								.valueOf(Constants.BOOKING_STATUS_ARRAY[count]);
						break;
					} else {
						current_status = current_status
								% Constants.BOOKING_STATUS_ARRAY[count];
						currentStatus = "0";
					}

				}
				// Driver buttons: a pair of buttons offers the next two driver actions, each
				// carrying a code from DRIVER_BOOKING_STATUS_NUMBER, and a single full-height
				// "view" button sets nextStatus to Constants.zero so the click opens the driver
				// status screen.
				if (Constants.checkString(Constants.USER_MODEL.getIsDriver())
						&& Constants.USER_MODEL.getIsDriver().toLowerCase()
								.equalsIgnoreCase("true")) {

					if (currentStatus.equals("0")) {
						// Each half takes height/2 - 1, so with a 120 px row each button is 59 px,
						// which leaves room for the divider line.
						holder.delete.getLayoutParams().height = (height / 2) - 1;
						holder.deleteNext.getLayoutParams().height = (height / 2) - 1;
						holder.delete
								.setText(Constants.DRIVER_BOOKING_STATUS[0]);
						nextStatus = Constants.DRIVER_BOOKING_STATUS_NUMBER[0];
						holder.delete.setVisibility(View.VISIBLE);
						holder.line.setVisibility(View.VISIBLE);
						holder.deleteNext
								.setText(Constants.DRIVER_BOOKING_STATUS[1]);
						furtherStatus = Constants.DRIVER_BOOKING_STATUS_NUMBER[1];
						holder.deleteNext.setVisibility(View.VISIBLE);
					} else if (currentStatus.equals("1")) {
						holder.delete.getLayoutParams().height = (height / 2) - 1;
						holder.deleteNext.getLayoutParams().height = (height / 2) - 1;
						holder.delete
								.setText(Constants.DRIVER_BOOKING_STATUS[2]);
						holder.deleteNext
								.setText(Constants.DRIVER_BOOKING_STATUS[3]);
						nextStatus = Constants.DRIVER_BOOKING_STATUS_NUMBER[2];
						furtherStatus = Constants.DRIVER_BOOKING_STATUS_NUMBER[3];
						holder.delete.setVisibility(View.VISIBLE);
						holder.line.setVisibility(View.VISIBLE);
						holder.deleteNext.setVisibility(View.VISIBLE);
					} else if (currentStatus.equals("2")) {
						holder.delete.getLayoutParams().height = height;
						holder.delete.setText(mContext.getResources()
								.getString(R.string.view));
						nextStatus = Constants.zero;
						holder.delete.setVisibility(View.VISIBLE);
						holder.line.setVisibility(View.GONE);
						holder.deleteNext.setVisibility(View.GONE);
					} else if (currentStatus.equals("4")) {
						holder.delete.getLayoutParams().height = (height / 2) - 1;
						holder.deleteNext.getLayoutParams().height = (height / 2) - 1;
						holder.delete
								.setText(Constants.DRIVER_BOOKING_STATUS[3]);
						holder.deleteNext
								.setText(Constants.DRIVER_BOOKING_STATUS[6]);
						nextStatus = Constants.DRIVER_BOOKING_STATUS_NUMBER[3];
						furtherStatus = Constants.DRIVER_BOOKING_STATUS_NUMBER[6];
						holder.delete.setVisibility(View.VISIBLE);
						holder.line.setVisibility(View.VISIBLE);
						holder.deleteNext.setVisibility(View.VISIBLE);
					} else if (currentStatus.equals("8")) {
						holder.delete.getLayoutParams().height = (height / 2) - 1;
						holder.deleteNext.getLayoutParams().height = (height / 2) - 1;
						holder.delete
								.setText(Constants.DRIVER_BOOKING_STATUS[4]);
						holder.deleteNext
								.setText(Constants.DRIVER_BOOKING_STATUS[5]);
						nextStatus = Constants.DRIVER_BOOKING_STATUS_NUMBER[4];
						furtherStatus = Constants.DRIVER_BOOKING_STATUS_NUMBER[5];
						holder.delete.setVisibility(View.VISIBLE);
						holder.line.setVisibility(View.VISIBLE);
						holder.deleteNext.setVisibility(View.VISIBLE);
					} else if (currentStatus.equals("16")) {
						// At "16" the second button is "view", and furtherStatus becomes
						// Constants.zero, so a deleteNext click opens the driver status screen.
						holder.delete.getLayoutParams().height = (height / 2) - 1;
						holder.deleteNext.getLayoutParams().height = (height / 2) - 1;
						holder.delete
								.setText(Constants.DRIVER_BOOKING_STATUS[5]);
						holder.deleteNext.setText(mContext.getResources()
								.getString(R.string.view));
						nextStatus = Constants.DRIVER_BOOKING_STATUS_NUMBER[5];
						furtherStatus = Constants.zero;
						holder.delete.setVisibility(View.VISIBLE);
						holder.line.setVisibility(View.VISIBLE);
						holder.deleteNext.setVisibility(View.VISIBLE);
					} else if (currentStatus.equals("32")) {
						holder.delete.getLayoutParams().height = height;
						holder.delete.setText(mContext.getResources()
								.getString(R.string.view));
						nextStatus = Constants.zero;
						holder.delete.setVisibility(View.VISIBLE);
						holder.line.setVisibility(View.GONE);
						holder.deleteNext.setVisibility(View.GONE);
					} else if (currentStatus.equals("64")) {
						holder.delete.getLayoutParams().height = height;
						holder.delete.setText(mContext.getResources()
								.getString(R.string.view));
						nextStatus = Constants.zero;
						holder.delete.setVisibility(View.VISIBLE);
						holder.line.setVisibility(View.GONE);
						holder.deleteNext.setVisibility(View.GONE);
					} else if (currentStatus.equals("128")) {
						holder.delete.getLayoutParams().height = height;
						holder.delete.setText(mContext.getResources()
								.getString(R.string.view));
						nextStatus = Constants.zero;
						holder.delete.setVisibility(View.VISIBLE);
						holder.line.setVisibility(View.GONE);
						holder.deleteNext.setVisibility(View.GONE);
					} else {
						// Any other decoded status shows no driver buttons; nextStatus and
						// furtherStatus keep their earlier values.
						holder.delete.setVisibility(View.GONE);
						holder.line.setVisibility(View.GONE);
						holder.deleteNext.setVisibility(View.GONE);
					}

				} else if (Constants.checkString(Constants.USER_MODEL
						.getIsUser())
						&& Constants.USER_MODEL.getIsUser().equalsIgnoreCase(
								"true")) {
					// Passenger buttons: status "0" gives a single cancel-related button, "1"
					// gives a pair, "4" and "8" give one action, and every other value, including
					// "2", gives "view" with nextStatus "-1", which opens the booking status
					// screen.
					if (currentStatus.equals("0")) {
						holder.delete.getLayoutParams().height = height;
						// getBookingCancelled counts as cancelled when it is "true" or "1". A
						// cancelled booking of entity type "8" becomes viewable. Otherwise the
						// label is "Cancelled" or "Cancel" and nextStatus stays "0", which the
						// click handler treats as a cancel request only for bookings that are not
						// cancelled.
						if ((Constants.BOOKING_LIST_DATA.get(position)
								.getBookingCancelled().toLowerCase()
								.equalsIgnoreCase("true")
								|| Constants.BOOKING_LIST_DATA.get(position)
										.getBookingCancelled()
										.equalsIgnoreCase("1") ? true : false)) {
							if(Constants.checkString(Constants.BOOKING_LIST_DATA
                                .get(position).getEntityType()) && Constants.BOOKING_LIST_DATA
                                .get(position).getEntityType().equalsIgnoreCase("8")){
								holder.delete.setText(mContext.getResources()
		                                .getString(R.string.view));
		                        nextStatus =  "-1";
							}
							else {
								holder.delete.setText("Cancelled");
								nextStatus = currentStatus;
							}
						} else {
							holder.delete.setText("Cancel");
							nextStatus = currentStatus;
						}
						holder.delete.setVisibility(View.VISIBLE);
						holder.line.setVisibility(View.GONE);
						holder.deleteNext.setVisibility(View.GONE);

					} else if (currentStatus.equals("1")) {
						// Passenger labels come from PASSENGER_BOOKING_STATUS, but the codes sent
						// come from DRIVER_BOOKING_STATUS_NUMBER at the same indexes.
						holder.delete.getLayoutParams().height = (height / 2) - 1;
						holder.deleteNext.getLayoutParams().height = (height / 2) - 1;

						holder.delete
								.setText(Constants.PASSENGER_BOOKING_STATUS[3]);
						holder.deleteNext
								.setText(Constants.PASSENGER_BOOKING_STATUS[6]);
						nextStatus = Constants.DRIVER_BOOKING_STATUS_NUMBER[3];
						furtherStatus = Constants.DRIVER_BOOKING_STATUS_NUMBER[6];
						holder.delete.setVisibility(View.VISIBLE);
						holder.line.setVisibility(View.VISIBLE);
						holder.deleteNext.setVisibility(View.VISIBLE);
					} else if (currentStatus.equals("4")) {
						holder.delete.getLayoutParams().height = height;
						holder.delete
								.setText(Constants.PASSENGER_BOOKING_STATUS[3]);
						nextStatus = Constants.DRIVER_BOOKING_STATUS_NUMBER[3];
						holder.delete.setVisibility(View.VISIBLE);
						holder.line.setVisibility(View.GONE);
						holder.deleteNext.setVisibility(View.GONE);
					} else if (currentStatus.equals("8")) {
						holder.delete.getLayoutParams().height = height;
						holder.delete
								.setText(Constants.PASSENGER_BOOKING_STATUS[4]);
						nextStatus = Constants.DRIVER_BOOKING_STATUS_NUMBER[4];
						holder.delete.setVisibility(View.VISIBLE);
						holder.line.setVisibility(View.GONE);
						holder.deleteNext.setVisibility(View.GONE);
					} else if (currentStatus.equals("16")) {
						holder.delete.getLayoutParams().height = height;
						holder.delete.setText(mContext.getResources()
								.getString(R.string.view));
						nextStatus =  "-1";
						holder.delete.setVisibility(View.VISIBLE);
						holder.line.setVisibility(View.GONE);
						holder.deleteNext.setVisibility(View.GONE);
					} else if (currentStatus.equals("32")) {
						holder.delete.getLayoutParams().height = height;
						holder.delete.setText(mContext.getResources()
								.getString(R.string.view));
						nextStatus =  "-1";
						holder.delete.setVisibility(View.VISIBLE);
						holder.line.setVisibility(View.GONE);
						holder.deleteNext.setVisibility(View.GONE);
					} else if (currentStatus.equals("64")) {
						holder.delete.getLayoutParams().height = height;
						holder.delete.setText(mContext.getResources()
								.getString(R.string.view));
						nextStatus =  "-1";
						holder.delete.setVisibility(View.VISIBLE);
						holder.line.setVisibility(View.GONE);
						holder.deleteNext.setVisibility(View.GONE);
					} else if (currentStatus.equals("128")) {
						holder.delete.getLayoutParams().height = height;
						holder.delete.setText(mContext.getResources()
								.getString(R.string.view));
						nextStatus =  "-1";
						holder.delete.setVisibility(View.VISIBLE);
						holder.line.setVisibility(View.GONE);
						holder.deleteNext.setVisibility(View.GONE);
					} else {
						holder.delete.getLayoutParams().height = height;
						holder.delete.setText(mContext.getResources()
								.getString(R.string.view));
						nextStatus =  "-1";
						holder.delete.setVisibility(View.VISIBLE);
						holder.line.setVisibility(View.GONE);
						holder.deleteNext.setVisibility(View.GONE);
					}
				}
			} else {
				holder.delete.setVisibility(View.GONE);
				holder.line.setVisibility(View.GONE);
				holder.deleteNext.setVisibility(View.GONE);
			}
		} else {
			holder.delete.setVisibility(View.GONE);
			holder.line.setVisibility(View.GONE);
			holder.deleteNext.setVisibility(View.GONE);
		}
		// The first button acts on the shared nextStatus: it opens a status screen, cancels the
		// booking, or sends nextStatus as the new booking status.
		holder.delete.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("DefaultLocale")
			@Override
			public void onClick(View v) {
				if (Constants.checkString(Constants.USER_MODEL.getIsDriver())
						&& Constants.USER_MODEL.getIsDriver().toLowerCase()
								.equalsIgnoreCase("true")) {
					// A nextStatus of Constants.zero sends this button to the driver status
					// screen.
					if (nextStatus.equalsIgnoreCase(Constants.zero)) {
						// Publishes the tapped booking through static Constants fields that the
						// status screen reads, then finishes this activity after starting the new
						// one.
						Constants.BOOKING_MODEL = new BookingModel();
						Constants.BOOKING_MODEL = Constants.BOOKING_LIST_DATA
								.get(position);
						Constants.RESPONSE_BOOK_NOW = Constants.BOOKING_MODEL
								.getBookingId().trim();
						Constants.VIEW_MAP_SHOW = true;
						Constants.BACK_FROM_BOOKING_MODEL = false;
						Intent bookingScreenIntent = new Intent(mContext,
								DriverBookingStatusActivity.class);
						bookingScreenIntent.putExtra("person",
								Constants.BOOKING_MODEL.getPersonId());
						bookingScreenIntent.putExtra("booking",
								Constants.BOOKING_MODEL.getBookingId());
						mContext.startActivity(bookingScreenIntent);
						((Activity) mContext).finish();
						((Activity) mContext).overridePendingTransition(
								R.anim.left, R.anim.right);
					} else if (!nextStatus
							.equalsIgnoreCase(Constants.DRIVER_BOOKING_STATUS[1])) {
						// A driver update is sent unless nextStatus equals the label text
						// DRIVER_BOOKING_STATUS[1]; it pairs the driver's own business and driver
						// ids with the booking's person id.
						new bookingUpdateTask(position, Constants.USER_MODEL
								.getBusinessId(), Constants.USER_MODEL
								.getDriverId(),
								Constants.BOOKING_LIST_DATA.get(position)
										.getPersonId(),
								Constants.BOOKING_LIST_DATA.get(position)
										.getBookingId(), nextStatus)
								.execute();
					}
				} else if (Constants.checkString(Constants.USER_MODEL
						.getIsUser())
						&& Constants.USER_MODEL.getIsUser().equalsIgnoreCase(
								"true")) {
					// For a passenger, "0" means cancel, and the cancel runs only if the booking
					// is not already flagged cancelled, so tapping "Cancelled" does nothing.
					if (nextStatus.equalsIgnoreCase("0")) {

						if (!(Constants.BOOKING_LIST_DATA.get(position)
								.getBookingCancelled().toLowerCase()
								.equalsIgnoreCase("true")
								|| Constants.BOOKING_LIST_DATA.get(position)
										.getBookingCancelled()
										.equalsIgnoreCase("1") ? true : false)) {
							new CancelBookingTask(
									position,
									(com.valrinia.model.BookingModel) Constants.BOOKING_LIST_DATA
											.get(position)).execute();
						}

					} else if (nextStatus.equalsIgnoreCase("-1")) {
						Constants.BOOKING_MODEL = new BookingModel();
						Constants.BOOKING_MODEL = Constants.BOOKING_LIST_DATA
								.get(position);
						Constants.RESPONSE_BOOK_NOW = Constants.BOOKING_MODEL
								.getBookingId().trim();
						Constants.VIEW_MAP_SHOW = true;
						Constants.BACK_FROM_BOOKING_MODEL = false;
						Intent bookingScreenIntent = new Intent(mContext,
								BookingStatusActivity.class);
						mContext.startActivity(bookingScreenIntent);
						((Activity) mContext).finish();
						((Activity) mContext).overridePendingTransition(
								R.anim.left, R.anim.right);
					} else {
						// A passenger update pairs the booking's business and driver ids with the
						// signed-in passenger's person id.
						new bookingUpdateTask(
								position,
								Constants.BOOKING_LIST_DATA.get(position)
										.getBusinessId(),
								Constants.BOOKING_LIST_DATA.get(position)
										.getDriverId(),
								Constants.USER_MODEL.getPersonId(),
								Constants.BOOKING_LIST_DATA.get(position)
										.getBookingId(), nextStatus).execute();
					}
				}
			}
		});
		// The second button acts on furtherStatus; for a driver, a Constants.zero in either field
		// opens the driver status screen instead of sending an update.
		holder.deleteNext.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("DefaultLocale")
			@Override
			public void onClick(View v) {
				if (Constants.checkString(Constants.USER_MODEL.getIsDriver())
						&& Constants.USER_MODEL.getIsDriver().toLowerCase()
								.equalsIgnoreCase("true")) {

					if (nextStatus.equalsIgnoreCase(Constants.zero)
							|| furtherStatus.equalsIgnoreCase(Constants.zero)) {
						Constants.BOOKING_MODEL = new BookingModel();
						Constants.BOOKING_MODEL = Constants.BOOKING_LIST_DATA
								.get(position);
						Constants.RESPONSE_BOOK_NOW = Constants.BOOKING_MODEL
								.getBookingId().trim();
						Constants.VIEW_MAP_SHOW = true;
						Constants.BACK_FROM_BOOKING_MODEL = false;
						Intent bookingScreenIntent = new Intent(mContext,
								DriverBookingStatusActivity.class);
						bookingScreenIntent.putExtra("person",
								Constants.BOOKING_MODEL.getPersonId());
						bookingScreenIntent.putExtra("booking",
								Constants.BOOKING_MODEL.getBookingId());
						mContext.startActivity(bookingScreenIntent);
						((Activity) mContext).finish();
						((Activity) mContext).overridePendingTransition(
								R.anim.left, R.anim.right);
					} else {
						new bookingUpdateTask(position, Constants.USER_MODEL
								.getBusinessId(), Constants.USER_MODEL
								.getDriverId(),
								Constants.BOOKING_LIST_DATA.get(position)
										.getPersonId(),
								Constants.BOOKING_LIST_DATA.get(position)
										.getBookingId(), furtherStatus)
								.execute();
					}
				} else if (Constants.checkString(Constants.USER_MODEL
						.getIsUser())
						&& Constants.USER_MODEL.getIsUser().toLowerCase()
								.equalsIgnoreCase("true")) {
					// A passenger's second button always sends furtherStatus, with no check on its
					// value.
					new bookingUpdateTask(position,
							Constants.BOOKING_LIST_DATA.get(position)
									.getBusinessId(),
							Constants.BOOKING_LIST_DATA.get(position)
									.getDriverId(),
							Constants.USER_MODEL.getPersonId(),
							Constants.BOOKING_LIST_DATA.get(position)
									.getBookingId(), furtherStatus).execute();
				}
			}
		});

		return rowView;
	}

	/**
	 * Input filter that rejects an edit when the text already in the view (dest) does not match
	 * the pattern; the incoming characters themselves are not checked.
	 */
	class DecimalDigitsInputFilter implements InputFilter {

		Pattern mPattern;

		public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero) {
			// With the arguments 7 and 2 this allows up to 6 digits optionally followed by "." and
			// one digit, or an empty text, or a lone ".".
			mPattern = Pattern.compile("[0-9]{0," + (digitsBeforeZero - 1)
					+ "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?");
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
				Spanned dest, int dstart, int dend) {

			// Returning "" drops the incoming change, and returning null accepts it unchanged.
			Matcher matcher = mPattern.matcher(dest);
			if (!matcher.matches())
				return "";
			return null;
		}

	}

	/**
	 * Reloads bookings for the range from the server by Retrofit and swaps the result into the
	 * shared list. The signed-in model must be flagged as user or driver; otherwise call stays
	 * null before enqueue.
	 */
	private void getBookings(String from, String to) {

		// Reuses a dialog that is already showing, for example one left by a task, rather than
		// stacking a second one.
		if (dialog == null || !dialog.isShowing()) {

			dialog = new ProgressDialog(mContext);
			dialog.getWindow().requestFeature(
					android.view.Window.FEATURE_NO_TITLE);
			dialog.setMessage("Refreshing bookings list...");
			dialog.setCancelable(false);
			dialog.show();

		}
		System.out
				.println(" bookingfragmentadapter calling time      "
						+ DateFormat.getDateTimeInstance().format(new Date()));
		RestClient.GitApiInterface service = RestClient.getClient();

		Call<com.valrinia.restmodel.BookingModel> call = null;
		if (Constants.checkString(Constants.USER_MODEL.getIsUser())
				&& Constants.USER_MODEL.getIsUser().toLowerCase()
						.equalsIgnoreCase("true")) {
			call = service.getPassengerBookingData("st_BookingSea",
					Constants.USER_MODEL.getPersonId(), from.trim(),
					to.trim(), "0");
		} else if (Constants.checkString(Constants.USER_MODEL.getIsDriver())
				&& Constants.USER_MODEL.getIsDriver().toLowerCase()
						.equalsIgnoreCase("true")) {
			call = service.getDriverBookingData("st_DriverBookingSea",
					Constants.USER_MODEL.getBusinessId(),
					Constants.USER_MODEL.getDriverId(), "0", "0", "0", false,
					from.trim(), to.trim(), "0");
		}

		// Each outcome dismisses the dialog and nulls it in finally, so the next request creates a
		// fresh one even if the dismiss throws.
		call.enqueue(new Callback<com.valrinia.restmodel.BookingModel>() {
			@Override
			public void onResponse(Call<com.valrinia.restmodel.BookingModel> call,
					Response<com.valrinia.restmodel.BookingModel> response) {
				Log.d("bookingfragmentadapter", "Status Code = "
						+ response.code() + "    " + response + "   " + call
						+ "   " + String.valueOf(response.body()));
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
					com.valrinia.restmodel.BookingModel list = response.body();
					Log.d("bookingfragmentadapter",
							"response = "
									+ DateFormat.getDateTimeInstance()
											.format(new Date()) + "     "
									+ new Gson().toJson(response.body()));
					Log.d("bookingfragmentadapter",
							"Items = " + list.getStBookingSel().size());
					// Replaces both static lists with the server list, so getCount and getView
					// read the new rows on the next refresh.
					Constants.BOOKING_LIST = list.getStBookingSel();
					Constants.BOOKING_LIST_DATA = Constants.BOOKING_LIST;

					((Activity) mContext).runOnUiThread(new Runnable() {
						public void run() {
							notifyDataSetChanged();
							listView.invalidateViews();
						}
					});
					// Scrolls back to the row that was acted on, as recorded by the last task's
					// constructor.
					listView.setSelection(positionSelected);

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
					// A non-success HTTP code leaves the shown list as it was and reports
					// Constants.ERROR.
					Constants.connectionfailedDialog(mContext, Constants.ERROR);
				}
			}

			@Override
			public void onFailure(Call<com.valrinia.restmodel.BookingModel> call, Throwable t) {
				// Log error here since request failed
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
 				Constants.connectionfailedDialog(mContext, Constants.ERROR);
			}
		});
	}

	/**
	 * Cancels one booking through JSONMethods.cancelBooking off the main thread, then reloads the
	 * list on success or shows result in a dialog.
	 */
	class CancelBookingTask extends AsyncTask<String, String, String> {
		BookingModel model;
		JSONObject jsonObject;
		JSONMethods jsonMethod;
		String response, result;
		boolean success;

		public CancelBookingTask(int pos, BookingModel model) {
			this.model = model;
			// Records the row so the reload after the cancel scrolls back to it.
			positionSelected = pos;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is created in onPreExecute because that runs on the main thread before
			// doInBackground.
			if (dialog == null || !dialog.isShowing()) {

				dialog = new ProgressDialog(mContext);
				dialog.getWindow().requestFeature(
						android.view.Window.FEATURE_NO_TITLE);
				dialog.setMessage("Cancelling booking...");
				dialog.setCancelable(false);
				dialog.show();

			}
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				jsonMethod = new JSONMethods();
				response = jsonMethod
						.cancelBooking(model.getPersonId(), model.getBookingId());
				if (Constants.checkString(response)) {
					// ..............................Consume json
					// data.............................
					try {
						// A response that parses as a JSON object is treated as a failure, and its
						// "result" text becomes the message shown by onPostExecute.
						jsonObject = new JSONObject(response);
						if (jsonObject instanceof JSONObject) {
							success = false;
							result = jsonObject.optString("result");
						}
					} catch (Exception e) {
						// a response that is not JSON counts as success
						e.printStackTrace();
						try {
							response = String.valueOf(response);
							if (response instanceof String) {
								success = true;
							}
						} catch (Exception e1) {
							e1.printStackTrace();
							success = false;
							result = Constants.ERROR;
						}
					}
				} else {
					// A response that checkString rejects, or any exception from the service call,
					// ends as failure with Constants.ERROR.
					success = false;
					result = Constants.ERROR;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				success = false;
				result = Constants.ERROR;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			try {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (final IllegalArgumentException e) {
			} catch (final Exception e) {
			} finally {
				dialog = null;
			}
			// On success the toast shows first, and then getBookings reloads the same date range.
			if (success) {
				Constants.customToast(mContext,
						"Booking cancelled successfully").show();
				getBookings(fromDate,toDate);
			} else {
				Constants.connectionfailedDialog(mContext, result);
			}
		}

	}

	/**
	 * Sends a booking status change through JSONMethods.BookingAcceptDecline off the main thread,
	 * using the ids and status code chosen by the click handlers.
	 */
	class bookingUpdateTask extends AsyncTask<String, String, String> {


		JSONObject jsonObject;
		String business, driver, person, booking, bookingStatus;
		String response = null, result = null;
		boolean success = false;
		JSONMethods jsonMethod = null;

		public bookingUpdateTask(int pos, String business, String driver,
				String person, String booking, String status) {
			this.business = business;
			this.driver = driver;
			this.person = person;
			this.booking = booking;
			this.bookingStatus = status;
			// Like CancelBookingTask, it sets the shared scroll target for the reload that
			// follows.
			positionSelected = pos;

		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog == null || !dialog.isShowing()) {

				dialog = new ProgressDialog(mContext);
				dialog.getWindow().requestFeature(
						android.view.Window.FEATURE_NO_TITLE);
				dialog.setMessage("Updating booking status...");
				dialog.setCancelable(false);
				dialog.show();

			}
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				jsonMethod = new JSONMethods();
				response = jsonMethod.BookingAcceptDecline(business, driver,
						person, booking, bookingStatus);
				if (Constants.checkString(response)) {
					// ..............................Consume json
					// data.............................
					JSONObject jsonObject = new JSONObject(response);
					if (jsonObject instanceof JSONObject) {
						result = jsonObject.optString("result");
						// Only a "result" equal to "success", ignoring case, counts as success;
						// any other result is replaced by Constants.ERROR, so the server's text is
						// never shown.
						if (result.equalsIgnoreCase("success")) {
							success = true;
						} else {
							success = false;
							result = Constants.ERROR;
						}
					}
				} else {
					success = false;
					result = Constants.ERROR;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				success = false;
				result = Constants.ERROR;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s) {
			super.onPostExecute(s);
			try {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (final IllegalArgumentException e) {
			} catch (final Exception e) {
			} finally {
				dialog = null;
			}
			// On success it finishes any open booking popup, drops Constants.BOOKING_MODEL's
			// booking id (not this task's booking) from REQUESTED_BOOKING_LIST, reloads the list,
			// clears POPUP_SHOWN and shows a toast.
			if (success) {
				if(BookingPopupActivity.popup_context!=null) {
					BookingPopupActivity.popup_context.finish();
				}
				if(Constants.REQUESTED_BOOKING_LIST!=null &&Constants.REQUESTED_BOOKING_LIST.size()>0&&Constants.REQUESTED_BOOKING_LIST.contains(Constants.BOOKING_MODEL.getBookingId())){
					Constants.REQUESTED_BOOKING_LIST.remove(Constants.BOOKING_MODEL.getBookingId());
				}
				getBookings(fromDate,toDate);
				Constants.POPUP_SHOWN =false;
				Constants.customToast(mContext,
						"Booking updated successfully.").show();
			} else {

				Constants.connectionfailedDialog(mContext, result);

			}
		}

	}
}
