package phone;

import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.BioSimController;
import unnamed.Device;
import unnamed.IconMenu;
import unnamed.Input;
import unnamed.Overlay;
import unnamed.SoftKeys;

/**
 * The start: shows the canvas, starts the game and runs its frame loop, and turns the canvas's
 * key and pointer events into Input.
 */
public final class Midlet extends MIDlet implements Runnable {
	public static Midlet instance;
	// time of the frame being run
	public static long currentTime = System.currentTimeMillis();
	/**
	 * Set once by the first startApp and cleared by destroyApp; while it is not null the frame
	 * loop keeps running.
	 */
	private static Thread loop = null;
	private final Screen screen = new Screen();

	public Midlet() {
		instance = this;
	}

	public static InputStream openResource(String path) {
		return Midlet.class.getResourceAsStream(path);
	}

	protected void startApp() {
		Display.getDisplay(this).setCurrent(screen);
		// startApp runs again after every pause, so only the first call builds the game and starts
		// the loop.
		if (loop == null) {
			// Read after the canvas is shown in full screen mode, so the sizes are those of the
			// whole display.
			Device.width = (short) screen.getWidth();
			Device.height = (short) screen.getHeight();
			Device.hasPointer = screen.hasPointerEvents();
			screen.buffer = Image.createImage(Device.width, Device.height);
			currentTime = System.currentTimeMillis();
			new BioSimController();
			BioSimController.init();
			// the options grid, as the menu's right soft key may open it before the game does
			IconMenu.switchTab((byte) 0, true);
			// the saved game, if any; otherwise prepareWorld starts a new one
			Overlay.loadState();
			BioSimController.prepareWorld();
			BioSimController.setState(BioSimController.STATE_LOAD_START);
			loop = new Thread(this);
			loop.start();
		}
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		// Clearing it ends the frame loop after the frame under way.
		loop = null;
		// waits for the frame being run, then keeps the game
		synchronized (screen) {
			Overlay.saveState(true);
		}
	}

	public void quit() {
		destroyApp(true);
		notifyDestroyed();
	}

	public void run() {
		while (loop != null) {
			currentTime = System.currentTimeMillis();
			// Screen's key and pointer handlers synchronize on this same canvas, so input never
			// changes in the middle of a frame's update and paint.
			synchronized (screen) {
				BioSimController.update();
				Input.endFrame();
				BioSimController.paint(screen.buffer.getGraphics());
			}
			screen.repaint();
			screen.serviceRepaints();
			try {
				// Aims at 40 ms a frame and always sleeps at least 5 ms. A frame that took 30 ms
				// sleeps 10; one that took 60 ms sleeps 5.
				Thread.sleep(Math.max(5L, 40L - (System.currentTimeMillis() - currentTime)));
			} catch (InterruptedException exception) {
			}
		}
	}

	/**
	 * The game draws into the buffer, which keeps what a frame leaves unpainted.
	 */
	private static final class Screen extends Canvas {
		Image buffer;

		Screen() {
			setFullScreenMode(true);
		}

		protected void paint(Graphics graphics) {
			if (buffer != null) {
				graphics.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
			}
		}

		protected synchronized void keyPressed(int keyCode) {
			Input.pressKey(keyCode, true);
		}

		protected synchronized void keyRepeated(int keyCode) {
			Input.pressKey(keyCode, true);
		}

		protected synchronized void keyReleased(int keyCode) {
			Input.pressKey(keyCode, false);
		}

		protected synchronized void pointerPressed(int x, int y) {
			pointer((byte) 1, x, y);
		}

		protected synchronized void pointerReleased(int x, int y) {
			pointer((byte) 2, x, y);
		}

		protected synchronized void pointerDragged(int x, int y) {
			pointer((byte) 3, x, y);
		}

		/**
		 * Event 1 is a press, 2 a release and 3 a drag. The game screen takes a release as a tap
		 * and sets the event back to 0.
		 */
		private void pointer(byte event, int x, int y) {
			Input.pointerEvent = event;
			Input.pointerX = x;
			Input.pointerY = y;
			// the screens that take taps do so as they are drawn
			SoftKeys.needsRepaint = true;
		}
	}
}
