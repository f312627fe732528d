// Stands in for the Baidu map SDK (com.baidu.mapapi.map.MyLocationData), which no registry serves.
package com.baidu.mapapi.map;

/**
 * The device location the map shows: degrees, accuracy in metres, direction clockwise from north.
 */
public final class MyLocationData {
	final double latitude, longitude;
	final float accuracy, direction;

	MyLocationData(double latitude, double longitude, float accuracy, float direction) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.accuracy = accuracy;
		this.direction = direction;
	}

	public static final class Builder {
		private double latitude, longitude;
		private float accuracy, direction;

		public Builder accuracy(float accuracy) {
			this.accuracy = accuracy;
			return this;
		}

		public Builder direction(float direction) {
			this.direction = direction;
			return this;
		}

		public Builder latitude(double latitude) {
			this.latitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			this.longitude = longitude;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(latitude, longitude, accuracy, direction);
		}
	}
}
