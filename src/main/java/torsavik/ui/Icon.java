/*
 * Builds Path shapes from raw resources of single-byte commands and byte coordinates, producing a
 * shape centred on the origin. load caches one instance per size and resource, so repeated
 * requests return the same object. A read or format error is rethrown as a RuntimeException naming
 * the resource and size.
 */
package torsavik.ui;

import android.content.Context;
import android.graphics.Path;
import android.util.SparseArray;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

//Raw resources hold the commands M/L/C/Q/Z, each followed by its coordinates.
//Each coordinate is a byte, mapped from -0.5 to 0.5 of the icon size.
public class Icon extends Path
{
	/**
	 * Outer key is the size in pixels, inner key is the resource id.
	 */
	private static Map<Float, SparseArray<Icon>> cache = new HashMap<>();

	private Icon(Context context, int resource, float size)
	{
		super();

		try
		{
			InputStream in = new BufferedInputStream(context.getResources().openRawResource(resource));

			for (int command; (command = in.read()) != -1;)
			{
				if (command == 'M')
					moveTo(readCoordinate(in, size), readCoordinate(in, size));
				else if (command == 'L')
					lineTo(readCoordinate(in, size), readCoordinate(in, size));
				else if (command == 'C')
					cubicTo(readCoordinate(in, size), readCoordinate(in, size), readCoordinate(in, size), readCoordinate(in, size), readCoordinate(in, size), readCoordinate(in, size));
				else if (command == 'Q')
					quadTo(readCoordinate(in, size), readCoordinate(in, size), readCoordinate(in, size), readCoordinate(in, size));
				else if (command == 'Z')
					close();
				else
					throw new IllegalArgumentException(resource + " " + size + " " + command);
			}

			in.close();
		}
		catch (Exception e)
		{
			throw new RuntimeException(resource + " " + size, e);
		}
	}

	private final float readCoordinate(InputStream in, float size) throws IOException
	{
		// Example at size 72: byte 0 maps to -36, byte 255 maps to 36, and byte 128 maps to about
		// 0.14.
		return (in.read() / 255f - 0.5f) * size;
	}

	public static Icon load(Context context, int resource, float size)
	{
		SparseArray<Icon> array = cache.get(size);

		if (array == null)
			cache.put(size, array = new SparseArray<>());

		Icon icon = array.get(resource);

		if (icon == null)
			array.put(resource, icon = new Icon(context, resource, size));

		return icon;
	}
}
