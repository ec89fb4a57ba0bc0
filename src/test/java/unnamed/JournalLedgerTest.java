package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The journal and the ledger as the player reaches them: the menu's Extras, the unlock message
 * (refused without 99, then paid), the screen, back to its close message and back again, and OK
 * to the game, where the goal alert is raised once.
 */
public class JournalLedgerTest {
	private static Graphics graphics = null;

	private static void start() throws Exception {
		Phone.open(false);
		if (graphics == null) {
			graphics = Image.createImage(Device.width, Device.height).getGraphics();
			BioSimController.prepareWorld();
		}
		Input.resetAll();
		BioSimController.setState(BioSimController.STATE_GAME);
	}

	/**
	 * One frame of the game, the keys set before it.
	 */
	private static void frame() {
		BioSimController.update();
		BioSimController.paint(graphics);
	}

	private static void down(int times) {
		for (int time = 0; time < times; ++time) {
			Input.downPressed = true;
			frame();
		}
	}

	private static void fire() {
		Input.firePressed = true;
		frame();
	}

	private static void back() {
		Input.backPressed = true;
		frame();
	}

	/**
	 * Back on the journal or ledger: its close message, to be painted.
	 */
	private static void leave() {
		Input.backPressed = true;
		BioSimController.update();
		assertEquals(BioSimController.STATE_MESSAGE, BioSimController.currentState);
		assertTrue(SoftKeys.needsRepaint);
		BioSimController.paint(graphics);
	}

	/**
	 * From the game by the left soft key to the menu, down to Extras and in.
	 */
	private static void openExtras() {
		Input.leftSoftPressed = true;
		Input.firePressed = true;
		frame();
		assertEquals(BioSimController.STATE_MAIN_MENU, BioSimController.currentState);
		down(3);
		fire();
	}

	private static int alertsOf(byte kind) {
		int found = 0;
		for (int at = 0; at < BioSimController.alerts.size; ++at) {
			if (((Dialog) BioSimController.alerts.get(BioSimController.alerts.keys[at])).kind == kind) {
				++found;
			}
		}
		return found;
	}

	/**
	 * Opens the unlocked screen (entry 0 journal, 1 ledger of Extras), then back and OK to the game.
	 */
	private static void visit(int entry, byte state) {
		openExtras();
		down(entry);
		fire();
		fire();
		assertEquals(state, BioSimController.currentState);
		leave();
		fire();
		assertEquals(BioSimController.STATE_GAME, BioSimController.currentState);
	}

	@Test
	public void journalIsUnlockedUsedLeftResumedAndReachesItsGoal() throws Exception {
		start();
		// a place with a seed, so the journal has a page
		CardItem card = BioSimController.world.currentCard();
		card.stats = (Stats) ObjectData.newObject((byte) 4, (byte) 0);
		card.stats.plant = (Slot) ObjectData.newObject((byte) 14, (byte) 0);
		Actions.money = 50L;
		openExtras();
		fire();
		assertEquals(BioSimController.STATE_MESSAGE, BioSimController.currentState);
		fire();
		assertEquals(BioSimController.STATE_MESSAGE, BioSimController.currentState);
		assertFalse(Journal.unlocked);
		assertEquals(50L, Actions.money);
		back();
		assertEquals(BioSimController.STATE_MAIN_MENU, BioSimController.currentState);

		Actions.money = 150L;
		fire();
		fire();
		assertEquals(BioSimController.STATE_JOURNAL, BioSimController.currentState);
		assertTrue(Journal.unlocked);
		assertEquals(51L, Actions.money);
		assertTrue(Journal.mainSheet != null && Journal.iconSheet != null);
		down(2);
		leave();
		back();
		assertEquals(BioSimController.STATE_JOURNAL, BioSimController.currentState);
		Journal.total = 48900L;
		leave();
		fire();
		assertEquals(BioSimController.STATE_GAME, BioSimController.currentState);
		assertEquals(0, alertsOf(Dialog.ALERT_JOURNAL_GOAL));

		Journal.total += 100L;
		visit(0, BioSimController.STATE_JOURNAL);
		assertEquals(1, alertsOf(Dialog.ALERT_JOURNAL_GOAL));
		visit(0, BioSimController.STATE_JOURNAL);
		assertEquals(1, alertsOf(Dialog.ALERT_JOURNAL_GOAL));
		assertEquals(51L, Actions.money);
	}

	@Test
	public void ledgerIsUnlockedUsedLeftResumedAndReachesItsGoalBySelling() throws Exception {
		start();
		Actions.money = 98L;
		openExtras();
		down(1);
		fire();
		fire();
		assertEquals(BioSimController.STATE_MESSAGE, BioSimController.currentState);
		assertFalse(Ledger.unlocked);
		assertEquals(98L, Actions.money);
		back();
		assertEquals(BioSimController.STATE_MAIN_MENU, BioSimController.currentState);

		Actions.money = 150L;
		down(1);
		fire();
		fire();
		assertEquals(BioSimController.STATE_LEDGER, BioSimController.currentState);
		assertTrue(Ledger.unlocked);
		assertEquals(51L, Actions.money);
		assertTrue(Ledger.mainSheet != null && Ledger.digitSheet != null && Ledger.frameSheet != null);
		leave();
		back();
		assertEquals(BioSimController.STATE_LEDGER, BioSimController.currentState);
		leave();
		fire();
		assertEquals(BioSimController.STATE_GAME, BioSimController.currentState);

		// earlier sales, then a container of 80 sold for 40 crosses 14000
		Ledger.total = 13970L;
		BioSimController.world.currentCard().stats = (Stats) ObjectData.newObject((byte) 4, (byte) 2);
		BioSimController.world.sellObject();
		assertEquals(0, alertsOf(Dialog.ALERT_LEDGER_GOAL));
		fire();
		assertEquals(BioSimController.STATE_GAME, BioSimController.currentState);
		assertEquals(14010L, Ledger.total);
		assertEquals(91L, Actions.money);
		assertEquals(1, alertsOf(Dialog.ALERT_LEDGER_GOAL));
		// the sale left the player choosing a place: back and OK stop that
		back();
		fire();
		visit(1, BioSimController.STATE_LEDGER);
		assertEquals(1, alertsOf(Dialog.ALERT_LEDGER_GOAL));
	}
}
