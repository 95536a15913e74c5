/*
 * Checks the rules under the game's jobs by calling GameCanvas, Player2, Coin, ImageUtil and
 * RecordStorage directly and reading the static fields they change. host plays seed 1 to its end
 * and then stops the loop, so nothing runs while a test runs, and the same canvas is used by every
 * test. Before each test, emptyRows resets GameState, sets scrollY to -320 and installs a fresh 22
 * by 8 grid of empty coins. The worked numbers in each test trace movement, bounce, scroll and
 * record rules.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.InvalidRecordIDException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules that the jobs rest on, run on the canvas of a MIDlet that has played and whose game
 * loop has ended.
 */
public class RulesTest {
	/**
	 * The canvas of the ended MIDlet: its methods are called on the test thread.
	 */
	private static GameCanvas canvas;

	@BeforeClass
	public static void host() {
		Host.toPlay(1, 0);
		Host.stop();
		canvas = GameState.canvas;
	}

	@Before
	public void emptyRows() {
		// scrollY is set again after resetState, and each Coin takes column then row, with kind -1
		// as an empty tile.
		GameState.resetState();
		GameCanvas.scrollY = -320;
		canvas.tiles = new Coin[22][8];
		for (int i = 0; i < canvas.tiles.length; i++) {
			for (int j = 0; j < canvas.tiles[i].length; j++) {
				canvas.tiles[i][j] = new Coin(j, i);
				canvas.tiles[i][j].kind = -1;
			}
		}
	}

	@Test
	public void wrapTextBreaksAtNewlinesWidthAndPunctuation() {
		int a = Fonts.font.charWidth('a');
		// A newline always breaks a line.
		assertArrayEquals(new String[]{"ab", "cd"}, ImageUtil.wrapText("ab\ncd", 1000));
		// Six a's at a width of three a's come out as pairs.
		assertArrayEquals(new String[]{"aa", "aa", "aa"}, ImageUtil.wrapText("aaaaaa", 3 * a));
		// A comma stays at the end of the line before a break.
		assertArrayEquals(new String[]{"aa,", "aa"}, ImageUtil.wrapText("aa,aa", 2 * a + Fonts.font.charWidth(',')));
		// The text equals the width, yet it breaks before '<'.
		assertArrayEquals(new String[]{"aa", "<b"},
				ImageUtil.wrapText("aa<b", 2 * a + Fonts.font.charWidth('<') + Fonts.font.charWidth('b')));
	}

	@Test
	public void rectanglesThatTouchOverlap() {
		// Edges count: a rectangle starting at 10,10 touches one ending there, and one starting at
		// 11 does not.
		assertTrue(ImageUtil.rectsOverlap(0, 0, 10, 10, 10, 10, 5, 5));
		assertFalse(ImageUtil.rectsOverlap(0, 0, 10, 10, 11, 0, 5, 5));
		assertFalse(ImageUtil.rectsOverlap(0, 0, 10, 10, 0, 11, 5, 5));
	}

	@Test
	public void recordStorageSavesReadsReplacesCountsAndReportsFailures() throws Exception {
		// An empty store counts 0 records and reads null.
		assertEquals(0, RecordStorage.countRecords("rules"));
		assertNull(RecordStorage.readRecord("rules", 1));
		RecordStorage.saveRecord("rules", new byte[]{1});
		assertEquals(1, RecordStorage.countRecords("rules"));
		// Replacing keeps the count at 1, and replacing record 2, which doesn't exist, throws.
		RecordStorage.replaceRecord("rules", 1, new byte[]{2, 3});
		assertArrayEquals(new byte[]{2, 3}, RecordStorage.readRecord("rules", 1));
		assertEquals(1, RecordStorage.countRecords("rules"));
		assertThrows(InvalidRecordIDException.class, () -> RecordStorage.replaceRecord("rules", 2, new byte[]{4}));
	}

	@Test
	public void cloudStillShowsAtOneImageHeight() {
		Image screen = Image.createImage(240, 320);
		// Scrolled by exactly one cloud height, the cloud's top-left colour still shows at
		// (120,10).
		GraphicsUtil.drawScrolledBackground(screen.getGraphics(), 0, GraphicsUtil.cloudImage.getHeight());
		assertEquals(Host.rgb(GraphicsUtil.cloudImage, 0, 0), Host.rgb(screen, 120, 10));
	}

	@Test
	public void resultKeepsTheBestHeightAndShowsThePreviousBest() throws IOException {
		// Progress 50 over a best of 7 stores 50, yet bestProgress stays 7.
		GameState.progress = 50;
		GameState.bestProgress = 7;
		canvas.showResult();
		assertEquals(11, GameCanvas.scene);
		assertArrayEquals(Host.score(50), RecordStorage.readRecord("score", 1));
		assertEquals(7, GameState.bestProgress);
		// At 30 the shown best becomes the stored 50 and the record is kept; at 80 the record
		// becomes 80 while 50 is shown.
		GameState.progress = 30;
		canvas.showResult();
		assertEquals(50, GameState.bestProgress);
		assertArrayEquals(Host.score(50), RecordStorage.readRecord("score", 1));
		GameState.progress = 80;
		canvas.showResult();
		assertEquals(50, GameState.bestProgress);
		assertArrayEquals(Host.score(80), RecordStorage.readRecord("score", 1));
		// Records are replaced in place, never appended.
		assertEquals(1, RecordStorage.countRecords("score"));
	}

