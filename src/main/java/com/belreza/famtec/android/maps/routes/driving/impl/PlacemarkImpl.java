package com.belreza.famtec.android.maps.routes.driving.impl;

import com.google.android.maps.GeoPoint;
import com.belreza.famtec.android.maps.routes.driving.Placemark;

/**
 * class defining individual placemarks for indiviual driving directions.
 */
public class PlacemarkImpl implements Placemark{
	/**
	 * Each field is a plain mutable value stored without validation, and any field never set reads
	 * as null.
	 */
	private GeoPoint location;
	/**
	 * Sets the location.
	 */
	public void setLocation(GeoPoint location) {
		this.location = location;
	}
	
	/**
	 * Returns the location.
	 */
	public GeoPoint getLocation() {
		return location;
	}
	
	private String instructions;
	
	/**
	 * Sets the instructions for this driving direction.
	 */
	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}
	
	/**
	 * Returns the instructions for this driving direction.
	 */
	public String getInstructions() {
		return instructions;
	}

	private String distance;
	
	/**
	 * Sets the distance for the instruction step.
	 */
	public void setDistance(String distance) {
		this.distance = distance;
	}
	
	/**
	 * Returns the distance for this driving step.
	 */
	public String getDistance() {
		return distance;
	}

	/**
	 * The origin and destination addresses are only written through the setters below.
	 */
	private String addressDestiny;
	
	public String getAddressDestiny(){
		return addressDestiny;
	}
	
	private String addressOrigin;

	public String getAddressOrigin(){
		return addressOrigin;
	}

	public void setAddressDestiny(String string) {
		addressDestiny=string;
	}

	public void setAddressOrigin(String string) {
		addressOrigin=string;
	}


	
}
