package unnamed;

/**
 * The unlocks, and the game kept in the phone's record store.
 */
public final class Overlay {
	private static final boolean[] unlocked = new boolean[8];
	public static boolean visible = true;

	public static boolean isUnlocked(int index) {
		return unlocked[index];
	}

	public static void setUnlocked(int index, boolean value) {
		unlocked[index] = value;
	}

	public static void setVisible(boolean value) {
		visible = value;
	}

	public static void saveState(boolean closing) {
	}
}
