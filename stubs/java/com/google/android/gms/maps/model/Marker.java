// Stand-in for the Google Maps SDK / Play services, which draws through a host these machines lack.
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

/** Made by GoogleMap.addMarker; getIcon() is for tests (drawing only otherwise). */
public class Marker {

	private final GoogleMap map;
	private LatLng position;
	private final String title;
	private final String snippet;
	private final BitmapDescriptor icon;
	private boolean visible = true;
	private boolean draggable;
	private boolean infoWindowShown;

	public Marker(GoogleMap map, MarkerOptions options) {
		this.map = map;
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isDraggable() {
		return draggable;
	}

	public void setDraggable(boolean draggable) {
		this.draggable = draggable;
	}

	public void setAnchor(float anchorU, float anchorV) {
		// Drawing only.
	}

	public void setFlat(boolean flat) {
		// Drawing only.
	}

	/** One info window at a time; its view comes from the map's InfoWindowAdapter, and it counts as shown once drawn. */
	public void showInfoWindow() {
		for (Marker other : map.getMarkers()) {
			other.infoWindowShown = false;
		}
		GoogleMap.InfoWindowAdapter adapter = map.getInfoWindowAdapter();
		if (adapter != null && adapter.getInfoWindow(this) == null) {
			adapter.getInfoContents(this);
		}
		infoWindowShown = true;
	}

	public void hideInfoWindow() {
		infoWindowShown = false;
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	public void remove() {
		infoWindowShown = false;
		map.getMarkers().remove(this);
	}
}
