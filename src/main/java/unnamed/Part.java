package unnamed;

/**
 * Soil (kind 5). Its level is the amount left, which the plant in its container uses up.
 */
public class Part extends Board {
	/**
	 * The copy is a new Part, so a copied soil stays soil and keeps its own class.
	 */
	public Board copy() {
		return copyTo(new Part());
	}
}
