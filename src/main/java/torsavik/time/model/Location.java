package torsavik.time.model;

import java.util.TimeZone;

public class Location {
	private String place, placePath, timeZoneId;
	private float latitude, longitude;
	private transient TimeZone timeZone;
	
	public Location(String place, float latitude, float longitude) {
		this.place = place;
		this.latitude = latitude;
		this.longitude = longitude;
	}
	
	/**
	 * Reads place, latitude, longitude and time zone id starting at index i, then an optional
	 * place path. A bad coordinate throws NumberFormatException. Fewer than four remaining fields
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public Location(String[] values, int i) {
		place = values[i++];
		latitude = Float.parseFloat(values[i++]);
		longitude = Float.parseFloat(values[i++]);
		timeZoneId = values[i++];
		if (values.length > i) {
			placePath = values[i++];
		}
		// "-" is the placeholder that write emits for a null place path, so reading it back gives
		// null again.
		if ("".equals(placePath) || "-".equals(placePath)) {
			placePath = null;
		}
	}

	/**
	 * The result keeps the separator. For example, "Paris, France" gives ", France". Without ", "
	 * the result is null.
	 */
	public String getRegion() {
		int i = place.indexOf(", ");
		return i != -1 ? place.substring(i) : null;
	}

	public SunTime getSunTime(long timeInMillis, int degree) {
		return new SunTime(getTimeZone(), timeInMillis, latitude, longitude, degree);
	}

	public void setPlace(String place) {
		this.place = place;
	}

	public void write(StringBuffer text) {
		text.append(place).append("|").append(latitude).append("|").append(longitude).append("|").append(timeZoneId).append("|").append(placePath != null ? placePath : "-");
	}

	public float getLatitude() {
		return latitude;
	}

	public void setTimeZoneId(String timeZoneId) {
		this.timeZoneId = timeZoneId;
	}

	public float getLongitude() {
		return longitude;
	}

	public void setPlacePath(String placePath) {
		this.placePath = placePath;
	}

	public String getCity() {
		int i = place.indexOf(", ");
		return i != -1 ? place.substring(0, i) : place;
	}

	/**
	 * The zone is resolved lazily and held in a transient field. The result is null while no id is
	 * set.
	 */
	public TimeZone getTimeZone() {
		if (timeZone == null && timeZoneId != null) {
			timeZone = TimeZone.getTimeZone(timeZoneId);
		}
		return timeZone;
	}

	public String getPlacePath() {
		return placePath;
	}

}
