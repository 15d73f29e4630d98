/*
 * Stand-in for the Baidu location SDK's com.baidu.location.BDLocation, which is not served from
 * Maven Central. It only carries a latitude and a longitude in degrees; the project's
 * com.cybelix.services.LOCBaidu fills it from Android's LocationManager.
 */
package com.baidu.location;

public class BDLocation {

	private double latitude;
	private double longitude;

	public BDLocation() {
	}

	public double getLatitude() {
		return latitude;
	}

	public void setLatitude(double latitude) {
		this.latitude = latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public void setLongitude(double longitude) {
		this.longitude = longitude;
	}
}
