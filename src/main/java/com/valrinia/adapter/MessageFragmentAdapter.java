/*
 * Lists conversations one row per message model, showing the sender's name, chat text and time,
 * avatar, online ring, and a delete button. The constructor snapshots the incoming list into
 * arrayList. getView reads messageList, while the deleteMessage task removes the chosen entry from
 * the snapshot, rebuilds messageList from it and refreshes the ListView. onSwipeItem and the
 * delete flow share BOOK_POS, which names the single row whose delete button is showing, or
 * INVALID for none.
 */
package com.valrinia.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrinia.R;
import com.valrinia.model.MessageModel;
import com.valrinia.picasso.Picasso;
import com.valrinia.util.CircleImageView;
import com.valrinia.util.Constants;
import com.valrinia.webservice.JSONMethods;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessageFragmentAdapter extends BaseAdapter
{
	private List<MessageModel>		messageList	= null;
	Context							mContext;
	LayoutInflater					inflater;
	ViewHolder						holder;
	int								dimension;
	ArrayList<String>				onlineList;
	/**
	 * Copy taken at construction; deletions are applied here first and messageList is rebuilt from
	 * it, so after the first delete messageList no longer refers to the caller's list.
	 */
	private ArrayList<MessageModel>	arrayList;
	private final int				INVALID		= -1;
	/**
	 * Position of the row showing its delete button; only one index is kept, so opening a second
	 * row closes the first.
	 */
	private int						BOOK_POS	= INVALID;
	ListView						lView;
	
	public MessageFragmentAdapter(Context context, List<MessageModel> list, ArrayList<String> onlineList, ListView lView)
	{
		mContext = context;
		this.messageList = list;

		this.arrayList = new ArrayList<MessageModel>();
		this.arrayList.addAll(messageList);
		
		this.onlineList = onlineList;
		this.lView = lView;
		
		// Allows blocking calls on the main thread
		if (Build.VERSION.SDK_INT > 8)
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	}
	
	// A left swipe reveals the delete button on that row; a right swipe hides it again
	public void onSwipeItem(boolean result, int pos)
	{
		// Closing only clears BOOK_POS when the swiped row is the open one, so a right swipe on a
		// different row leaves the open row as it is.
		if (!result)
		{
			BOOK_POS = pos;
		}
		else
		{
			if (BOOK_POS == pos)
				BOOK_POS = INVALID;
		}
		
		((Activity) mContext).runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// notifyDataSetChanged plus invalidateViews makes the visible rows rebind so each
				// delete button follows BOOK_POS; posting through runOnUiThread lets swipe
				// callbacks arrive from any thread.
				notifyDataSetChanged();
				lView.invalidateViews();
			}
		});
		
	}
	
	@Override
	public int getCount()
	{
		return messageList.size();
	}
	
	@Override
	public MessageModel getItem(int position)
	{
		return messageList.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// Every row is inflated anew; recycled views are not reused
		View view1 = null;
		if (view1 == null)
		{
			inflater = ((Activity) mContext).getLayoutInflater();
			view1 = inflater.inflate(R.layout.message_listrow, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) view1.findViewById(R.id.message_name);
			holder.icon = (CircleImageView) view1.findViewById(R.id.message_list_image);
			holder.date = (TextView) view1.findViewById(R.id.chat_message_left_time_grid);
			holder.delete = (TextView) view1.findViewById(R.id.delete_message);
			holder.chat = (TextView) view1.findViewById(R.id.message_chat);
			view1.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view1.getTag();
		}
		
		// The avatar is 18 percent of the device width, truncated: a 1080 px screen gives 194 px.
		dimension = (int) (.18 * Constants.getDeviceDimension(mContext).getWidth());
		holder.icon.getLayoutParams().width = dimension;
		holder.icon.getLayoutParams().height = dimension;
		
		// The name is the entity description with its first character upper-cased; an empty
		// description shows nothing.
		if (Constants.checkString(messageList.get(position).getEntityDescription().trim()))
			holder.name.setText(messageList.get(position).getEntityDescription().substring(0, 1).toUpperCase()
					+ messageList.get(position).getEntityDescription().substring(1));
		else
			holder.name.setText("");
		
		if (Constants.checkString(messageList.get(position).getChat()))
		{
			// Read state only changes styling: "true" gives normal weight, "false" colours the
			// text colorPrimary, and any other value sets no chat text at all. The time is set
			// whenever the chat is non-empty.
			if (messageList.get(position).getMarkAsRead().trim().equalsIgnoreCase("true"))
			{
				holder.chat.setText(messageList.get(position).getChat().substring(0, 1).toUpperCase()
						+ messageList.get(position).getChat().substring(1));
				holder.chat.setTypeface(null, Typeface.NORMAL);
			}
			else if (messageList.get(position).getMarkAsRead().trim().equalsIgnoreCase("false"))
			{
				holder.chat.setText(messageList.get(position).getChat().substring(0, 1).toUpperCase()
						+ messageList.get(position).getChat().substring(1));
				holder.chat.setTextColor(mContext.getResources().getColor(R.color.colorPrimary));
			}
			holder.date.setText(messageList.get(position).getDateSet());
		}
		else
		{
			holder.chat.setText("");
			holder.date.setText("");
		}
		
		Picasso.with(mContext).setIndicatorsEnabled(true);
		// This avatar URL uses three ids (business_driver_person), unlike the five used for rows
		// inside a conversation.
		Picasso.with(mContext)
				.load(Constants.IMAGE_URL + messageList.get(position).getSenderBusinessId() + "_" + messageList.get(position).getSenderDriverId()
						+ "_" + messageList.get(position).getSenderPersonId())
				.error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(holder.icon);
		
		// Online state comes from the list passed to the constructor, matched against
		// business_driver_person plus "_0_0"; a null list shows every sender offline.
		if ((onlineList != null) && (onlineList.contains(messageList.get(position).getSenderBusinessId() + "_"
				+ messageList.get(position).getSenderDriverId() + "_" + messageList.get(position).getSenderPersonId() + "_0_0")))
			holder.icon.setBorderColor(mContext.getResources().getColor(R.color.colorPrimary));
		else
			holder.icon.setBorderColor(mContext.getResources().getColor(R.color.windowBackground));
		holder.icon.setBorderWidth(5);
		
		// Decided on every bind, because rows are redrawn after each swipe and BOOK_POS may have
		// moved.
		if (BOOK_POS == position)
		{
			holder.delete.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.delete.setVisibility(View.GONE);
		}
		
		// The listener captures this row's position and model at bind time and starts one
		// deleteMessage task per tap.
		holder.delete.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				new deleteMessage(messageList.get(position), position).execute();
			}
		});
		
		return view1;
	}
	
	public class ViewHolder
	{
		TextView		name, date, delete, chat;
		CircleImageView	icon;
	}
	
	/**
	 * Sends one deletion. On success it removes index posi from the snapshot, rebuilds the shown
	 * list and drops the message from Constants.MESSAGE_LIST.
	 */
	class deleteMessage extends AsyncTask<String, String, String>
	{
		JSONMethods			jsonMethod;
		/**
		 * result holds the error text shown on failure. success is written in doInBackground and
		 * read in onPostExecute, which AsyncTask runs afterwards on the UI thread.
		 */
		String				response	= null, result = null;
		ProgressDialog		dialog;
		JSONObject			jsonObject;
		boolean				success		= false;
		MessageModel		model		= null;
		int					posi;
		
		public deleteMessage(MessageModel model, int i)
		{
			this.model = model;
			posi = i;
		}
		
		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			// A non-cancelable progress dialog blocks interaction until the request returns.
			dialog = new ProgressDialog(mContext);
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.setMessage("Removing Message...");
			dialog.setCancelable(false);
			dialog.show();
		}
		
		@Override
		protected String doInBackground(String... arg0)
		{
			jsonMethod = new JSONMethods();
			try
			{
				// Any exception from the request is caught below and turned into a failure
				// carrying Constants.ERROR.
				response = jsonMethod.deleteMessage(model);
				
				if (Constants.checkString(response))
				{
					try
					{
						jsonObject = new JSONObject();
						
						if ((jsonObject instanceof JSONObject) && Constants.checkString(jsonObject.optString("result")))
						{
							success = true;
						}
						
						else if (response instanceof String)
						{
							success = true;
						}
						
						else
						{
							success = false;
							result = Constants.ERROR;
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
			catch (Exception e)
			{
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
				// Errors while dismissing are swallowed and the dialog reference is cleared in
				// every case, so a window that is already gone does not crash the callback.
				if ((dialog != null) && dialog.isShowing())
					dialog.dismiss();
			}
			catch (final IllegalArgumentException e)
			{
			}
			catch (final Exception e)
			{
			}
			finally
			{
				dialog = null;
			}
			
			if (success)
			{
				// Order matters: remove from the snapshot, start a new list, drop the delete-button row, then
				// refill messageList from the snapshot.
				arrayList.remove(posi);
				messageList = new ArrayList<>();
				BOOK_POS = INVALID;
				messageList.addAll(arrayList);
				
				// The app-wide list loses the same message, whether or not a search filtered the rows.
				Constants.MESSAGE_LIST.remove(model);
				
				Constants.customToast(mContext, "Message removed from your message list.").show();
				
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
			else
			{
				// On failure both lists and BOOK_POS are left unchanged, so the delete button
				// stays open on that row.
				Constants.connectionfailedDialog(mContext, result);
			}
		}
	}
}
