package unnamed;

import javax.microedition.lcdui.Graphics;

import phone.Midlet;

/**
 * A plant (a seed, kind 14, once planted). Its body is a tree of MoveNode pieces that grows while
 * it has water, soil and vitality. Slot.forTheme(theme) holds a species' piece tables, read from
 * ObjectData.objectShapes: one table a piece type, one row a variant, laid out as
 * {rectX, rectY, rectW, rectH, spanX, spanY, group, childCount, then for each child slot
 * anchorX, anchorY, optionCount and {variant, type, flip} for each option}.
 */
public class Slot extends Board {
	/**
	 * One species table per theme, 0 to 7, built on first use.
	 */
	private static Slot[] species = new Slot[8];
	// milliseconds of play between two growth steps, and per point of water used
	public static final long GROWTH_TIME = 3000L;
	public static final long DRYING_TIME = 1500L;
	public short[][][][] childAnchors;
	public byte[] frameGroups;
	public short[][][] pieceSpans;
	public short[] variantCounts;
	public short[] baseVariants;
	public short[][][][][] moveSlots;
	public MoveNode moveGraph = null;
	public ItemList traits = new ItemList();
	public Stats pot = null;
	// 11 a seed, 12 a sprout, 13 a growing plant
	public byte category = 11;
	public byte variety = 0;
	public short moisture = 150;
	public short vitality = 80;
	public long lastGrowth = 0L;
	public long lastCheck = 0L;
	public long age = 0L;
	public boolean notifyPending = false;
	public boolean notifyChange = false;
	public short homeX = 0;
	public short homeY = 0;
	public byte maxDepth = 1;
	public short nodeCount = 0;
	public NodeCollector selection = null;
	public byte[] typeThemes = new byte[9];
	public boolean zoomedOut = false;
	private LayoutConstants text = null;

	public Board copy() {
		// The variety letter goes with the copy as well.
		Slot copy = (Slot) copyTo(new Slot());
		copy.variety = variety;
		return copy;
	}

	/**
	 * The species' name and its variety's letter.
	 */
	public LayoutConstants nameText() {
		LayoutConstants name = super.nameText();
		// Variety 0 shows as A, 1 as B, and so on.
		name.append(new LayoutConstants(" " + (char) ('A' + variety)));
		return name;
	}

	public static Slot forTheme(byte theme) {
		if (species[theme] == null) {
			// This Slot only holds the tables; it is never planted.
			Slot tables = new Slot();
			tables.childAnchors = new short[9][2][][];
			tables.frameGroups = new byte[9];
			tables.pieceSpans = new short[9][2][];
			tables.variantCounts = new short[9];
			tables.baseVariants = new short[9];
			tables.moveSlots = new short[9][][][][];
			for (byte type = 0; type < 9; ++type) {
				short[][] rows = ObjectData.objectShapes[type];
				short count = (short) rows.length;
				tables.variantCounts[type] = count;
				tables.baseVariants[type] = count;
				// The draw group is read from the first variant only, so all variants of a type
				// share it.
				tables.frameGroups[type] = (byte) rows[0][6];
				tables.pieceSpans[type][0] = new short[count];
				tables.pieceSpans[type][1] = new short[count];
				tables.childAnchors[type][0] = new short[count][];
				tables.childAnchors[type][1] = new short[count][];
				tables.moveSlots[type] = new short[count][][][];
				for (short variant = 0; variant < count; ++variant) {
					short[] row = rows[variant];
					tables.pieceSpans[type][0][variant] = row[4];
					tables.pieceSpans[type][1][variant] = row[5];
					short children = row[7];
					// A piece with no child slots gets the single anchor -1, not an empty array.
					tables.childAnchors[type][0][variant] = children == 0 ? new short[] {-1} : new short[children];
					tables.childAnchors[type][1][variant] = children == 0 ? new short[] {-1} : new short[children];
					tables.moveSlots[type][variant] = new short[children][][];
					// Child slots start at index 8, and each takes 3 + 3 * optionCount values. For
					// example, slots with 1 and 2 options read indexes 8 to 13 and 14 to 22.
					short at = 8;
					for (short child = 0; child < children; ++child) {
						tables.childAnchors[type][0][variant][child] = row[at++];
						tables.childAnchors[type][1][variant][child] = row[at++];
						short[][] options = new short[row[at++]][3];
						for (short option = 0; option < options.length; ++option) {
							options[option][0] = row[at++];
							options[option][1] = row[at++];
							options[option][2] = row[at++];
						}
						tables.moveSlots[type][variant][child] = options;
					}
				}
			}
			species[theme] = tables;
		}
		return species[theme];
	}

