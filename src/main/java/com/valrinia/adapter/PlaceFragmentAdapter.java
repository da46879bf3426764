/*
 * Shows saved places in a ListView, one row per PlaceFromModel, with a capitalised name, an icon
 * decoded from Base64 and a capitalised address. A swipe calls onSwipeItem, which records one row
 * index in BOOK_POS and redraws. getView then shows a delete view only on that row, sized to the
 * last measured row height. Tapping the delete view starts deleteMessage, which calls the server
 * in the background. On success it removes the place from arrayList, rebuilds messageList from it
 * and redraws. messageList is what the rows read; arrayList is a separate copy taken in the
 * constructor.
 */
package com.valrinia.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrinia.R;
import com.valrinia.model.PlaceFromModel;
import com.valrinia.util.CircleImageView;
import com.valrinia.util.Constants;
import com.valrinia.webservice.JSONMethods;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class PlaceFragmentAdapter extends BaseAdapter
{
	/**
	 * Sentinel for BOOK_POS meaning no row has its delete view open.
	 */
	private final int INVALID = -1;
	/**
	 * Height of the last row to finish layout, written by the layout listener in getView. It stays
	 * 0 until some row has been laid out, and it is shared by every row.
	 */
	int height;
	private int BOOK_POS = INVALID;
	/**
	 * Starts as the caller's list itself, so outside changes to it show up in getCount and getView
	 * until a delete replaces it with a new list.
	 */
	private List<PlaceFromModel> messageList = null;
	/**
	 * Copy used for deletes: the row is removed here by index, and messageList is then refilled
	 * from this copy.
	 */
	private ArrayList<PlaceFromModel> arrayList;
	Context mContext;
	ViewHolder holder;
	int dimension;
	LayoutInflater inflater;
	ListView lv;

	public PlaceFragmentAdapter(Context mContext, List<PlaceFromModel> mList, ListView lv1)
	{
		this.mContext = mContext;
		this.messageList = mList;
		this.arrayList = new ArrayList<PlaceFromModel>();
		this.arrayList.addAll(mList);
		lv = lv1;
		// For API levels above 8, this lets the calling thread run any operation, including
		// network and disk work, without a StrictMode penalty.
		if (android.os.Build.VERSION.SDK_INT > 8)
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	}

	/**
	 * A left swipe (dismissRight false) opens the delete view on position and closes any other
	 * row's. A right swipe closes it only on the open row: with BOOK_POS 3, a right swipe on row 5
	 * leaves row 3 open.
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
				lv.invalidateViews();
			}
		});
	}

	// Gets the number of places in the list
	@Override
	public int getCount()
	{
		return messageList.size();
	}

	// Gets the data item from messageList
	@Override
	public PlaceFromModel getItem(int position)
	{
		return messageList.get(position);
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
			rowView = inflater.inflate(R.layout.place_listrow, parent, false);
			// configure view holder
			holder = new ViewHolder();
			holder.name = (TextView) rowView.findViewById(R.id.place_name);
			holder.icon = (CircleImageView) rowView.findViewById(R.id.place_list_image);
			holder.delete = (TextView) rowView.findViewById(R.id.delete_place);
			holder.location = (TextView) rowView.findViewById(R.id.place_location);
			rowView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) rowView.getTag();
		}
		// The icon is a square 18% of the device width; a 1080 px wide screen gives (int) 194.4 =
		// 194 px.
		dimension = (int) (Constants.getDeviceDimension(mContext).getWidth() * 0.18);
		holder.icon.getLayoutParams().width = dimension;
		holder.icon.getLayoutParams().height = dimension;
		// set content
		if (Constants.checkString(messageList.get(position).getPointOfInterest().trim()))
		{
			// The first character is upper-cased and the rest kept, e.g. "city park" becomes "City
			// park". The check trims, but the displayed text is not trimmed.
			holder.name.setText(messageList.get(position).getPointOfInterest().substring(0, 1).toUpperCase() + messageList.get(position).getPointOfInterest().substring(1));
		}
		else
		{
			holder.name.setText("");
		}
		// get height of the row
		ViewTreeObserver vto = rowView.getViewTreeObserver();
		final View finalView = rowView;
		if (vto.isAlive())
		{

			// The listener removes itself on its first call, so each row writes its height into
			// the shared field once. The open row's delete view takes whatever value was stored
			// before this getView ran.
			vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener()
			{
				public void onGlobalLayout()
				{
					finalView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					height = finalView.getHeight();
				}
			});
		}
		// check swipe position is same as match
		if (BOOK_POS == position)
		{
			holder.delete.getLayoutParams().height = height;
			holder.delete.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.delete.setVisibility(View.GONE);
		}
		// remove place
		holder.delete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The model and index are read from messageList at tap time.
				new deleteMessage(messageList.get(position), position).execute();
			}
		});
		// set image
		if (Constants.checkString(messageList.get(position).getPointOfInterestImage()))
		{
			// Base64.decode throws IllegalArgumentException on malformed input. A byte array that
			// BitmapFactory cannot decode yields null, which leaves the icon without an image or
			// border.
			byte[] decodedString = Base64.decode(messageList.get(position).getPointOfInterestImage(), Base64.DEFAULT);
			Bitmap decodedByte = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
			if (decodedByte != null)
			{
				decodedByte.getWidth();
				holder.icon.setImageBitmap(decodedByte);
				holder.icon.setBorderColor(mContext.getResources().getColor(R.color.colorPrimary));
				holder.icon.setBorderWidth(5);
			}
		}
		// set address of place
		if (Constants.checkString(messageList.get(position).getPointOfInterestAddress().trim()))
		{
			holder.location.setText(messageList.get(position).getPointOfInterestAddress().substring(0, 1).toUpperCase() + messageList.get(position).getPointOfInterestAddress().substring(1));
		}
		else
		{
			holder.location.setText("");
		}
		// return layout
		return rowView;
	}

	/**
	 * Holder.
	 */
	public class ViewHolder
	{
		TextView name;
		CircleImageView icon;// image
		TextView location;
		TextView delete;
	}

	/**
	 * Removes one place on the server. On success it drops index posi from arrayList, refills
	 * messageList, closes any open delete button and drops the place from Constants.PLACE_LIST.
	 */
	class deleteMessage extends AsyncTask<String, String, String>
	{
		ProgressDialog dialog;
		String response = null;
		JSONObject jsonObject;
		String result = null;
		JSONMethods jsonMethod;
		/**
		 * Set in doInBackground and read in onPostExecute; AsyncTask runs these in order, with the
		 * second on the UI thread.
		 */
		boolean success = false;
		PlaceFromModel model = null;
		/**
		 * Index into arrayList, captured when the delete view was tapped.
		 */
		int posi;

		public deleteMessage(PlaceFromModel pfm, int i)
		{
			model = pfm;
			posi = i;
		}

		/**
		 * The progress dialog cannot be cancelled; the no-title feature must be requested before
		 * show().
		 */
		protected void onPreExecute()
		{
			super.onPreExecute();
			dialog = new ProgressDialog(mContext);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setMessage("Removing place...");
			dialog.setCancelable(false);
			dialog.show();
		}

		protected String doInBackground(String... arg0)
		{
			jsonMethod = new JSONMethods();
			// connect to server and delete place
			try
			{
				response = jsonMethod.deletePlace(model);
				// Only a response that passes Constants.checkString can set success; every other
				// path leaves Constants.ERROR in result for the failure dialog.
				if (Constants.checkString(response))
				{
					try
					{
						jsonObject = new JSONObject();
						if (jsonObject instanceof JSONObject && Constants.checkString(jsonObject.optString("result")))
						{
							success = true;
						}
						else
						{
							if (response instanceof String)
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
					catch (Exception e)
					{
						e.printStackTrace();
						success = false;
						result = Constants.ERROR;
					}
				}
				else
				{
					result = Constants.ERROR;
					success = false;
				}
			}
			catch (Exception ec)
			{
				success = false;
				result = Constants.ERROR;
			}
			return null;
		}

		/**
		 * dismiss() can throw when the dialog's window is no longer attached, so errors are
		 * swallowed and the field is cleared either way.
		 */
		protected void onPostExecute(String s)
		{
			super.onPostExecute(s);
			try
			{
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
			// if true
			if (success)
			{
				// The name is read before arrayList.remove(posi), while the index still points at
				// the deleted place.
				Constants.customToast(mContext, arrayList.get(posi).getPointOfInterest() + " removed from your place list.").show();

				arrayList.remove(posi);
				messageList = new ArrayList<PlaceFromModel>();
				// Indices shift after the removal, so any open delete view is closed rather than
				// moved onto a different place.
				BOOK_POS = INVALID;
				messageList.addAll(arrayList);
				// The app-wide list loses the same place, whether or not a search filtered the rows.
				Constants.PLACE_LIST.remove(model);
				((Activity) mContext).runOnUiThread(new Runnable()
				{

					@Override
					public void run()
					{
						notifyDataSetChanged();
						lv.invalidateViews();
					}
				});
			}
			else
			{
				Constants.connectionfailedDialog(mContext, result);
			}
		}
	}
}
