/*
 * Supplies rows for the friend picker dialog from a list of FriendModel entries. Each row is
 * inflated fresh and shows the friend's full name with its first letter upper-cased, plus a square
 * avatar sized to 11 percent of the device width. An inline Base64 photo is used when present;
 * otherwise Picasso fetches the image from a URL built from Constants.USER_MODEL's business and
 * driver ids plus the friend id. The avatar border shows whether the matching key is in
 * Constants.PUSHER_ONLINE_LIST, and that key also reads USER_MODEL.
 */
package com.valrinia.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valrinia.R;
import com.valrinia.model.FriendModel;
import com.valrinia.picasso.Picasso;
import com.valrinia.util.CircleImageView;
import com.valrinia.util.Constants;

import java.util.List;

public class FriendDialogAdapter extends BaseAdapter {

    Context context;
    List<FriendModel> data;
    int dimension;
    LayoutInflater inflater;
    /**
     * Holder of the row bound most recently; getView replaces it on each call.
     */
    ViewHolder holder;

    public FriendDialogAdapter(Context context, List<FriendModel> data) {
        this.data = data;
        this.context = context;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are always inflated fresh; convertView is not reused
        View view = null;
        if (view == null) {
            inflater = ((Activity) context).getLayoutInflater();
            view = inflater.inflate(R.layout.friend_dialog_listrow, parent, false);
            holder = new ViewHolder();
            holder.itemName = (TextView) view
                    .findViewById(R.id.friend_dialog_list_name);
            holder.icon = (CircleImageView) view
                    .findViewById(R.id.friend_dialog_list_image);
            holder.delete = (TextView) view
                    .findViewById(R.id.delete_friend);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // On a device 1080 pixels wide this gives (int) 118.8 = 118 pixels, used both for the
        // icon's layout size and for the Picasso resize.
        dimension = (int) (0.11 * Constants.getDeviceDimension(context).getWidth());
        holder.icon.getLayoutParams().width = dimension;
        holder.icon.getLayoutParams().height = dimension;

        // Only the name and avatar are used; the layout's delete label is always hidden here.
        holder.delete.setVisibility(View.GONE);
        FriendModel data1 = data.get(position);

        if(Constants.checkString(data1.getFullName())){
        holder.itemName.setText(data1.getFullName().substring(0, 1).toUpperCase()
                + data1.getFullName().substring(1));
        }else{
            holder.itemName.setText("");
        }
        // An inline photo is preferred: it is decoded from Base64 and shown directly, with no
        // network load.
        if(Constants.checkString(data1.getPersonPhoto())){
            holder.icon.setImageBitmap(Constants.decodeBase64(data1.getPersonPhoto()));
        }else{
            Picasso.with(context).setIndicatorsEnabled(true);
            System.out.println("friend imageeee     "+Constants.IMAGE_URL
                    + Constants.USER_MODEL.getBusinessId()
                    + "_"
                    + Constants.USER_MODEL.getDriverId()
                    + "_"
                    + data1.getFriendId());
            // resize makes Picasso scale the bitmap to the icon's square size; friend_dummy shows
            // while loading and on failure.
            Picasso.with(context)
                    .load(Constants.IMAGE_URL
                            + Constants.USER_MODEL.getBusinessId()
                            + "_"
                            + Constants.USER_MODEL.getDriverId()
                            + "_"
                            + data1.getFriendId())
                    .error(R.drawable.friend_dummy)
                    .placeholder(R.drawable.friend_dummy)
                    .resize(dimension, dimension)
                    .into(holder.icon);
        }

        // The online key is businessId_driverId_friendId_0_0 and must match a list entry exactly;
        // a null list counts as offline.
        if (Constants.PUSHER_ONLINE_LIST != null && Constants.PUSHER_ONLINE_LIST.contains(Constants.USER_MODEL.getBusinessId() + "_" + Constants.USER_MODEL.getDriverId() + "_" + data1.getFriendId() + "_" + "0" + "_" + "0")){
            holder.icon.setBorderColor(context.getResources().getColor(R.color.colorPrimary));
        }else{
            holder.icon.setBorderColor(context.getResources().getColor(R.color.windowBackground));
        }
        holder.icon.setBorderWidth(5);

        return view;
    }

    static class ViewHolder {
        TextView itemName;
        CircleImageView icon;
        TextView delete;
    }
}
