/*
 * Fills each row of the country code picker from one TelephoneModel, showing its flag image and
 * calling code. Row views handed back by the list are reused, and telephone_listrow is inflated
 * only when none is offered.
 */
package com.valrinia.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrinia.R;
import com.valrinia.model.TelephoneModel;

import java.util.ArrayList;

/**
 * Rows of the country code picker (telephone_popup): the country's flag and its calling code.
 */
public class TelephoneAdapter extends ArrayAdapter<TelephoneModel> {

    public TelephoneAdapter(Context context, ArrayList<TelephoneModel> list) {
        // Resource id 0 is never used, because getView inflates its own layout.
        super(context, 0, list);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The context must be an Activity, since its layout inflater is reached through a
            // cast.
            convertView = ((Activity) getContext()).getLayoutInflater().inflate(R.layout.telephone_listrow, parent, false);
        }
        TelephoneModel model = getItem(position);
        ((ImageView) convertView.findViewById(R.id.telephone_country_flag)).setImageResource(model.image);
        ((TextView) convertView.findViewById(R.id.telephone_country_number)).setText(model.number);
        return convertView;
    }
}
