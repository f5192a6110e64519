package app.model;

import java.util.List;

/**
 * Pairs a latitude and longitude, both 0.0 by default, with a list of Job results that setResults
 * stores as given and getResults returns unchanged.
 */
public class MapArea {
	private double longitude;
	private double latitude;

	public double getLatitude() {
		return latitude;
	}

	public void setResults(List<Job> results) {
		this.results = results;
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

	private List<Job> results;

	public List<Job> getResults() {
		return results;
	}
}
