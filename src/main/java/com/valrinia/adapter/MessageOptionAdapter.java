/*
 * Supplies a fixed strip of three option icons (chat, video and call), each drawn over its own
 * background, with a divider after every icon but the last.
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
import android.widget.ImageView;

import com.valrinia.R;

public class MessageOptionAdapter extends BaseAdapter
{
	/**
	 * Drawable ids in display order; the position checks in getView for 0, 1 and 2 rely on this
	 * order and length.
	 */
	int[]					messageList	= { R.drawable.message_chat, R.drawable.message_video, R.drawable.message_call };
	Context					mContext;
	LayoutInflater			inflater;
	MessageOptionAdapter.ViewHolder	holder;
	
	int						dimension;
	
	public MessageOptionAdapter(Context context)
	{
		mContext = context;
		
		// getView replaces this inflater with the Activity's, so the context must be an Activity.
		inflater = LayoutInflater.from(mContext);
		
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
		return messageList.length;
	}
	
	@Override
	public Integer getItem(int position)
	{
		// Returns the drawable resource id for that position, boxed as an Integer.
		return messageList[position];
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
			view1 = inflater.inflate(R.layout.message_option_image, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) view1.findViewById(R.id.message_options_image_icon);
			holder.divider = view1.findViewById(R.id.option_divider);
			view1.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) view1.getTag();
		}
		
		holder.image.setImageResource(messageList[position]);
		
		// Positions 0 and 1 keep the divider visible as a separator; the last icon, call, hides it
		// with GONE.
		if (position == 0)
		{
			holder.image.setBackgroundResource(R.drawable.chat_back);
			holder.divider.setVisibility(View.VISIBLE);
		}
		else if (position == 1)
		{
			holder.image.setBackgroundResource(R.drawable.video_back);
			holder.divider.setVisibility(View.VISIBLE);
		}
		else if (position == 2)
		{
			holder.image.setBackgroundResource(R.drawable.call_back);
			
			holder.divider.setVisibility(View.GONE);
		}
		
		return view1;
	}
	
	public class ViewHolder
	{
		ImageView	image;
		View		divider;
	}
}
