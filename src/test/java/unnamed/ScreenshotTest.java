package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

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
		assertEquals(4, steps);
		BufferedImage png = ImageIO.read(new ByteArrayInputStream(bytes.toByteArray()));
		int[] source = new int[41 * 27];
		image.getRGB(source, 0, 41, 0, 0, 41, 27);
		for (int y = 0; y < 27; ++y) {
			for (int x = 0; x < 41; ++x) {
				assertEquals("pixel " + x + "," + y, source[y * 41 + x] & 0xFFFFFF, png.getRGB(x, y) & 0xFFFFFF);
			}
		}
	}

	@Test
	public void aFolderThatCannotBeWrittenShowsTheError() throws Exception {
		Phone.open(false);
		File root = Files.createTempDirectory("filesystem").toFile();
		new File(root, "c").mkdir();
		Map config = new HashMap();
		config.put("fsRoot", root.getPath());
		new FileSystem().registerImplementation(config);
		BioSimController.prepareWorld();
		BioSimController.screenshotFolder = "c/missing/";
		BioSimController.screenshot = null;
		BioSimController.setState(BioSimController.STATE_SCREENSHOT);
		BioSimController.update();
		assertEquals(BioSimController.STATE_MESSAGE, BioSimController.currentState);
		assertFalse(new File(root, "c/missing/BioSim.png").exists());
		// The error message goes back to the menu; the "saved" one would not.
		Input.firePressed = true;
		BioSimController.update();
		assertEquals(BioSimController.STATE_MAIN_MENU, BioSimController.currentState);
	}
}
