package unnamed;

/**
 * The object tables: the shapes read from the data files, the shop groups, and small tables of
 * numbers (an ObjectData instance is one such table, read by get).
 */
public final class ObjectData {
	public static short[] providerValues = {0, 0, 0};
	public static short[][][] objectShapes;
	public static short[][][] decorShapes;
	public static short[][][][] decorFrames;
	public static short[][][] extraDecorShapes;
	public static short[][][][] extraDecorFrames;
	// text of kind k is KIND_TEXT + k; the name of object i of kind k is NAME_TEXT + (k - 4) * 8 + i
	public static final short KIND_TEXT = 220;
	public static final short NAME_TEXT = 300;
	public static final short PRICE_TEXT = 240;
	// how many objects of each kind the shop holds, from kind 4 to kind 17
	public static final byte[] kindCounts = {3, 3, 2, 3, 2, 1, 1, 0, 0, 0, 4, 1, 1, 1};
	// the price of object i of kind k is prices[k - 4][i]
	public static final short[][] prices = {{20, 45, 80}, {10, 18, 30}, {5, 12}, {60, 75, 90}, {25, 40}, {70}, {55},
			{}, {}, {}, {8, 12, 15, 22}, {35}, {15}, {50}};
	public static final ObjectData partPrices = new ObjectData(new short[] {10, 18, 30});
	public static final ObjectData transgeneIconFrames = new ObjectData(new short[] {0, 1, 2});
	public static final ObjectData hormoneIconFrames = new ObjectData(new short[] {3, 4});
	public static final ItemList itemGroups = new ItemList();
	public static final byte shopGroupKey = 0;
	public static final byte menuGroupKey = 1;
	private final short[] values;

	static {
		ItemList shop = new ItemList();
		for (byte kind = 4; kind <= 17; ++kind) {
			for (byte index = 0; index < kindCounts[kind - 4]; ++index) {
				shop.put(shop.nextKey(), newObject(kind, index));
			}
		}
		itemGroups.put(shopGroupKey, shop);
		// Both groups are the same list, so a change to one shows in the other.
		itemGroups.put(menuGroupKey, shop);
	}

	public ObjectData(short[] values) {
		this.values = values;
	}

	public short get(byte index) {
		return values[index];
	}

	/**
	 * A new object of a kind as the shop sells it.
	 */
	public static Board newObject(byte kind, byte index) {
		Board object;
		if (kind == 4) {
			object = new Stats();
		} else if (kind == 5) {
			object = new Part();
			// Soil levels are 40, 70 and 100 for index 0, 1 and 2.
			object.level = (short) (40 + 30 * index);
		} else if (kind == 14) {
			object = new Slot();
		} else if (kind == 9 || kind == 10 || kind >= 15) {
			object = new Module();
		} else {
			object = new Board();
		}
		object.type = kind;
		object.primaryIndex = index;
		return object;
	}

	public static short nameIndex(byte kind, byte index) {
		if (kind < 4) {
			return (short) (KIND_TEXT + kind);
		}
		// There are eight names per kind: kind 6, index 1 is text 317.
		return (short) (NAME_TEXT + (kind - 4) * 8 + index);
	}

	public static short price(Board object) {
		// Kinds and indexes outside the table cost 0.
		if (object.type < 4 || object.type > 17 || object.primaryIndex >= prices[object.type - 4].length) {
			return 0;
		}
		return prices[object.type - 4][object.primaryIndex];
	}

	/**
	 * Icons are 32 px frames, eight to a row of the objects image: row k - 4 for kind k.
	 */
	public static int iconFrame(byte kind, byte index) {
		// Kind 6, index 1 is frame 17. Kinds below 4 use 112 plus the kind.
		return kind < 4 ? 112 + kind : (kind - 4) * 8 + index;
	}
}
