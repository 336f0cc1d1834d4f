/*
 * Computes one day's solar events for a place and date from approximate series for the equation of
 * time and the solar declination. Dawn, sunrise, noon, sunset and dusk are stored as minutes after
 * local midnight, together with the current minute and the length of the day. The constructor
 * classifies the day into sunType 0 to 4, marks events that do not occur with Integer.MIN_VALUE,
 * and converts the events that do occur to epoch millis. describe reports the event the current
 * minute matches or lies between, using describeGap. getArcs turns the events into dial angles
 * paired with colours.
 */
package torsavik.time.model;

import android.content.res.Resources;

import java.util.Calendar;
import java.util.TimeZone;

import torsavik.time.R;
import torsavik.ui.Text;

public class SunTime {
	private int dusk, sunset, noon, sunrise, dawn;
	private long[] eventTimes;
	private int currentMinute, dayLength;
	private int sunType;

	public SunTime(TimeZone timeZone, long timeInMillis, float latitude, float longitude, int degree) {
		Calendar c = Calendar.getInstance(timeZone);
		c.setTimeInMillis(timeInMillis);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		// Local midnight is the reference point, and every event minute below is an offset from
		// it.
		long dayStartInMillis = c.getTimeInMillis();

		// For example, 14:30 local time gives currentMinute 870.
		currentMinute = (int) ((timeInMillis - dayStartInMillis) / 60000L);
		// The zone offset is in minutes and is taken at midnight; for example, UTC+1 gives 60.
		int gmtOffset = c.getTimeZone().getOffset(dayStartInMillis) / 60000;
		// The day is a fraction of the year, taken at the middle of the day; 1 January gives 0.5 /
		// 365, about 0.00137.
		float day = ((c.get(Calendar.DAY_OF_YEAR) - 1) + 0.5f) / 365f;

		c.add(Calendar.DAY_OF_MONTH, 1);
		long dayEndInMillis = c.getTimeInMillis();
		// Adding a calendar day rather than a fixed 24 hours gives 1440 on normal days, and 1380
		// or 1500 on days with a daylight saving change.
		dayLength = (int) ((dayEndInMillis - dayStartInMillis) / 60000L);

		double zenith;
		// degree selects the twilight zenith: 0 gives 96 (civil), 1 gives 102 (nautical), 2 gives
		// 108 (astronomical), and any other value gives 90.833, the same as sunrise.
		if (degree == 0) {
			zenith = 96d;
		} else if (degree == 1) {
			zenith = 102d;
		} else if (degree == 2) {
			zenith = 108d;
		} else {
			zenith = 90.833d;
		}
		zenith = zenith * (Math.PI / 180d);

		// mean is the fractional year expressed in radians.
		double mean = day * 2d * Math.PI;
		double equationOfTime = 0.000075d + 0.001868d * Math.cos(mean) - 0.032077d * Math.sin(mean) - 0.014615d * Math.cos(2d * mean) - 0.040849d * Math.sin(2d * mean);
		double declination = 0.006918d - 0.399912d * Math.cos(mean) + 0.070257d * Math.sin(mean) - 0.006758d * Math.cos(2d * mean) + 0.000907d * Math.sin(2d * mean) - 0.002697d * Math.cos(3.0d * mean) + 0.00148d * Math.sin(3.0d * mean);
		// Converts the equation of time from radians to minutes, at 229.18 minutes per radian.
		equationOfTime *= 229.18d;

		double latitudeRadians = latitude * Math.PI / 180d;
		
		// The cosine of the hour angle is cos(zenith) / (cos lat * cos decl) - tan lat * tan decl;
		// a value outside -1 to 1 has no acos, meaning the sun never crosses that zenith.
		double cosh = Math.cos(latitudeRadians) * Math.cos(declination);
		double tanh = Math.tan(latitudeRadians) * Math.tan(declination);
		// 90.833 degrees in radians
		double rise = Math.cos(1.5853349194640094) / cosh - tanh;
		double twilight = Math.cos(zenith) / cosh - tanh;
		// The hour angles of sunrise and of twilight, in degrees.
		double riseAngle = Math.acos(rise) / (Math.PI / 180d);
		double twilightAngle = Math.acos(twilight) / (Math.PI / 180d);

		// Solar noon is in UTC minutes, at 4 minutes per degree of longitude; for example,
		// longitude 10 with no equation-of-time correction gives 680 (11:20 UTC).
		double solarNoon = 720f - 4f * longitude - equationOfTime;

		// The sun never sets
		if (rise < -1.0d)
			sunType = 0;
		// The sun rises and sets, but twilight lasts all night
		else if (twilight < -1.0d)
			sunType = 1;
		// The sun stays below the twilight angle all day
		else if (twilight > 1.0d)
			sunType = 4;
		// The sun never rises, there is only twilight
		else if (rise > 1.0d)
			sunType = 3;
		// The sun rises and sets
		else
			sunType = 2;

		// These sentinels stay in place for events that this sunType does not have; noon is always
		// overwritten below.
		this.dusk = Integer.MIN_VALUE;
		this.sunset = Integer.MIN_VALUE;
		this.noon = Integer.MIN_VALUE;
		this.sunrise = Integer.MIN_VALUE;
		this.dawn = Integer.MIN_VALUE;

		if (sunType == 2 || sunType == 3) {
			// Each degree of hour angle is 4 minutes; for example, solarNoon 680, twilightAngle
			// 100 and offset 60 give dawn 340 (05:40) and dusk 1140 (19:00).
			this.dawn = (int) (solarNoon - twilightAngle * 4d) + gmtOffset;
			this.dusk = (int) (solarNoon + twilightAngle * 4d) + gmtOffset;
		}
		if (sunType == 1 || sunType == 2) {
			this.sunrise = (int) (solarNoon - riseAngle * 4d) + gmtOffset;
			this.sunset = (int) (solarNoon + riseAngle * 4d) + gmtOffset;
		}
		this.noon = (int) (solarNoon) + gmtOffset;

		eventTimes = new long[5];
		int[] minutes = new int[] { this.dawn, sunrise, noon, sunset, this.dusk };
		for (int i = 0; i < 5; i++) {
			if (minutes[i] != Integer.MIN_VALUE) {
				c.setTimeInMillis(dayStartInMillis);
				// A minute below 0 or past the day's end lands on the previous or next day,
				// because the Calendar carries the overflow.
				c.add(Calendar.MINUTE, minutes[i]);
				eventTimes[i] = c.getTime().getTime();
			}
		}
	}

