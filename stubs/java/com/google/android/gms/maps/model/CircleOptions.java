// Stand-in for the Google Maps SDK / Play services, which draws through a host these machines lack.
package com.google.android.gms.maps.model;

/** Colours and stroke are drawing only. */
public class CircleOptions {

	LatLng center;
	double radius;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		return this;
	}

	public CircleOptions fillColor(int color) {
		return this;
	}
}