	@Test
	public void movesBuildSpeedReverseAndWrap() {
		Player2 player = new Player2();
		player.setPosition(100, 283);
		// The first step moves 8, and later steps grow by 1 up to 12: 92-9-10-11-12-12 gives 38.
		player.moveLeft();
		assertEquals(92, player.x);
		for (int i = 0; i < 5; i++) {
			player.moveLeft();
		}
		assertEquals(92 - 9 - 10 - 11 - 12 - 12, player.x);
		// Turning restarts at 8, so 38 becomes 46.
		player.moveRight();
		assertEquals(38 + 8, player.x);
		// From -8 a step left of 8 reaches -16 and wraps to 224; from 216 a step right reaches 224
		// and wraps to -16.
		player.x = -16 + 8;
		player.moveLeft();
		assertEquals(240 - 16, player.x);
		player.x = 240 - 16 - 8;
		player.moveRight();
		assertEquals(-16, player.x);
	}

	@Test
	public void bounceRisesThenFallsGentlerUnderTheUmbrella() {
		Player2 player = new Player2();
		player.setPosition(100, 283);
		// bounce(30) rises 29 on the first update, from 283 to 254.
		player.bounce(30);
		assertEquals(1, player.state);
		player.update();
		assertEquals(283 - 29, player.y);
		while (player.state == 1) {
			player.update();
		}
		assertEquals(2, player.state);
		// Falling uses gravity 2, or 1 while the umbrella is on.
		assertEquals(2, player.gravity);
		GameState.umbrellaOn = true;
		player.bounce(30);
		while (player.state == 1) {
			player.update();
		}
		assertEquals(1, player.gravity);
	}

	@Test
	public void risingAboveTheMiddleScrollsTheWorld() {
		Player2 player = new Player2();
		player.setPosition(100, 283);
		// The two rises of 99 and 96 would take y above 160 plus frameHeight, so y stops there and
		// the excess goes into scrollTotal.
		player.bounce(100);
		player.update();
		player.update();
		assertEquals(160 + player.frameHeight, player.y);
		assertEquals(99 + 96 - (283 - 160 - player.frameHeight), GameState.scrollTotal);
	}

	@Test
	public void landingOnACoinLaunchesHigherInTheShoes() {
		Player2 player = new Player2();
		GameCanvas.scrollY = 0;
		// Tiles sit 29 pixels apart from x 4, so x 91 is over column 3, and the player starts 1
		// pixel above that coin.
		canvas.tiles[3][3].kind = 0;
		int top = canvas.tiles[3][3].getY();
		player.setPosition(4 + 3 * 29, top - 1);
		player.bounce(1);
		player.update();
		// The first update turns bounce(1) into falling; the second lands on the coin, giving
		// speed 30, animation 5 and one coin.
		assertEquals(2, player.state);
		player.update();
		assertEquals(1, player.state);
		assertEquals(5, player.animState);
		assertEquals(30, player.verticalSpeed);
		assertEquals(1, GameState.coinCount);
		GameState.shoesOn = true;
		canvas.tiles[3][3] = new Coin(3, 3);
		canvas.tiles[3][3].kind = 0;
		player.setPosition(4 + 3 * 29, canvas.tiles[3][3].getY() - 1);
		player.bounce(1);
		player.update();
		player.update();
		// With shoes on, the same landing gives speed 40.
		assertEquals(40, player.verticalSpeed);
	}

	@Test
	public void fallingBelowTheRowsStartsDying() {
		Player2 player = new Player2();
		player.setPosition(100, 260);
		player.bounce(1);
		// Below the rows, the world scrolls instead of the player: y stays at or above 266 until
		// state 11, while scrollY drops under -349.
		GameCanvas.scrollY = -340;
		while (player.state != 11) {
			player.update();
			assertTrue(player.y <= 266);
		}
		assertTrue(GameCanvas.scrollY < -349);
	}

