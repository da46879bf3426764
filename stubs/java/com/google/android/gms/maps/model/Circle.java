// Stand-in for the Google Maps SDK / Play services, which draws through a host these machines lack.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/** Made by GoogleMap.addCircle; getCenter()/getRadius() are for tests. */
public class Circle {

	private final GoogleMap map;
	private final LatLng center;
	private final double radius;

	public Circle(GoogleMap map, CircleOptions options) {
		this.map = map;
		center = options.center;
		radius = options.radius;
	}

	public LatLng getCenter() {
		return center;
	}

	public double getRadius() {
		return radius;
	}

	public void remove() {
		map.getCircles().remove(this);
	}
}
