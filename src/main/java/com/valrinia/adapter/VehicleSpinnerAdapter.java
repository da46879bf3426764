/*
 * Feeds a spinner of vehicles, drawing each VehicleModel as an image plus its name from the
 * map_spinner_data layout. The closed spinner (getView) hides the spinner_list_row_line divider,
 * while drop-down rows keep it. Both paths inflate a new row on every call and ignore convertView.
 */
package com.valrinia.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrinia.R;
import com.valrinia.model.VehicleModel;

import java.util.ArrayList;

public class VehicleSpinnerAdapter extends ArrayAdapter<String>
{
	private Activity activity;
	private ArrayList<VehicleModel> data;
	LayoutInflater inflater;
	/**
	 * Overwritten on each row drawn, so it holds the model of the last row inflated.
	 */
	VehicleModel model = null;

	/**
	 * objects must hold VehicleModel items even though the adapter is typed for String;
	 * ArrayAdapter keeps the same list and sizes the spinner from it.
	 */
	public VehicleSpinnerAdapter(Activity activitySpinner, int textViewResourceId, ArrayList objects)
	{
		super(activitySpinner, textViewResourceId, objects);
		activity = activitySpinner;
		data = objects;
		inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return getCustomView(position, convertView, parent);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return getCusView(position, convertView, parent);
	}

	public View getCustomView(int position, View convertView, ViewGroup parent)
	{
		View row = inflater.inflate(R.layout.map_spinner_data, parent, false);
		model = data.get(position);
		TextView label = (TextView) row.findViewById(R.id.vehicle_spinner_text);
		ImageView companyLogo = (ImageView) row.findViewById(R.id.vehicle_spinner_image);
		label.setText(model.getName());
		// getImage() must return a drawable resource id, since it is passed to setImageResource.
		companyLogo.setImageResource(model.getImage());
		return row;
	}

	public View getCusView(int position, View convertView, ViewGroup parent)
	{
		View row = inflater.inflate(R.layout.map_spinner_data, parent, false);
		model = data.get(position);
		TextView label = (TextView) row.findViewById(R.id.vehicle_spinner_text);
		ImageView companyLogo = (ImageView) row.findViewById(R.id.vehicle_spinner_image);
		View line = row.findViewById(R.id.spinner_list_row_line);
		line.setVisibility(View.GONE);
		label.setText(model.getName());
		companyLogo.setImageResource(model.getImage());
		return row;
	}
}
