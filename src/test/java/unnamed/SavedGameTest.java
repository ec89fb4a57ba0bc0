/*
 * Checks that a saved game loads back unchanged. The test builds a state: a card with a pot, soil
 * and a plant grown from a seeded random, a module in area 2, stock, money, an unlock, a ledger
 * flag, a journal total and a volume. It saves with Overlay.saveState, overwrites each of those
 * values, loads with Overlay.loadState and compares. The plant's tree is compared as a pre-order
 * string from shape.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import phone.Midlet;

/**
 * What the record store keeps of a game: read back, it is the game that was written.
 */
public class SavedGameTest {
	@Test
	public void theGameComesBackAsItWasSaved() throws Exception {
		Phone.newGame();
		// the same growth on every run
		BioSimController.random.setSeed(3L);
		Commands world = BioSimController.world;
		CardItem card = world.slots[1];
		card.stats = (Stats) ObjectData.newObject((byte) 4, (byte) 1);
		card.setPart((Part) ObjectData.newObject((byte) 5, (byte) 2));
		card.setPlant((Slot) ObjectData.newObject((byte) 14, (byte) 0));
		Slot plant = card.getPlant();
		// Each pass moves the shared clock on by one growth period before updating, so twelve
		// passes must grow more than three nodes.
		for (int step = 0; step < 12; ++step) {
			Midlet.currentTime += Slot.GROWTH_TIME;
			plant.updateState();
		}
		assertTrue(plant.nodeCount > 3);
		world.setActiveCard(card);
		((Commands) Commands.areas.get((byte) 2)).slots[3].modules.add(ObjectData.newObject((byte) 9, (byte) 0));
		Inventory.add(ObjectData.newObject((byte) 5, (byte) 1));
		Inventory.add(ObjectData.newObject((byte) 14, (byte) 2));
		Actions.money = 77L;
		Overlay.setUnlocked(3, true);
		Ledger.unlocked = true;
		Journal.total = 1234L;
		Sound.volume = 40;
		// The tree's shape and the soil level are taken before saving, since the loaded objects
		// are checked against these values.
		String tree = shape(plant.moveGraph);
		short level = card.part().level;
		Overlay.saveState(false);

		// Every saved value is set to something other than what was written, so the checks below
		// pass only if loading restores it.
		BioSimController.world = null;
		new Commands();
		Inventory.clear();
		Actions.money = 0L;
		Overlay.setUnlocked(3, false);
		Ledger.unlocked = false;
		Journal.total = 0L;
		Sound.volume = 100;
		assertTrue(Overlay.loadState());

		world = BioSimController.world;
		assertEquals(1, world.primaryIndex);
		assertEquals(1, world.currentCard().primaryIndex);
		card = world.currentCard();
		assertEquals(1, card.stats.primaryIndex);
		assertEquals(2, card.part().primaryIndex);
		assertEquals(level, card.part().level);
		Slot loaded = card.getPlant();
		// The loaded plant's pot must be the very object held as the card's stats.
		assertSame(card.stats, loaded.pot);
		assertEquals(plant.nodeCount, loaded.nodeCount);
		assertEquals(plant.category, loaded.category);
		assertEquals(plant.moisture, loaded.moisture);
		assertEquals(plant.vitality, loaded.vitality);
		assertEquals(plant.age, loaded.age);
		assertEquals(plant.nodeCount, loaded.moveGraph.collectAll(null).size());
		assertEquals(tree, shape(loaded.moveGraph));
		// Slot 0 was never filled, so it must load empty.
		assertNull(world.slots[0].stats);
		assertEquals(9, ((Board) ((Commands) Commands.areas.get((byte) 2)).slots[3].modules.get((byte) 0)).type);
		assertEquals(1, Inventory.stockOf((byte) 5).size);
		assertEquals(2, ((Board) Inventory.stockOf((byte) 14).get((byte) 0)).primaryIndex);
		assertEquals(0, Inventory.stockOf((byte) 4).size);
		assertEquals(77L, Actions.money);
		assertTrue(Overlay.isUnlocked(3));
		assertTrue(Ledger.unlocked);
		assertEquals(1234L, Journal.total);
		assertEquals(40, Sound.volume);

		// the loaded plant goes on growing
		for (int step = 0; step < 4; ++step) {
			Midlet.currentTime += Slot.GROWTH_TIME;
			loaded.updateState();
		}
		// The loaded plant keeps growing, and its node count still matches the nodes in its tree.
		assertTrue(loaded.nodeCount > plant.nodeCount);
		assertEquals(loaded.nodeCount, loaded.moveGraph.collectAll(null).size());
	}

	/**
	 * The tree in pre-order: each piece with its place among its parent's children.
	 */
	private static String shape(MoveNode node) {
		StringBuffer text = new StringBuffer();
		text.append('(').append(node.type).append(',').append(node.variant).append(',').append(node.orientation)
				.append(',').append(node.offsetX).append(',').append(node.offsetY);
		// Each child is prefixed with its index, so a child loaded into another position changes
		// the string.
		for (int index = 0; index < node.children.length; ++index) {
			MoveNode child = node.children[index];
			if (child != null) {
				// This also checks that every child's parent link points back to the node holding
				// it.
				assertSame(node, child.parent);
				text.append(' ').append(index).append(':').append(shape(child));
			}
		}
		return text.append(')').toString();
	}
}
