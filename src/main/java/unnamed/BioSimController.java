/*
 * Runs the game's screens as a state machine held in static fields: update and paint dispatch on
 * currentState each frame, and setState does the entry work for the game and main-menu states.
 * Modal screens (message, info, hint, plant status) get their content and the state to go back to
 * stored in static fields before the switch. Message screens hand their OK and back keys to
 * runAction, which carries out purchases, repotting, container swaps and object edits. The
 * controller also turns world and inventory conditions into queued alerts drawn with a slide-in
 * animation, loads shape tables at init, writes a screenshot file over several updates, persists
 * five tip flags and releases cached sprite sheets. A world must exist, through prepareWorld,
 * before the game state is entered.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import phone.Midlet;

public final class BioSimController {
	/**
	 * Each constant takes the counter's current value and then bumps it, so states are numbered 1
	 * to 19 in declaration order (STATE_START is 1, STATE_SOUND is 19), which leaves -1 free to
	 * mean no state. Inserting or moving a line renumbers every state after it. The counter must
	 * stay declared above the constants because static initializers run in text order.
	 */
	private static byte stateCounter = 1;
	public static final byte STATE_START = stateCounter++;
	public static final byte STATE_MESSAGE = stateCounter++;
	public static final byte STATE_INFO = stateCounter++;
	public static final byte STATE_ICON_MENU = stateCounter++;
	public static final byte STATE_ITEM_MENU = stateCounter++;
	public static final byte STATE_GAME = stateCounter++;
	public static final byte STATE_MAIN_MENU = stateCounter++;
	public static final byte STATE_PLANT_STATUS = stateCounter++;
	public static final byte STATE_HINT = stateCounter++;
	public static final byte STATE_PAGE = stateCounter++;
	public static final byte STATE_OBJECT_MENU = stateCounter++;
	public static final byte STATE_ACTION_MENU = stateCounter++;
	public static final byte STATE_FILE_BROWSER = stateCounter++;
	public static final byte STATE_LEDGER = stateCounter++;
	public static final byte STATE_JOURNAL = stateCounter++;
	public static final byte STATE_LOAD_START = stateCounter++;
	public static final byte STATE_LOADING = stateCounter++;
	public static final byte STATE_SCREENSHOT = stateCounter++;
	public static final byte STATE_SOUND = stateCounter++;
	/**
	 * Selects the branch that update and paint run; setState changes it along with entry work,
	 * while updateInfo assigns it directly.
	 */
	public static byte currentState = STATE_START;
	/**
	 * Each of these stays -1 until a caller stores a state. update passes hintReturnState,
	 * loadReturnState and objectMenuReturnState, and updatePlantStatus passes statusReturnState,
	 * to setState when their screen is left, so each must be set before that screen is entered.
	 */
	public static byte hintReturnState = -1;
	public static byte loadReturnState = -1;
	public static byte statusReturnState = -1;
	public static byte objectMenuReturnState = -1;
	public static byte soundReturnState = -1;
	/**
	 * Object the object menu acts on; update copies it into Actions.selected when fire is pressed
	 * in STATE_OBJECT_MENU.
	 */
	public static Board selectedObject = null;
	public static SpriteSheet statusIcons = null;
	public static Hint hint = null;
	public static Commands world;
	/**
	 * Screen positions gathered by computePaths, one {x, y} row each. pathStarts has room for the
	 * entrance, the exit and every tile, and rows past the filled ones stay {0, 0}.
	 */
	public static short[][] pathStarts;
	/**
	 * One row per filled start, or null when no candidate nodes were collected.
	 */
	public static short[][] pathTargets;
	/**
	 * Starts true so the first checkAlerts call runs; checkAlerts clears it before building
	 * alerts, so each request yields at most one batch.
	 */
	public static boolean alertsPending = true;
	/**
	 * Five tip flags that save writes, load reads back in the same order and clearTips clears
	 * together.
	 */
	public static boolean firstTipPending = true;
	public static boolean secondTipPending = true;
	public static boolean thirdTipPending = true;
	public static boolean fourthTipPending = true;
	public static boolean fifthTipPending = true;
	/**
	 * Scratch grid for checkAlerts: a cell is set when a grown plant sits at that primary and
	 * secondary index, so counting set cells counts occupied cells, not plants. Indices must be
	 * below 9, and the loops use the outer length for both sides, so the grid must stay square.
	 */
	public static boolean[][] grownCells = new boolean[9][9];
	/**
	 * Chooses how paintLoadingBars grows its bars: true keeps each bar's left edge fixed, false
	 * makes each bar grow leftwards from its right edge.
	 */
	public static boolean fillFromLeft = false;
	public static Image screenshot = null;
	public static String screenshotFolder = null;
	public static DataOutputStream screenshotOut = null;
	public static int spareInt = 0;
	public static int spareIntTwo = 0;
	private static Thread worker;
	public static Random random = new Random();
	public static long stepSizeTime;
	public static short stepSize;
	/**
	 * Time from which a held down or up key is measured; -1 means the key is not held, and
	 * updatePlantStatus restamps it on the next press so a new hold starts with no backlog.
	 */
	public static long scrollDownTime = -1L;
	public static long scrollUpTime = -1L;
	public static int statusContentHeight;
	/**
	 * Status-screen layout values, -1 until initLayout computes them from the device size;
	 * updatePlantStatus and paintPlantStatus read them, so initLayout must run first.
	 */
	public static short statusTextWidth = -1;
	public static short statusTextOffset = -1;
	public static short statusTop = -1;
	public static short statusHeight = -1;
	public static short statusScroll = -1;
	public static short scrollThumbHeight = -1;
	private static short scrollBarX = -1;
	private static short scrollBarY = -1;
	private static Board infoObject = null;
	private static byte infoReturnState = -1;
	private static boolean infoTextOption = false;
	private static SpriteSheet geneIcons = null;
	private static short infoTextTop = 0;
	private static short infoTextHeight = 0;
	private static LayoutConstants infoText = null;
	private static short infoIconCount = 0;
	private static SpriteSheet alertIcons = null;
	/**
	 * Start of the slide-in animation of the newest alert, or -1 when none runs; addAlert restarts
	 * it and paintAlerts clears it once the duration has passed.
	 */
	public static long alertAnimStart = -1L;
	/**
	 * Pending alerts in insertion order: addAlert appends under the next key and takeAlert removes
	 * the entry under the first key.
	 */
	public static ItemList alerts = new ItemList();
	/**
	 * Action codes handled by runAction, numbered from 1 in declaration order like the states
	 * (ACTION_RETURN is 1, ACTION_OPEN_SHOP_MENU is 38), so -1 can mean no action.
	 */
	private static byte actionCounter = 1;
	public static final byte ACTION_RETURN = actionCounter++;
	public static final byte ACTION_ITEM_MENU = actionCounter++;
	public static final byte ACTION_OPEN_JOURNAL = actionCounter++;
	public static final byte ACTION_UNLOCK_JOURNAL = actionCounter++;
	public static final byte ACTION_RESUME_JOURNAL = actionCounter++;
	public static final byte ACTION_OPEN_LEDGER = actionCounter++;
	public static final byte ACTION_UNLOCK_LEDGER = actionCounter++;
	public static final byte ACTION_RESUME_LEDGER = actionCounter++;
	public static final byte ACTION_CLOSE_JOURNAL = actionCounter++;
	public static final byte ACTION_CLOSE_LEDGER = actionCounter++;
	public static final byte ACTION_SHOW_ACTIONS = actionCounter++;
	public static final byte ACTION_REFRESH_ACTIONS = actionCounter++;
	public static final byte ACTION_BUY_PART = actionCounter++;
	public static final byte ACTION_APPLY_SELECTION = actionCounter++;
	public static final byte ACTION_SELECT_AREA = actionCounter++;
	public static final byte ACTION_LEAVE_SELECTION = actionCounter++;
	public static final byte ACTION_CANCEL_SELECTION = actionCounter++;
	public static final byte ACTION_REMOVE_MODULE = actionCounter++;
	public static final byte ACTION_USE_TOOL = actionCounter++;
	public static final byte ACTION_REMOVE_OBJECT = actionCounter++;
	public static final byte ACTION_MOVE_OBJECT = actionCounter++;
	public static final byte ACTION_COPY_OBJECT = actionCounter++;
	public static final byte ACTION_ROTATE_OBJECT = actionCounter++;
	public static final byte ACTION_REPLACE_CONTAINER = actionCounter++;
	public static final byte ACTION_REPOT = actionCounter++;
	public static final byte ACTION_BUY_AND_REPOT = actionCounter++;
	public static final byte ACTION_BUY_ITEM = actionCounter++;
	public static final byte ACTION_SELL_OBJECT = actionCounter++;
	public static final byte ACTION_DISCARD_OBJECT = actionCounter++;
	public static final byte ACTION_SWAP_OBJECTS = actionCounter++;
	public static final byte ACTION_COMBINE_PART = actionCounter++;
	public static final byte ACTION_BUY_ORNAMENT = actionCounter++;
	public static final byte ACTION_BUY_DECORATION = actionCounter++;
	public static final byte ACTION_START_OVER = actionCounter++;
	public static final byte ACTION_QUIT = actionCounter++;
	public static final byte ACTION_RESET_ACTIONS = actionCounter++;
	public static final byte ACTION_RENAME_OBJECT = actionCounter++;
	public static final byte ACTION_OPEN_SHOP_MENU = actionCounter++;
	private static LayoutConstants messageText = null;
	/**
	 * Actions runAction performs when fire or back is pressed on the message screen; -1 for none.
	 */
	private static byte okAction = -1;
	private static byte backAction = -1;
	/**
	 * Soft-key labels handed to SoftKeys.paintSoftKeys when the message is painted.
	 */
	private static int leftKeyLabel = 0;
	private static int rightKeyLabel = 0;
	private static boolean messageOption = false;
	private static boolean messageCentered = false;
	private static SpriteSheet messageIcons = null;
	private static byte messageIconFrame = 0;
	private static LayoutConstants messageTitle = null;
	private static byte messageReturnState = -1;
	/**
	 * Parameters of ACTION_BUY_PART: the index of the type-5 shop entry to buy and the state
	 * entered after the purchase.
	 */
	public static byte partToBuy = -1;
	public static byte afterBuyState = -1;

	public BioSimController() {
		worker = new Thread();
		worker.start();
		// Seeds the shared generator with the current time, so the targets computePaths draws
		// differ from run to run.
		random.setSeed(Midlet.currentTime);
	}

	/**
	 * Loads the object shape tables and the status icon sheet with 45-pixel frames, then reads
	 * three optional application properties into ObjectData.providerValues. Each property is
	 * parsed as a short and XORed with the same constant, and a missing property leaves its slot
	 * unchanged.
	 */
	public static void init() {
		loadObjects();
		statusIcons = new SpriteSheet(Resources.loadImage("plant_status_icons"), (short) 45,
				(short) 45);
		String property;
		short value;
		// A value that decodes to 1000 or more is ignored; anything lower, negative results
		// included, is stored.
		if ((property = ((MIDlet) Midlet.instance).getAppProperty("Provider-Class")) != null
				&& (value = (short) (Short.parseShort(property) ^ 23199)) < 1000) {
			ObjectData.providerValues[0] = value;
		}
		String property2;
		short value2;
		if ((property2 = ((MIDlet) Midlet.instance).getAppProperty("Provider-Class2")) != null
				&& (value2 = (short) (Short.parseShort(property2) ^ 23199)) < 1000) {
			ObjectData.providerValues[1] = value2;
		}
		String property3;
		short value3;
		if ((property3 = ((MIDlet) Midlet.instance).getAppProperty("Provider-Class3")) != null
				&& (value3 = (short) (Short.parseShort(property3) ^ 23199)) < 1000) {
			ObjectData.providerValues[2] = value3;
		}

	}

	/**
	 * Builds the name list shown in an alert. A null list starts as a single space followed by the
	 * name, and each later name is preceded by "; ", so names A, B and C give " A; B; C". The
	 * first call returns a new list, so callers must keep the returned value.
	 */
	public static LayoutConstants appendName(LayoutConstants list, LayoutConstants name) {
		if (list != null) {
			list.append(new LayoutConstants("; "));
			list.append(name);
		} else {
			(list = new LayoutConstants(" ")).append(name);
		}

		return list;
	}

	/**
	 * Turns the world and inventory into alert dialogs. Supply checks come first; outside the
	 * start phase one walk over all slots then fills one name list per condition, and after the
	 * walk each non-empty list becomes one alert, added in the fixed order below whatever the slot
	 * order. A plant can appear in several lists.
	 */
	public static void checkAlerts() {
		if (alertsPending) {
			// Cleared before any check, so the method does nothing again until something sets the
			// flag.
			alertsPending = false;
			// The no-supplies alert needs the start phase and an empty stock for every one of the
			// eleven listed item types.
			if (world.isStartPhase() && Inventory.stockOf((byte) 14).size == 0 && Inventory.stockOf((byte) 10).size == 0
					&& Inventory.stockOf((byte) 15).size == 0
					&& Inventory.stockOf((byte) 6).size == 0 && Inventory.stockOf((byte) 5).size == 0
					&& Inventory.stockOf((byte) 8).size == 0
					&& Inventory.stockOf((byte) 9).size == 0 && Inventory.stockOf((byte) 16).size == 0
					&& Inventory.stockOf((byte) 17).size == 0
					&& Inventory.stockOf((byte) 4).size == 0 && Inventory.stockOf((byte) 7).size == 0) {
				addAlert(new Dialog(Dialog.ALERT_NO_SUPPLIES));
			}

			// Soil alerts are skipped while a container is wanted, and seed alerts while soil is
			// wanted. Within each step the missing and ready alerts exclude each other, because
			// one needs an empty stock and the other a non-empty one.
			if (world.wantsContainer() && Inventory.stockOf((byte) 4).size == 0) {
				addAlert(new Dialog(Dialog.ALERT_CONTAINER_MISSING));
			}

			if (world.wantsSoil() && Inventory.stockOf((byte) 5).size == 0
					&& !world.wantsContainer()) {
				addAlert(new Dialog(Dialog.ALERT_SOIL_MISSING));
			}

			if (world.wantsSeed() && Inventory.stockOf((byte) 14).size == 0
					&& !world.wantsSoil()) {
				addAlert(new Dialog(Dialog.ALERT_SEED_MISSING));
			}

			if (world.wantsContainer() && Inventory.stockOf((byte) 4).size != 0) {
				addAlert(new Dialog(Dialog.ALERT_CONTAINER_READY));
			}

			if (world.wantsSoil() && Inventory.stockOf((byte) 5).size != 0
					&& !world.wantsContainer()) {
				addAlert(new Dialog(Dialog.ALERT_SOIL_READY));
			}

			if (world.wantsSeed() && Inventory.stockOf((byte) 14).size != 0
					&& !world.wantsSoil()) {
				addAlert(new Dialog(Dialog.ALERT_SEED_READY));
			}

			if (!world.isStartPhase()) {
				LayoutConstants unplacedNames = null;
				LayoutConstants eventNames = null;
				LayoutConstants unhealthyNames = null;
				LayoutConstants weakNames = null;
				LayoutConstants changedNames = null;
				LayoutConstants dryNames = null;
				LayoutConstants veryDryNames = null;
				LayoutConstants inactiveNames = null;
				LayoutConstants lowLevelNames = null;
				LayoutConstants equipmentNames = null;
				LayoutConstants accessoryNames = null;
				LayoutConstants completeNames = null;

				// Clears the marks left by the previous call before marking cells again.
				for (short row = 0; row < grownCells.length; ++row) {
					for (short col = 0; col < grownCells.length; ++col) {
						grownCells[row][col] = false;
					}
				}
				// Stays 0 through the slot walk and is counted afterwards from the set cells of
				// grownCells.
				short grownCount = 0;
				for (int index = 0; index < world.slots.length; ++index) {
					Slot plant;
					if ((plant = world.slots[index].getPlant()) != null) {
						// An inactive plant is listed under inactive and skips every other check
						// below.
						if (plant.isInactive()) {
							inactiveNames = appendName(inactiveNames, plant.nameText());
						} else {
							// Category 12 plants count as unplaced while their secondary index is
							// -1; category 13 plants feed the event, change, set-complete and
							// grown checks.
							if (plant.category == 12) {
								if (plant.secondaryIndex == -1) {
									unplacedNames = appendName(unplacedNames, plant.nameText());
								}
							} else if (plant.category == 13) {
								// The pending and change flags are cleared when reported, so each
								// raised flag yields one alert; an event flag on a plant whose
								// secondary index is set stays raised until that index is -1.
								if (plant.notifyPending && plant.secondaryIndex == -1) {
									plant.notifyPending = false;
									eventNames = appendName(eventNames, plant.nameText());
								}

								if (plant.notifyChange) {
									plant.notifyChange = false;
									changedNames = appendName(changedNames, plant.nameText());
								}

								// Set complete means variety 23 with its count of type 7 equal to
								// its target, excluding the case where both are zero.
								if (plant.variety == 23
										&& plant.countOf((byte) 7) == plant.targetCount()
										&& plant.countOf((byte) 7) != 0) {
									completeNames = appendName(completeNames, plant.nameText());
								}

								// A placed plant whose growth has reached maturity marks its cell;
								// two such plants on one cell count once.
								if (plant.secondaryIndex != -1
										&& plant.growth() >= plant.maturity()) {
									grownCells[plant.primaryIndex][plant.secondaryIndex] = true;
								}
							}

							if (!plant.isHealthy()) {
								unhealthyNames = appendName(unhealthyNames, plant.nameText());
							}

							// Integer arithmetic puts the threshold at 80 percent of the ideal
							// level, rounded down: ideal 25 gives 200 / 10 = 20, so level 19 is
							// listed and level 20 is not.
							if (world.slots[index].stats.level() < plant.idealLevel() * 8 / 10) {
								lowLevelNames = appendName(lowLevelNames, plant.nameText());
							}

							if (plant.vitality() <= 40) {
								weakNames = appendName(weakNames, plant.nameText());
							}

							// The thresholds nest: a plant at moisture 30 is listed as both dry
							// and very dry, one at 70 only as dry.
							if (plant.moisture < 100) {
								dryNames = appendName(dryNames, plant.nameText());
							}

							if (plant.moisture < 50) {
								veryDryNames = appendName(veryDryNames, plant.nameText());
							}

							if (plant.needsEquipment() && !world.hasEquipment()) {
								equipmentNames = appendName(equipmentNames, plant.nameText());
							}

							if (plant.needsAccessory() && !world.hasAccessory()) {
								accessoryNames = appendName(accessoryNames, plant.nameText());
							}
						}
					}
				}

				if (unplacedNames != null) {
					Dialog alert;
					(alert = new Dialog(Dialog.ALERT_UNPLACED)).addText(unplacedNames);
					addAlert(alert);
				}

				if (eventNames != null) {
					Dialog alert;
					(alert = new Dialog(Dialog.ALERT_EVENT)).addText(eventNames);
					addAlert(alert);
				}

				if (changedNames != null) {
					Dialog alert;
					(alert = new Dialog(Dialog.ALERT_CHANGE)).addText(changedNames);
					addAlert(alert);
				}

				if (unhealthyNames != null) {
					Dialog alert;
					(alert = new Dialog(Dialog.ALERT_UNHEALTHY)).addText(unhealthyNames);
					addAlert(alert);
				}

				if (weakNames != null) {
					Dialog alert;
					(alert = new Dialog(Dialog.ALERT_WEAK)).addText(weakNames);
					addAlert(alert);
				}

				if (dryNames != null) {
					Dialog alert;
					(alert = new Dialog(Dialog.ALERT_DRY)).addText(dryNames);
					addAlert(alert);
				}

				if (veryDryNames != null) {
					Dialog alert;
					(alert = new Dialog(Dialog.ALERT_VERY_DRY)).addText(veryDryNames);
					addAlert(alert);
				}

				if (inactiveNames != null) {
					Dialog alert;
					(alert = new Dialog(Dialog.ALERT_INACTIVE)).addText(inactiveNames);
					addAlert(alert);
				}

				if (lowLevelNames != null) {
					Dialog alert;
					(alert = new Dialog(Dialog.ALERT_LOW_LEVEL)).addText(lowLevelNames);
					addAlert(alert);
				}

				if (equipmentNames != null) {
					Dialog alert;
					(alert = new Dialog(Dialog.ALERT_NEEDS_EQUIPMENT)).addText(equipmentNames);
					addAlert(alert);
				}

				if (accessoryNames != null) {
					Dialog alert;
					(alert = new Dialog(Dialog.ALERT_NEEDS_ACCESSORY)).addText(accessoryNames);
					addAlert(alert);
				}

				if (completeNames != null) {
					Dialog alert;
					(alert = new Dialog(Dialog.ALERT_SET_COMPLETE)).addText(completeNames);
					addAlert(alert);
				}

				for (short row = 0; row < grownCells.length; ++row) {
					for (short col = 0; col < grownCells.length; ++col) {
						if (grownCells[row][col]) {
							++grownCount;
						}
					}
				}

				// Unlock 2 and its alert happen once, at 15 or more distinct grown cells while the
				// unlock is still off.
				if (!Overlay.isUnlocked(2) && grownCount >= 15) {
					Overlay.setUnlocked(2, true);
					addAlert(new Dialog(Dialog.ALERT_MANY_GROWN));
				}
			}
		}

	}

	/**
	 * Resets the inventory, then either rebuilds the existing world's tiles or builds a new world.
	 * Rebuilding gives half as many tiles as slots, rounded down (9 slots give 4), each a fresh
	 * Tile. A new world enters area 1, runs checkAlerts and goes to STATE_START, whose first
	 * update moves on to STATE_GAME.
	 */
	public static void prepareWorld() {
		Inventory.reset();
		if (world != null) {
			world.tiles = new Tile[world.slots.length >> 1];

			for (byte index = 0; index < world.tiles.length; ++index) {
				world.tiles[index] = new Tile();
			}
		} else {
			world = new Commands();
			world.enterArea((byte) 1, false);
			checkAlerts();
			setState(STATE_START);
			SoftKeys.needsRepaint = true;
		}

	}

	/**
	 * Same work as prepareWorld; with a world already present this resets the inventory and the
	 * tiles.
	 */
	public static void resetWorld() {
		prepareWorld();
	}

	/**
	 * Sets the state and runs entry work. Entering STATE_GAME restamps the world's, the current
	 * card's and the current plant's times with the current time, raises the ledger and journal
	 * goal alerts, and then blocks until every resource on the list is loaded. Entering
	 * STATE_MAIN_MENU reinitialises the navigator each time. A world must exist before STATE_GAME
	 * is set.
	 */
	public static void setState(byte newState) {
		currentState = newState;
		if (currentState == STATE_GAME) {
			world.lastUpdate = Midlet.currentTime;
			world.currentCard().lastVisit = Midlet.currentTime;
			// Each goal alert is guarded by its unlock flag, which is set before the alert is
			// added, so each is raised once.
			if (!Overlay.isUnlocked(3) && Ledger.total >= Ledger.GOAL) {
				Overlay.setUnlocked(3, true);
				addAlert(new Dialog(Dialog.ALERT_LEDGER_GOAL));
			}

			if (!Overlay.isUnlocked(4) && Journal.total >= Journal.GOAL) {
				Overlay.setUnlocked(4, true);
				addAlert(new Dialog(Dialog.ALERT_JOURNAL_GOAL));
			}

			Slot plant;
			if ((plant = world.currentCard().getPlant()) != null) {
				plant.lastGrowth = Midlet.currentTime;
				plant.lastCheck = Midlet.currentTime;
				// Runs after the growth and check stamps are reset, so it works from the current
				// time.
				plant.updateState();
			}

			// A running alert animation restarts on entry, replaying the slide-in from the top; a
			// stopped one stays stopped.
			if (alertAnimStart != -1L) {
				alertAnimStart = Midlet.currentTime;
			}

			Commands.setBusy(false);

			// finish loading the remaining resources before the game starts
			while (Resources.loadStep(SoftKeys.resourceList, false) != 100) {
				;
			}

		} else {
			if (currentState == STATE_MAIN_MENU) {
				Navigator.init();
			}

		}
	}

	/**
	 * Halves 24 shift times: shift 0 gives 24, 1 gives 12, 3 gives 3, and 5 or more gives 0. The
	 * time of the change is kept in stepSizeTime.
	 */
	public static void setStepSize(short shift) {
		stepSize = (short) (24 >> shift);
		stepSizeTime = Midlet.currentTime;
	}

	/**
	 * Fills pathStarts with the current card's entrance, its exit and the tiles on the world's
	 * current level, in that order, then gives each filled start one target. The current card must
	 * hold a plant, whose move graph, category and home position decide the targets.
	 */
	public static void computePaths() {
		Slot originSlot;
		// Nodes of type 8 from the plant's move graph are the candidate targets; with no graph
		// there are none.
		NodeCollector tempSlots = (originSlot = world.currentCard().getPlant()).moveGraph != null
				? originSlot.moveGraph.collectByTypeOrdered(null, (byte) 8, false)
				: null;

		// Two extra rows leave room for the entrance and exit; tempIndex counts the rows actually
		// filled and ends as the number of starts.
		pathStarts = new short[world.tiles.length + 2][2];
		short tempIndex = 0;
		if (world.currentCard().entrance != null) {
			pathStarts[0][0] = world.currentCard().entrance.posX;
			pathStarts[0][1] = world.currentCard().entrance.posY;
			tempIndex = 1;
		}

		if (world.currentCard().exitPoint != null) {
			pathStarts[tempIndex][0] = world.currentCard().exitPoint.posX;
			pathStarts[tempIndex][1] = world.currentCard().exitPoint.posY;
			++tempIndex;
		}

		if (world.tiles != null) {
			for (byte i = 0; i < world.tiles.length; ++i) {
				if (world.tiles[i] != null
						&& world.tiles[i].level == world.level) {
					pathStarts[tempIndex][0] = world.tiles[i].posX;
					pathStarts[tempIndex][1] = world.tiles[i].posY;
					++tempIndex;
				}
			}
		}

		// A category 11 or 12 plant with no move graph gets its home position as every target.
		if (originSlot.moveGraph == null
				&& (originSlot.category == 11 || originSlot.category == 12)) {
			pathTargets = new short[tempIndex][2];

			for (short i = 0; i < pathTargets.length; ++i) {
				pathTargets[i][0] = originSlot.homeX;
				pathTargets[i][1] = originSlot.homeY;
			}
		} else {
			// With no collected nodes there are no targets, rather than the last ones kept.
			pathTargets = null;
			if (tempSlots != null && tempSlots.size() != 0) {
				pathTargets = new short[tempIndex][2];

				for (short i = 0; i < pathTargets.length; ++i) {
					// nextInt can be negative; the unsigned shift clears the sign bit, so the
					// remainder lies in 0 to size - 1. With 3 nodes, a draw of -7 becomes
					// 2147483644, and 2147483644 % 3 = 1. Targets are drawn independently, so two
					// starts can share a node.
					short index = (short) ((random.nextInt() >>> 1) % tempSlots.size());
					MoveNode node = (MoveNode) tempSlots.elementAt(index);
					pathTargets[i][0] = node.screenX;
					pathTargets[i][1] = node.screenY;
				}
			}
		}
	}

	/**
	 * Per-frame input and logic, dispatched on currentState. A branch that acts on a key clears
	 * that key's flags and calls Input.consume, so the press is not handled again by the state it
	 * switches to.
	 */
	public static void update() {
		// STATE_START lasts a single update and moves straight to STATE_GAME.
		if (currentState == STATE_START) {
			setState(STATE_GAME);
		} else if (currentState == STATE_MESSAGE) {
			updateMessage();
		} else if (currentState == STATE_INFO) {
			updateInfo();
		} else if (currentState == STATE_ICON_MENU) {
			IconMenu.handleInput();
		} else if (currentState == STATE_ITEM_MENU) {
			ItemMenu.handleInput();
		} else if (currentState == STATE_GAME) {
			world.update();
		} else if (currentState == STATE_MAIN_MENU) {
			Navigator.update();
			// Fire, left soft and any-key flags are cleared before Navigator.activate, so whatever
			// the entry opens starts with no pending press.
			if (Input.firePressed) {
				Input.leftSoftPressed = false;
				Input.anyKeyPressed = false;
				Input.firePressed = false;
				Input.consume();
				Navigator.activate();
				SoftKeys.needsRepaint = true;
			} else if (Input.backPressed) {
				Input.backPressed = false;
				Input.consume();
				if (Navigator.currentMenu() == Navigator.MENU_ROOT) {
					setState(STATE_ICON_MENU);
				} else if (Navigator.currentMenu() == Navigator.MENU_GARDEN) {
					Navigator.openMenu(Navigator.MENU_EXTRAS, (byte) -1);
				} else {
					Navigator.openMenu(Navigator.MENU_ROOT, (byte) -1);
				}

				SoftKeys.needsRepaint = true;
			}
		} else if (currentState == STATE_PLANT_STATUS) {
			updatePlantStatus();
		} else if (currentState == STATE_HINT) {
			hint.update();
			// The left soft key applies the hint's choice to the current card's plant before
			// leaving; back leaves without applying it.
			if (Input.leftSoftPressed) {
				Input.leftSoftPressed = false;
				Input.firePressed = false;
				Input.consume();
				world.currentCard().getPlant().applyChoice(hint.choice);
				setState(hintReturnState);
			} else if (Input.backPressed) {
				Input.firePressed = false;
				Input.backPressed = false;
				Input.consume();
				setState(hintReturnState);
			}

			SoftKeys.needsRepaint = true;
		} else if (currentState == STATE_PAGE) {
			SoftKeys.updatePage();
		} else if (currentState == STATE_OBJECT_MENU) {
			Navigator.update();
			// The chosen object becomes Actions.selected and the inventory is marked inactive
			// before the menu entry runs.
			if (Input.firePressed) {
				Input.leftSoftPressed = false;
				Input.anyKeyPressed = false;
				Input.firePressed = false;
				Input.consume();
				Actions.selected = selectedObject;
				Inventory.active = false;
				Navigator.activate();
				SoftKeys.needsRepaint = true;
			} else if (Input.backPressed) {
				Input.backPressed = false;
				Input.consume();
				setState(objectMenuReturnState);
				SoftKeys.needsRepaint = true;
			}
		} else if (currentState == STATE_ACTION_MENU) {
			Navigator.update();
			if (Input.firePressed) {
				Input.leftSoftPressed = false;
				Input.anyKeyPressed = false;
				Input.firePressed = false;
				Input.consume();
				Navigator.activate();
				SoftKeys.needsRepaint = true;
			} else if (Input.backPressed) {
				Input.backPressed = false;
				Input.consume();
				Actions.open();
				SoftKeys.needsRepaint = true;
			}
		} else if (currentState == STATE_FILE_BROWSER) {
			// Any exception from the file browser becomes the message with text 172, which returns
			// to the main menu; all key flags are cleared so the failing press does not carry into
			// the message screen.
			try {
				FileBrowser.update();
			} catch (Exception exception) {
				showMessageBox(SoftKeys.text(172), ACTION_RETURN, (byte) -1, 13, -1, STATE_MAIN_MENU,
						true, true);
				setState(STATE_MESSAGE);
				Input.firePressed = false;
				Input.backPressed = false;
				Input.leftSoftPressed = false;
				Input.anyKeyPressed = false;
				Input.keyHeld = false;
				Input.consume();
				SoftKeys.needsRepaint = true;
			}
		} else if (currentState == STATE_SCREENSHOT) {
			try {
				// The first pass renders the world into an off-screen image of device size,
				// replaces any existing file of the same name and starts the encoder; later passes
				// skip this because screenshot is then non-null.
				if (screenshot == null) {
					screenshot = Image.createImage(Device.width, Device.height);
					world.paint(screenshot.getGraphics(), false);
					FileConnection connection;
					if ((connection = (FileConnection) Connector.open("file:///"
							+ screenshotFolder + "BioSim" + "." + "png")).exists()) {
						connection.delete();
					}

					connection.create();
					screenshotOut = new DataOutputStream(connection.openOutputStream());
					connection.close();
					Snapshot.begin(screenshot, screenshotOut);
				}

				// One encoder step per update keeps frames coming so paint can show the progress;
				// at 100 the stream is closed and the saved message names the folder.
				if (Snapshot.progress() != 100) {
					Snapshot.step(screenshot, screenshotOut);
				} else {
					screenshotOut.close();
					String folderName = screenshotFolder;
					LayoutConstants folderText;
					// shorten the folder path until it fits on screen
					for (folderText = new LayoutConstants(screenshotFolder
							.toLowerCase()); folderText.width > Device.width - 48; folderText = new LayoutConstants(
							folderName.toLowerCase())) {
						// Each pass swaps the first four characters for "...", a net loss of one:
						// "abcdefgh/" becomes "...efgh/", then "...fgh/", until the lower-cased
						// text is no wider than the screen minus 48 pixels.
						folderName = "..." + folderName.substring(4);
					}

					LayoutConstants savedText;
					(savedText = new LayoutConstants("")).append(SoftKeys.text(421));
					savedText.append(new LayoutConstants(": ^ "));
					savedText.append(folderText);
					showMessageBox(savedText, ACTION_SHOW_ACTIONS, (byte) -1, 13, -1, (byte) -1, true,
							true);
					setState(STATE_MESSAGE);
				}
			} catch (Exception exception) {
				// The stream is closed if it was opened, ignoring a second failure, before the
				// error message is shown.
				if (screenshotOut != null) {
					try {
						screenshotOut.close();
					} catch (IOException closeError) {
					}
				}
				showMessageBox(SoftKeys.text(172), ACTION_RETURN,
						(byte) -1, 13, -1, STATE_MAIN_MENU, true, true);
				setState(STATE_MESSAGE);
				Input.firePressed = false;
				Input.backPressed = false;
				Input.leftSoftPressed = false;
				Input.anyKeyPressed = false;
				Input.keyHeld = false;
				Input.consume();
				SoftKeys.needsRepaint = true;
			}

			SoftKeys.needsRepaint = true;
		} else if (currentState == STATE_LOAD_START) {
			SoftKeys.prepareLoading();
			SoftKeys.needsRepaint = true;
			Resources.loadedCount = 0;
			setState(STATE_LOADING);
			loadReturnState = STATE_GAME;
		} else if (currentState == STATE_LOADING) {
			Input.consume();

			// Waits, yielding to other threads, until Busy.active clears before each load step.
			while (Busy.active) {
				Thread.yield();
			}

			// One resource step per update; at 100 the loaded hook runs, the return state is
			// entered and resourcesReady switches the loading screen to painting its background.
			if (Resources.loadStep(SoftKeys.resourceList, false) == 100) {
				Commands.onLoaded();
				setState(loadReturnState);
				SoftKeys.resourcesReady = true;
			}

			SoftKeys.needsRepaint = true;
		} else if (currentState == STATE_LEDGER) {
			Ledger.update();
		} else if (currentState == STATE_JOURNAL) {
			Journal.update();
		} else if (currentState == STATE_SOUND) {
			Sound.update();
		}

	}

	/**
	 * Draws vertical bars spaced a tenth of the screen width apart, each as wide as percent of
	 * that spacing. Width 240 gives spacing 24; 50 percent gives bars 12 wide, and 3 percent gives
	 * 72 / 100 = 0, raised to 1 so a bar shows from the start.
	 */
	private static void paintLoadingBars(Graphics graphics, int percent) {
		graphics.setColor(50, 10, 50);
		short step = (short) (Device.width / 10);
		short barWidth;
		if (percent * step / 100 == 0) {
			barWidth = 1;
		} else {
			barWidth = (short) (percent * step / 100);
		}

		// Places each right-to-left bar so it ends at x and grows leftwards: with barWidth 12 the
		// bar drawn for x covers x - 11 to x.
		short offset = (short) (1 - barWidth);
		if (fillFromLeft) {
			for (short x = 0; x < Device.width; x += step) {
				graphics.fillRect(x, 0, barWidth, Device.height);
			}
			return;
		}

		for (short x = Device.width; x >= 0; x -= step) {
			graphics.fillRect(x + offset, 0, barWidth, Device.height);
		}
	}

	/**
	 * Draws the current state. Most screens repaint only while SoftKeys.needsRepaint is set,
	 * whereas the game, loading, ledger and journal branches draw on every call.
	 */
	public static void paint(Graphics graphics) {
		// Nothing is drawn until the first update has left STATE_START.
		if (currentState == STATE_START) {
			return;
		}

		if (currentState == STATE_MESSAGE) {
			if (SoftKeys.needsRepaint) {
				SoftKeys.paintBackground(graphics);
				paintMessage(graphics);
			}
		} else if (currentState == STATE_INFO) {
			if (SoftKeys.needsRepaint) {
				SoftKeys.paintBackground(graphics);
				paintInfo(graphics);
			}
		} else if (currentState == STATE_ICON_MENU) {
			if (SoftKeys.needsRepaint) {
				SoftKeys.paintBackground(graphics);
				IconMenu.paintGrid(graphics);
			}
		} else if (currentState == STATE_ITEM_MENU) {
			if (SoftKeys.needsRepaint) {
				SoftKeys.paintBackground(graphics);
				ItemMenu.paint(graphics);
			}
		} else if (currentState == STATE_GAME) {
			world.paint(graphics, true);
		} else if (currentState == STATE_MAIN_MENU) {
			if (SoftKeys.needsRepaint) {
				SoftKeys.needsRepaint = false;
				SoftKeys.paintBackground(graphics);
				SoftKeys.text(31).paint(graphics, -199, LayoutConstants.padding >> 1);
				world.paintHeader(graphics,
						(short) (LayoutConstants.lineHeight + (LayoutConstants.padding >> 1)), false);
				Navigator.paint(graphics);
				// The right soft-key label at the root menu differs from the one on submenus.
				if (Navigator.currentMenu() == Navigator.MENU_ROOT) {
					SoftKeys.paintSoftKeys(graphics, 7, 84);
				} else {
					SoftKeys.paintSoftKeys(graphics, 7, 8);
				}
			}
		} else if (currentState == STATE_PLANT_STATUS) {
			if (SoftKeys.needsRepaint) {
				paintPlantStatus(graphics);
			}
		} else if (currentState == STATE_HINT) {
			if (SoftKeys.needsRepaint) {
				SoftKeys.paintBackground(graphics);
				if (hint != null) {
					hint.paint(graphics, 24, Device.height >> 1, true);
				}

				SoftKeys.paintKeyIcons(graphics, (byte) 14, (byte) -1, (byte) 15);
				if (Hint.hasOverlay()) {
					hint.paintOverlay(graphics, Device.height >> 1);
				}

				SoftKeys.needsRepaint = false;
			}
		} else if (currentState == STATE_PAGE) {
			if (SoftKeys.needsRepaint) {
				SoftKeys.paintPage(graphics);
			}
		} else if (currentState == STATE_OBJECT_MENU) {
			if (SoftKeys.needsRepaint) {
				SoftKeys.needsRepaint = false;
				SoftKeys.paintBackground(graphics);
				SoftKeys.text(115).paint(graphics, -199, 0);
				Navigator.paint(graphics);
				SoftKeys.paintSoftKeys(graphics, 7, 8);
			}
		} else if (currentState == STATE_ACTION_MENU) {
			if (SoftKeys.needsRepaint) {
				SoftKeys.needsRepaint = false;
				SoftKeys.paintBackground(graphics);
				Navigator.paint(graphics);
				SoftKeys.paintSoftKeys(graphics, 7, 8);
			}
		} else if (currentState == STATE_FILE_BROWSER) {
			if (SoftKeys.needsRepaint) {
				SoftKeys.needsRepaint = false;
				SoftKeys.paintBackground(graphics);

				try {
					FileBrowser.paint(graphics);
				} catch (Exception exception) {
					showMessageBox(SoftKeys.text(172),
							ACTION_RETURN, (byte) -1, 13, -1, STATE_MAIN_MENU, true, true);
					setState(STATE_MESSAGE);
					Input.resetAll();
					SoftKeys.needsRepaint = true;
				}

				SoftKeys.paintLabeledKeys(graphics, 496, 7, 12);
			}
		} else if (currentState == STATE_SCREENSHOT) {
			if (SoftKeys.needsRepaint) {
				SoftKeys.needsRepaint = false;
				SoftKeys.paintBackground(graphics);
				SoftKeys.text(422).paint(graphics, -199, (short) ((Device.height >> 1) - 24));
				SoftKeys.paintProgress(graphics, Snapshot.progress(),
						(Device.height + LayoutConstants.lineHeight) >> 1);
			}
		} else if (currentState == STATE_LOADING) {
			Input.consume();
			// Progress is the share of resources loaded: 12 of 48 gives 25 percent. The background
			// is painted only once resourcesReady is set; until then the bars are drawn instead.
			int percent = Resources.loadedCount * 100 / SoftKeys.resourceList.length;
			if (SoftKeys.resourcesReady) {
				SoftKeys.paintBackground(graphics);
			}

			SoftKeys.texts[34].paint(graphics, -199,
					(Device.height - LayoutConstants.lineHeight) >> 1);
			if (!SoftKeys.resourcesReady) {
				paintLoadingBars(graphics, percent);
			}

			SoftKeys.paintProgress(graphics, percent,
					(Device.height + LayoutConstants.lineHeight) >> 1);
		} else if (currentState == STATE_LEDGER) {
			Ledger.paint(graphics);
		} else if (currentState == STATE_JOURNAL) {
			Journal.paint(graphics);
		} else if (currentState == STATE_SOUND && SoftKeys.needsRepaint) {
			SoftKeys.needsRepaint = false;
			Sound.paint(graphics);
		}
	}

	/**
	 * Reads fixed counts of short tables in file order: 9 object shapes from objects.bin, then
	 * from objects_dec.bin 5 shape and frame-set pairs followed by 8 extra pairs, each shape
	 * before its frames. Counts and order must match the files. A failure is logged and the rest
	 * of that file is skipped, leaving the unread entries of the already allocated arrays null.
	 */
	private static void loadObjects() {
		try {
			ObjectData.objectShapes = new short[9][][];
			DataInputStream stream = new DataInputStream(
					Midlet.openResource("/res/objects.bin"));

			for (short index = 0; index < 9; ++index) {
				ObjectData.objectShapes[index] = Resources.readShortTable(stream);
			}
			stream.close();
		} catch (Exception exception) {
			Resources.logError("In load: objects.bin");
		}

		try {
			ObjectData.decorShapes = new short[5][][];
			ObjectData.decorFrames = new short[5][][][];
			DataInputStream stream = new DataInputStream(
					Midlet.openResource("/res/objects_dec.bin"));

			for (short index = 0; index < 5; ++index) {
				ObjectData.decorShapes[index] = Resources.readShortTable(stream);
				ObjectData.decorFrames[index] = Resources.readShortTables(stream);
			}

			ObjectData.extraDecorShapes = new short[8][][];
			ObjectData.extraDecorFrames = new short[8][][][];

			for (short index = 0; index < 8; ++index) {
				ObjectData.extraDecorShapes[index] = Resources.readShortTable(stream);
				ObjectData.extraDecorFrames[index] = Resources.readShortTables(stream);
			}
			stream.close();
		} catch (Exception exception) {
			Resources.logError("In load: objects_dec.bin");
		}

	}

	/**
	 * Drops the piece, module, ledger and journal sheets by clearing each sheet's image and then
	 * its reference, before asking the runtime to collect garbage.
	 */
	public static void releaseResources() {
		PieceData.release();
		if (PieceData.sheet != null) {
			PieceData.sheet.image = null;
			PieceData.sheet = null;
		}

		// Walks the cache from its end, so that removing an entry shifts none of the keys still to
		// come.
		for (short index = (short) (Module.sheetCache.size - 1); index >= 0; --index) {
			byte key = Module.sheetCache.keys[index];
			SpriteSheet sheet;
			if ((sheet = (SpriteSheet) Module.sheetCache.get(key)) != null) {
				sheet.image = null;
				Module.sheetCache.remove(key);
			}
		}

		if (Ledger.mainSheet != null) {
			Ledger.mainSheet.image = null;
			Ledger.mainSheet = null;
		}

		if (Ledger.iconSheet != null) {
			Ledger.iconSheet.image = null;
			Ledger.iconSheet = null;
		}

		if (Ledger.digitSheet != null) {
			Ledger.digitSheet.image = null;
			Ledger.digitSheet = null;
		}

		if (Ledger.buttonSheet != null) {
			Ledger.buttonSheet.image = null;
			Ledger.buttonSheet = null;
		}

		if (Ledger.frameSheet != null) {
			Ledger.frameSheet.image = null;
			Ledger.frameSheet = null;
		}

		if (Ledger.cachedData != null) {
			Ledger.cachedData = null;
		}

		if (Journal.mainSheet != null) {
			Journal.mainSheet.image = null;
			Journal.mainSheet = null;
		}

		if (Journal.iconSheet != null) {
			Journal.iconSheet.image = null;
			Journal.iconSheet = null;
		}

		System.gc();
	}

	/**
	 * Writes the five tip flags as booleans; load reads them in the same order, so both methods
	 * must change together.
	 */
	public static void save(DataOutputStream stream) throws IOException {
		stream.writeBoolean(firstTipPending);
		stream.writeBoolean(secondTipPending);
		stream.writeBoolean(thirdTipPending);
		stream.writeBoolean(fourthTipPending);
		stream.writeBoolean(fifthTipPending);
	}

	public static void load(DataInputStream stream) throws IOException {
		firstTipPending = stream.readBoolean();
		secondTipPending = stream.readBoolean();
		thirdTipPending = stream.readBoolean();
		fourthTipPending = stream.readBoolean();
		fifthTipPending = stream.readBoolean();
	}

	public static void clearTips() {
		firstTipPending = false;
		secondTipPending = false;
		thirdTipPending = false;
		fourthTipPending = false;
		fifthTipPending = false;
	}

	/**
	 * Computes the plant status geometry from padding, line height and screen size. With padding
	 * 8, line height 16 and a 320-pixel screen, statusTop is 4 + 64 + 8 = 76 and statusHeight is
	 * 320 - 76 - 8 - 8 = 228, taller than the 210-pixel content, so no scroll bar values are set.
	 * Scrolling restarts at the top.
	 */
	public static void initLayout() {
		statusTop = (short) (
				(LayoutConstants.padding >> 1)
				+ (LayoutConstants.lineHeight << 2)
				+ LayoutConstants.padding);
		statusHeight = (short) (
				Device.height - statusTop
				- (LayoutConstants.lineHeight >> 1) - LayoutConstants.padding);
		scrollDownTime = Midlet.currentTime;
		scrollUpTime = Midlet.currentTime;
		statusScroll = 0;
		// The content height is a fixed 210 pixels; paintPlantStatus places its rows 55 pixels
		// apart.
		statusContentHeight = 210;
		// The text column starts at x 67 (12 margin, 45 icon, 10 gap) and keeps 12 at the right,
		// hence width minus 79; the offset puts two text lines ending at the icon's bottom.
		statusTextWidth = (short) (Device.width - 24 - 45 - 10);
		statusTextOffset = (short) (45 - (LayoutConstants.lineHeight << 1));
		// Scroll bar values exist only when the content is taller than the area. The thumb is the
		// visible share of the bar: height 180 gives 180 * 180 / 210 = 154 pixels. The bar sits 8
		// pixels from the right edge.
		if (statusHeight < statusContentHeight) {
			scrollThumbHeight = (short) (statusHeight * statusHeight / statusContentHeight);
			scrollBarX = (short) (Device.width - 6 - 2);
			scrollBarY = statusTop;
		}

	}

	/**
	 * Scrolls the status area one pixel per full 10 ms a key is held, catching up on time missed
	 * between updates. Thirty-five ms after the stamp the loop runs at 35, 25 and 15, so three
	 * pixels, and keeps the remaining 5 ms. Scrolling stops at 0 and at content minus view height,
	 * while the stamp keeps advancing at the limits.
	 */
	private static void updatePlantStatus() {
		world.updateStatusView();
		if (Input.downPressed) {
			if (scrollDownTime == -1L) {
				scrollDownTime = Midlet.currentTime;
			}

			while (Midlet.currentTime - scrollDownTime > 10L) {
				if (statusScroll < statusContentHeight - statusHeight) {
					++statusScroll;
					SoftKeys.needsRepaint = true;
				}
				scrollDownTime += 10L;
			}
		} else {
			scrollDownTime = -1L;
		}

		// Up counts only while down is released, so holding both scrolls down.
		if (!Input.downPressed && Input.upPressed) {
			if (scrollUpTime == -1L) {
				scrollUpTime = Midlet.currentTime;
			}

			while (Midlet.currentTime - scrollUpTime > 10L) {
				if (statusScroll > 0) {
					--statusScroll;
					SoftKeys.needsRepaint = true;
				}
				scrollUpTime += 10L;
			}
		} else {
			scrollUpTime = -1L;
		}

		// Fire opens the status menu inside STATE_MAIN_MENU with the default action mode; back
		// returns to statusReturnState.
		if (Input.firePressed) {
			Input.firePressed = false;
			Input.consume();
			Actions.mode = Actions.defaultMode;
			Navigator.openMenu(Navigator.MENU_STATUS, (byte) -1);
			setState(STATE_MAIN_MENU);
			SoftKeys.needsRepaint = true;
		} else {
			if (Input.backPressed) {
				Input.backPressed = false;
				Input.consume();
				setState(statusReturnState);
				SoftKeys.needsRepaint = true;
			}

		}
	}

	/**
	 * Draws the title, header and plant name, then four icon rows (level, age, vigor, moisture) 55
	 * pixels apart, shifted up by statusScroll inside a clip on the status area, each with text
	 * and a bar. The clip is restored before the two-tone border lines and the scroll bar. Pointer
	 * input on the bar is also handled here, during paint.
	 */
	private static void paintPlantStatus(Graphics graphics) {
		SoftKeys.needsRepaint = false;
		SoftKeys.paintBackground(graphics);
		short titleY = (short) (LayoutConstants.padding >> 1);
		SoftKeys.text(2).paint(graphics, -199, titleY);
		short headerY = (short) (titleY + LayoutConstants.lineHeight);
		world.paintHeader(graphics, headerY, true);
		short nameY = (short) (headerY + ((LayoutConstants.lineHeight << 1) + (LayoutConstants.padding >> 1)));
		SoftKeys.paintLabeledKeys(graphics, 107, -1, 8);
		CardItem card;
		Stats stats = (card = world.currentCard()).stats;
		Slot plant;
		if ((plant = card.getPlant()) != null) {
			int labelWidth = SoftKeys.text(79).paint(graphics, 12, nameY);
			plant.nameText().paint(graphics, labelWidth + LayoutConstants.gap, nameY);
			graphics.setClip(0, statusTop, Device.width, statusHeight);
			short levelY = (short) (statusTop - statusScroll);
			statusIcons.setFrame(0);
			statusIcons.setPosition(12, levelY);
			statusIcons.paint(graphics);
			LayoutConstants levelText;
			(levelText = new LayoutConstants("")).append(SoftKeys.text(178));
			levelText.append(new LayoutConstants(": "));
			short level = stats.level();
			short ideal = plant.idealLevel();
			// Level reads low below 80 percent of the ideal and high above 120 percent, rounded
			// down: ideal 50 gives low below 40 and high above 60.
			if (level < ideal * 8 / 10) {
				levelText.append(SoftKeys.text(180));
			} else if (level > ideal * 12 / 10) {
				levelText.append(SoftKeys.text(181));
			} else {
				levelText.append(SoftKeys.text(179));
			}

			levelText.paintWrapped(graphics, 67, (short) (levelY + statusTextOffset), statusTextWidth);
			Actions.drawBar(graphics, 67, levelY, statusTextWidth, statusTextOffset,
					plant.conditionLevel(), 4, 16711680, 65280, 16711680);
			short ageY = (short) (levelY + 55);
			statusIcons.setFrame(1);
			statusIcons.setPosition(12, ageY);
			statusIcons.paint(graphics);

			LayoutConstants ageText;
			(ageText = new LayoutConstants("")).append(SoftKeys.text(39));
			ageText.append(new LayoutConstants(new StringBuffer().append(" ").append(plant.ageValue())
					.append(" ").toString()));
			ageText.append(SoftKeys.text(40));
			ageText.wrap(statusTextWidth);
			ageText.paintWrapped(graphics, 67, (short) (ageY + statusTextOffset), statusTextWidth);
			Actions.drawBar(graphics, 67, ageY, statusTextWidth, statusTextOffset, plant.growthLevel(), 3,
					16711680, 16755200, 65280);
			short vigorY = (short) (ageY + 55);
			statusIcons.setFrame(2);
			statusIcons.setPosition(12, vigorY);
			statusIcons.paint(graphics);
			SoftKeys.text(41).paintWrapped(graphics, 67, (short) (vigorY + statusTextOffset), statusTextWidth);
			Actions.drawBar(graphics, 67, vigorY, statusTextWidth, statusTextOffset, plant.vigorLevel(), 3,
					16711680, 16755200, 65280);
			short moistureY = (short) (vigorY + 55);
			statusIcons.setFrame(3);
			statusIcons.setPosition(12, moistureY);
			statusIcons.paint(graphics);
			SoftKeys.text(42).paintWrapped(graphics, 67, (short) (moistureY + statusTextOffset), statusTextWidth);
			Actions.drawBar(graphics, 67, moistureY, statusTextWidth, statusTextOffset, plant.moisture, 3,
					16711680, 16755200, 65280);
			// Inactive plants get no status text under the moisture row.
			if (!plant.isInactive()) {
				plant.statusText().paintWrapped(graphics, 67,
						(short) (moistureY + statusTextOffset + LayoutConstants.lineHeight), statusTextWidth);
			}

			graphics.setClip(0, 0, Device.width, Device.height);
			short lineEnd = (short) (Device.width - 12);
			short topLine = (short) (statusTop - 1);
			graphics.setColor(4308223);
			graphics.drawLine(12, topLine - 1, lineEnd, topLine - 1);
			graphics.setColor(10084351);
			graphics.drawLine(12, topLine, lineEnd, topLine);
			short bottomLine = (short) (statusTop + statusHeight);
			graphics.setColor(21230);
			graphics.drawLine(12, bottomLine, lineEnd, bottomLine);
			graphics.setColor(11930);
			graphics.drawLine(12, bottomLine + 1, lineEnd, bottomLine + 1);
			if (statusHeight < statusContentHeight) {
				int thumbOffset = statusScroll * statusHeight / statusContentHeight;
				Actions.drawScrollBar(graphics, scrollBarX, scrollBarY, scrollBarY + 1 + thumbOffset,
						statusHeight, scrollThumbHeight);
				if (Device.hasPointer) {
					switch (Input.pointerEvent) {
						case 1 :
						case 3 :
							// Pointer events 1 and 3 within 10 pixels left and 15 right of the
							// bar's x, inside its height, move the scroll; the event is cleared so
							// it is handled once.
							if (Input.pointerX > scrollBarX - 10 && Input.pointerX < scrollBarX + 15
									&& Input.pointerY > scrollBarY && Input.pointerY < scrollBarY
									+ statusHeight) {
								Input.pointerEvent = 0;
								// The pointer's offset from the thumb's centre is scaled from bar
								// pixels to content pixels and clamped. With bar top 76, height
								// 180, thumb 154 and content 210, a pointer at y 200 gives 200 -
								// 153 = 47, then 47 * 210 / 180 = 54, clamped to the maximum 210 -
								// 180 = 30.
								int dragOffset = Input.pointerY - (scrollBarY + (scrollThumbHeight >> 1));
								statusScroll = (short) (dragOffset * statusContentHeight / statusHeight);
								if (statusScroll < 0) {
									statusScroll = 0;
								}

								if (statusScroll > statusContentHeight - statusHeight) {
									statusScroll = (short) (statusContentHeight - statusHeight);
								}

								SoftKeys.needsRepaint = true;
							}
							break;
						default :
							break;
					}
				}
			}

		}
	}

	/**
	 * Prepares the info screen for an object and the state to return to. For an active card, each
	 * present source among stats, part, plant and first module (the module only when there are no
	 * stats) adds one icon and replaces infoText, so the last present one supplies the text; an
	 * inactive card uses its own description and one icon. The text is laid out to the screen
	 * width minus 24 and the height below the 32-pixel icon row.
	 */
	public static void showInfo(Board object, boolean textOption, byte returnState) {
		infoObject = object;
		infoTextOption = textOption;
		infoReturnState = returnState;
		infoIconCount = 0;
		infoTextTop = (short) (32 + LayoutConstants.padding);
		infoTextHeight = (short) (Device.height - 24 - infoTextTop);
		if (object instanceof CardItem) {
			CardItem card;
			if ((card = (CardItem) object).isInactive()) {
				infoText = card.describe();
				++infoIconCount;
			} else {
				if (card.stats != null) {
					infoText = card.stats.describe();
					++infoIconCount;
				}

				if (card.part() != null) {
					infoText = card.part().describe();
					++infoIconCount;
				}

				if (card.getPlant() != null) {
					card.getPlant().updateText();
					infoText = card.getPlant().describe();
					++infoIconCount;
				}

				if (card.moduleCount() > 0 && card.stats == null) {
					Module module = (Module) card.modules.get(card.modules.keys[0]);
					infoText = module.describe();
					++infoIconCount;
				}
			}
		} else {
			infoText = object.describe();
			++infoIconCount;
		}

		infoText.layout(Device.width - 24, infoTextHeight);
		SoftKeys.needsRepaint = true;
	}

	/**
	 * Down and up scroll the text and request a repaint when it moved; fire leaves. It assigns
	 * currentState directly, so setState's entry work does not run for infoReturnState.
	 */
	private static void updateInfo() {
		if (Input.downPressed) {
			if (infoText.scroll(true)) {
				SoftKeys.needsRepaint = true;
			}
		} else if (Input.upPressed) {
			if (infoText.scroll(false)) {
				SoftKeys.needsRepaint = true;
			}
		} else if (Input.firePressed) {
			Input.firePressed = false;
			Input.consume();
			currentState = infoReturnState;
			SoftKeys.needsRepaint = true;
		}

	}

	private static void paintInfo(Graphics graphics) {

		short x = 12;
		// Fewer than three icons are centred: two 32-pixel icons on a 240-pixel screen start at
		// (240 - 64) / 2 = 88; with three or more the row starts at the 12-pixel margin.
		if (infoIconCount < 3) {
			x = (short) ((Device.width - 32 * infoIconCount) >> 1);
		}

		short y = (short) (LayoutConstants.padding >> 1);
		if (infoObject instanceof CardItem) {
			CardItem card;
			if ((card = (CardItem) infoObject).isInactive()) {
				card.paintIcon(graphics, x, y);
			} else {
				if (card.stats != null) {
					card.stats.paintIcon(graphics, x, y);
					x += 32;
				}

				if (card.part() != null) {
					card.part().paintIcon(graphics, x, y);
					x += 32;
				}

				if (card.getPlant() != null) {
					if (geneIcons == null) {
						geneIcons = new SpriteSheet(Resources.loadImage("transgenes_hormones"), (short) 15,
								(short) 15);
					}

					card.getPlant().paintIcon(graphics, x, y);
					x += 32;
					// Transgene icons (type 7 traits) form a row at y and hormone icons (type 8) a
					// row 17 pixels lower, 15-pixel frames spaced 17 apart, starting 2 pixels
					// right of x, which already points past the plant icon.
					short transgeneX = 2;
					ItemList transgenes = Inventory.findByType(card.getPlant().traits, (byte) 7);

					for (int index = 0; index < transgenes.size; ++index) {
						Board gene = (Board) transgenes.get(transgenes.keys[index]);
						geneIcons.setFrame(ObjectData.transgeneIconFrames.get(gene.primaryIndex));
						geneIcons.setPosition((short) (x + transgeneX), (short) (y + 0));
						geneIcons.paint(graphics);
						transgeneX += 17;
					}

					short hormoneX = 2;
					ItemList hormones = Inventory.findByType(card.getPlant().traits, (byte) 8);

					for (int index = 0; index < hormones.size; ++index) {
						Board hormone = (Board) hormones.get(hormones.keys[index]);
						geneIcons.setFrame(ObjectData.hormoneIconFrames.get(hormone.primaryIndex));
						geneIcons.setPosition((short) (x + hormoneX), (short) (y + 17));
						geneIcons.paint(graphics);
						hormoneX += 17;
					}
				}

				if (card.moduleCount() > 0 && card.stats == null) {
					((Module) card.modules.get(card.modules.keys[0])).paintIcon(graphics, x, y);
				}
			}
		} else {
			infoObject.paintIcon(graphics, (short) ((Device.width - 32) >> 1), y);
		}

		infoText.paintBox(graphics, 12, infoTextTop, infoTextOption);
		SoftKeys.paintSoftKeys(graphics, 13, -1);
		SoftKeys.needsRepaint = false;
	}

	/**
	 * Restarts the slide-in animation for the new alert and appends it under the list's next key.
	 */
	public static void addAlert(Dialog alert) {
		alertAnimStart = Midlet.currentTime;
		alerts.put(alerts.nextKey(), alert);
	}

	/**
	 * Removes and returns the alert under the first key; the list must not be empty.
	 */
	public static Dialog takeAlert() {
		Dialog alert = (Dialog) alerts.get(alerts.keys[0]);
		alerts.removeItem(alert);
		return alert;
	}

	/**
	 * Shows the alert as a centred message with its icon from the alert sheet; OK returns to the
	 * state active at the time of the call.
	 */
	public static void showAlert(Dialog alert) {
		showMessageFull(alert.text(), ACTION_RETURN, (byte) -1, 13, -1, currentState, false, true, alertIcons,
				alert.iconFrame(), null);
		setState(STATE_MESSAGE);
		SoftKeys.needsRepaint = true;
	}

	/**
	 * Stacks alert icons up the left edge from the bottom, 20 pixels each, drawing only slots
	 * whose top is below y 40. On a 320-pixel screen index i sits at 318 - 20(i + 1), so indices 0
	 * to 12 fit and index 13 (at 38) does not. While animating, the newest icon moves down from y
	 * 0 to its slot; an overflowing stack shows its count at y 40 instead.
	 */
	public static void paintAlerts(Graphics graphics) {
		if (alertIcons == null) {
			alertIcons = new SpriteSheet(Resources.loadImage("alerts"), (short) 20, (short) 20);
		}

		if (alerts.size != 0) {
			for (short index = 0; index < alerts.size; ++index) {
				Dialog alert = (Dialog) alerts.get(alerts.keys[index]);
				short iconY;
				if ((iconY = (short) (Device.height - 2 - 20 * (index + 1))) > 40) {
					// the newest alert is drawn by the slide-in animation below
					if (alertAnimStart != -1L && index == alerts.size - 1) {
						break;
					}

					alertIcons.setFrame(alert.iconFrame());
					alertIcons.setPosition(2, iconY);
					alertIcons.paint(graphics);
				}
			}

			if (alertAnimStart != -1L) {
				long elapsed = Midlet.currentTime - alertAnimStart;
				// Duration grows with the list: three alerts give 2100 ms, and at 700 ms on a
				// 320-pixel screen the newest icon is at (320 - 62) * 700 / 2100 = 86, a third of
				// the way to its slot at 258.
				long duration = 700L * alerts.size;
				if (elapsed > duration) {
					alertAnimStart = -1L;
					elapsed = duration;
					SoftKeys.needsRepaint = false;
				}

				Dialog alert = (Dialog) alerts.get(alerts.keys[alerts.size - 1]);
				if (Device.height - 2 - 20 * alerts.size > 40) {
					alertIcons.setFrame(alert.iconFrame());
					alertIcons.setPosition(2,
							(short) ((Device.height - 2 - 20 * alerts.size) * elapsed / duration));
					alertIcons.paint(graphics);
				}
			}

			// The count is centred in the 20-pixel column: shift binds looser than minus, so x is
			// 2 + (20 - width) / 2.
			if (Device.height - 2 - 20 * alerts.size <= 40) {
				LayoutConstants countText;
				(countText = new LayoutConstants(new StringBuffer().append("").append(alerts.size).toString()))
						.paint(graphics, 2 + (20 - countText.width >> 1), 40);
			}

		} else {
			SoftKeys.needsRepaint = false;
		}
	}

	public static void showMessage(LayoutConstants text, byte onOk, byte onBack, int leftKey, int rightKey,
			byte returnState) {
		showMessageFull(text, onOk, onBack, leftKey, rightKey, returnState, false,
				false, null, (byte) 0, null);
	}

	public static void showMessageBox(LayoutConstants text, byte onOk, byte onBack, int leftKey, int rightKey,
			byte returnState, boolean option, boolean centered) {
		showMessageFull(text, onOk, onBack, leftKey, rightKey, returnState, option,
				centered, null, (byte) 0, null);
	}

	/**
	 * Stores everything the message screen needs; the caller still has to enter STATE_MESSAGE.
	 * Text height is the screen minus 24, less the icon frame and padding when there is an icon
	 * and less two lines when there is a title, and the text is laid out to the screen width minus
	 * 24.
	 */
	public static void showMessageFull(LayoutConstants text, byte onOk, byte onBack, int leftKey, int rightKey,
			byte returnState, boolean option, boolean centered, SpriteSheet icons, byte iconFrame,
			LayoutConstants title) {
		messageText = text;
		short textHeight = (short) (Device.height - 24);
		if (icons != null) {
			textHeight -= icons.frameSize + LayoutConstants.padding;
		}

		if (title != null) {
			textHeight -= LayoutConstants.lineHeight << 1;
		}

		messageText.layout(Device.width - 24, textHeight);
		okAction = onOk;
		backAction = onBack;
		leftKeyLabel = leftKey;
		rightKeyLabel = rightKey;
		messageReturnState = returnState;
		messageOption = option;
		messageCentered = centered;
		messageIcons = icons;
		messageIconFrame = iconFrame;
		messageTitle = title;
	}

	/**
	 * Paints title, icon and text top-down from y. A centred message starts two lines above the
	 * point that would centre text and icon vertically, but no higher than half the padding: a
	 * 320-pixel screen with 4 lines of 16 and no icon gives (320 - 64) / 2 = 128, so y is 96.
	 */
	private static void paintMessage(Graphics graphics) {

		short y = (short) (LayoutConstants.padding >> 1);
		if (messageCentered) {
			short top;
			if (messageIcons != null) {
				top = (short) (Device.height - (messageText.lineCount * LayoutConstants.lineHeight
						+ messageIcons.frameSize + LayoutConstants.padding) >> 1);
			} else {
				top = (short) (Device.height - messageText.lineCount * LayoutConstants.lineHeight >> 1);
			}

			if ((y = (short) (top - (LayoutConstants.lineHeight << 1))) < LayoutConstants.padding >> 1) {
				y = (short) (LayoutConstants.padding >> 1);
			}
		}

		if (messageTitle != null) {
			messageTitle.paint(graphics, -199, y);
			y += LayoutConstants.lineHeight << 1;
		}

		if (messageIcons != null) {
			messageIcons.setFrame(messageIconFrame);
			messageIcons.setPosition((short) (Device.width - messageIcons.frameSize >> 1), y);
			messageIcons.paint(graphics);
			y += messageIcons.frameSize + (LayoutConstants.padding >> 1);
		}

		messageText.paintBox(graphics, 12, y, messageOption);
		SoftKeys.paintSoftKeys(graphics, leftKeyLabel, rightKeyLabel);
		SoftKeys.needsRepaint = false;
	}

	/**
	 * Down and up scroll the text; fire runs okAction and back runs backAction, after every key
	 * flag is cleared so the action starts with no pending press.
	 */
	private static void updateMessage() {
		if (Input.downPressed) {
			if (messageText.scroll(true)) {
				SoftKeys.needsRepaint = true;
			}
		} else if (Input.upPressed) {
			if (messageText.scroll(false)) {
				SoftKeys.needsRepaint = true;
			}
		} else if (Input.firePressed) {
			Input.resetAll();
			runAction(okAction);
		} else if (Input.backPressed) {
			Input.resetAll();
			runAction(backAction);
		}

	}

	/**
	 * Carries out an action code chosen on a message screen. A repaint is requested up front and
	 * -1 withdraws it and does nothing. Branches that switch screens return early; ACTION_BUY_PART
	 * after a purchase and any code no branch handles reach the end, which withdraws the repaint.
	 */
	private static void runAction(byte action) {
		SoftKeys.needsRepaint = true;
		if (action == -1) {
			SoftKeys.needsRepaint = false;
			return;
		}
		if (action == ACTION_RETURN) {
			setState(messageReturnState);
			return;
		}
		// Opens the item menu on the deck area and leaves Input.firePressed set for the item
		// menu's next input pass.
		if (action == ACTION_ITEM_MENU) {
			ItemMenu.area = ItemMenu.AREA_DECK;
			Input.firePressed = true;
			SoftKeys.needsRepaint = false;
			setState(STATE_ITEM_MENU);
			return;
		}
		if (action == ACTION_OPEN_JOURNAL) {
			setState(STATE_JOURNAL);
			Journal.open();
			return;
		}
		if (action == ACTION_UNLOCK_JOURNAL) {
			// Unlocking is checked with Actions.canAfford(99); when that fails the message stays
			// up and repaints, and on success the unlocked state is saved through
			// Overlay.saveState.
			if (!Actions.canAfford(99L)) {
				SoftKeys.needsRepaint = true;
				return;
			}

			setState(STATE_JOURNAL);
			Journal.unlocked = true;
			Journal.open();
			Overlay.saveState(false);
			return;
		}
		if (action == ACTION_RESUME_JOURNAL) {
			setState(STATE_JOURNAL);
			Journal.resume();
			return;
		}
		if (action == ACTION_OPEN_LEDGER) {
			setState(STATE_LEDGER);
			Ledger.open();
			return;
		}
		if (action == ACTION_UNLOCK_LEDGER) {
			if (!Actions.canAfford(99L)) {
				SoftKeys.needsRepaint = true;
				return;
			}

			setState(STATE_LEDGER);
			Ledger.unlocked = true;
			Ledger.open();
			Overlay.saveState(false);
			return;
		}
		if (action == ACTION_RESUME_LEDGER) {
			setState(STATE_LEDGER);
			Ledger.resume();
			return;
		}
		if (action == ACTION_CLOSE_JOURNAL) {
			SoftKeys.select((byte) 20, SoftKeys.defaultSelection);
			Journal.close();
			Journal.mainSheet = null;
			return;
		}
		if (action == ACTION_CLOSE_LEDGER) {
			SoftKeys.select((byte) 20, SoftKeys.defaultSelection);
			Ledger.close();
			Ledger.mainSheet = null;
			return;
		}
		if (action == ACTION_SHOW_ACTIONS) {
			Actions.open();
			return;
		}
		if (action == ACTION_REFRESH_ACTIONS) {
			Actions.show(true);
			return;
		}
		// Buys the type-5 shop entry at index partToBuy into the inventory, enters afterBuyState
		// and leaves fire set for it; partToBuy and afterBuyState must be set before the message
		// is shown.
		if (action == ACTION_BUY_PART) {
			Board part;
			if (!Actions.canBuy(part = Inventory.findInGroup(
					(ItemList) ObjectData.itemGroups.get(ObjectData.shopGroupKey), (byte) 5, partToBuy))) {
				SoftKeys.needsRepaint = true;
				return;
			}

			Inventory.add(part.copy());
			setState(afterBuyState);
			Input.firePressed = true;
		} else {
			if (action == ACTION_APPLY_SELECTION) {
				Actions.applySelection();
				return;
			}
			if (action == ACTION_SELECT_AREA) {
				Board area = ItemMenu.getSelected();
				world.enterArea(area.primaryIndex, true);
				return;
			}
			if (action == ACTION_LEAVE_SELECTION) {
				Actions.closeSelection();
				return;
			}
			if (action == ACTION_CANCEL_SELECTION) {
				Actions.closeSelection();
				return;
			}
			if (action == ACTION_REMOVE_MODULE) {
				CardItem card;
				Module module;
				Inventory.add(module = (Module) (card = world.currentCard()).modules.get(card.selectedModule));
				card.removeModule(module);
				card.markChanged(true);
				LayoutConstants text;
				(text = new LayoutConstants("")).append(SoftKeys.text(146));
				showMessageBox(text, ACTION_RETURN, (byte) -1, 13, -1, STATE_GAME, true, true);
				setState(STATE_MESSAGE);
				return;
			}
			if (action == ACTION_USE_TOOL) {
				world.useTool();
				return;
			}
			if (action == ACTION_REMOVE_OBJECT) {
				world.removeObject();
				return;
			}
			if (action == ACTION_MOVE_OBJECT) {
				world.moveObject();
				return;
			}
			if (action == ACTION_COPY_OBJECT) {
				world.copyObject();
				return;
			}
			if (action == ACTION_ROTATE_OBJECT) {
				world.rotateObject();
				return;
			}
			// Swaps the target's container for a free one from the inventory. The part moves
			// across when the old and new containers hold the same plant (text 197), otherwise it
			// goes back to the inventory (text 195); the old container returns to the inventory in
			// both cases.
			if (action == ACTION_REPLACE_CONTAINER) {
				Stats container = (Stats) Inventory.takeFree();
				CardItem target = Actions.target;
				int keptPart = 0;
				if (target.part() != null) {
					if (target.stats.getPlant() == container.getPlant()) {
						container.part = target.part();
						target.setPart(null);
						keptPart = 1;
					} else {
						Inventory.add(target.part());
						target.setPart(null);
					}
				}

				Inventory.add(target.stats);
				target.stats = container;
				world.refresh(target);
				if (keptPart != 0) {
					LayoutConstants text;
					(text = new LayoutConstants("")).append(SoftKeys.text(197));
					showMessageBox(text, ACTION_SHOW_ACTIONS, (byte) -1, 13, -1, (byte) -1, true, true);
					setState(STATE_MESSAGE);
					return;
				}

				LayoutConstants text;
				(text = new LayoutConstants("")).append(SoftKeys.text(195));
				showMessageBox(text, ACTION_SHOW_ACTIONS, (byte) -1, 13, -1, (byte) -1, true, true);
				setState(STATE_MESSAGE);
				return;
			}
			// Repotting moves part and plant into a free container and returns the old one to the
			// inventory; ACTION_BUY_AND_REPOT first buys the type-5 shop item matching the part's
			// index and stops if it cannot. The matching stock entry is looked up before the part
			// moves.
			if (action == ACTION_REPOT || action == ACTION_BUY_AND_REPOT) {
				CardItem target = Actions.target;
				if (action == ACTION_BUY_AND_REPOT) {
					Board bought;
					if (!Actions.canBuy(bought = Inventory.findInGroup(
							(ItemList) ObjectData.itemGroups.get(ObjectData.shopGroupKey), (byte) 5,
							target.part().primaryIndex))) {
						SoftKeys.needsRepaint = true;
						return;
					}

					Inventory.add(bought.copy());
				}

				Stats container = (Stats) Inventory.takeFree();
				Board stock = Inventory.find((byte) 5, target.part().primaryIndex);
				container.part = target.part();
				target.setPart(null);
				container.plant = target.getPlant();
				target.setPlant(null);
				Inventory.add(target.stats);
				target.stats = container;
				world.refresh(target);
				// The amount moved is part price 1 minus part price 0, narrowed to a byte, taken
				// from the stock entry and added to the target's part.
				byte cost = (byte) (ObjectData.partPrices.get((byte) 1) - ObjectData.partPrices.get((byte) 0));
				stock.adjustAmount(-cost);
				target.part().adjustAmount(cost);
				LayoutConstants text;
				(text = new LayoutConstants("")).append(SoftKeys.text(197));
				showMessageBox(text, ACTION_SHOW_ACTIONS, (byte) -1, 13, -1, (byte) -1, true, true);
				setState(STATE_MESSAGE);
				return;
			}
			if (action == ACTION_SELL_OBJECT) {
				world.sellObject();
				return;
			}
			if (action == ACTION_DISCARD_OBJECT) {
				world.discardObject();
				return;
			}
			if (action == ACTION_SWAP_OBJECTS) {
				world.swapObjects();
				return;
			}
			// Combines the selected part with the target's refreshed stats and puts the result on
			// the target.
			if (action == ACTION_COMBINE_PART) {
				CardItem target;
				Part combined = (Part) Inventory.combine((Part) Actions.selected,
						(target = Actions.target).stats.updateState());
				target.setPart(combined);
				world.refresh(target);
				LayoutConstants text;
				(text = new LayoutConstants("")).append(SoftKeys.text(193));
				showMessageBox(text, ACTION_SHOW_ACTIONS, (byte) -1, 13, -1, (byte) -1, true, true);
				setState(STATE_MESSAGE);
				return;
			}
			// Each shop purchase checks Actions.canBuy, adds a copy to the inventory and starts
			// placing it, returning to STATE_GAME; a refused purchase keeps the message up and
			// repaints. Ornaments and decorations are the first shop items of types 15 and 16, and
			// decorations go through beginDecorating.
			if (action == ACTION_BUY_ITEM) {
				if (!Actions.canBuy(ItemMenu.getSelected())) {
					SoftKeys.needsRepaint = true;
					return;
				}

				Inventory.add(ItemMenu.getSelected().copy());
				world.beginPlacing(STATE_GAME, true);
				return;
			}
			if (action == ACTION_BUY_ORNAMENT) {
				Board item;
				if (!Actions.canBuy(item = Inventory.findFirst(
						(ItemList) ObjectData.itemGroups.get(ObjectData.shopGroupKey), (byte) 15))) {
					SoftKeys.needsRepaint = true;
					return;
				}

				Inventory.add(item.copy());
				world.beginPlacing(STATE_GAME, true);
				return;
			}
			if (action == ACTION_BUY_DECORATION) {
				Board item;
				if (!Actions.canBuy(item = Inventory.findFirst(
						(ItemList) ObjectData.itemGroups.get(ObjectData.shopGroupKey), (byte) 16))) {
					SoftKeys.needsRepaint = true;
					return;
				}

				Inventory.add(item.copy());
				world.beginDecorating(STATE_GAME, true);
				return;
			}
			if (action == ACTION_START_OVER) {
				Commands.startOver();
				return;
			}
			if (action == ACTION_QUIT) {
				Commands.quit();
				return;
			}
			if (action == ACTION_RESET_ACTIONS) {
				Actions.show(false);
				return;
			}
			if (action == ACTION_RENAME_OBJECT) {
				world.renameObject();
				return;
			}
			if (action == ACTION_OPEN_SHOP_MENU) {
				ItemMenu.open((ItemList) ObjectData.itemGroups.get(ObjectData.menuGroupKey),
						ItemMenu.MODE_ROWS, ItemMenu.AREA_DECK, SoftKeys.text(16), STATE_GAME,
						ItemMenu.ACTION_OPEN);
				setState(STATE_ITEM_MENU);
				return;
			}
		}

		// Reached after ACTION_BUY_PART's purchase and by codes no branch handles; it withdraws
		// the repaint requested on entry.
		SoftKeys.needsRepaint = false;
	}
}
