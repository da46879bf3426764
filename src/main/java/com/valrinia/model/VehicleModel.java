package com.valrinia.model;

/**
 * One entry of the vehicle type spinner: its label and drawable id.
 */
public class VehicleModel {

	private String name;
	private int image;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getImage() {
		return image;
	}

	public void setImage(int image) {
		this.image = image;
	}
}
