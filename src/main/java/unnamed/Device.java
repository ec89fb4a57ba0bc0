package unnamed;

/**
 * The phone's screen, set by the start from the canvas before anything is laid out.
 */
public final class Device {
	/**
	 * Read when a view is built, so these must be set before any view exists.
	 */
	public static short width = 240;
	public static short height = 320;
	public static boolean hasPointer = false;
}
