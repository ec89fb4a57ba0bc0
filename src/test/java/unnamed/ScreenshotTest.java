package unnamed;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.cldc.file.FileSystem;

public class ScreenshotTest {
	@Test
	public void snapshotWritesThePixelsAsPng() throws Exception {
		Phone.open(false);
		// flat areas and rows that repeat give matches, the noise gives literals
		Image image = Image.createImage(41, 27);
		Graphics graphics = image.getGraphics();
		graphics.setColor(0xBFE3F5);
		graphics.fillRect(0, 0, 41, 27);
		graphics.setColor(0x102040);
		graphics.fillRect(5, 3, 20, 9);
		Random random = new Random(7);
		for (int y = 12; y < 27; ++y) {
			for (int x = 0; x < 30; ++x) {
				graphics.setColor(random.nextInt(0x1000000));
				graphics.fillRect(x, y, 1, 1);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		Snapshot.begin(image, out);
		int steps = 0;
		while (Snapshot.progress() != 100) {
			Snapshot.step(image, out);
			++steps;
		}
		out.close();
		// The encoder works a piece at a time; this image takes four steps, so a change in how
		// much one step does shows here.
		assertEquals(4, steps);
		BufferedImage png = ImageIO.read(new ByteArrayInputStream(bytes.toByteArray()));
		int[] source = new int[41 * 27];
		image.getRGB(source, 0, 41, 0, 0, 41, 27);
		for (int y = 0; y < 27; ++y) {
			for (int x = 0; x < 41; ++x) {
				// The top byte is masked off on both sides, so only the colour has to survive the
				// round trip.
				assertEquals("pixel " + x + "," + y, source[y * 41 + x] & 0xFFFFFF, png.getRGB(x, y) & 0xFFFFFF);
			}
		}
	}

	/**
	 * A new game with a file system of one root, c/, holding c/pictures/, and the file browser
	 * opened from the menu's extras.
	 */
	private static File browse() throws Exception {
		Phone.newGame();
		// A fresh temp directory per call keeps one test's saved files out of another's.
		File root = Files.createTempDirectory("filesystem").toFile();
		new File(root, "c/pictures").mkdirs();
		Map config = new HashMap();
		config.put("fsRoot", root.getPath());
		// This points the emulated file API at the temp directory, so c/ is its only root.
		new FileSystem().registerImplementation(config);
		// Menu, down three to the extras, open them, then down two to the file browser.
		Phone.press(Phone.LEFT_SOFT);
		Phone.press(Phone.DOWN, 3);
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN, 2);
		Phone.press(Phone.FIRE);
		assertEquals(BioSimController.STATE_FILE_BROWSER, BioSimController.currentState);
		return root;
	}

	/**
	 * Into c/, then pictures/ under its "..", and back there to save the picture.
	 */
	private static void saveInPictures(File root, boolean folderGone) {
		Phone.press(Phone.FIRE);
		Phone.press(Phone.DOWN);
		Phone.press(Phone.FIRE);
		// The folder goes after it was browsed into but before BACK starts the save, so the save
		// itself meets a missing folder.
		if (folderGone) {
			new File(root, "c/pictures").delete();
		}
		Phone.press(Phone.BACK);
		// The frame limit makes a save that never ends fail the assert below instead of hanging
		// the test.
		for (int frame = 0; frame < 100 && BioSimController.currentState == BioSimController.STATE_SCREENSHOT; ++frame) {
			Phone.frame();
		}
		assertEquals(BioSimController.STATE_MESSAGE, BioSimController.currentState);
	}

	@Test
	public void thePictureIsSavedInTheFolderChosen() throws Exception {
		File root = browse();
		saveInPictures(root, false);
		BufferedImage png = ImageIO.read(new File(root, "c/pictures/BioSim.png"));
		// The file holds the whole 240 by 320 screen, not a part of it.
		assertEquals(240, png.getWidth());
		assertEquals(320, png.getHeight());
		// OK on "saved": the game screen, not choosing a place
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(BioSimController.STATE_GAME, BioSimController.currentState);
		assertEquals(Actions.PHASE_NONE, Actions.phase);
	}

	@Test
	public void theLeftSoftKeyGoesBackToTheMenuAndNothingElse() throws Exception {
		browse();
		// labelled as the game screen's menu key, since it does the same
		assertEquals(SoftKeys.text(489).toString(), SoftKeys.text(496).toString());
		Phone.press(Phone.LEFT_SOFT);
		assertEquals(BioSimController.STATE_MAIN_MENU, BioSimController.currentState);
		Phone.frame();
		assertEquals(BioSimController.STATE_MAIN_MENU, BioSimController.currentState);
		assertEquals(Navigator.MENU_EXTRAS, Navigator.currentMenu());
	}

	@Test
	public void aFolderGoneBeforeTheSaveShowsTheError() throws Exception {
		saveInPictures(browse(), true);
		// the error message goes back to the menu; the "saved" one would not
		Phone.press(Phone.FIRE);
		assertEquals(BioSimController.STATE_MAIN_MENU, BioSimController.currentState);
	}
}