	/**
	 * Maps a minute to a dial angle in 0 to 360 inclusive using integer division; for example, 720
	 * of 1440 gives 180, and -60 gives -15, which wraps to 345.
	 */
	private final int angleOf(int minute) {
		int result = 360 * minute / dayLength;
		while (result < 0) {
			result += 360;
		}
		while (result > 360) {
			result -= 360;
		}
		return result;
	}

	/**
	 * Formats "■ H:MM past|to name". The difference is absolute, so 75 minutes shows as 1:15
	 * either way.
	 */
	private CharSequence describeGap(Resources res, boolean past, int textId, int time, int color) {
		Text text = new Text();
		text.appendText("■ ");
		text.setColor(color);

		// time may lie outside the day after describe unwraps it, so the difference can span
		// midnight; a difference of 5 prints as 0:05.
		int dif = Math.abs(time - currentMinute);
		int difh = dif / 60;
		int difm = dif % 60;
		text.appendText(difh + (difm < 10 ? ":0" : ":") + difm);
		text.setBold();

		text.appendText(" ");
		text.appendText(res.getString(past ? R.string.past : R.string.to));
		text.appendText(" ");
		text.appendText(res.getString(textId));
		text.setBold();

		return text;
	}

	public CharSequence describe(Resources res) {
		// Each triple holds an event minute, a string resource id and a colour, in the order the
		// events occur during the day.
		int[] minutes;
		if (sunType == 0) {
			minutes = new int[] { noon, R.string.noon, -411091 };
		} else if (sunType == 1) {
			minutes = new int[] { sunrise, R.string.sunrise, -411091, noon, R.string.noon, -411091, sunset, R.string.sunset, -1555140 };
		} else if (sunType == 2) {
			minutes = new int[] { dawn, R.string.dawn, -1555140, sunrise, R.string.sunrise, -411091, noon, R.string.noon, -411091, sunset, R.string.sunset, -1555140, dusk, R.string.dusk, -14452763 };
		} else if (sunType == 3) {
			minutes = new int[] { dawn, R.string.dawn, -1555140, noon, R.string.noon, -1555140, dusk, R.string.dusk, -14452763 };
		} else {
			minutes = new int[] { noon, R.string.noon, -14452763 };
		}

		// Folds each minute into the day in place, so the second loop sees the folded values; for
		// example, -30 with dayLength 1440 becomes 1410.
		for (int i = 0; i < minutes.length; i += 3) {
			if (minutes[i] < 0) {
				minutes[i] += dayLength;
			} else if (minutes[i] > dayLength) {
				minutes[i] -= dayLength;
			}
			// An exact match returns only the event name, with no time difference.
			if (currentMinute == minutes[i]) {
				Text text = new Text();
				text.appendText("■ ");
				text.setColor(minutes[i + 2]);
				text.appendText(res.getString(minutes[i + 1]));
				text.setBold();
				return text;
			}
		}

		int count = minutes.length;
		for (int i = 0; i < count; i += 3) {
			int first = minutes[i];
			int firstName = minutes[i + 1];
			int firstColor = minutes[i + 2];

			// The next triple wraps from the last back to the first, so the pairs form a cycle;
			// with one triple, first equals second.
			int second = minutes[i < count - 3 ? i + 3 : 0];
			int secondName =  minutes[(i < count - 3 ? i + 3 : 0) + 1];

			// Within the first quarter of a gap it reports the time past the earlier event, and
			// otherwise the time to the later one. For example, with 360 and 720 the boundary is
			// 450: 400 gives 0:40 past, and 500 gives 3:40 to. Both branches use the earlier
			// event's colour.
			if (first < second && (currentMinute > first && currentMinute < second)) {
				if (currentMinute < first + (second - first) / 4) {
					return describeGap(res, true, firstName, first, firstColor);
				} else {
					return describeGap(res, false, secondName, second, firstColor);
				}
			} else if (first >= second && (currentMinute > first || currentMinute < second)) {
				// Unwrapped around midnight, so that the quarter and the differences count across it.
				if (currentMinute < second) {
					// For example, first 1200, second 300 and minute 100 give first -240 and a
					// boundary of -105, so the result is 3:20 to the second event.
					first -= dayLength;
				} else {
					second += dayLength;
				}
				if (currentMinute < first + (second - first) / 4) {
					return describeGap(res, true, firstName, first, firstColor);
				} else {
					return describeGap(res, false, secondName, second, firstColor);
				}
			}
		}
		// Reached only when no gap contains the current minute; it returns fixed literal text.
		Text text = new Text();
		text.appendText("plain ");
		text.appendText("bold");
		text.setBold();
		return text;
	}

	public int[] getArcs() {
		int dawn = angleOf(this.dawn);
		int sunrise = angleOf(this.sunrise);
		int noon = angleOf(this.noon);
		int sunset = angleOf(this.sunset);
		int dusk = angleOf(this.dusk);

		// The result lists colour, start angle and end angle for each arc, followed by the noon
		// and now angles as the last two entries.
		int now = angleOf(currentMinute);

		if (sunType == 0) {
			return new int[] { -411091, 0, 360, noon, now };
		}
		if (sunType == 1) {
			return new int[] { -1555140, sunset, sunrise, -411091, sunrise, sunset, noon, now };
		}
		if (sunType == 2) {
			return new int[] { -411091, sunrise, sunset, -14452763, dusk, dawn, -1555140, dawn, sunrise, -1555140, sunset, dusk, noon, now };
		}
		if (sunType == 3) {
			return new int[] { -14452763, dusk, dawn, -1555140, dawn, dusk, noon, now };
		}
		return new int[] { -14452763, 0, 360, noon, now };
	}

	/**
	 * Entries for events that do not occur stay 0, since the array starts zero-filled.
	 */
	public long[] getEventTimes() {
		return eventTimes;
	}

}