	/**
	 * Puts the seed into a container as a sprout: a single stem piece, on no bed yet.
	 */
	public void plantIn(Stats container) {
		pot = container;
		container.plant = this;
		// Planting an already grown plant keeps its body and clocks; only the container link
		// changes.
		if (moveGraph == null) {
			// -1: on no bed yet.
			secondaryIndex = -1;
			category = 12;
			// The root has no parent, so no slot lookup is made and its orientation is 0.
			moveGraph = createNode(null, (byte) 0, (short) 0, false, (short) 0);
			nodeCount = 1;
			lastGrowth = Midlet.currentTime;
			lastCheck = Midlet.currentTime;
		}
	}

	/**
	 * A new piece for a child slot of the parent. With a variant of -1 the first option of that
	 * type in the slot gives it, and null means the slot takes no such piece. With inherit the
	 * piece turns as its parent does.
	 */
	public MoveNode createNode(MoveNode parent, byte type, short index, boolean inherit, short variant) {
		// Orientation is a bit mask. An option's flip is XORed onto what the parent passes down.
		byte orientation = inherit && parent != null ? parent.orientation : 0;
		if (parent != null) {
			short[][] options = forTheme(theme).moveSlots[parent.type][parent.variant][index];
			short found = -1;
			// The first matching option wins, and the loop stops as soon as one is found.
			for (short option = 0; option < options.length && found == -1; ++option) {
				if (options[option][1] == type && (variant == -1 || options[option][0] == variant)) {
					found = option;
				}
			}
			if (found == -1) {
				// With an explicit variant that no option lists, the piece is still made with that
				// variant and no flip added.
				if (variant == -1) {
					return null;
				}
			} else {
				variant = options[found][0];
				orientation = (byte) (orientation ^ options[found][2]);
			}
		}
		return new MoveNode(this, theme, theme, parent, variant, type, orientation, index);
	}

