/*
 * Renders one chat conversation as a list in which each row shows a single message bubble: on the
 * right for the signed-in account, or on the left for the other party. getView picks the side by
 * comparing the message's sender ids with Constants.USER_MODEL. It then fills that bubble's text
 * and time, loads the sender's avatar through Picasso, and rings the avatar when the sender key
 * appears in Constants.PUSHER_ONLINE_LIST. The list given to the constructor is read in place, so
 * changes made to it show on the next refresh.
 */
package com.valrinia.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.StrictMode;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrinia.R;
import com.valrinia.model.MessageModel;
import com.valrinia.picasso.Picasso;
import com.valrinia.util.CircleImageView;
import com.valrinia.util.Constants;

import java.util.List;

public class FriendMessageAdapter extends BaseAdapter
{
	/**
	 * Backing list read directly by getCount, getItem and getView; the adapter keeps the caller's
	 * reference, not a copy.
	 */
	private List<MessageModel>	messageList	= null;
	Context						mContext;
	LayoutInflater				inflater;
	/**
	 * holder, inflater and dimension are scratch fields overwritten on every getView call, not
	 * per-row state.
	 */
	ViewHolder					holder;
	int							dimension;
	
	public FriendMessageAdapter(Context context, List<MessageModel> list)
	{
		mContext = context;
		this.messageList = list;
		
		// Allows blocking calls on the main thread
		if (Build.VERSION.SDK_INT > 8)
		{
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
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
		// Row ids are just positions, so a message's id changes when earlier messages are inserted
		// or removed.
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
			view1 = inflater.inflate(R.layout.friend_message_list_row, parent, false);
			holder = new ViewHolder();
			holder.friendMessage = (TextView) view1.findViewById(R.id.chat_message_left);
			holder.userMessage = (TextView) view1.findViewById(R.id.chat_message_right);
			holder.friendTime = (TextView) view1.findViewById(R.id.chat_message_left_time);
			holder.userTime = (TextView) view1.findViewById(R.id.chat_message_right_time);
			holder.friendImage = (CircleImageView) view1.findViewById(R.id.friend_detail_chat_user_image_left);
			holder.userImage = (CircleImageView) view1.findViewById(R.id.friend_detail_chat_user_image_right);
			view1.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view1.getTag();
		}
		
		// The avatar side is 15 percent of the device width, truncated to whole pixels: a 1080 px
		// wide screen gives 162 px. Both avatars get this size even though only one stays visible.
		dimension = (int) (.15 * Constants.getDeviceDimension(mContext).getWidth());
		holder.userImage.getLayoutParams().width = dimension;
		holder.userImage.getLayoutParams().height = dimension;
		holder.friendImage.getLayoutParams().width = dimension;
		holder.friendImage.getLayoutParams().height = dimension;
		
		// Messages sent by the logged-in user or driver go on the right side
		if ((Constants.USER_MODEL.getIsUser().equalsIgnoreCase("true") && messageList.get(position).getSenderPersonId()
				.equalsIgnoreCase(Constants.USER_MODEL.getPersonId()))
				|| (Constants.USER_MODEL.getIsDriver().equalsIgnoreCase("true")
						&& messageList.get(position).getSenderDriverId().equalsIgnoreCase(Constants.USER_MODEL.getDriverId())
						&& messageList.get(position).getSenderBusinessId().equalsIgnoreCase(Constants.USER_MODEL.getBusinessId())))
		{
			// The first character is upper-cased and the rest kept as is, so "hello" shows as
			// "Hello". The emptiness check uses the trimmed text but the substring does not, so "
			// hi" stays " hi". An empty chat blanks the text and time rather than hiding the
			// bubble.
			if (Constants.checkString(messageList.get(position).getChat().trim()))
			{
				holder.userMessage.setText(messageList.get(position).getChat().substring(0, 1).toUpperCase()
						+ messageList.get(position).getChat().substring(1));
				holder.userTime.setText(messageList.get(position).getDateSet());
			}
			else
			{
				holder.userMessage.setText("");
				holder.userTime.setText("");
			}
			
			// Turns on Picasso's load-source indicators for the shared instance each time a row is
			// bound.
			Picasso.with(mContext).setIndicatorsEnabled(true);
			// The avatar URL appends five sender ids joined by underscores, in the order business,
			// driver, person, booking, advert. For example, ids 12, 0, 7, 3, 0 give IMAGE_URL +
			// "12_0_7_3_0". dummy_user shows while loading and when the load fails.
			Picasso.with(mContext)
					.load(Constants.IMAGE_URL + messageList.get(position).getSenderBusinessId() + "_"
							+ messageList.get(position).getSenderDriverId() + "_" + messageList.get(position).getSenderPersonId() + "_"
							+ messageList.get(position).getSenderBookingId() + "_" + messageList.get(position).getSenderAdvertId())
					.error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(holder.userImage);
			
			// The online key uses only the business, driver and person ids with "_0_0" appended,
			// so the ids above give "12_0_7_0_0" whatever the booking or advert. Online senders
			// get a colorPrimary ring, and everyone else, including every sender when the list is
			// null, gets a windowBackground ring.
			if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(messageList.get(position).getSenderBusinessId() + "_"
					+ messageList.get(position).getSenderDriverId() + "_" + messageList.get(position).getSenderPersonId() + "_0_0"))
				holder.userImage.setBorderColor(mContext.getResources().getColor(R.color.colorPrimary));
			else
				holder.userImage.setBorderColor(mContext.getResources().getColor(R.color.windowBackground));
			
			holder.userImage.setBorderWidth(5);
			
			// Exactly one side stays visible: the user's three views are shown and all three
			// friend views are GONE, so they take no space.
			holder.userImage.setVisibility(View.VISIBLE);
			holder.userMessage.setVisibility(View.VISIBLE);
			holder.userTime.setVisibility(View.VISIBLE);
			
			holder.friendTime.setVisibility(View.GONE);
			holder.friendMessage.setVisibility(View.GONE);
			holder.friendImage.setVisibility(View.GONE);
		}
		else
		{
			// Mirror of the right-hand branch for messages from anyone else, filling the left-side
			// friend views instead.
			if (Constants.checkString(messageList.get(position).getChat().trim()))
			{
				holder.friendMessage.setText(messageList.get(position).getChat().substring(0, 1).toUpperCase()
						+ messageList.get(position).getChat().substring(1));
				holder.friendTime.setText(messageList.get(position).getDateSet());
			}
			else
			{
				holder.friendMessage.setText("");
				holder.friendTime.setText("");
			}
			
			Picasso.with(mContext).setIndicatorsEnabled(true);
			Picasso.with(mContext)
					.load(Constants.IMAGE_URL + messageList.get(position).getSenderBusinessId() + "_"
							+ messageList.get(position).getSenderDriverId() + "_" + messageList.get(position).getSenderPersonId() + "_"
							+ messageList.get(position).getSenderBookingId() + "_" + messageList.get(position).getSenderAdvertId())
					.error(R.drawable.dummy_user).placeholder(R.drawable.dummy_user).into(holder.friendImage);
			
			if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(messageList.get(position).getSenderBusinessId()
					+ "_" + messageList.get(position).getSenderDriverId() + "_" + messageList.get(position).getSenderPersonId() + "_0_0"))
				holder.friendImage.setBorderColor(mContext.getResources().getColor(R.color.colorPrimary));
			else
				holder.friendImage.setBorderColor(mContext.getResources().getColor(R.color.windowBackground));
			
			holder.friendImage.setBorderWidth(5);
			
			holder.userImage.setVisibility(View.GONE);
			holder.userMessage.setVisibility(View.GONE);
			holder.userTime.setVisibility(View.GONE);
			
			holder.friendMessage.setVisibility(View.VISIBLE);
			holder.friendImage.setVisibility(View.VISIBLE);
			holder.friendTime.setVisibility(View.VISIBLE);
		}
		
		return view1;
	}
	
	/**
	 * Caches the six views of friend_message_list_row; the friend* views are the left bubble and
	 * the user* views the right bubble.
	 */
	public class ViewHolder
	{
		TextView			friendMessage, userMessage, friendTime, userTime;
		CircleImageView		friendImage, userImage;
	}
}
