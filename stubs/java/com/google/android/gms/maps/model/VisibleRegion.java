// Stand-in for the Google Maps SDK / Play services, which draws through a host these machines lack.
package com.google.android.gms.maps.model;

public class VisibleRegion {

	public final LatLngBounds latLngBounds;

	public VisibleRegion(LatLngBounds latLngBounds) {
		this.latLngBounds = latLngBounds;
	}
}
