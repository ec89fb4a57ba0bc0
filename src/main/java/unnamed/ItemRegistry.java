package unnamed;

/**
 * The labels of the icon menu's items, under their item codes; the label of item code n is
 * text TEXT + n.
 */
public final class ItemRegistry {
	public static final short TEXT = 430;
	public static final ItemList entries = new ItemList();

	static {
		// Codes from ITEM_HELP to ITEM_NEXT, both ends included, get a label.
		for (byte item = IconMenu.ITEM_HELP; item <= IconMenu.ITEM_NEXT; ++item) {
			entries.put(item, SoftKeys.text(TEXT + item));
		}
	}
}
