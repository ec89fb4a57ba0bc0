/*
 * Saves and loads the game as a single record in the record store, and holds eight unlock flags.
 * saveState writes everything into a byte buffer in a fixed order: version, flags, journal and
 * ledger state, money, controller, sound, the area and card being played, each area's places, then
 * the stock in 18 kinds. It then stores the buffer as record 1. loadState reads in exactly that
 * order, so the two must change together. Items are written recursively as a type byte, -1 for
 * none, followed by their fields and contents.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.RecordStore;

import phone.Midlet;

/**
 * The unlocks, and the game kept in the phone's record store between runs: one record with the
 * unlocks, money, tips, sound settings, every area with its places, and the stock.
 */
public final class Overlay {
	private static final String STORE = "BioSim";
	// written first; a record of another version is not read
	private static final int VERSION = 1;
	/**
	 * Written and read in index order, right after the version.
	 */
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

	/**
	 * Writes the game to the record store; closing, the music stops too. A failure leaves the
	 * last saved game.
	 */
	public static synchronized void saveState(boolean closing) {
		// Stopping the music on close happens before the world check, so it happens even when
		// nothing is saved.
		if (closing) {
			Sound.stopMusic();
		}
		Commands world = BioSimController.world;
		// With no world, nothing is written and any earlier record stays as it was.
		if (world == null) {
			return;
		}
		RecordStore store = null;
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(VERSION);
			for (byte index = 0; index < unlocked.length; ++index) {
				out.writeBoolean(unlocked[index]);
			}
			out.writeBoolean(Journal.unlocked);
			out.writeLong(Journal.total);
			out.writeBoolean(Ledger.unlocked);
			out.writeLong(Ledger.total);
			out.writeLong(Actions.money);
			BioSimController.save(out);
			Sound.save(out);
			out.writeByte(world.primaryIndex);
			out.writeByte(world.currentCard().primaryIndex);
			// The area count is written, so loading reads as many areas as were saved; areas are
			// keyed from 1 to AREA_COUNT.
			out.writeByte(Commands.AREA_COUNT);
			for (byte index = 1; index <= Commands.AREA_COUNT; ++index) {
				Commands area = (Commands) Commands.areas.get(index);
				out.writeByte(area.slots.length);
				for (byte at = 0; at < area.slots.length; ++at) {
					CardItem card = area.slots[at];
					writeFields(out, card);
					out.writeByte(card.selectedModule);
					writeItem(out, card.stats);
					writeList(out, card.modules);
				}
			}
			// The stock is written for kinds 0 to 17, each as a counted list; loadState reads the
			// same 18 lists.
			for (byte kind = 0; kind < 18; ++kind) {
				writeList(out, Inventory.stockOf(kind));
			}
			// Closing flushes the data stream into the byte buffer before the bytes are taken.
			out.close();
			byte[] data = bytes.toByteArray();
			// The store is created if it is absent. Its first record gets id 1, which later saves
			// overwrite in place.
			store = RecordStore.openRecordStore(STORE, true);
			if (store.getNumRecords() == 0) {
				store.addRecord(data, 0, data.length);
			} else {
				store.setRecord(1, data, 0, data.length);
			}
		} catch (Exception exception) {
			Resources.logError("In save: " + STORE);
		}
		// Runs after the catch, so the store is closed whether or not the write failed.
		close(store);
	}

	/**
	 * Reads the saved game back, with BioSimController.world set to the area played, at the start
	 * before the world is prepared. False, with the world still null, when no game was saved or
	 * the record could not be read: a new game.
	 */
	public static boolean loadState() {
		RecordStore store = null;
		byte[] data = null;
		try {
			// false means the store is not created; a missing store throws, and data stays null.
			store = RecordStore.openRecordStore(STORE, false);
			if (store.getNumRecords() != 0) {
				data = store.getRecord(1);
			}
		} catch (Exception exception) {
			// no record store yet
		}
		close(store);
		if (data == null) {
			return false;
		}
		try {
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
			// A record of another version means a new game.
			if (in.readInt() != VERSION) {
				return false;
			}
			// The flags, journal, ledger, money and stock are read into locals and fresh lists,
			// and replace the current ones only once the whole record has been read.
			boolean[] flags = new boolean[unlocked.length];
			for (byte index = 0; index < flags.length; ++index) {
				flags[index] = in.readBoolean();
			}
			boolean journalUnlocked = in.readBoolean();
			long journalTotal = in.readLong();
			boolean ledgerUnlocked = in.readBoolean();
			long ledgerTotal = in.readLong();
			long money = in.readLong();
			// The controller and the sound read their own parts straight into their state.
			BioSimController.load(in);
			Sound.load(in);
			byte areaIndex = in.readByte();
			byte cardIndex = in.readByte();
			Commands world = new Commands();
			byte areaCount = in.readByte();
			// Places are read into the existing cards of Commands.areas, by position, for as many
			// cards as the record holds for each area.
			for (byte index = 1; index <= areaCount; ++index) {
				Commands area = (Commands) Commands.areas.get(index);
				byte cards = in.readByte();
				for (byte at = 0; at < cards; ++at) {
					CardItem card = area.slots[at];
					readFields(in, card);
					card.selectedModule = in.readByte();
					card.stats = (Stats) readItem(in);
					readList(in, card.modules);
				}
			}
			ItemList[] stock = new ItemList[18];
			for (byte kind = 0; kind < stock.length; ++kind) {
				readList(in, stock[kind] = new ItemList());
			}
			// all read: the game is taken over
			System.arraycopy(flags, 0, unlocked, 0, flags.length);
			Journal.unlocked = journalUnlocked;
			Journal.total = journalTotal;
			Ledger.unlocked = ledgerUnlocked;
			Ledger.total = ledgerTotal;
			Actions.money = money;
			// The stock is emptied and then refilled, in saved order, from the lists that were
			// read.
			Inventory.clear();
			for (byte kind = 0; kind < stock.length; ++kind) {
				for (short at = 0; at < stock[kind].size; ++at) {
					Inventory.add((Board) stock[kind].get(stock[kind].keys[at]));
				}
			}
			Inventory.latest = null;
			// After entering the saved area, the active card is the slot whose primaryIndex
			// matches the saved one; if no slot matches, setActiveCard is not called.
			world.enterArea(areaIndex, false);
			for (byte at = 0; at < world.slots.length; ++at) {
				if (world.slots[at].primaryIndex == cardIndex) {
					world.setActiveCard(world.slots[at]);
				}
			}
			BioSimController.world = world;
			return true;
		} catch (Exception exception) {
			Resources.logError("In load: " + STORE);
			return false;
		}
	}

	/**
	 * A failed open leaves the store null; errors while closing are ignored.
	 */
	private static void close(RecordStore store) {
		if (store != null) {
			try {
				store.closeRecordStore();
			} catch (Exception exception) {
			}
		}
	}

	/**
	 * readFields reads these six fields in the same order and with the same widths (byte, byte,
	 * short, short, byte, byte).
	 */
	private static void writeFields(DataOutputStream out, Board item) throws IOException {
		out.writeByte(item.primaryIndex);
		out.writeByte(item.secondaryIndex);
		out.writeShort(item.variant);
		out.writeShort(item.level);
		out.writeByte(item.theme);
		out.writeByte(item.activeTheme);
	}

	private static void readFields(DataInputStream in, Board item) throws IOException {
		item.primaryIndex = in.readByte();
		item.secondaryIndex = in.readByte();
		item.variant = in.readShort();
		item.level = in.readShort();
		item.theme = in.readByte();
		item.activeTheme = in.readByte();
	}

	/**
	 * The size is written as a short, then each item in the list's key order.
	 */
	private static void writeList(DataOutputStream out, ItemList list) throws IOException {
		out.writeShort(list.size);
		for (short at = 0; at < list.size; ++at) {
			writeItem(out, (Board) list.get(list.keys[at]));
		}
	}

	/**
	 * Reads the items into the list in their saved order.
	 */
	private static void readList(DataInputStream in, ItemList list) throws IOException {
		// Each item is appended to whatever the list already holds.
		short size = in.readShort();
		for (short at = 0; at < size; ++at) {
			list.add(readItem(in));
		}
	}

	/**
	 * An item of the stock or a place: its kind (-1 for none) and fields; a container with its
	 * soil and plant, a plant with its state, traits and pieces.
	 */
	private static void writeItem(DataOutputStream out, Board item) throws IOException {
		if (item == null) {
			out.writeByte(-1);
			return;
		}
		// The type byte comes first so that readItem can create an object of the right class
		// before reading its fields.
		out.writeByte(item.type);
		writeFields(out, item);
		if (item instanceof Stats) {
			Stats container = (Stats) item;
			// Soil and then plant, each written recursively, so an empty container writes two -1
			// bytes.
			writeItem(out, container.part);
			writeItem(out, container.plant);
		} else if (item instanceof Slot) {
			Slot plant = (Slot) item;
			out.writeByte(plant.category);
			out.writeByte(plant.variety);
			out.writeShort(plant.moisture);
			out.writeShort(plant.vitality);
			// times are kept as the play time since, so time away from the game does not count
			out.writeLong(plant.lastGrowth == 0L ? -1L : Midlet.currentTime - plant.lastGrowth);
			out.writeLong(plant.lastCheck == 0L ? -1L : Midlet.currentTime - plant.lastCheck);
			out.writeLong(plant.age);
			out.writeBoolean(plant.notifyPending);
			out.writeBoolean(plant.notifyChange);
			out.writeShort(plant.homeX);
			out.writeShort(plant.homeY);
			out.writeByte(plant.maxDepth);
			out.writeShort(plant.nodeCount);
			// Written raw with no length; readFully fills the array the new Slot already holds, so
			// both arrays must be the same size.
			out.write(plant.typeThemes);
			out.writeBoolean(plant.zoomedOut);
			writeList(out, plant.traits);
			// With no graph, a count of 0 is written; on loading, elementAt(0) of the empty list
			// then gives a null graph.
			if (plant.moveGraph == null) {
				out.writeShort(0);
			} else {
				NodeCollector nodes = new NodeCollector();
				// Every node first gets saveReferences with the complete collected list, and only
				// then is any node written.
				plant.moveGraph.visit(nodes);
				out.writeShort(nodes.size());
				for (short at = 0; at < nodes.size(); ++at) {
					((MoveNode) nodes.elementAt(at)).saveReferences(nodes);
				}
				for (short at = 0; at < nodes.size(); ++at) {
					((MoveNode) nodes.elementAt(at)).write(out);
				}
			}
		}
	}

	private static Board readItem(DataInputStream in) throws IOException {
		byte type = in.readByte();
		if (type == -1) {
			return null;
		}
		// Index 0 only picks the class for the type; the fields read next overwrite primaryIndex
		// and level.
		Board item = ObjectData.newObject(type, (byte) 0);
		readFields(in, item);
		if (item instanceof Stats) {
			Stats container = (Stats) item;
			container.part = (Part) readItem(in);
			container.plant = (Slot) readItem(in);
			if (container.plant != null) {
				// The pot is not written, so it is set back to the container that holds the plant.
				container.plant.pot = container;
			}
		} else if (item instanceof Slot) {
			Slot plant = (Slot) item;
			plant.category = in.readByte();
			plant.variety = in.readByte();
			plant.moisture = in.readShort();
			plant.vitality = in.readShort();
			long since = in.readLong();
			plant.lastGrowth = since == -1L ? 0L : Midlet.currentTime - since;
			since = in.readLong();
			plant.lastCheck = since == -1L ? 0L : Midlet.currentTime - since;
			plant.age = in.readLong();
			plant.notifyPending = in.readBoolean();
			plant.notifyChange = in.readBoolean();
			plant.homeX = in.readShort();
			plant.homeY = in.readShort();
			plant.maxDepth = in.readByte();
			plant.nodeCount = in.readShort();
			in.readFully(plant.typeThemes);
			plant.zoomedOut = in.readBoolean();
			readList(in, plant.traits);
			short count = in.readShort();
			NodeCollector nodes = new NodeCollector();
			for (short at = 0; at < count; ++at) {
				nodes.insertAt(at, MoveNode.read(in, plant));
			}
			// restoreReferences runs only once all count nodes are in the list, mirroring the
			// write side.
			for (short at = 0; at < count; ++at) {
				((MoveNode) nodes.elementAt(at)).restoreReferences(nodes);
			}
			// The first node read becomes the root of the graph.
			plant.moveGraph = (MoveNode) nodes.elementAt(0);
		}
		return item;
	}
}
