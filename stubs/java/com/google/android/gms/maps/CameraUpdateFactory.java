// Stand-in for the Google Maps SDK / Play services, which draws through a host these machines lack.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class CameraUpdateFactory {

	private static final double MIN_ZOOM = 2;
	private static final double MAX_ZOOM = 21;

	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate() {

			@Override
			CameraPosition apply(GoogleMap map) {
				return position;
			}
		};
	}

	public static CameraUpdate newLatLngZoom(final LatLng latLng, final float zoom) {
		return new CameraUpdate() {

			@Override
			CameraPosition apply(GoogleMap map) {
				return new CameraPosition.Builder().target(latLng).zoom(zoom).build();
			}
		};
	}

	/** Centres the bounds at the largest zoom that fits them into the map view less the padding on each side. */
	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate() {

			@Override
			CameraPosition apply(GoogleMap map) {
				double fit = Math.min((map.view.getWidth() - 2 * padding) / (bounds.northeast.longitude - bounds.southwest.longitude),
						(map.view.getHeight() - 2 * padding) / (bounds.northeast.latitude - bounds.southwest.latitude)) * 360 / 256;
				double zoom = fit > 0 ? Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.log(fit) / Math.log(2))) : MIN_ZOOM;
				return new CameraPosition.Builder().target(bounds.getCenter()).zoom((float) zoom).build();
			}
		};
	}
}
