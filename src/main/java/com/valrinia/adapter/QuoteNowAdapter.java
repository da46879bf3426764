/*
 * Lists quote bookings, one row per BookingModel, showing the business, date, start and end
 * addresses, a cost formatted to two decimals, and a driver photo loaded by Picasso. The photo's
 * border uses the primary colour when the row's key is in onlineList. onSwipeItem stores one row
 * index in BOOK_POS, and getView shows the pickup view only on that row. Tapping it starts
 * bookingUpdateTask, which calls requestPickUp in the background. On a "success" result the task
 * stores the row's model in Constants.BOOKING_MODEL and opens BookingStatusActivity. The progress
 * dialog and positionSelected are adapter fields shared by every task.
 */
package com.valrinia.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.text.InputFilter;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrinia.R;
import com.valrinia.activity.BookingStatusActivity;
import com.valrinia.model.BookingModel;
import com.valrinia.picasso.Picasso;
import com.valrinia.util.CircleImageView;
import com.valrinia.util.Constants;
import com.valrinia.webservice.JSONMethods;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class QuoteNowAdapter extends BaseAdapter
{
	private final int INVALID = -1;
	int height;
	/**
	 * Shared by every bookingUpdateTask: a task opens a new dialog only when none is showing, and
	 * the first task to finish dismisses it and sets the field to null.
	 */
	ProgressDialog dialog = null;
	DecimalFormat df = new DecimalFormat("#.##");
	List<BookingModel> quoteList;
	private ArrayList<BookingModel> arrayList;
	Context mContext;
	ViewHolder holder;
	LayoutInflater inflater;
	/**
	 * Keys of the form business_driver_person_0_0; a row whose key is present gets the
	 * primary-colour border.
	 */
	ArrayList<String> onlineList;
	private int BOOK_POS = INVALID;
	ListView lView;

	public QuoteNowAdapter(Context mContext, List<BookingModel> m_List, ArrayList<String> onlineList1, ListView lv)
	{
		this.mContext = mContext;
		this.quoteList = m_List;
		this.arrayList = new ArrayList<BookingModel>();
		this.arrayList.addAll(quoteList);
		this.onlineList = onlineList1;
		lView = lv;
		if (android.os.Build.VERSION.SDK_INT > 8)
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	}

	/**
	 * Left swipe opens the pickup view on position; right swipe closes it only if position is the
	 * open row. mContext must be an Activity for the redraw.
	 */
	public void onSwipeItem(boolean dismissRight, final int position)
	{
		if (!dismissRight)
		{
			BOOK_POS = position;
		}
		else
		{
			if (BOOK_POS == position)
			{
				BOOK_POS = INVALID;
			}
		}
		((Activity) mContext).runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				notifyDataSetChanged();
				lView.invalidateViews();
			}
		});
	}

	// Gets the number of quotes in the list
	@Override
	public int getCount()
	{
		return quoteList.size();
	}

	// Gets the data item from quoteList
	@Override
	public BookingModel getItem(int position)
	{
		return quoteList.get(position);
	}

	// get row id
	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// a new row is always inflated; convertView is not reused
		View rowView = null;
		if (rowView == null)
		{
			inflater = ((Activity) mContext).getLayoutInflater();
			rowView = inflater.inflate(R.layout.custom_row, parent, false);
			// configure view holder
			holder = new ViewHolder();
			holder.name = (TextView) rowView.findViewById(R.id.person_name);
			holder.icon = (CircleImageView) rowView.findViewById(R.id.image_firm);
			holder.pickup = (TextView) rowView.findViewById(R.id.custom_pickup);
			holder.fromLocation = (TextView) rowView.findViewById(R.id.custom_location);
			holder.estimatedCost = (TextView) rowView.findViewById(R.id.custom_estimated_cost);
			holder.dateTime = (TextView) rowView.findViewById(R.id.custom_date_time);
			holder.toLocation = (TextView) rowView.findViewById(R.id.custom_location_to);
			holder.mainLayout = (RelativeLayout) rowView.findViewById(R.id.quote_list_row);
			rowView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) rowView.getTag();
		}
		// set data
		if (Constants.checkString(quoteList.get(position).getBusinessDescription()))
		{
			holder.name.setText(quoteList.get(position).getBusinessDescription());
		}
		else
		{
			holder.name.setText("");
		}
		if (Constants.checkString(quoteList.get(position).getRequiredDateTime()))
		{
			holder.dateTime.setText(quoteList.get(position).getRequiredDateTime());
		}
		else
		{
			holder.dateTime.setText("");
		}
		// set data
		if (Constants.checkString(quoteList.get(position).getStartAddress()))
		{
			holder.fromLocation.setText(quoteList.get(position).getStartAddress());
		}
		else
		{
			holder.fromLocation.setText("");
		}
		if (Constants.checkString(quoteList.get(position).getEndAddress()))
		{
			holder.toLocation.setText(quoteList.get(position).getEndAddress());
		}
		else
		{
			holder.toLocation.setText("");
		}
		// Cost cases: "0", "0.0" and "0.00" show "0.00"; "12.5" shows "12.50"; "12.50" is kept;
		// "12" shows "12.00"; three or more decimals use the rounding below.
		if (Constants.checkString(quoteList.get(position).getEstimatedCost()))
		{
			try
			{
				// DecimalDigitsInputFilter(7, 2) checks the existing text against a pattern
				// allowing up to 6 digits, then an optional point with up to 1 digit.
				holder.estimatedCost.setFilters(new InputFilter[] { new DecimalDigitsInputFilter(7, 2) });
				String formated_cost = quoteList.get(position).getEstimatedCost();
				if (formated_cost.equalsIgnoreCase("0") || formated_cost.equalsIgnoreCase("0.0") || formated_cost.equalsIgnoreCase("0.00"))
				{
					holder.estimatedCost.setText("0.00");
				}
				else if (formated_cost.contains("."))
				{
					int index = formated_cost.lastIndexOf(".");
					// The point is second to last, so there is one decimal digit and a trailing
					// zero is added.
					if (index == formated_cost.length() - 2)
					{
						holder.estimatedCost.setText(formated_cost + "0");
					}
					else if (index == formated_cost.length() - 3)
					{
						holder.estimatedCost.setText(formated_cost);
					}
					else
					{
						// With three or more decimals, a third decimal of 5 to 9 adds 0.011 to
						// the two-decimal value, e.g. "12.347" gives 12.351, shown as "12.35". Any
						// other digit truncates, e.g. "12.344" gives "12.34".
						if (Integer.parseInt(String.valueOf(formated_cost.charAt(index + 3))) >= 5 && Integer.parseInt(String.valueOf(formated_cost.charAt(index + 3))) <= 9)
						{
							// The sum is printed through Double.toString and cut to two decimals.
							// For example, "12.196" gives 12.19 + 0.011 = 12.201, shown as
							// "12.20".
							Double val = Double.parseDouble(formated_cost.substring(0, index + 3)) + 0.011;
							int valIndex = String.valueOf(val).lastIndexOf(".");
							if (valIndex == String.valueOf(val).length() - 2)
							{
								holder.estimatedCost.setText(val + "0");
							}
							else if (valIndex == String.valueOf(val).length() - 3)
							{
								holder.estimatedCost.setText(String.valueOf(val));
							}
							else
							{
								holder.estimatedCost.setText(String.valueOf(val).substring(0, valIndex + 3));
							}
						}
						else
						{
							holder.estimatedCost.setText(formated_cost.substring(0, index + 3));
						}
					}
				}
				else
				{
					holder.estimatedCost.setText(formated_cost + ".00");
				}
			}
			catch (Exception e)
			{
				// Any parse failure shows "0.00". This includes a non-digit third decimal, where
				// Integer.parseInt throws NumberFormatException.
				e.printStackTrace();
				holder.estimatedCost.setText("0.00");
			}
		}
		else
		{
			holder.estimatedCost.setText("0.00");
		}
		Picasso.with(mContext).setIndicatorsEnabled(true);
		// The photo URL is IMAGE_URL followed by businessId_driverId_0; dummy_user is shown while
		// loading and if the load fails.
		Picasso.with(mContext).load(Constants.IMAGE_URL + quoteList.get(position).getBusinessId() + "_" + quoteList.get(position).getDriverId() + "_0").error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(holder.icon);
		if (onlineList != null && onlineList.contains(quoteList.get(position).getBusinessId() + "_" + quoteList.get(position).getDriverId() + "_" + quoteList.get(position).getPersonId() + "_0_0"))
		{
			holder.icon.setBorderColor(mContext.getResources().getColor(R.color.colorPrimary));
		}
		else
		{
			holder.icon.setBorderColor(mContext.getResources().getColor(R.color.windowBackground));
		}
		holder.icon.setBorderWidth(5);
		// get height of the row
		ViewTreeObserver vto = rowView.getViewTreeObserver();
		final View finalView = rowView;
		// The holder field is reassigned by the next getView, so the listener keeps this row's
		// holder to size this row's pickup view.
		final ViewHolder rowHolder = holder;
		if (vto.isAlive())
		{

			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				public void onGlobalLayout()
				{
					finalView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					// The measured height also becomes the shared height used for the open row's
					// pickup view on later getView calls.
					height = finalView.getHeight();
					rowHolder.pickup.getLayoutParams().height = height;
				}
			});
		}
		// check swipe position is same as match
		if (BOOK_POS == position)
		{
			holder.pickup.getLayoutParams().height = height;
			holder.pickup.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.pickup.setVisibility(View.GONE);
		}
		// booking update method
		holder.pickup.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The ids and row index are read from quoteList when the pickup view is tapped.
				new bookingUpdateTask(position, quoteList.get(position).getBusinessId(), quoteList.get(position).getDriverId(), quoteList.get(position).getPersonId(), quoteList.get(position).getBookingId()).execute();
			}
		});
		return rowView;
	}

	class DecimalDigitsInputFilter implements InputFilter
	{
		Pattern mPattern;

		public DecimalDigitsInputFilter(int digitsBeforeZero, int digitsAfterZero)
		{
			// Builds the pattern from the two counts; with (7, 2) it is
			// "[0-9]{0,6}+((\.[0-9]{0,1})?)||(\.)?".
			mPattern = Pattern.compile(
					"[0-9]{0," + (digitsBeforeZero - 1) + "}+((\\.[0-9]{0," + (digitsAfterZero - 1) + "})?)||(\\.)?");
		}

		@Override
		public CharSequence filter(CharSequence source, int start, int end,
								   Spanned dest, int dstart, int dend) {

			// The existing text (dest) is matched, not the incoming source. A mismatch returns ""
			// to drop the change, and null accepts the source unchanged.
			Matcher matcher = mPattern.matcher(dest);
			if (!matcher.matches())
				return "";
			return null;
		}

	}

	/**
	 * Holder.
	 */
	public class ViewHolder
	{
		TextView name;
		CircleImageView icon;// image
		TextView estimatedCost;//estimated cost
		TextView dateTime;
		TextView fromLocation;
		TextView toLocation;
		TextView pickup;
		RelativeLayout mainLayout;
	}

	/**
	 * Written by each task's constructor and read in its onPostExecute. If two tasks start before
	 * the first finishes, both use the later index.
	 */
	int positionSelected;

	class bookingUpdateTask extends AsyncTask<String, String, String>
	{
		String response = null;
		JSONObject jsonObject;
		String result = null;
		boolean success = false;
		JSONMethods jsonMethod = null;
		String business, driver, person, booking;

		public bookingUpdateTask(int pos, String busi, String driver1, String person1, String booking1)
		{
			business = busi;
			driver = driver1;
			person = person1;
			booking = booking1;
			positionSelected = pos;
		}

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// get progress dialog
			if (dialog == null || !dialog.isShowing())
			{
				dialog = new ProgressDialog(mContext);
				dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
				dialog.setMessage("Updating booking status...");
				dialog.setCancelable(false);
				dialog.show();
			}
		}

		@Override
		protected String doInBackground(String... args)
		{
			try
			{
				jsonMethod = new JSONMethods();
				// booking update
				response = jsonMethod.requestPickUp(business, driver, person, booking);
				if (Constants.checkString(response))
				{
					// A response that is not valid JSON makes the constructor throw JSONException,
					// which the catch turns into the error path.
					final JSONObject jsonObject = new JSONObject(response);
					if (jsonObject instanceof JSONObject)
					{
						result = jsonObject.optString("result");
						// Only a result equal to "success", ignoring case, counts; any other value
						// is replaced by Constants.ERROR for the failure dialog.
						if (result.equalsIgnoreCase("success"))
						{
							success = true;
						}
						else
						{
							success = false;
							result = Constants.ERROR;
						}
					}
				}
				else
				{
					success = false;
					result = Constants.ERROR;
				}
			}
			catch (Exception ex)
			{
				ex.printStackTrace();
				success = false;
				result = Constants.ERROR;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String s)
		{
			super.onPostExecute(s);
			try
			{
				// dialog dismiss
				if (dialog != null && dialog.isShowing())
				{
					dialog.dismiss();
				}
			}
			catch (final IllegalArgumentException e)
			{
				// Do nothing.
			}
			catch (final Exception e)
			{
				// Do nothing.
			}
			finally
			{
				dialog = null;
			}
			if (success)
			{
				// Constants.BOOKING_MODEL now refers to the same object as the list entry, so
				// setting the entity type also changes the row's model.
				Constants.BOOKING_MODEL = quoteList.get(positionSelected);
				Constants.BOOKING_MODEL.setEntityType("16");
				// start booking status activity
				Intent status = new Intent(mContext, BookingStatusActivity.class);
				// The "quote" extra, set to "yes", is passed to BookingStatusActivity with the
				// shared booking model.
				status.putExtra("quote", "yes");
				mContext.startActivity(status);
				((Activity) mContext).overridePendingTransition(R.anim.left, R.anim.right);
				Constants.customToast(mContext, "Booking updated successfully.").show();
			}
			else
			{
				Constants.connectionfailedDialog(mContext, result);
			}
		}
	}
}