	@Test
	public void propsEnterTheirStatesAndWearOff() {
		Player2 player = new Player2();
		player.setPosition(100, 283);
		GameState.hasProp = true;
		// Prop 0 enters state 21 and wears off within 100 updates, back to rising with the prop
		// cleared.
		GameState.propId = 0;
		player.useProp();
		assertEquals(21, player.state);
		assertTrue(GameState.firecrackerOn);
		for (int i = 0; i < 100; i++) {
			player.update();
		}
		assertEquals(1, player.state);
		assertFalse(GameState.firecrackerOn || GameState.hasProp);

		GameState.hasProp = true;
		// Ink, prop 7, wears off within 50 updates; the magnet, prop 6, within 100, clearing
		// propInUse too.
		GameState.propId = 7;
		player.useProp();
		assertTrue(GameState.inkOn);
		for (int i = 0; i < 50; i++) {
			player.update();
		}
		assertFalse(GameState.inkOn || GameState.hasProp);

		GameState.hasProp = true;
		GameState.propId = 6;
		player.useProp();
		assertTrue(GameState.magnetOn);
		for (int i = 0; i < 100; i++) {
			player.update();
		}
		assertFalse(GameState.magnetOn || GameState.hasProp || GameState.propInUse);
	}

	@Test
	public void eachKindOfCoinDoesItsOwnThingWhenHit() {
		Coin coin = canvas.tiles[0][0];
		// The hit box covers the whole screen, so only kind decides: an empty tile reports no hit.
		assertFalse(coin.checkHit(0, 0, 240, 400));
		coin.kind = 0;
		assertTrue(coin.checkHit(0, 0, 240, 400));
		assertEquals(1, GameState.coinCount);
		// While flagD is set, a coin hit adds no count.
		GameState.flagD = true;
		coin.checkHit(0, 0, 240, 400);
		assertEquals(1, GameState.coinCount);
		// Kind 6 gives a prop from 0 to 7 and empties the tile.
		coin.kind = 6;
		coin.checkHit(0, 0, 240, 400);
		assertTrue(GameState.hasProp);
		assertTrue(GameState.propId >= 0 && GameState.propId <= 7);
		assertEquals(-1, coin.kind);
		GameState.hasProp = false;
		// Kind 9 gives no prop while one is in use.
		GameState.propInUse = true;
		coin.kind = 9;
		coin.checkHit(0, 0, 240, 400);
		assertFalse(GameState.hasProp);
		// Kind 7 sets grabbed, kind 8 turns into a plain coin and kind 10 sets released.
		coin.kind = 7;
		coin.checkHit(0, 0, 240, 400);
		assertTrue(GameState.grabbed);
		coin.kind = 8;
		coin.checkHit(0, 0, 240, 400);
		assertEquals(0, coin.kind);
		coin.kind = 10;
		coin.checkHit(0, 0, 240, 400);
		assertTrue(GameState.released);
	}

	@Test
	public void scrollCountsHeightAndShiftsRowsUntilOneShows() {
		// 257 pixels of scrolling count as 25 of progress.
		canvas.scrollBy(257);
		assertEquals(25, GameState.progress);
		// Scrolling back by 100 leaves scrollTotal at 257.
		canvas.scrollBy(-100);
		assertEquals(257, GameState.scrollTotal);
		Coin coin = canvas.tiles[3][5];
		coin.kind = 0;
		// From 80, scrolling 7 reaches 87, and the rows shift up three rows of 29 pixels (87 less
		// 87) until row 3's coin shows.
		GameCanvas.scrollY = 80;
		canvas.scrollBy(7);
		assertSame(coin, canvas.tiles[0][5]);
		assertEquals(87 - 3 * 29, GameCanvas.scrollY);
		assertTrue(coin.getY() < 349);
	}

	@Test
	public void blockedInputDropsPressesButNotReleases() {
		// While input is blocked, a press sets no flag.
		GameCanvas.inputBlocked = true;
		canvas.keyPressed(-5);
		assertFalse(GameCanvas.okPressed || GameCanvas.anyKeyPressed);
		GameCanvas.inputBlocked = false;
		canvas.keyPressed(-5);
		assertTrue(GameCanvas.okPressed);
		GameCanvas.inputBlocked = true;
		// A release still clears the flag, so a key never sticks while input is blocked.
		canvas.keyReleased(-5);
		assertFalse(GameCanvas.okPressed);
		GameCanvas.inputBlocked = false;
	}

	@Test
	public void touchAreasLeaveOutTheirEdges() {
		// The bar's left part takes x 1 at the screen bottom as SOFT_LEFT.
		canvas.pointerPressed(1, 319);
		assertTrue(GameCanvas.softLeftPressed);
		canvas.pointerReleased(1, 319);
		// x 60, x 0 and y 296 fall on gaps or above the bar, so they set no flag.
		canvas.pointerPressed(60, 310);
		canvas.pointerPressed(120, 296);
		canvas.pointerPressed(0, 310);
		assertFalse(GameCanvas.anyKeyPressed);
		// x 61 starts the FIRE area and x 239 is SOFT_RIGHT.
		canvas.pointerPressed(61, 310);
		assertTrue(GameCanvas.okPressed);
		canvas.pointerReleased(61, 310);
		canvas.pointerPressed(239, 310);
		assertTrue(GameCanvas.softRightPressed);
		canvas.pointerReleased(239, 310);
	}
}
