/*
 * Static lookup tables for piece sprites and animations: frame sequences, four-entry per-piece
 * value arrays, and rectangle tables, each paired with an anchor table. Apart from these arrays,
 * the only state is screenBottomLimit, the lower y limit that MoveNode.isVisible tests against.
 */
package unnamed;

public final class TileTables {
    /**
     * Five groups of frame sequences whose rows differ in length, so any index into a row must
     * stay within that row's own length.
     */
    public static byte[][][] frameOffsets = {
		{
			{0, 0, 1, 1, 2, 2, 1, 1}, {0, 0, 1, 1, 2, 2, 1, 1}
		},
		
		{
			{0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1},
			{0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 2, 2, 1, 1}
		},
		
		{
			{0}, {0, 1, 2, 3, 4, 3, 2, 1}, {0, 1, 2, 3, 4, 3, 2, 1}
		},
		
		{
			{0},
			{0, 1, 2, 3, 3, 3, 3, 3, 2, 1},
			{0, 4, 5, 6, 5, 4},
			{0, 7, 8, 9, 9, 9, 9, 8, 7},
			{0, 10, 11, 12, 13, 13, 13, 13, 12, 11},
			{0, 7, 8, 9, 9, 9, 9, 8, 7, 0, 10, 11, 12, 13, 13, 13, 13, 12, 11}
		},
		
		{
			{0}, {0, 0, 0, 0, 1, 2, 3, 4, 5}, {0, 0, 0, 0, 1, 2, 3, 4, 5}, {0, 0, 0, 0, 1, 2, 3, 4, 5}
		}
	};
    /**
     * Eight groups of four rows each; the first row holds several entries and the last row a
     * single one.
     */
    public static byte[][][] frameIndexes = {
		{
			{0, 1, 2, 1}, {2}, {2, 3}, {4}
		},
		
		{
			{0, 1, 2, 1}, {2}, {2, 3}, {4}
		},
		
		{
			{0, 1, 2, 1}, {2}, {2, 3}, {4}
		},
		
		{
			{0, 1, 2, 1}, {2}, {2, 3}, {4}
		},
		
		{
			{0, 0, 1, 1, 2, 2, 3, 3}, {3}, {3, 4}, {5}
		},
		
		{
			{0, 0, 1, 1, 2, 2, 3, 3}, {3}, {3, 4}, {5}
		},
		
		{
			{0, 1, 2, 1}, {3}, {3, 4}, {5}
		},
		
		{
			{0, 1, 2, 1}, {3}, {3, 4}, {5}
		}
	};
	/**
	 * This and each following per-piece array hold four entries, so one piece index reads the same
	 * position across all of them.
	 */
	public static final short[] pieceSoundIds = {
			115,
			110,
			110,
			110
		};
		public static final short[] pieceStartFrames = {
			25,
			0,
			0,
			0
		};
		public static final short[] pieceFrameCounts = {
			182,
			0,
			0,
			0
		};
		public static final short[] pieceWidths = {
			22,
			19,
			19,
			19
		};
		public static final short[] pieceHeights = {
			22,
			18,
			18,
			18
		};
		public static final short[] pieceSpeeds = {
			53,
			1,
			1,
			1
		};
		/**
		 * Unlike the arrays around them, this reference and pieceKnockbacks are not final.
		 */
		public static short[] pieceDamageValues = {
			13,
			0,
			0,
			0
		};
		public static short[] pieceKnockbacks = {
			31,
			-20,
			-20,
			-20
		};
		public static final short[] pieceMaxHealth = {
			63,
			0,
			0,
			0
		};
		public static final short[] pieceCooldowns = {
			33,
			0,
			0,
			0
		};
		/**
		 * Six rows of four values; the first value of each three-value item in spriteAnchors falls
		 * within these rows, 0 to 5.
		 */
		public static final short[][] spriteRects = {
			{40, 24, 88, 48},
			{40, 72, 75, 30},
			{40, 0, 115, 24},
			{20, 0, 20, 128},
			{0, 0, 20, 131},
			{115, 72, 33, 32}
		};
		/**
		 * Each entry lists one or more three-value items followed by one two-value pair.
		 */
		public static final short[][][] spriteAnchors = {
			{{3, 90, 36}, {90, 36}},
			{{0, 56, 76}, {56, 76}},
			{{1, 62, 85}, {62, 85}},
			{{4, 90, 34}, {90, 34}},
			{{2, 42, 88}, {42, 88}},
			{{5, 83, 84}, {83, 84}}
		};
		/**
		 * Eleven rows; hitboxAnchors uses the same layout as spriteAnchors, with leading values
		 * from 0 to 10 and up to three items before the pair.
		 */
		public static final short[][] hitboxRects = {
			{0, 0, 104, 59},
			{104, 0, 39, 60},
			{172, 71, 8, 19},
			{44, 59, 36, 44},
			{143, 0, 40, 34},
			{44, 103, 23, 18},
			{143, 34, 36, 37},
			{67, 105, 21, 15},
			{80, 60, 48, 45},
			{0, 59, 44, 55},
			{128, 71, 44, 43}
		};
		public static final short[][][] hitboxAnchors = {
			{{0, 56, 70}, {56, 129}},
			{{10, 78, 78}, {78, 78}},
			{{9, 78, 72}, {78, 72}},
			{{7, 89, 98}, {8, 75, 53}, {100, 113}},
			{{3, 82, 111}, {2, 87, 92}, {1, 82, 32}, {82, 155}},
			{{4, 80, 102}, {6, 84, 65}, {5, 63, 88}, {120, 136}}
		};
		/**
		 * Twelve rows; leading values in attackAnchors range from 0 to 11.
		 */
		public static final short[][] attackRects = {
			{0, 118, 104, 36},
			{138, 99, 16, 47},
			{104, 99, 32, 39},
			{164, 72, 17, 68},
			{231, 0, 33, 94},
			{0, 0, 89, 118},
			{152, 0, 56, 72},
			{89, 0, 63, 99},
			{181, 72, 24, 73},
			{208, 0, 23, 115},
			{104, 138, 34, 14},
			{208, 115, 55, 38}
		};
		public static final short[][][] attackAnchors = {
			{{0, 56, 82}, {56, 118}},
			{{11, 56, 79}, {56, 79}},
			{{1, 92, 76}, {92, 76}},
			{{5, 0, 54}, {7, 145, 73}, {6, 89, 100}, {0, 172}},
			{{4, 0, 107}, {3, 2, 39}, {2, 2, 0}, {0, 201}},
			{{10, 26, 188}, {8, 37, 0}, {9, 38, 73}, {61, 202}}
		};
		/**
		 * defendRects and defendAnchors name the same arrays as the attack tables, so an element
		 * changed through either name shows in both.
		 */
		public static final short[][] defendRects = attackRects;
		public static final short[][][] defendAnchors = attackAnchors;
		/**
		 * Twenty-five rows; each effectAnchors entry holds one item whose leading value, from 0 to
		 * 24, falls within this range.
		 */
		public static final short[][] effectRects = {
			{0, 0, 10, 12},
			{19, 0, 13, 13},
			{16, 13, 16, 16},
			{0, 12, 16, 18},
			{32, 0, 14, 4},
			{32, 8, 12, 4},
			{32, 4, 12, 4},
			{32, 12, 12, 4},
			{32, 16, 12, 4},
			{44, 16, 12, 4},
			{44, 12, 12, 4},
			{44, 8, 12, 4},
			{44, 4, 12, 4},
			{46, 0, 14, 4},
			{43, 20, 12, 10},
			{32, 20, 11, 11},
			{74, 18, 4, 4},
			{74, 14, 4, 4},
			{56, 4, 18, 18},
			{70, 22, 9, 10},
			{10, 0, 9, 12},
			{60, 0, 20, 4},
			{55, 22, 15, 9},
			{76, 9, 4, 4},
			{75, 5, 4, 4}
		};
		public static final short[][][] effectAnchors = {
			{{0, 64, 63}, {64, 69}},
			{{2, 61, 61}, {61, 77}},
			{{1, 62, 62}, {69, 75}},
			{{3, 61, 59}, {77, 77}},
			{{4, 62, 67}, {76, 67}},
			{{6, 63, 67}, {76, 67}},
			{{5, 63, 67}, {76, 67}},
			{{7, 63, 67}, {76, 67}},
			{{8, 63, 67}, {76, 67}},
			{{13, 62, 67}, {76, 67}},
			{{12, 63, 67}, {76, 67}},
			{{11, 63, 67}, {76, 67}},
			{{10, 63, 67}, {76, 67}},
			{{9, 63, 67}, {76, 67}},
			{{14, 64, 64}, {64, 74}},
			{{15, 64, 64}, {75, 75}},
			{{16, 67, 67}, {67, 67}},
			{{17, 67, 67}, {67, 71}},
			{{18, 60, 60}, {69, 78}},
			{{19, 65, 65}, {65, 75}},
			{{20, 65, 64}, {69, 64}},
			{{21, 59, 67}, {76, 67}},
			{{22, 61, 65}, {80, 66}},
			{{23, 60, 54}, {64, 54}},
			{{24, 33, 58}, {37, 62}}
		};
		/**
		 * Five rows; projectileAnchors' leading values range from 0 to 4, and only its first entry
		 * holds two items before the pair.
		 */
		public static final short[][] projectileRects = {
			{7, 0, 19, 15},
			{0, 8, 8, 14},
			{15, 15, 5, 7},
			{0, 0, 7, 8},
			{8, 15, 7, 9}
		};
		public static final short[][][] projectileAnchors = {
			{{1, 93, 93}, {0, 82, 81}, {107, 106}},
			{{2, 97, 96}, {100, 102}},
			{{3, 96, 95}, {100, 102}},
			{{4, 96, 94}, {100, 102}}
		};
/**
 * Lowest on-screen y: screen height minus five rows minus a 42 px top band. It is computed once at
 * class load, so Device.height must already be set.
 */
public static final short screenBottomLimit = (short)((Device.height - ((LayoutConstants.lineHeight * 5)))- 42);
}