	/**
	 * One growth step: a random piece with a free slot gets a new piece there, or a stem is put
	 * under a tip, bud or flower to lengthen it. False when nothing could grow.
	 */
	private boolean grow() {
		NodeCollector nodes = moveGraph.collectAll(null);
		// The >>> 1 clears the sign bit, so the remainder is never negative.
		short start = (short) ((BioSimController.random.nextInt() >>> 1) % nodes.size());
		for (short step = 0; step < nodes.size(); ++step) {
			MoveNode node = (MoveNode) nodes.elementAt((start + step) % nodes.size());
			for (short index = 0; index < node.children.length; ++index) {
				MoveNode child = node.children[index];
				// A tip, bud or flower (types 2, 3, 8) under a stem leaves its slot open to a new
				// stem, so that occupied slot is tried too.
				boolean lengthen = child != null && node.type == 0 && (child.type == 2 || child.type == 3 || child.type == 8);
				if (child != null && !lengthen) {
					continue;
				}
				short[][] options = forTheme(theme).moveSlots[node.type][node.variant][index];
				// Math.max(1, ...) keeps the modulo from dividing by zero when the slot has no
				// options.
				short first = (short) ((BioSimController.random.nextInt() >>> 1) % Math.max(1, options.length));
				for (short option = 0; option < options.length; ++option) {
					short[] move = options[(first + option) % options.length];
					// only a stem or a branch has a slot to take the piece it is put under
					if (lengthen && move[1] >= 2) {
						continue;
					}
					MoveNode grown = createNode(node, (byte) move[1], index, true, move[0]);
					// A piece that is not visible is dropped, and the next option is tried.
					if (grown.isVisible()) {
						node.attachChild(grown, index);
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Brings the plant up to the current time: water dries away, soil is used, vitality follows
	 * water and soil, and while both are fine the plant grows a piece every GROWTH_TIME.
	 */
	public void updateState() {
		long now = Midlet.currentTime;
		// A zero lastCheck means the clocks were never set, so no time before now is caught up.
		if (lastCheck == 0L) {
			lastCheck = now;
			lastGrowth = now;
		}
		// Without a body, or once dead, the clocks follow the current time, so no backlog is
		// waiting when this ends.
		if (moveGraph == null || isInactive()) {
			lastCheck = now;
			lastGrowth = now;
			return;
		}
		// Taken before any change, so the end can tell whether an alert condition moved.
		int condition = condition();
		// Catches up in whole DRYING_TIME steps and keeps the remainder. For example, 4000 ms
		// since lastCheck gives two steps and leaves 1000 ms.
		while (now - lastCheck >= DRYING_TIME) {
			lastCheck += DRYING_TIME;
			age += DRYING_TIME;
			if (moisture > 0) {
				--moisture;
			}
			// Fed means soil of at least 80% of the ideal. For example, primaryIndex 2 gives an
			// ideal of 50 and a threshold of 40.
			boolean fed = pot != null && pot.level() >= idealLevel() * 8 / 10;
			if (moisture >= 50 && fed) {
				if (vitality < 100) {
					++vitality;
				}
			} else if (vitality > 0) {
				--vitality;
				// notifyChange is set only on the step where vitality reaches 0.
				if (vitality == 0) {
					notifyChange = true;
				}
			}
		}
		// A growth step that cannot grow is still used up, so missed time is not made up later.
		while (now - lastGrowth >= GROWTH_TIME) {
			lastGrowth += GROWTH_TIME;
			// grow() comes last, so it runs only when water, vitality and size all allow it.
			if (moisture >= 50 && vitality > 20 && growth() < maturity() && grow()) {
				Journal.total += 100;
				if (pot != null && pot.part != null && pot.part.level > 0) {
					pot.part.adjustAmount(-1);
				}
				// level is nodeCount / 4, rounded down; 10 pieces give 2.
				level = (short) (nodeCount / 4);
				if (category == 12 && nodeCount >= 4) {
					category = 13;
				}
				if (growth() >= maturity()) {
					notifyPending = true;
				}
				SoftKeys.needsRepaint = true;
			}
		}
		// The alerts are checked again only when a condition they report on has changed.
		if (condition() != condition) {
			BioSimController.alertsPending = true;
		}
	}

	/**
	 * The conditions the alerts report, one bit each.
	 */
	private int condition() {
		// Bits 6 and up hold category (11 to 13), so a change of stage changes the value. Bit 12
		// is low soil.
		return (moisture < 100 ? 1 : 0) | (moisture < 50 ? 2 : 0) | (vitality <= 40 ? 4 : 0) | (isHealthy() ? 8 : 0)
				| (isInactive() ? 16 : 0) | (notifyPending ? 32 : 0) | (category << 6)
				| (pot != null && pot.level() < idealLevel() * 8 / 10 ? 4096 : 0);
	}

	public short growth() {
		return nodeCount;
	}

	public short maturity() {
		// primaryIndex 0 matures at 40 pieces, and each index adds 8.
		return (short) (40 + 8 * primaryIndex);
	}

	public short vitality() {
		return vitality;
	}

	public boolean isHealthy() {
		return vitality > 60;
	}

	/**
	 * A plant whose vitality ran out is dead and no longer changes.
	 */
	public boolean isInactive() {
		return moveGraph != null && vitality == 0;
	}

	public short idealLevel() {
		return (short) (30 + 10 * primaryIndex);
	}

	/**
	 * The soil level against the ideal, for a bar that is full at 200 (twice the ideal).
	 */
	public short conditionLevel() {
		// For example, level 45 against an ideal of 30 gives 150. At twice the ideal or more it
		// stays 200.
		return (short) (pot == null ? 0 : Math.min(200, pot.level() * 100 / idealLevel()));
	}

	public short growthLevel() {
		// 200 at maturity; 20 of 40 pieces gives 100.
		return (short) (growth() * 200 / maturity());
	}

	public short vigorLevel() {
		// Vitality 0 to 100 maps to a bar of 0 to 200.
		return (short) (vitality * 2);
	}

	/**
	 * Days of play grown: a minute of play is a day.
	 */
	public short ageValue() {
		// Age grows in DRYING_TIME steps. For example, 150000 ms shows as 2.
		return (short) (age / 60000L);
	}

	public short countOf(byte kind) {
		return Inventory.findByType(traits, kind).size;
	}

	public short targetCount() {
		return 3;
	}

	public boolean needsEquipment() {
		return primaryIndex == 2;
	}

	public boolean needsAccessory() {
		return primaryIndex == 3;
	}

	public void onPlacementBlocked() {
		notifyChange = true;
	}

	public LayoutConstants statusText() {
		// Dry comes before mature, so a mature plant with little water reports the water.
		if (moisture < 50) {
			return SoftKeys.text(183);
		}
		if (growth() >= maturity()) {
			return SoftKeys.text(184);
		}
		return SoftKeys.text(182);
	}

	public void updateText() {
		text = nameText();
		text.append(new LayoutConstants(" ^"));
		text.append(SoftKeys.text(39));
		text.append(new LayoutConstants(" " + ageValue() + " "));
		text.append(SoftKeys.text(40));
		text.append(new LayoutConstants(" ^"));
		text.append(SoftKeys.text(42));
		text.append(new LayoutConstants(": " + moisture + " ^"));
		text.append(SoftKeys.text(41));
		text.append(new LayoutConstants(": " + vitality + " ^"));
		text.append(statusText());
	}

	public LayoutConstants describe() {
		if (moveGraph == null) {
			return super.describe();
		}
		// The text is built once and kept. updateState does not refresh it, so updateText must be
		// called for new values.
		if (text == null) {
			updateText();
		}
		return text;
	}

	/**
	 * The hint's choice: 0 waters the plant, 1 feeds the soil, 2 trims it back to its stem.
	 */
	public void applyChoice(byte choice) {
		if (choice == 0) {
			// Watering sets 200, above the 150 a seed starts with.
			moisture = 200;
		} else if (choice == 1 && pot != null && pot.part != null) {
			pot.part.adjustAmount(20);
		} else if (choice == 2 && moveGraph != null) {
			// Only slot 0 of the root keeps its subtree; every other slot is emptied.
			for (short index = 1; index < moveGraph.children.length; ++index) {
				moveGraph.children[index] = null;
			}
			// Counted from the tree again, since a dropped subtree can hold many pieces.
			nodeCount = (short) moveGraph.collectAll(null).size();
		}
		// Any choice can change a condition, so the alerts are always checked again.
		BioSimController.alertsPending = true;
	}

	/**
	 * Draws the plant standing on the point x, y, one layer of pieces after the other.
	 */
	public void paint(Graphics graphics, short x, short y) {
		if (moveGraph != null) {
			// Groups 0, 1 and 2 are drawn in turn, each over the ones before.
			for (byte group = 0; group < 3; ++group) {
				moveGraph.draw(graphics, group, x, y);
			}
		}
	}
}
