package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import phone.Midlet;

/**
 * Images under /res/ by name, each loaded once, and the short tables of the data files.
 */
public final class Resources {
	public static short loadedCount = 0;
	private static final Hashtable images = new Hashtable();

	public static Image loadImage(String name) {
		Image image = (Image) images.get(name);
		if (image == null) {
			try {
				image = Image.createImage(Midlet.openResource("/res/" + name + ".png"));
			} catch (Exception exception) {
				logError("In load: " + name);
				// A failed load is logged and stands in as a 1x1 image. It is cached like any
				// other, so it is not retried until removed.
				image = Image.createImage(1, 1);
			}
			images.put(name, image);
		}
		return image;
	}

	/**
	 * Loads the next image of the list and returns the share of the list loaded, in percent. With
	 * reload, an image loaded before is read again.
	 */
	public static short loadStep(String[] list, boolean reload) {
		// loadedCount is shared and only counts up here, so it must be set back to 0 before a new
		// list. Past the end nothing more is loaded.
		if (loadedCount < list.length) {
			if (reload) {
				images.remove(list[loadedCount]);
			}
			loadImage(list[loadedCount]);
			++loadedCount;
		}
		// An empty list counts as fully loaded, which also keeps the division away from zero. For
		// example, 3 of 7 loaded gives 42.
		return list.length == 0 ? 100 : (short) (loadedCount * 100 / list.length);
	}

	public static void logError(String message) {
		System.out.println(message);
	}

	/**
	 * A row count, then each row as its length and its values.
	 */
	public static short[][] readShortTable(DataInputStream stream) throws IOException {
		// Counts are read as signed shorts, and a negative count makes the allocation throw
		// NegativeArraySizeException.
		short[][] table = new short[stream.readShort()][];
		for (short row = 0; row < table.length; ++row) {
			table[row] = new short[stream.readShort()];
			for (short column = 0; column < table[row].length; ++column) {
				table[row][column] = stream.readShort();
			}
		}
		return table;
	}

	/**
	 * A table count, then each table as readShortTable reads it.
	 */
	public static short[][][] readShortTables(DataInputStream stream) throws IOException {
		short[][][] tables = new short[stream.readShort()][][];
		for (short index = 0; index < tables.length; ++index) {
			tables[index] = readShortTable(stream);
		}
		return tables;
	}
}
