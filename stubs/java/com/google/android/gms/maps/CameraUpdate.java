// Stand-in for the Google Maps SDK / Play services, which draws through a host these machines lack.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

	CameraUpdate() {
	}

	abstract CameraPosition apply(GoogleMap map);
}
