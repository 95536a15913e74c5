/*
 * Plays the game end to end in MicroEmulator's headless host through Host, with one test per job
 * of the game. Each test restarts the MIDlet through start, toMenu or toPlay, since every step
 * before it leaves static GameCanvas and GameState fields changed. Steps press keys or touch the
 * screen and wait on scene numbers or game fields, and any wait fails after ten seconds. The
 * toPlay seed fixes the random stream, so coins, props and falls repeat.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Host.*;

import java.io.IOException;

import org.junit.AfterClass;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

import com.cytevan.jump.midlet.StartMidlet;

/**
 * One test for each job of the game, run in the real host.
 */
public class GameJobsTest {

	@AfterClass
	public static void end() {
		// Clears the held keys and, if a MIDlet is still running, sets quit and waits for it to
		// end.
		stop();
	}

	@Test
	public void startRunsTheTitleToTheCoverWithMusicOn() {
		GameCanvas canvas = start();
		assertSame(canvas, StartMidlet.display.getCurrent());
		// start returns at title stage 1, and SOFT_LEFT is held until stage 2, which sets music
		// on.
		press(SOFT_LEFT, () -> GameState.canvas.titleScreen.stage == 2);
		assertTrue(GameCanvas.musicOn);
		// The cover, scene 1, follows without another key.
		waitFor(scene(1));
	}

	@Test
	public void coverOpensTheMenuOnAnyKey() {
		start();
		// SOFT_RIGHT leaves the title with music off, where SOFT_LEFT above turned it on.
		press(SOFT_RIGHT, scene(1));
		assertFalse(GameCanvas.musicOn);
		press(UP, scene(2));
		assertEquals(0, canvas().menuSelection);
	}

	@Test
	public void menuWrapsShowsItsWalkerAndOpensTheSelection() {
		GameCanvas canvas = toMenu();
		// The menu holds items 0 to 6: UP from 0 wraps to 6 and DOWN from 6 wraps back to 0.
		press(UP);
		assertEquals(6, canvas.menuSelection);
		press(DOWN);
		assertEquals(0, canvas.menuSelection);
		final Player2 walker = canvas.player;
		// drawnAt compares the pixel at the walker's middle with the top-left pixel of its image
		// and returns its x, or -1.
		final int first = drawnAt(walker);
		assertTrue(first >= 0);
		// Waiting through animation states 2 and 3 lets the walker step, so its second x must
		// differ.
		waitFor(() -> walker.animState == 2);
		waitFor(() -> walker.animState == 3);
		int second = drawnAt(walker);
		assertTrue(second >= 0);
		assertNotEquals(first, second);
		press(FIRE, scene(6));
	}

	@Test
	public void characterSelectWrapsBothWaysAndGoesBack() {
		toMenu();
		press(FIRE, scene(6));
		// LEFT from the first character wraps to role 1, and two RIGHTs from there come back to
		// role 0.
		press(LEFT);
		press(FIRE, scene(9));
		assertEquals(1, canvas().player.roleId);
		press(SOFT_RIGHT, scene(6));
		press(RIGHT);
		press(RIGHT);
		press(FIRE, scene(9));
		assertEquals(0, canvas().player.roleId);
		press(SOFT_RIGHT, scene(6));
		press(SOFT_RIGHT, scene(2));
	}

	@Test
	public void explainWalksTheCharacterThenStartsTheCountdown() {
		toMenu();
		press(FIRE, scene(6));
		press(FIRE, scene(9));
		final Player2 player = canvas().player;
		final int x = player.x;
		// RIGHT is held until x grows, and the walker then shows animation state 3.
		press(RIGHT, () -> player.x > x);
		assertEquals(3, player.animState);
		press(LEFT, () -> player.x < x);
		press(SOFT_LEFT, scene(10));
	}

	@Test
	public void countdownStartsPlayWithTheChosenCharacter() {
		GameCanvas canvas = toPlay(1, 1);
		assertEquals(1, canvas.player.roleId);
		assertEquals(1, canvas.player.state);
		// Role 1 starts 77 pixels right of role 0, which starts at 68 (see the replay below).
		assertEquals(68 + 77, canvas.player.x);
	}

