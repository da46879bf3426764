// Stand-in for the Google Maps SDK / Play services, which draws through a host these machines lack.
package com.google.android.gms.common.api;

import com.google.android.gms.common.ConnectionResult;

public abstract class GoogleApiClient {

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}
}
