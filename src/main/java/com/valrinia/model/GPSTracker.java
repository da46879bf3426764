package com.valrinia.model;

import java.io.IOException;
import java.util.List;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

/**
 * Device position from the network and GPS providers, plus Geocoder lookups between coordinates
 * and addresses. Lookups return null when nothing is found.
 */
public class GPSTracker implements LocationListener {

	// Updates at most once a minute, and only after a move of 10 metres.
	private static final long MIN_TIME_BW_UPDATES = 1000 * 60;
	private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

	private final Context mContext;
	private final LocationManager locationManager;
	private boolean canGetLocation = false;
	private Location location;

	public GPSTracker(Context context) {
		mContext = context;
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		getLocation();
	}

	/**
	 * Requests updates from the enabled providers until the next fix, and returns the newest fix
	 * known, or null. canGetLocation() tells afterwards whether any provider was enabled.
	 */
	public Location getLocation() {
		canGetLocation = false;
		for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
			if (locationManager.isProviderEnabled(provider)) {
				canGetLocation = true;
				// The main looper delivers the updates, so this may run on a worker thread.
				locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES,
						MIN_DISTANCE_CHANGE_FOR_UPDATES, this, Looper.getMainLooper());
				Location last = locationManager.getLastKnownLocation(provider);
				if (last != null && (location == null || last.getTime() > location.getTime())) {
					location = last;
				}
			}
		}
		return location;
	}

	public boolean canGetLocation() {
		return canGetLocation;
	}

	public double getLatitude() {
		return location != null ? location.getLatitude() : 0;
	}

	public double getLongitude() {
		return location != null ? location.getLongitude() : 0;
	}

	/**
	 * Asks the user to switch location on and opens the location settings on "Settings".
	 */
	public void showSettingsAlert() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
		alertDialog.setTitle("Location settings");
		alertDialog.setMessage("Location is not enabled. Do you want to go to the settings menu?");
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
			}
		});
		alertDialog.setNegativeButton("Cancel", null);
		alertDialog.show();
	}

	/**
	 * Address of the last known position.
	 */
	public String getWholeAddress(Context context) {
		return getWholeAddressForContacts(context, getLatitude(), getLongitude());
	}

	/**
	 * Address lines of the given point joined with ", ".
	 */
	public String getWholeAddressForContacts(Context context, double latitude, double longitude) {
		try {
			List<Address> addresses = new Geocoder(context).getFromLocation(latitude, longitude, 1);
			if (addresses != null && !addresses.isEmpty()) {
				Address address = addresses.get(0);
				StringBuilder whole = new StringBuilder();
				for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
					if (i > 0) {
						whole.append(", ");
					}
					whole.append(address.getAddressLine(i));
				}
				return whole.toString();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Position of the first match for the address as "latitude,longitude".
	 */
	public String getLatiLongiFromLocation(String address, Context context) {
		try {
			List<Address> addresses = new Geocoder(context).getFromLocationName(address, 1);
			if (addresses != null && !addresses.isEmpty()) {
				return addresses.get(0).getLatitude() + "," + addresses.get(0).getLongitude();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void onLocationChanged(Location location) {
		this.location = location;
		locationManager.removeUpdates(this);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}
}
