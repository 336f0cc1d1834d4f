/*
 * Holds a list of weather Items for one key, hourly or not, cached in a binary file in the app's
 * cache directory. The reading constructor loads lastUpdated and the items, discards the whole
 * cache on any error, and then drops leading items that have already ended. The other constructor
 * starts empty, stamped with the current time, and save writes back the same layout that the
 * reading constructor parses. Aggregates scan every item, while Item converts units, picks colours
 * by band and cuts its symbol image out of a shared raw resource.
 */
package torsavik.time.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Rect;
import android.util.SparseArray;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

import torsavik.time.R;

public class Weather extends ArrayList<Weather.Item> {
	private String key;
	private long lastUpdated;
	private boolean hourly;

	public Weather(Context context, String id, boolean hourly) {
		this.key = id;
		this.hourly = hourly;

		File cacheFile = cacheFile(context);
		if (cacheFile.exists()) {
			try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(cacheFile)))) {
				lastUpdated = in.readLong();

				// The count is read as an unsigned short to match writeShort in save.
				int itemCount = in.readUnsignedShort();
				for (int i = 0; i < itemCount; i++) {
					add(new Item(in));
				}
			} catch (Throwable t) {
				lastUpdated = 0l;
				clear();
				t.printStackTrace();
			}
		}

		long now = System.currentTimeMillis();
		// Only leading items are checked, so this relies on the items being in time order.
		while (!isEmpty() && get(0).endTime < now) {
			remove(0);
		}
	}

	public Weather(String id, boolean hourly) {
		this.key = id;
		this.hourly = hourly;
		this.lastUpdated = System.currentTimeMillis();
	}

	private File cacheFile(Context context) {
		// The name is "h" or "w", then the key's hashCode in base 36, then ".db"; for example,
		// hash 35 gives "hz.db", and a negative hash adds a leading "-".
		return new File(context.getCacheDir(), (hourly ? "h" : "w") + Integer.toString(key.hashCode(), 36) + ".db");
	}

	public float maxPrecipitation() {
		Iterator<Item> it = iterator();
		// Float.MIN_VALUE is the smallest positive float, so an empty list returns it.
		float result = Float.MIN_VALUE;
		while (it.hasNext()) {
			result = Math.max(result, it.next().precipitation);
		}
		return result;
	}

	public void save(Context context) {
		try (DataOutputStream out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(cacheFile(context))))) {
			out.writeLong(lastUpdated);
			out.writeShort(size());
			Iterator<Item> it = iterator();
			while (it.hasNext()) {
				it.next().write(out);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public float maxPressure() {
		Iterator<Item> it = iterator();
		float result = Float.MIN_VALUE;
		while (it.hasNext()) {
			result = Math.max(result, it.next().pressure);
		}
		return result;
	}

	public int maxTemperature() {
		Iterator<Item> it = iterator();
		// An empty list returns Integer.MIN_VALUE.
		int result = Integer.MIN_VALUE;
		while (it.hasNext()) {
			result = Math.max(result, it.next().temperature);
		}
		return result;
	}

	public float maxWindSpeed() {
		Iterator<Item> it = iterator();
		float result = Float.MIN_VALUE;
		while (it.hasNext()) {
			result = Math.max(result, it.next().windSpeed);
		}
		return result;
	}

	public float minPressure() {
		Iterator<Item> it = iterator();
		// An empty list returns Float.MAX_VALUE.
		float result = Float.MAX_VALUE;
		while (it.hasNext()) {
			result = Math.min(result, it.next().pressure);
		}
		return result;
	}

	public int minTemperature() {
		Iterator<Item> it = iterator();
		int result = Integer.MAX_VALUE;
		while (it.hasNext()) {
			result = Math.min(result, it.next().temperature);
		}
		return result;
	}
	
	public boolean isStale() {
		// The data counts as stale when the list is empty or older than one hour (3,600,000 ms).
		return isEmpty() || System.currentTimeMillis() - lastUpdated > 60 * 60 * 1000;
	}

	public static class Item {
		private long time, endTime;
		private int symbol, temperature;
		private float windDirection, windSpeed, precipitation, pressure;
		/**
		 * Static and keyed by symbol, so every Item shares each decoded bitmap for the life of the
		 * class.
		 */
		private static SparseArray<Bitmap> symbolCache = new SparseArray<Bitmap>();

		public Item(long time, long endTime, int symbol, float precipitation, float windDirection, float windSpeed, int temperature, float pressure) {
			this.time = time;
			this.endTime = endTime;
			this.symbol = symbol;
			this.precipitation = precipitation;
			this.windDirection = windDirection;
			this.windSpeed = windSpeed;
			this.temperature = temperature;
			this.pressure = pressure;
		}

		/**
		 * Fields must be read in the same order that write emits them.
		 */
		private Item(DataInputStream in) throws IOException {
			this.time = in.readLong();
			this.endTime = in.readLong();
			this.symbol = in.readInt();
			this.precipitation = in.readFloat();
			this.windDirection = in.readFloat();
			this.windSpeed = in.readFloat();
			this.temperature = in.readInt();
			this.pressure = in.readFloat();
		}

		private void write(DataOutputStream out) throws IOException {
			out.writeLong(time);
			out.writeLong(endTime);
			out.writeInt(symbol);
			out.writeFloat(precipitation);
			out.writeFloat(windDirection);
			out.writeFloat(windSpeed);
			out.writeInt(temperature);
			out.writeFloat(pressure);
		}

		public float precipitationIn(int unit) {
			// Unit 0 keeps millimetres; any other unit divides by 25.4 to give inches, so 12.7
			// becomes 0.5.
			return unit == 0 ? precipitation : precipitation / 25.4f;
		}

		public long getTime() {
			return time;
		}

		public Bitmap loadSymbol(Context context) {
			// Only symbols 0 to 82 are valid; symbol n is the 100 by 100 cell starting at x = n *
			// 100, so 3 covers x 300 to 400.
			if (symbol < 0 || symbol >= 83) {
				return null;
			}
			Bitmap bitmap = symbolCache.get(symbol);
			if (bitmap == null) {
				try (InputStream in = context.getResources().openRawResource(R.raw.yr)) {
					BitmapRegionDecoder decoder = BitmapRegionDecoder.newInstance(in, false);
					bitmap = decoder.decodeRegion(new Rect(symbol * 100, 0, symbol * 100 + 100, 100), null);
					decoder.recycle();
				} catch (Throwable t) {
					// Any decoding failure is rethrown unchecked, and nothing is cached for that
					// symbol.
					throw new RuntimeException(t);
				}
				symbolCache.put(symbol, bitmap);
			}
			return bitmap;
		}

		public int temperatureIn(int unit) {
			// Other units convert Celsius to Fahrenheit with integer arithmetic; for example, 21
			// gives 189 / 5 = 37, plus 32 makes 69.
			return unit == 0 ? temperature : temperature * 9 / 5 + 32;
		}

		public Date getDate() {
			return new Date(time);
		}

		public float getPrecipitation() {
			return precipitation;
		}

		public float windSpeedIn(int unit) {
			// From m/s, unit 1 gives km/h, 2 gives mph, 3 gives knots, and any other unit gives
			// feet per second; 10 m/s in unit 1 gives 36.
			return unit == 0 ? windSpeed : windSpeed * (unit == 1 ? 3.6f : unit == 2 ? 2.236936f : unit == 3 ? 1.943844f : 3.28084f);
		}

		public int rainColor() {
			// Scales precipitation by the item's length in hours; for example, 1.5 over 2 hours
			// gives 3, which falls in the second band (2.5 to below 7.6).
			float rain = precipitation * (endTime - time) / 3600000f;
			return rain < 2.5f ? -5180936 : rain < 7.6f ? -8852686 : rain < 50 ? -1339606 : -2943437;
		}

		public float getPressure() {
			return pressure;
		}

		public int getTemperature() {
			return temperature;
		}

		public int windColor() {
			// Unit 0 means calm and returns 0; the twelve thresholds match the Beaufort boundaries
			// in m/s, so 6 m/s falls in the band from 5.5 to below 7.95.
			return windSpeed < 0.5f ? 0 : windSpeed < 1.55f ? -5180936 : windSpeed < 3.35f ? -6621476 : windSpeed < 5.5f ? -6687050 : windSpeed < 7.95f ? -9047434 : windSpeed < 10.75f ? -8852686 : windSpeed < 13.85f ? -5838028 : windSpeed < 17.15f ? -2430154 : windSpeed < 20.75f ? -1261263 : windSpeed < 24.45f ? -1339606 : windSpeed < 28.45f ? -1350619 : windSpeed < 32.65f ? -1364958 : -2943437;
		}

		public float getWindDirection() {
			return windDirection;
		}

		public float getWindSpeed() {
			return windSpeed;
		}

	}

}
