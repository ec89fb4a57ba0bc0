/*
 * Each test starts a new game with a container, soil and a seed on the current place, and it first
 * reads every alert so that only the alerts it raises itself are counted. Time passes only when a
 * test moves Midlet.currentTime forward in 500 ms steps. It then either updates the plant alone or
 * runs whole frames, which also raise alerts and move between screens. The tests cover growth of
 * the node tree, drought and watering, alert checks and their order, the set-up steps, the status
 * screens, grown plants, and the paths to flowers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import phone.Midlet;

public class PlantTest {
	private CardItem card;

	@Before
	public void plantASeed() throws Exception {
		Phone.newGame();
		card = BioSimController.world.currentCard();
		card.stats = (Stats) ObjectData.newObject((byte) 4, (byte) 1);
		card.setPart((Part) ObjectData.newObject((byte) 5, (byte) 2));
		card.setPlant((Slot) ObjectData.newObject((byte) 14, (byte) 0));
		// takeAlert removes the oldest alert, so the loop stops once the queue is empty.
		while (BioSimController.alerts.size != 0) {
			BioSimController.takeAlert();
		}
	}

	/**
	 * Only the plant is updated, with no controller frame, and the step count rounds up: for a
	 * time of 1200 the clock moves to 500, 1000 and 1500, which gives three updates.
	 */
	private void play(long time) {
		long end = Midlet.currentTime + time;
		while (Midlet.currentTime < end) {
			Midlet.currentTime += 500L;
			card.getPlant().updateState();
		}
	}

	@Test
	public void thePlantGrowsPiecesOnItsTreeWithTime() {
		Slot plant = card.getPlant();
		assertEquals(1, plant.nodeCount);
		play(10 * Slot.GROWTH_TIME);
		assertTrue(plant.nodeCount > 5);
		assertEquals(plant.nodeCount, plant.moveGraph.collectAll(null).size());
		assertEquals(13, plant.category);
		// every piece hangs under its parent, in a slot the parent's tables offer
		NodeCollector nodes = plant.moveGraph.collectAll(null);
		// Index 0 is skipped because the check assumes the first node collected is the root, which
		// has no parent.
		for (short at = 1; at < nodes.size(); ++at) {
			MoveNode node = (MoveNode) nodes.elementAt(at);
			assertTrue(node.parent.indexOfChild(node) >= 0);
		}
		assertTrue(plant.moisture < 150);
	}

	@Test
	public void withoutWaterThePlantStopsGrowingAndWeakens() {
		Slot plant = card.getPlant();
		// With moisture at 40 the seed makes no new nodes and its vitality falls below the 45 it
		// started with.
		plant.moisture = 40;
		plant.vitality = 45;
		play(10 * Slot.GROWTH_TIME);
		assertEquals(1, plant.nodeCount);
		assertTrue(plant.vitality < 45);
		plant.applyChoice((byte) 0);
		assertEquals(200, plant.moisture);
	}

	@Test
	public void alertsFollowThePlantsState() {
		Slot plant = card.getPlant();
		plant.moisture = 40;
		plant.vitality = 30;
		// checkAlerts does nothing unless alertsPending is set, as the second call below shows.
		BioSimController.alertsPending = true;
		BioSimController.checkAlerts();
		assertTrue(Phone.alerts(Dialog.ALERT_DRY) != 0);
		assertTrue(Phone.alerts(Dialog.ALERT_VERY_DRY) != 0);
		assertTrue(Phone.alerts(Dialog.ALERT_WEAK) != 0);
		assertTrue(Phone.alerts(Dialog.ALERT_UNHEALTHY) != 0);
		assertEquals(0, Phone.alerts(Dialog.ALERT_CONTAINER_MISSING));
		// checked once a request: nothing more until something asks again
		short count = BioSimController.alerts.size;
		BioSimController.checkAlerts();
		assertEquals(count, BioSimController.alerts.size);
		// The alert under keys[0] is the oldest one, and takeAlert both returns it and removes it.
		Dialog oldest = (Dialog) BioSimController.alerts.get(BioSimController.alerts.keys[0]);
		assertEquals(oldest, BioSimController.takeAlert());
		assertEquals(count - 1, BioSimController.alerts.size);
	}

	@Test
	public void onlyTheCurrentStepOfTheSetUpIsReported() {
		// The second place is empty, so only its first missing step, the container, is reported.
		BioSimController.world.setActiveCard(BioSimController.world.slots[1]);
		BioSimController.alertsPending = true;
		BioSimController.checkAlerts();
		assertTrue(Phone.alerts(Dialog.ALERT_CONTAINER_MISSING) != 0);
		assertEquals(0, Phone.alerts(Dialog.ALERT_SOIL_MISSING));
		BioSimController.world.currentCard().stats = (Stats) ObjectData.newObject((byte) 4, (byte) 0);
		// Once the container is placed and soil is in stock, the report becomes that soil is ready
		// rather than that a seed is missing.
		Inventory.add(ObjectData.newObject((byte) 5, (byte) 0));
		BioSimController.alertsPending = true;
		BioSimController.checkAlerts();
		assertTrue(Phone.alerts(Dialog.ALERT_SOIL_READY) != 0);
		assertEquals(0, Phone.alerts(Dialog.ALERT_SEED_MISSING));
	}

	@Test
	public void theGameScreenOpensTheOldestAlertAndTheStatusScreen() {
		BioSimController.addAlert(new Dialog(Dialog.ALERT_DRY));
		BioSimController.addAlert(new Dialog(Dialog.ALERT_WEAK));
		// Key '0' opens the older of the two alerts and leaves one waiting; -5 is FIRE and -1 is
		// UP.
		Phone.press('0');
		assertEquals(BioSimController.STATE_MESSAGE, BioSimController.currentState);
		assertEquals(1, BioSimController.alerts.size);
		Phone.press(-5);
		assertEquals(BioSimController.STATE_GAME, BioSimController.currentState);
		Phone.press(-1);
		assertEquals(BioSimController.STATE_PLANT_STATUS, BioSimController.currentState);
		Phone.press(-5);
		assertEquals(BioSimController.STATE_MAIN_MENU, BioSimController.currentState);
		assertEquals(Navigator.MENU_STATUS, Navigator.currentMenu());
	}

	@Test
	public void aSproutIsReportedAndAGrownPlantOnceThenCountsOnItsBed() {
		Slot plant = card.getPlant();
		BioSimController.alertsPending = true;
		BioSimController.checkAlerts();
		assertTrue(Phone.alerts(Dialog.ALERT_UNPLACED) != 0);
		// on the game screen, watered, until well past grown
		for (int frame = 0; frame < 1000 && plant.growth() < plant.maturity(); ++frame) {
			Midlet.currentTime += 500L;
			plant.moisture = 200;
			Phone.frame();
		}
		// Twenty more seconds of frames show that the grown event is raised only once.
		for (int frame = 0; frame < 40; ++frame) {
			Midlet.currentTime += 500L;
			Phone.frame();
		}
		assertTrue(plant.growth() >= plant.maturity());
		assertEquals(1, Phone.alerts(Dialog.ALERT_EVENT));
		assertEquals(0, plant.secondaryIndex);
		// a cutting of it, planted, is a new sprout on no bed
		BioSimController.world.copyObject();
		CardItem next = BioSimController.world.slots[1];
		next.stats = (Stats) ObjectData.newObject((byte) 4, (byte) 1);
		next.setPart((Part) ObjectData.newObject((byte) 5, (byte) 2));
		next.setPlant((Slot) Inventory.stockOf((byte) 14).get(Inventory.stockOf((byte) 14).keys[0]));
		assertEquals(-1, next.getPlant().secondaryIndex);
	}

	@Test
	public void fifteenGrownPlantsOnDifferentBedsOrSpeciesRaiseTheAlertOnce() {
		Commands world = BioSimController.world;
		world.enterArea((byte) 3, false);
		// two species, so the two places of a bed never hold the same one
		for (byte place = 0; place < 15; ++place) {
			CardItem at = world.slots[place];
			at.stats = (Stats) ObjectData.newObject((byte) 4, (byte) 1);
			at.setPart((Part) ObjectData.newObject((byte) 5, (byte) 2));
			at.setPlant((Slot) ObjectData.newObject((byte) 14, (byte) (place % 2)));
			Slot plant = at.getPlant();
			// Setting category 13 and nodeCount to maturity() makes each plant count as grown
			// without waiting for it to grow.
			plant.category = 13;
			plant.nodeCount = plant.maturity();
			plant.notifyPending = true;
		}
		BioSimController.alertsPending = true;
		BioSimController.checkAlerts();
		// checkAlerts alone does not raise the alert; it is raised only after RIGHT has visited
		// all fifteen places and two frames have run 3 seconds apart.
		assertEquals(0, Phone.alerts(Dialog.ALERT_MANY_GROWN));
		for (byte place = 0; place < 15; ++place) {
			Phone.press(Phone.RIGHT);
		}
		Midlet.currentTime += 3000L;
		Phone.frame();
		Midlet.currentTime += 3000L;
		Phone.frame();
		assertEquals(1, Phone.alerts(Dialog.ALERT_MANY_GROWN));
	}

	@Test
	public void pathsRunFromTheTilesToTheFlowers() {
		Slot plant = card.getPlant();
		// The kind 8 node hangs from the root at slot 0, and its screen position is set by hand so
		// the target can be checked.
		MoveNode flower = plant.createNode(plant.moveGraph, (byte) 8, (short) 0, true, (short) -1);
		assertNotNull(flower);
		plant.moveGraph.attachChild(flower, (short) 0);
		flower.screenX = 77;
		flower.screenY = 55;
		BioSimController.computePaths();
		// computePaths makes one start for each tile plus two more, and the first target is the
		// flower's screen position.
		assertEquals(BioSimController.world.tiles.length + 2, BioSimController.pathStarts.length);
		assertEquals(77, BioSimController.pathTargets[0][0]);
		assertEquals(55, BioSimController.pathTargets[0][1]);
	}
}