	@Test
	public void playRisesCountsAndWraps() {
		final Player2 player = toPlay(11, 0).player;
		// Seed 11 climbs: progress and coins grow and scrollY rises above its start of -320.
		waitFor(() -> GameState.progress > 0 && GameState.coinCount > 0 && GameCanvas.scrollY > -320);
		// x can pass 150 while moving left only by wrapping off the left edge; RIGHT then wraps
		// the other way.
		press(LEFT, () -> player.x > 150);
		press(RIGHT, () -> player.x < 100);
	}

	@Test
	public void propsFireByThemselvesOrOnAKey() {
		// With seed 9, prop 7 (ink) turns on without a key.
		toPlay(9, 0);
		waitFor(() -> GameState.inkOn);
		assertEquals(7, GameState.propId);

		toPlay(32, 0);
		waitFor(() -> GameState.hasProp);
		assertEquals(4, GameState.propId);
		// Prop 4 stays unused for several frames, so it waits for FIRE, which opens the umbrella.
		final int frame = GameCanvas.frameCount;
		waitFor(() -> GameCanvas.frameCount > frame + 3);
		assertFalse(GameState.propInUse);
		press(FIRE, () -> GameState.umbrellaOn);
	}

	@Test
	public void fallingEndsOnTheResultWhichStoresTheBestAndPlaysAgain() throws IOException {
		final GameCanvas canvas = toPlay(1, 0);
		waitFor(scene(11));
		// Record 1 of "score" must equal the reached progress as one big-endian int.
		assertArrayEquals(score(GameState.progress), RecordStorage.readRecord("score", 1));
		press(SOFT_LEFT, scene(3));
		// Playing again puts role 0 back at x 68.
		assertEquals(68, canvas.player.x);
		waitFor(scene(11));
		press(SOFT_RIGHT, scene(2));
	}

	@Test
	public void pauseMenuOpensEachItemAndQuitAsksFirst() {
		toPlay(1, 0);
		press(SOFT_RIGHT, scene(5));
		// FIRE on the first pause item resumes play.
		press(FIRE, scene(3));
		press(SOFT_RIGHT, scene(5));
		// Items 2 to 4 of the pause menu open scenes 7, 8 and 4, and SOFT_RIGHT comes back to
		// pause from each.
		int[] scenes = {7, 8, 4};
		for (int i = 0; i < scenes.length; i++) {
			press(DOWN);
			press(FIRE, scene(scenes[i]));
			press(SOFT_RIGHT, scene(5));
		}
		// The fifth item asks first: SOFT_RIGHT declines and stays in pause, SOFT_LEFT confirms
		// and returns to the menu.
		press(DOWN);
		press(FIRE);
		press(SOFT_RIGHT);
		assertEquals(5, GameCanvas.scene);
		press(FIRE);
		press(SOFT_LEFT, scene(2));
	}

	@Test
	public void interruptionPausesUnderItsNoticeUntilLeftSoft() {
		GameCanvas canvas = toMenu();
		// inputBlocked is set by hand, and hideNotify runs twice.
		GameCanvas.inputBlocked = true;
		canvas.hideNotify();
		canvas.hideNotify();
		// While paused under the notice, the top-left pixel is black.
		assertEquals(0x000000, pixel(0, 0));
		final int frame = GameCanvas.frameCount;
		// SOFT_LEFT resumes frames although inputBlocked is set, and the flag stays set until
		// cleared here.
		press(SOFT_LEFT, () -> GameCanvas.frameCount != frame);
		assertTrue(GameCanvas.inputBlocked);
		GameCanvas.inputBlocked = false;
		assertNotEquals(0x000000, pixel(0, 0));
	}

	@Test
	public void helpShowsItsWalkerAndReturns() {
		final GameCanvas canvas = toMenu();
		press(DOWN);
		press(FIRE, scene(7));
		final int first = drawnAt(canvas.helpSprite);
		assertTrue(first >= 0);
		waitFor(() -> {
			int x = drawnAt(canvas.helpSprite);
			return x >= 0 && x != first;
		});
		press(SOFT_RIGHT, scene(2));
	}

