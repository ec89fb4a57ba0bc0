package unnamed;

/**
 * Set while background work runs; the loader waits for it to clear.
 */
public final class Busy {
	/**
	 * Commands.setBusy sets and clears it.
	 */
	public static boolean active = false;
}
