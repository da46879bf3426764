// Stand-in for the Google Maps SDK / Play services, which draws through a host these machines lack.
package com.google.android.gms.maps;

/** The map's on-screen controls: drawing only. */
public class UiSettings {

	UiSettings() {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setCompassEnabled(boolean enabled) {
	}
}
