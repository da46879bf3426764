// Stand-in for the Google Maps SDK / Play services, which draws through a host these machines lack.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/** Linear around the camera target, whose point is the middle of the map view; 256 px span 360 degrees at zoom 0. */
public class Projection {

	private final LatLng target;
	private final double pixelsPerDegree;
	private final int width;
	private final int height;

	Projection(CameraPosition camera, int width, int height) {
		target = camera.target;
		pixelsPerDegree = 256 * Math.pow(2, camera.zoom) / 360;
		this.width = width;
		this.height = height;
	}

	public Point toScreenLocation(LatLng point) {
		return new Point((int) Math.round(width / 2.0 + (point.longitude - target.longitude) * pixelsPerDegree),
				(int) Math.round(height / 2.0 - (point.latitude - target.latitude) * pixelsPerDegree));
	}

	public LatLng fromScreenLocation(Point point) {
		return new LatLng(target.latitude - (point.y - height / 2.0) / pixelsPerDegree,
				target.longitude + (point.x - width / 2.0) / pixelsPerDegree);
	}

	public VisibleRegion getVisibleRegion() {
		return new VisibleRegion(new LatLngBounds(fromScreenLocation(new Point(0, height)), fromScreenLocation(new Point(width, 0))));
	}
}
