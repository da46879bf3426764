/*
 * Supplies rows for a list of ContactModel entries using the friend_dialog_listrow layout. Each
 * row shows the contact's name with its first letter upper-cased, falls back to the phone number,
 * and otherwise shows nothing, while the layout's delete label and image stay hidden. The list
 * passed in is held directly, so changes the caller makes to it appear after notifyDataSetChanged.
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
import com.valrinia.model.ContactModel;
import com.valrinia.util.CircleImageView;
import com.valrinia.util.Constants;

import java.util.ArrayList;

public class ContactAdapter extends BaseAdapter {

    Context context;
    ArrayList<ContactModel> data;
    int dimension;
    LayoutInflater inflater;
    /**
     * Holder of the row bound most recently; getView replaces it on every call, so it only means
     * something within one call.
     */
    ViewHolder holder;

    public ContactAdapter(Context context, ArrayList<ContactModel> data) {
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
        // Ids are plain positions, so they do not stay with an item when the list changes.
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

        // Only the name text is used here; the delete label and avatar from the row layout are
        // hidden on every row.
        holder.delete.setVisibility(View.GONE);
        holder.icon.setVisibility(View.GONE);

        ContactModel data1 = data.get(position);
        System.out.println("position    "+position+"   "+data1.name+"   "+data1.phoneNumber);

        // The name wins over the phone number; a name "ann" makes the row read "Ann".
        if(Constants.checkString(data1.name)){
            holder.itemName.setText(data1.name.substring(0, 1).toUpperCase()
                    + data1.name.substring(1));
        }else if(Constants.checkString((data1.phoneNumber))){
            holder.itemName.setText(data1.phoneNumber);
        }else{
            holder.itemName.setText("");
        }


        return view;
    }

    static class ViewHolder {
        TextView itemName;
        CircleImageView icon;
        TextView delete;
    }
}
