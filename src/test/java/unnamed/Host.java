package unnamed;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Image;

import com.cytevan.jump.midlet.StartMidlet;

/**
 * Runs the MIDlet in MicroEmulator's headless host and drives it as the phone does.
 */
final class Host {
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

	interface Condition {
		boolean holds();
	}

	/** Ends a running MIDlet, starts a fresh one and waits for the title's stage 1. */
	static GameCanvas start() {
		stop();
		org.microemu.app.Headless.main(new String[]{"--rms", "memory", "--appclassloader", "system",
				"--resizableDevice", "240", "320", "com.cytevan.jump.midlet.StartMidlet"});
		waitFor(() -> GameCanvas.scene == 0 && canvas().titleScreen != null && canvas().titleScreen.stage == 1);
		return canvas();
	}

	/** Starts a fresh MIDlet and walks it to the main menu with music off. */
	static GameCanvas toMenu() {
		start();
		press(SOFT_RIGHT, scene(1));
		press(FIRE, scene(2));
		return canvas();
	}

	/**
	 * Walks a fresh MIDlet into play with the given character. The seed makes the run repeatable;
	 * lastItemProgress is cleared as in a new VM, since resetState keeps it.
	 */
	static GameCanvas toPlay(long seed, int role) {
		toMenu();
		GameState.random = new Random(seed);
		GameState.lastItemProgress = 0;
		press(FIRE, scene(6));
		if (role == 1) {
			press(LEFT, handled(LEFT));
		}
		press(FIRE, scene(9));
		press(SOFT_LEFT, scene(10));
		waitFor(scene(3));
		return canvas();
	}

	static void stop() {
		if (StartMidlet.instance != null) {
			GameState.canvas.quit = true;
			waitFor(ended());
		}
		GameCanvas.clearKeys();
	}

	static GameCanvas canvas() {
		return GameState.canvas;
	}

	static Condition ended() {
		return () -> StartMidlet.instance == null;
	}

	static Condition scene(final int scene) {
		return () -> GameCanvas.scene == scene;
	}

	/** Holds until a handler has acted on the key and cleared it. */
	static Condition handled(final int keyCode) {
		return () -> {
			switch (keyCode) {
				case UP: return !GameCanvas.upPressed;
				case DOWN: return !GameCanvas.downPressed;
				case LEFT: return !GameCanvas.leftPressed;
				case RIGHT: return !GameCanvas.rightPressed;
				case FIRE: return !GameCanvas.okPressed;
				case SOFT_LEFT: return !GameCanvas.softLeftPressed;
				default: return !GameCanvas.softRightPressed;
			}
		};
	}

	/** Holds a key until the condition shows, then releases it. */
	static void press(int keyCode, Condition until) {
		canvas().keyPressed(keyCode);
		try {
			waitFor(until);
		} finally {
			canvas().keyReleased(keyCode);
		}
	}

	static void press(int keyCode) {
		press(keyCode, handled(keyCode));
	}

	/** Paints the current screen as the host does and reads one pixel of it. */
	static int pixel(int x, int y) {
		Image screen = Image.createImage(240, 320);
		canvas().paint(screen.getGraphics());
		return rgb(screen, x, y);
	}

	/** The bytes of record 1 of "score": the best progress as one int. */
	static byte[] score(int progress) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		new DataOutputStream(bytes).writeInt(progress);
		return bytes.toByteArray();
	}

	static int rgb(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	/** Whether the sprite's middle shows on screen; returns its x, or -1 when not drawn. */
	static int drawnAt(Player2 sprite) {
		while (true) {
			int x = sprite.x;
			int y = sprite.y;
			int colour = pixel(x + sprite.frameWidth / 2, y - sprite.frameHeight / 2);
			if (x == sprite.x && y == sprite.y) {
				return colour == rgb(sprite.sprite, 0, 0) ? x : -1;
			}
		}
	}

	static void waitFor(Condition condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.holds()) {
			assertTrue("timed out waiting", System.currentTimeMillis() < end);
			sleep(5);
		}
	}

	static void sleep(long millis) {
		try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}
}
