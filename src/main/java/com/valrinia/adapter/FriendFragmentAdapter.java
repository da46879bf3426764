package com.valrinia.adapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valrinia.R;
import com.valrinia.model.FriendModel;
import com.valrinia.picasso.Picasso;
import com.valrinia.util.CircleImageView;
import com.valrinia.util.Constants;
import com.valrinia.webservice.JSONMethods;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the friends list: name and round photo whose border shows whether the friend is online.
 * Swiping a row left reveals its delete button (one row at a time); deleting removes the friend on
 * the server, then from the shown list and from Constants.FRIEND_LIST.
 */
public class FriendFragmentAdapter extends BaseAdapter {
    private final int INVALID = -1;
    /**
     * Position whose delete button is revealed, or INVALID when none.
     */
    private int BOOK_POS = INVALID;
    private List<FriendModel> friendList;
    ArrayList<String> onlineList;
    Context mContext;
    ListView lView;

    public FriendFragmentAdapter(Context context, List<FriendModel> friendList, ArrayList<String> onlineList, ListView lView) {
        mContext = context;
        this.friendList = friendList;
        this.onlineList = onlineList;
        this.lView = lView;
    }

    /**
     * result false opens the delete button on this position and closes any other; result true
     * closes it only if this position is the open one.
     */
    public void onSwipeItem(boolean result, int position) {
        if (!result) {
            BOOK_POS = position;
        } else if (BOOK_POS == position) {
            BOOK_POS = INVALID;
        }
        notifyDataSetChanged();
        lView.invalidateViews();
    }

    public class ViewHolder {
        TextView name, delete;
        CircleImageView icon;
    }

    @Override
    public int getCount() {
        return friendList.size();
    }

    @Override
    public FriendModel getItem(int position) {
        return friendList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            // The friend dialog's row, which has the delete button this list uses.
            convertView = ((Activity) mContext).getLayoutInflater().inflate(R.layout.friend_dialog_listrow, parent, false);
            holder = new ViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.friend_dialog_list_name);
            holder.icon = (CircleImageView) convertView.findViewById(R.id.friend_dialog_list_image);
            holder.delete = (TextView) convertView.findViewById(R.id.delete_friend);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final FriendModel friend = friendList.get(position);

        int dimension = (int) (0.18 * Constants.getDeviceDimension(mContext).getWidth());
        holder.icon.getLayoutParams().width = dimension;
        holder.icon.getLayoutParams().height = dimension;

        if (Constants.checkString(friend.getFullName())) {
            holder.name.setText(friend.getFullName().substring(0, 1).toUpperCase() + friend.getFullName().substring(1));
        } else {
            holder.name.setText("");
        }
        // Same photo and online keys as FriendDialogAdapter: user's business and driver ids plus
        // the friend id, e.g. "12_7_40" and "12_7_40_0_0".
        String friendKey = Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + friend.getFriendId();
        if (Constants.checkString(friend.getPersonPhoto())) {
            holder.icon.setImageBitmap(Constants.decodeBase64(friend.getPersonPhoto()));
        } else {
            Picasso.with(mContext)
                    .load(Constants.IMAGE_URL + friendKey)
                    .error(R.drawable.friend_dummy)
                    .placeholder(R.drawable.friend_dummy)
                    .resize(dimension, dimension)
                    .into(holder.icon);
        }
        if (onlineList != null && onlineList.contains(friendKey + "_0_0")) {
            holder.icon.setBorderColor(mContext.getResources().getColor(R.color.colorPrimary));
        } else {
            holder.icon.setBorderColor(mContext.getResources().getColor(R.color.windowBackground));
        }
        holder.icon.setBorderWidth(5);

        holder.delete.setVisibility(BOOK_POS == position ? View.VISIBLE : View.GONE);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new deleteFriend(friend).execute();
            }
        });
        return convertView;
    }

    /**
     * Removes one friend through JSONMethods.deleteFriend; any non-empty reply counts as success.
     */
    class deleteFriend extends AsyncTask<String, String, String> {
        ProgressDialog dialog;
        FriendModel friend;
        boolean success = false;

        public deleteFriend(FriendModel friend) {
            this.friend = friend;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(mContext);
            dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialog.setMessage("Removing friend...");
            dialog.setCancelable(false);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... arg0) {
            try {
                success = Constants.checkString(new JSONMethods().deleteFriend(friend.getFriendId()));
            } catch (Exception e) {
                success = false;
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
            } catch (Exception e) {
            } finally {
                dialog = null;
            }
            if (success) {
                Constants.customToast(mContext, friend.getFullName() + " removed from your friend list.").show();
                // friendList is either Constants.FRIEND_LIST itself or a search result taken from it.
                friendList.remove(friend);
                Constants.FRIEND_LIST.remove(friend);
                BOOK_POS = INVALID;
                notifyDataSetChanged();
                lView.invalidateViews();
            } else {
                Constants.connectionfailedDialog(mContext, Constants.ERROR);
            }
        }
    }
}
