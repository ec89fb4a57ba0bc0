package unnamed;

/**
 * A point of an area on a level: where paths start, and where a card stands.
 */
public final class Tile {
	public short posX;
	public short posY;
	public short level;

	public Tile() {
		// The >>> 1 makes the value non-negative before %. x falls in 24 to width - 25, which
		// needs a width over 48, and y falls in 40 to 39 + height / 4.
		this((short) ((BioSimController.random.nextInt() >>> 1) % (Device.width - 48) + 24),
				(short) ((BioSimController.random.nextInt() >>> 1) % (Device.height >> 2) + 40), (short) 0);
	}

	public Tile(short posX, short posY, short level) {
		this.posX = posX;
		this.posY = posY;
		this.level = level;
	}
}