	@Test
	public void propsScreenScrollsBothWaysAndReturns() {
		toMenu();
		press(DOWN);
		press(DOWN);
		press(FIRE, scene(8));
		final int arrow = rgb(ImageUtil.loadImage("/main/arrow.png"), 0, 0);
		// The top-left colour of arrow.png shows at (120,310) but not at (120,290) before
		// scrolling.
		assertNotEquals(arrow, pixel(120, 290));
		assertEquals(arrow, pixel(120, 310));
		// DOWN is held until the lower arrow goes, and then the arrow shows at (120,290).
		press(DOWN, () -> pixel(120, 310) != arrow);
		assertEquals(arrow, pixel(120, 290));
		press(UP, () -> pixel(120, 290) != arrow);
		press(SOFT_RIGHT, scene(2));
	}

	@Test
	public void productInfoOpensAndReturns() {
		toMenu();
		// Three DOWNs from item 0 reach item 3.
		for (int i = 0; i < 3; i++) {
			press(DOWN);
		}
		press(FIRE, scene(12));
		press(SOFT_RIGHT, scene(2));
	}

	@Test
	public void soundTurnsMusicOnAndOffAndReturns() {
		toMenu();
		// Two UPs from item 0 wrap to item 5, the sound screen, where SOFT_LEFT turns music on and
		// SOFT_RIGHT turns it off.
		press(UP);
		press(UP);
		press(FIRE, scene(4));
		press(SOFT_LEFT, scene(2));
		assertTrue(GameCanvas.musicOn);
		press(FIRE, scene(4));
		press(SOFT_RIGHT, scene(2));
		assertFalse(GameCanvas.musicOn);
	}

	@Test
	public void moreGamesHandsThePortalToTheHostAndEnds() {
		// Collects the text of each host message, so the portal URL can be found after the MIDlet
		// ends.
		final StringBuffer requests = new StringBuffer();
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				requests.append(text);
			}
		});
		toMenu();
		// Three UPs reach item 4.
		for (int i = 0; i < 3; i++) {
			press(UP);
		}
		press(FIRE, ended());
		waitFor(() -> requests.indexOf(GameState.portalUrl) >= 0);
	}

	@Test
	public void exitAsksThenShowsTheAboutScreenThenEnds() {
		final GameCanvas canvas = toMenu();
		press(UP);
		// One UP reaches item 6, and FIRE there only asks to exit.
		press(FIRE);
		assertTrue(canvas.confirmExit);
		press(SOFT_LEFT);
		assertFalse(canvas.confirmExit);
		assertEquals(2, GameCanvas.scene);
		press(FIRE);
		press(SOFT_RIGHT);
		assertTrue(canvas.showingInfo);
		// SOFT_RIGHT on the about screen ends the MIDlet.
		press(SOFT_RIGHT, ended());
	}

	@Test
	public void firstRunHintEndsOnceAPropIsUsed() {
		toPlay(40, 0);
		// With seed 40 the first-run hint is on, and using the first prop clears it and stores one
		// "first" record.
		assertTrue(GameState.firstRun);
		waitFor(() -> GameState.hasProp);
		press(SOFT_LEFT, () -> GameState.propInUse);
		assertFalse(GameState.firstRun);
		assertEquals(1, RecordStorage.countRecords("first"));
		waitFor(scene(11));
		press(SOFT_LEFT, scene(3));
		// After playing again, the hint stays off.
		assertFalse(GameState.firstRun);
	}

	@Test
	public void touchOnTheCommandBarActsAsTheSoftKeysAndFire() {
		GameCanvas canvas = toMenu();
		// A touch above the command bar sets no key flag.
		canvas.pointerPressed(120, 100);
		assertFalse(GameCanvas.anyKeyPressed);
		canvas.pointerReleased(120, 100);
		// Five DOWNs reach item 5; touches at the bar's middle, left and right act as FIRE,
		// SOFT_LEFT and SOFT_RIGHT.
		for (int i = 0; i < 5; i++) {
			press(DOWN);
		}
		touch(120, 310, scene(4));
		touch(5, 310, scene(2));
		assertTrue(GameCanvas.musicOn);
		touch(120, 310, scene(4));
		touch(235, 310, scene(2));
		assertFalse(GameCanvas.musicOn);
	}

	/**
	 * Releases in finally, so a timed-out wait still lifts the pointer.
	 */
	private static void touch(int x, int y, Condition until) {
		canvas().pointerPressed(x, y);
		try {
			waitFor(until);
		} finally {
			canvas().pointerReleased(x, y);
		}
	}
}
