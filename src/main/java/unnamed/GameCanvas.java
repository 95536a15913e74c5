/*
 * Runs the whole game on one canvas. A thread started by the constructor calls update, repaints
 * and then sleeps, so each pass takes at least 50 ms. Both update and paint dispatch on the static
 * scene number: title, cover, menus, help, props, character select, countdown, play, result and
 * the music prompts. Key and pointer events only set static flags, which the handlers read and
 * then reset with clearKeys. Images are loaded lazily when a screen is entered, and many are
 * nulled again when it is left. During play, a 22 by 8 grid of Coin tiles has its rows shifted out
 * and refilled by scrollBy, and showResult keeps the best progress in a record store.
 */
package unnamed;

import com.cytevan.jump.midlet.StartMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

public final class GameCanvas extends Canvas implements Runnable {

    /**
     * False while the app is hidden. run then skips update and only polls for the resume key, and
     * paint adds the pause overlay. Only hideNotify clears it and only resumeGame sets it again.
     */
    private boolean running;
    /**
     * Once set, the run loop ends and calls StartMidlet.exitGame. updateMenu sets it from the last
     * exit screen.
     */
    public boolean quit;

    /**
     * Scene that help, props and scene 4 go back to: 2 when opened from the main menu, 5 when
     * opened from the pause menu.
     */
    private int returnScene;
    /**
     * Screen selector shared by update and paint: 0 title, 1 cover, 2 main menu, 3 play, 4 the
     * screen whose soft keys set music on or off, 5 pause menu, 6 character select, 7 help, 8
     * props, 9 explain, 10 countdown, 11 result, 12 product info, 13 music prompt.
     */
    public static int scene;
    /**
     * Advanced by run after each update while not paused, and wrapped to 0 at 1000. Blinking and
     * strip frames read it, and showTitle and showTimer reset it.
     */
    public static int frameCount;

    public Player2 player;
    public Player2 helpSprite;
    /**
     * The two selectable characters. showCharacterSelect builds them and showExplain nulls them
     * once the chosen one has become player.
     */
    public Player2[] menuSprites;
    /**
     * Chosen character, 0 or 1. It also picks the name image, the result animation strip and the x
     * a replay starts from.
     */
    private int selectedIndex;
    private Image coverImage;
    private Image cursorImage;
    /**
     * Item codes, not positions. updateMenu switches on the code and drawMenuItem is given the
     * code, so reordering the array reorders the menu without changing what each entry does.
     */
    private int[] menuItems;
    /**
     * Codes used by updatePauseMenu: 1 resume, 2 scene 4, 3 help, 4 props, 9 quit prompt.
     */
    private int[] pauseItems;
    public int menuSelection;
    public int pauseSelection;
    private Image helpImage;
    private Image propsImage;
    private Image introImage;
    private Image arrowImage;
    private Image explainImage;
    private Image timerImage;
    private Image goImage;
    private Image pauseImage;
    private Image frameImage;
    private Image sideArrowImage;
    private Image usePropsImage;
    private Image[] propImages;
    private Image animationBase;
    private Image animationImage;
    private String[] infoLines;
    private Image countImage;
    private Image resultImage;
    private Image failImage;
    private Image yellowDigits;
    private Image redDigits;
    /**
     * Counts down from 2. Values 2 to 0 pick a frame of timerImage, -1 shows goImage, and reaching
     * -2 starts play.
     */
    private int countdown;
    /**
     * Rows of 8 Coin slots. A slot whose kind is -1 counts as empty, and initTiles and shiftRows
     * fill every slot with an object.
     */
    public Coin[][] tiles;
    /**
     * Per row, whether any slot has a kind other than -1. initTiles and shiftRows use it to keep
     * two empty rows from sitting next to each other.
     */
    private boolean[] rowOccupied;
    /**
     * initTiles starts it at -320. scrollBy moves it by each amount and takes it back down as rows
     * shift out.
     */
    public static int scrollY;
    /**
     * Moves a third as far as scrollY in scrollBy and is passed with backgroundY to
     * drawScrolledBackground. initTiles does not reset it.
     */
    public static int cloudY;
    public static int backgroundY;
    public static int pointerX;
    public static int pointerY;
    /**
     * When false, playMusic still creates and prefetches the player but keeps it stopped, so
     * turning music on later needs only another playMusic call.
     */
    public static boolean musicOn;
    private Player midiPlayer;
    private VolumeControl volumeControl;
    /**
     * Path of the last requested track. It is kept while the player is stopped or closed, so
     * resumeGame can start the same track again.
     */
    private String currentMusic;
    /**
     * Two steps of leaving from the main menu. confirmExit shows the yes/no prompt, and
     * showingInfo shows the aboutImage screen that follows it. updateMenu changes both through
     * GameState.canvas.
     */
    public boolean confirmExit;
    public boolean showingInfo;
    private Image[] nameImages;
    private Image lineImage;
    private Image aboutImage;
    /**
     * inputBlocked as it was when hideNotify ran, put back by resumeGame.
     */
    private boolean savedInputBlocked;
    /**
     * Set by hideNotify from whether a player object existed, and checked by resumeGame before
     * restarting currentMusic.
     */
    private boolean midiWasPlaying;
    private final int menuX;

    /**
     * Pixels of propsImage scrolled above the 185-pixel window in drawProps. updateProps keeps it
     * between 0 and the image height minus 185.
     */
    private int propsScroll;
    /**
     * Clip band for the product info lines, from y 62 to 282.
     */
    private int textTop;
    private int textHeight;

    private final int pauseMenuX;
    /**
     * The pause menu's quit prompt. Its soft keys work the other way round from the main menu's
     * exit prompt: left confirms and right cancels.
     */
    private boolean confirmQuit;

    public TitleScreen titleScreen;

    /**
     * Key flags set by keyPressed and cleared by keyReleased or clearKeys. One-shot actions clear
     * all flags after acting, while held movement and scrolling read them on every tick.
     */
    public static boolean upPressed;
    public static boolean downPressed;
    public static boolean leftPressed;
    public static boolean rightPressed;
    public static boolean okPressed;
    public static boolean softLeftPressed;
    public static boolean softRightPressed;
    public static boolean anyKeyPressed;
    /**
     * While set, keyPressed drops every press, and taps too, because pointerPressed goes through
     * keyPressed. hideNotify clears it for the pause and resumeGame restores it.
     */
    public static boolean inputBlocked;
    // Firecracker sparks around the player, per frame: {image column, dx, dy}
    public static int[][][] propOffsets = {{{2, -18, -27}, {0, 8, 0}, {1, -20, 22}, {2, 0, 36}},
            {{3, 4, 0}, {3, 0, 35}, {1, -10, -20}, {1, 14, 56}, {0, -18, 20}},
            {{3, -12, 0}, {0, 10, -20}, {3, 30, 25}, {0, 14, 33}},
            {{3, 20, -27}, {3, -15, 35}, {0, 0, 4}, {2, -15, 30}}};
    /**
     * idleTicks and bobOffset drive a short bob of the selected menu item. After each change, the
     * same handler call raises idleTicks to 1 and sets bobOffset to 3. The next tick sets it back
     * to 0, and idleTicks stops counting at 3.
     */
    private int idleTicks;
    private int bobOffset;
    /**
     * startFlash sets these. updateGame counts flashTimer up to 50, and drawGame shows
     * Coin.images[10] for the first 10 ticks and inkImage for the rest.
     */
    private boolean flashing;
    private int flashTimer;
    /**
     * Result animation counter. updateResult raises it up to 30, and drawAnimation halves it into
     * a frame number.
     */
    private int animationStep;
    private Image firecrackerImage;
    private Image shoesImage;
    private Image supermanImage;
    private Image umbrellaImage;
    private Image inkImage;

    /**
     * All fields are set before the thread starts, and showTitle sets scene 0 and titleScreen, so
     * the first update already has a screen to run.
     */
    public GameCanvas() {
        savedInputBlocked = false;
        midiWasPlaying = false;
        // The subtraction binds tighter than >>, so this halves 240 minus the menu width and
        // centres the menu: a width of 100 gives 70.
        menuX = 240 - GraphicsUtil.menuWidth >> 1;
        propsScroll = 0;
        textTop = 62;
        textHeight = 220;
        pauseMenuX = 240 - GraphicsUtil.menuWidth >> 1;
        titleScreen = null;
        flashing = false;
        setFullScreenMode(true);
        quit = false;
        running = true;
        showTitle();
        // The loop runs on its own thread with this canvas as its Runnable, and paint is driven
        // from that thread through serviceRepaints.
        new Thread(this).start();
    }

    /**
     * Pausing stops the update loop, and paint then overlays the pause screen. stopMidi nulls
     * midiPlayer, so whether music was playing has to be recorded first. inputBlocked is saved and
     * then cleared so that the left soft key can still resume the game. A hide while already
     * paused keeps what the first hide recorded.
     */
    public final void hideNotify() {
        super.hideNotify();
        if (!running) {
            return;
        }
        running = false;
        if (midiPlayer == null) {
            midiWasPlaying = false;
        } else {
            midiWasPlaying = true;
        }
        stopMidi();
        savedInputBlocked = inputBlocked;
        inputBlocked = false;
    }

    /**
     * Becoming visible again does not resume the game. The loop keeps polling handlePaused until
     * the left soft key is pressed.
     */
    public final void showNotify() {
        super.showNotify();
    }

    /**
     * Undoes hideNotify. It restores inputBlocked, and restarts currentMusic only when music is on
     * and a player existed at the pause. playMusic then creates a new player, since stopMidi
     * closed the old one.
     */
    private void resumeGame() {
        running = true;
        inputBlocked = savedInputBlocked;
        if (currentMusic != null && musicOn && midiWasPlaying) {
            playMusic(currentMusic);
        }
    }

    /**
     * Covers the whole screen and centres the wrapped lines as a block of 22-pixel rows. With 4
     * lines, the first starts at (320 - 88) / 2 = 116.
     */
    private static void drawPauseOverlay(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xf0f0f0);
        String[] lines = ImageUtil.wrapText("游戏暂停\n按左软键返回\n\n如果您在打电话，请在挂断电话后返回游戏！\n", 220);
        for (int i = 0; i < lines.length; i++) {
            g.drawString(lines[i], 120, (320 - lines.length * 22) / 2 + i * 22, Graphics.TOP | Graphics.HCENTER);
        }
    }

    private void handlePaused() {
        if (softLeftPressed) {
            // Keys are cleared before resuming, so the same press is not seen by the resumed
            // scene's handler.
            clearKeys();
            resumeGame();
        }
    }

    private void drawTitle(Graphics g) {
        titleScreen.paint(g);
    }

    private void drawCover(Graphics g) {
        if (coverImage != null) {
            g.drawImage(coverImage, 0, 0, Graphics.LEFT | Graphics.TOP);
            // frameCount / 2 % 2 shows the prompt for two frames, then hides it for two.
            if (frameCount / 2 % 2 == 0) {
                g.setColor(0xff0000);
                g.drawString("按任意键继续", 120, 300, Graphics.BOTTOM | Graphics.HCENTER);
            }
        }
    }

    /**
     * Unselected items are drawn first at 10 + i * (menuRowHeight + 1), then the selected one is
     * drawn lowered by bobOffset. The cursor goes at its right edge, on the lower edge of the row
     * without the bob. The two exit screens replace all of this.
     */
    private void drawMenu(Graphics g) {
        // Here "否" sits on the left soft key, which cancels in updateMenu.
        if (confirmExit) {
            g.setColor(0x000000);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xffffff);
            g.drawString("确认退出？", 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString("否", 5, 315, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("是", 235, 315, Graphics.BOTTOM | Graphics.RIGHT);
            return;
        }
        // Reached from the confirm prompt's right soft key. updateMenu opens the portal URL on the
        // left key and quits on the right.
        if (showingInfo) {
            g.setColor(0x000000);
            g.fillRect(0, 0, 240, 320);
            g.drawImage(aboutImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
            g.setColor(0xffffff);
            g.drawString("确认", 5, 315, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("退出", 235, 315, Graphics.BOTTOM | Graphics.RIGHT);
            return;
        }
        GraphicsUtil.drawBackground(g);
        for (int i = 0; i < menuItems.length; i++) {
            if (i != menuSelection) {
                GraphicsUtil.drawMenuItem(g, menuX, 10 + i * (GraphicsUtil.menuRowHeight + 1), menuItems[i]);
            }
        }
        GraphicsUtil.drawMenuItem(g, menuX, 10 + menuSelection * (GraphicsUtil.menuRowHeight + 1) + bobOffset, menuItems[menuSelection]);
        g.drawImage(cursorImage, menuX + GraphicsUtil.menuWidth, 10 + menuSelection * (GraphicsUtil.menuRowHeight + 1) + GraphicsUtil.menuRowHeight, Graphics.HCENTER | Graphics.VCENTER);
        // player here is the walker that startMenu creates and updateMenuSlide moves.
        player.render(g);
        GraphicsUtil.drawCommands(g, 4, -1);
    }

    private void drawHelp(Graphics g) {
        GraphicsUtil.drawBackground(g);
        // The header uses item code 3, the same code as the menu entry that opens help.
        GraphicsUtil.drawMenuItem(g, (240 - GraphicsUtil.menuWidth) >> 1, 10, 0x3);
        if (helpImage != null) {
            g.drawImage(helpImage, 120, 55, Graphics.TOP | Graphics.HCENTER);
        }
        helpSprite.render(g);
        GraphicsUtil.drawCommands(g, -1, 1);
    }

    private static void drawInfoScreen(Graphics g) {
        GraphicsUtil.drawBackground(g);
        // The header uses item code 2, the same code as the menu and pause entries that open scene
        // 4.
        GraphicsUtil.drawMenuItem(g, (240 - GraphicsUtil.menuWidth) >> 1, 10, 0x2);
        GraphicsUtil.drawCommands(g, 5, 6);
    }

    private void drawProps(Graphics g) {
        GraphicsUtil.drawBackground(g);
        GraphicsUtil.drawMenuItem(g, (240 - GraphicsUtil.menuWidth) >> 1, 10, 0x4);
        if (introImage != null) {
            g.drawImage(introImage, 120, 50, Graphics.TOP | Graphics.HCENTER);
        }
        if (propsImage != null) {
            // Clips to the 185-pixel window from y 90 to 275 and shifts the image up by
            // propsScroll. The clip is reset to the full screen afterwards, so later draws are not
            // cut.
            g.setClip(0, 90, 240, 185);
            g.drawImage(propsImage, 120, 90 - propsScroll, Graphics.TOP | Graphics.HCENTER);
            g.setClip(0, 0, 240, 320);
            // Arrows appear only when the image is taller than the window. The right half of
            // arrowImage is drawn higher, while propsScroll is above 0. The left half is drawn at
            // the bottom, while more of the image lies below the window. x = 120 - width / 4
            // centres a half-width frame.
            if (propsImage.getHeight() - 185 > 0 && arrowImage != null) {
                if (propsScroll > 0) {
                    GraphicsUtil.drawImageRegion(g, arrowImage, arrowImage.getWidth() >> 1, 0, arrowImage.getWidth() >> 1, arrowImage.getHeight(), 120 - (arrowImage.getWidth() / 4), 320 - 2 * arrowImage.getHeight());
                }
                if (propsScroll < propsImage.getHeight() - 185) {
                    GraphicsUtil.drawImageRegion(g, arrowImage, 0, 0, arrowImage.getWidth() >> 1, arrowImage.getHeight(), 120 - (arrowImage.getWidth() / 4), 320 - arrowImage.getHeight());
                }
            }
        }
        GraphicsUtil.drawCommands(g, -1, 1);
    }

    private void drawProductInfo(Graphics g) {
        GraphicsUtil.drawBackground(g);
        GraphicsUtil.drawMenuItem(g, (240 - GraphicsUtil.menuWidth) >> 1, 10, 0x7);
        g.setColor(0);
        // Lines past y 282 fall outside the clip and are not drawn.
        g.setClip(0, textTop, 240, textHeight);
        if (infoLines != null) {
            for (int i = 0; i < infoLines.length; i++) {
                g.drawString(infoLines[i], 10, textTop + i * Fonts.font.getHeight(), Graphics.LEFT | Graphics.TOP);
            }
        }
        g.setClip(0, 0, 240, 320);
        GraphicsUtil.drawCommands(g, -1, 1);
    }

    private void drawNameSelect(Graphics g) {
        GraphicsUtil.drawBackground(g);
        GraphicsUtil.drawMenuItem(g, (240 - GraphicsUtil.menuWidth) >> 1, 100, 0x6);
        if (menuSprites != null) {
            for (int i = 0; i < menuSprites.length; i++) {
                if (menuSprites[i] != null) {
                    menuSprites[i].render(g);
                }
            }
            // The cursor, line and name image all hang off the selected sprite. The cursor is
            // centred on its right edge. The line image sits 15 pixels further right, ending 10
            // pixels above half the sprite's height. The name image sits above the sprite by its
            // height plus the line image height.
            g.drawImage(cursorImage, menuSprites[selectedIndex].x + menuSprites[selectedIndex].frameWidth, menuSprites[selectedIndex].y, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(lineImage, menuSprites[selectedIndex].x + menuSprites[selectedIndex].frameWidth + 15, menuSprites[selectedIndex].y - (menuSprites[selectedIndex].frameHeight / 2) - 10, Graphics.BOTTOM | Graphics.HCENTER);
            g.drawImage(nameImages[selectedIndex], menuSprites[selectedIndex].x - 20, menuSprites[selectedIndex].y - menuSprites[selectedIndex].frameHeight - lineImage.getHeight(), Graphics.LEFT | Graphics.TOP);
        }
        GraphicsUtil.drawCommands(g, 4, 1);
    }

    private void drawExplain(Graphics g) {
        GraphicsUtil.drawBackground(g);
        if (explainImage != null) {
            g.drawImage(explainImage, 120, 180, Graphics.TOP | Graphics.HCENTER);
        }
        // player is the chosen character, moved by updateExplain.
        player.render(g);
        GraphicsUtil.drawCommands(g, 0x2, 1);
    }

    private void drawTimer(Graphics g) {
        GraphicsUtil.drawBackground(g);
        if (countdown >= 0) {
            if (timerImage != null) {
                // timerImage is a three-frame strip picked by countdown: countdown 2 takes the
                // column starting at 2 * width / 3. Each >> 1 halves the difference from the
                // screen size, so the frame is centred.
                GraphicsUtil.drawImageRegion(g, timerImage, (countdown * timerImage.getWidth()) / 3, 0, timerImage.getWidth() / 3, timerImage.getHeight(), 240 - timerImage.getWidth() / 3 >> 1, 320 - timerImage.getHeight() >> 1);
            }
        } else if (goImage != null) {
            g.drawImage(goImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
        }
        player.render(g);
    }

    /**
     * The drawing order sets the layers. Background, tiles, the top numbers, firecracker sparks,
     * the superman strip and the umbrella go under the player, and the shoes go over it. The
     * bottom panel follows unless player.state is 11 or 12.
     */
    private void drawGame(Graphics g) {
        GraphicsUtil.drawScrolledBackground(g, backgroundY, cloudY);
        if (tiles != null) {
            for (int i = 0; i < tiles.length; i++) {
                for (int j = 0; j < tiles[i].length; j++) {
                    if (tiles[i][j] != null) {
                        tiles[i][j].paint(g);
                    }
                }
            }
        }
        if (countImage != null) {
            g.drawImage(countImage, 0, 0, Graphics.TOP | Graphics.LEFT);
        }
        // The coin count starts 5 pixels right of countImage, and both numbers are centred
        // vertically on its height.
        GraphicsUtil.drawNumber(g, yellowDigits, "" + GameState.coinCount, countImage.getWidth() + 5, (countImage.getHeight() - yellowDigits.getHeight()) / 2);
        // Progress is right-aligned 5 pixels from the edge. The digit images are ten-column
        // strips, so each digit is width / 10 wide and a three-digit value takes 3 * width / 10.
        GraphicsUtil.drawNumber(g, redDigits, "" + GameState.progress, 240 - ("" + GameState.progress).length() * redDigits.getWidth() / 10 - 5, (countImage.getHeight() - redDigits.getHeight()) / 2);
        if (GameState.firecrackerOn) {
            // The spark pattern changes each frame, so frameCount 6 uses propOffsets[2]. Each
            // entry picks a column of the four-column firecracker strip.
            int shape = frameCount % propOffsets.length;
            for (int j = 0; j < propOffsets[shape].length; j++) {
                GraphicsUtil.drawImageRegion(g, firecrackerImage, (propOffsets[shape][j][0] * firecrackerImage.getWidth()) / 4, 0, firecrackerImage.getWidth() / 4, firecrackerImage.getHeight(), player.x + propOffsets[shape][j][1], player.y + propOffsets[shape][j][2]);
            }
        }
        if (GameState.supermanOn) {
            // A two-column strip that alternates each frame. Subtracting a quarter of the strip
            // width centres one column on the player's horizontal middle.
            GraphicsUtil.drawImageRegion(g, supermanImage, frameCount % 2 * supermanImage.getWidth() / 2, 0, supermanImage.getWidth() / 2, supermanImage.getHeight(), player.x + player.frameWidth / 2 - supermanImage.getWidth() / 4, player.y - supermanImage.getHeight());
        }
        if (GameState.umbrellaOn) {
            g.drawImage(umbrellaImage, player.x + player.frameWidth / 2, player.y - player.frameHeight + 5, Graphics.BOTTOM | Graphics.HCENTER);
        }
        if (player != null) {
            player.render(g);
        }
        if (GameState.shoesOn) {
            // Drawn after the player so it lies on top, bottom-aligned at player.y.
            g.drawImage(shoesImage, player.x + player.frameWidth / 2, player.y, Graphics.BOTTOM | Graphics.HCENTER);
        }
        if (player.state != 12 && player.state != 11) {
            if (pauseImage != null) {
                g.drawImage(pauseImage, 237, 317, Graphics.BOTTOM | Graphics.RIGHT);
            }
            g.drawImage(frameImage, 0, 320, Graphics.BOTTOM | Graphics.LEFT);
            if (GameState.hasProp) {
                if (GameState.inkOn) {
                    // The prop icon stays visible while stateTimer is below 30, or below 80 when
                    // no ink is out. After that it blinks, switching every two ticks.
                    if (player.stateTimer < 30 || player.stateTimer / 2 % 2 == 0) {
                        // Centres the icon horizontally inside frameImage, which sits at the
                        // bottom-left corner, and lifts it from the bottom by half the height
                        // difference.
                        g.drawImage(propImages[GameState.propId], frameImage.getWidth() - propImages[GameState.propId].getWidth() >> 1, 320 - (frameImage.getHeight() - propImages[GameState.propId].getHeight() >> 1), Graphics.BOTTOM | Graphics.LEFT);
                    }
                } else if (player.stateTimer < 80 || player.stateTimer / 2 % 2 == 0) {
                    g.drawImage(propImages[GameState.propId], frameImage.getWidth() - propImages[GameState.propId].getWidth() >> 1, 320 - (frameImage.getHeight() - propImages[GameState.propId].getHeight() >> 1), Graphics.BOTTOM | Graphics.LEFT);
                }
            }
            if (flashing) {
                // updateGame ends the flash at flashTimer 50, so the ink image shows for ticks 10
                // to 49.
                if (flashTimer < 10) {
                    g.drawImage(Coin.images[10], 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
                } else {
                    g.drawImage(inkImage, 120, 160, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
            // The tutorial hint appears only on the first run and only for the props that need a
            // key press, which are the ones updateGame does not trigger automatically.
            if (GameState.hasProp && GameState.firstRun && (GameState.propId == 0 || GameState.propId == 6 || GameState.propId == 5 || GameState.propId == 2 || GameState.propId == 4)) {
                GraphicsUtil.drawImageRegion(g, sideArrowImage, frameCount % 2 * sideArrowImage.getWidth() / 2, 0, sideArrowImage.getWidth() / 2, sideArrowImage.getHeight(), 40, 285);
                g.drawImage(usePropsImage, 40, 317, Graphics.BOTTOM | Graphics.LEFT);
            }
        }
    }

    /**
     * Redraws the play field as a backdrop, without the player or the panels. Items start at y 45
     * with 5-pixel gaps, and the selected one bobs like the main menu's.
     */
    private void drawPauseMenu(Graphics g) {
        if (confirmQuit) {
            g.setColor(0x000000);
            g.fillRect(0, 0, 240, 320);
            g.setColor(0xffffff);
            g.drawString("确认退出？", 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
            g.drawString("是", 3, 317, Graphics.BOTTOM | Graphics.LEFT);
            g.drawString("否", 237, 317, Graphics.BOTTOM | Graphics.RIGHT);
            return;
        }
        GraphicsUtil.drawScrolledBackground(g, backgroundY, cloudY);
        if (tiles != null) {
            for (int i = 0; i < tiles.length; i++) {
                for (int j = 0; j < tiles[i].length; j++) {
                    if (tiles[i][j] != null) {
                        tiles[i][j].paint(g);
                    }
                }
            }
        }
        for (int i = 0; i < pauseItems.length; i++) {
            if (i != pauseSelection) {
                GraphicsUtil.drawMenuItem(g, pauseMenuX, 45 + i * (GraphicsUtil.menuRowHeight + 5), pauseItems[i]);
            }
        }
        GraphicsUtil.drawMenuItem(g, pauseMenuX, 45 + pauseSelection * (GraphicsUtil.menuRowHeight + 5) + bobOffset, pauseItems[pauseSelection]);
        g.drawImage(cursorImage, pauseMenuX + GraphicsUtil.menuWidth, 45 + pauseSelection * (GraphicsUtil.menuRowHeight + 5) + GraphicsUtil.menuRowHeight, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Clears to white and draws the current scene, then covers it with the pause overlay whenever
     * the loop is paused. An exception in any draw step is printed and ends that frame early, and
     * the next pass draws it again.
     */
    public final void paint(Graphics g) {
        try {
            g.setFont(Fonts.font);
            g.setColor(0xffffff);
            g.fillRect(0, 0, 240, 320);
            switch (scene) {
                case 0:
                    drawTitle(g);
                    break;
                case 1:
                    drawCover(g);
                    break;
                case 2:
                    drawMenu(g);
                    break;
                case 3:
                    drawGame(g);
                    break;
                case 4:
                    drawInfoScreen(g);
                    break;
                case 5:
                    drawPauseMenu(g);
                    break;
                case 6:
                    drawNameSelect(g);
                    break;
                case 7:
                    drawHelp(g);
                    break;
                case 8:
                    drawProps(g);
                    break;
                case 9:
                    drawExplain(g);
                    break;
                case 10:
                    drawTimer(g);
                    break;
                case 11:
                    drawResult(g);
                    break;
                case 12:
                    drawProductInfo(g);
                    break;
                case 13:
                    drawMusicPrompt(g);
                    break;
                default:
                    break;
            }
            if (!running) {
                drawPauseOverlay(g);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The left soft key is yes (music on) and the right is no, matching updateMusicPrompt.
     */
    private static void drawMusicPrompt(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, 240, 320);
        g.setColor(0xffffff);
        g.drawString("是否开启音乐？", 120, 160, Graphics.BOTTOM | Graphics.HCENTER);
        g.drawString("是", 2, 318, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("否", 238, 318, Graphics.BOTTOM | Graphics.RIGHT);
    }

    private void drawResult(Graphics g) {
        GraphicsUtil.drawBackground(g);
        if (countImage != null) {
            // Centres count image plus number as one group. For example, 42 coins with a 100-pixel
            // digit strip give 2 * 10 = 20 pixels of digits, so x = 120 - countWidth / 2 - 10.
            int x = 120 - countImage.getWidth() / 2 - ("" + GameState.coinCount).length() * yellowDigits.getWidth() / 10 / 2;
            g.drawImage(countImage, x - 3, 15, Graphics.LEFT | Graphics.TOP);
            GraphicsUtil.drawNumber(g, yellowDigits, "" + GameState.coinCount, x + countImage.getWidth(), 15 + (countImage.getHeight() - yellowDigits.getHeight()) / 2);
        }
        if (resultImage != null) {
            // resultImage holds two rows, current progress above and best below. The width uses
            // whichever value is larger, which has at least as many digits, so both numbers share
            // one centring.
            int width = GameState.bestProgress > GameState.progress ? ("" + GameState.bestProgress).length() * redDigits.getWidth() / 10 : ("" + GameState.progress).length() * redDigits.getWidth() / 10;
            // Centres a digit row inside half of resultImage's height.
            int textOffset = (resultImage.getHeight() / 2 - redDigits.getHeight()) / 2;
            int x = 120 - resultImage.getWidth() / 2 - width / 2;
            g.drawImage(resultImage, x - 5, 52, Graphics.LEFT | Graphics.TOP);
            GraphicsUtil.drawNumber(g, redDigits, "" + GameState.progress, x + resultImage.getWidth(), 52 + textOffset);
            GraphicsUtil.drawNumber(g, redDigits, "" + GameState.bestProgress, x + resultImage.getWidth(), 52 + resultImage.getHeight() / 2 + textOffset);
        }
        if (failImage != null) {
            g.drawImage(failImage, 120, 108, Graphics.TOP | Graphics.HCENTER);
        }
        drawAnimation(g);
        GraphicsUtil.drawCommands(g, 3, 1);
    }

    private void drawAnimation(Graphics g) {
        if (animationBase != null && animationImage != null) {
            // Each row holds {x, y} for the left half of animationImage, then {x, y} for the
            // animationBase frame. The last row has only the first pair, used from frame 8 on.
            int[][] positions = {
                {0, 144, 130, 0},
                {0, 144, 130, 43},
                {0, 144, 130, 110},
                {0, 144, 130, 178},
                {0, 148, 130, 222},
                {0, 144, 173, 204},
                {0, 144, 195, 193},
                {0, 144, 223, 216},
                {0, 144}};
            int frame = animationStep / 2;
            // animationStep stops at 30, so frame ranges from 0 to 15.
            // Frames 0 to 7 are placed from the table, and animationBase is a five-column strip.
            // From frame 8 on, only the two halves of animationImage alternate, at positions[8].
            switch (frame) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 6:
                case 7:
                    GraphicsUtil.drawImageRegion(g, animationImage, 0, 0, animationImage.getWidth() >> 1, animationImage.getHeight(), positions[frame][0], positions[frame][1]);
                    // The base column is frame % 5, so frames 5, 6 and 7 reuse columns 0, 1 and 2.
                    GraphicsUtil.drawImageRegion(g, animationBase, frame % 5 * animationBase.getWidth() / 5, 0, animationBase.getWidth() / 5, animationBase.getHeight(), positions[frame][2], positions[frame][3]);
                    return;
                default:
                    GraphicsUtil.drawImageRegion(g, animationImage, frame % 2 * animationImage.getWidth() / 2, 0, animationImage.getWidth() >> 1, animationImage.getHeight(), positions[8][0], positions[8][1]);
                    return;
            }
        }
    }

    private void showTitle() {
        // A new TitleScreen on each call, with frameCount reset so title timing starts from 0.
        titleScreen = new TitleScreen(0);
        frameCount = 0;
        scene = 0;
    }

    /**
     * Only switches the scene; callers set returnScene first.
     */
    private static void showInfo() {
        scene = 4;
    }

    /**
     * Stops and closes the player, then drops it, so the next playMusic builds a new one from
     * currentMusic. midiPlayer is nulled only after both stop and close return.
     */
    private void stopMidi() {
        if (midiPlayer != null) {
            try {
                midiPlayer.stop();
                midiPlayer.close();
                midiPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Reuses the player when the same path is asked for, so start resumes it instead of reloading.
     * A different path closes the old player first. A new player is realized and prefetched, set
     * to volume 50 and looped with -1. After that, musicOn alone decides start or stop, and
     * currentMusic is updated even if creating the player failed.
     */
    public final void playMusic(String path) {
        try {
            if (midiPlayer != null && currentMusic != null && !currentMusic.equals(path)) {
                stopMidi();
            }
            if (midiPlayer == null) {
                midiPlayer = Manager.createPlayer(getClass().getResourceAsStream(path), "audio/midi");
                midiPlayer.realize();
                midiPlayer.prefetch();
                volumeControl = (VolumeControl) midiPlayer.getControl("VolumeControl");
                volumeControl.setLevel(50);
                midiPlayer.setLoopCount(-1);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (MediaException e) {
            e.printStackTrace();
        }
        if (midiPlayer != null) {
            if (musicOn) {
                try {
                    midiPlayer.start();
                } catch (MediaException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    midiPlayer.stop();
                } catch (MediaException e) {
                    e.printStackTrace();
                }
            }
        }
        currentMusic = path;
    }

    public final void showCover() {
        // Keys are cleared so the press that ended the title does not also pass the cover's
        // any-key check.
        clearKeys();
        if (coverImage == null) {
            coverImage = ImageUtil.loadImage("/cover/cover.png");
        }
        titleScreen = null;
        if (musicOn) {
            playMusic("/main.mid");
        }
        scene = 1;
    }

    /**
     * Does not reset menuSelection. Only the cover handler sets it to 0, so coming back from play
     * or the result screen keeps the last selection. The walker starts at menuX in state 3, the
     * state updateMenuSlide moves to the right.
     */
    private void startMenu() {
        if (cursorImage == null) {
            cursorImage = ImageUtil.loadImage("/main/cursor.png");
        }
        initMenuItems();
        player = new Player2();
        player.setAnimState(3);
        player.setPosition(menuX, 288);
        coverImage = null;
        scene = 2;
    }

    private void showHelp() {
        if (helpImage == null) {
            helpImage = ImageUtil.loadImage("/main/help.png");
        }
        // helpSprite is created once, so its walking position carries over between visits.
        if (helpSprite == null) {
            helpSprite = new Player2();
            helpSprite.setAnimState(3);
            helpSprite.setPosition(menuX, 288);
        }
        scene = 7;
    }

    private void showProps() {
        // The scroll resets on each visit. propsImage and arrowImage stay loaded until updateProps
        // leaves, and introImage is kept after that.
        propsScroll = 0;
        if (propsImage == null) {
            propsImage = ImageUtil.loadImage("/main/props.png");
        }
        if (introImage == null) {
            introImage = ImageUtil.loadImage("/main/intro.png");
        }
        if (arrowImage == null) {
            arrowImage = ImageUtil.loadImage("/main/arrow.png");
        }
        scene = 8;
    }

    private void showProductInfo() {
        // The text is wrapped to 220 pixels each time the screen opens.
        infoLines = ImageUtil.wrapText("产品名称：跳跳堂-黄金天梯\n发行公司：示例工作室\n客服电话：000-00000000\n客服邮箱：support@studio.example", 220);
        scene = 12;
    }

    private void showCharacterSelect() {
        // selectedIndex restarts at 0. The sprites sit at x 68 and 145, and are rebuilt whenever
        // showExplain has nulled them.
        selectedIndex = 0;
        if (menuSprites == null) {
            menuSprites = new Player2[2];
            for (int i = 0; i < menuSprites.length; i++) {
                menuSprites[i] = new Player2(i);
                menuSprites[i].setAnimState(0);
                menuSprites[i].setPosition(68 + i * 77, 283);
            }
        }
        nameImages = new Image[2];
        for (int i = 0; i < nameImages.length; i++) {
            nameImages[i] = ImageUtil.loadImage("/main/name" + i + ".png");
        }
        lineImage = ImageUtil.loadImage("/main/line.png");
        scene = 6;
    }

    private void showExplain() {
        nameImages = null;
        lineImage = null;
        // player becomes the chosen sprite object itself, keeping its position. It turns toward
        // the screen centre: a centre x below 120 gives state 3, the right-moving state, and
        // otherwise state 2.
        player = menuSprites[selectedIndex];
        if (player.x + player.frameWidth / 2 < 120) {
            player.setAnimState(3);
        } else {
            player.setAnimState(2);
        }
        if (explainImage == null) {
            explainImage = ImageUtil.loadImage("/main/explain.png");
        }
        for (int i = 0; i < menuSprites.length; i++) {
            menuSprites[i] = null;
        }
        // Clearing menuSprites makes a later showCharacterSelect build fresh sprites.
        menuSprites = null;
        scene = 9;
    }

    private void showTimer() {
        player.setAnimState(0);
        explainImage = null;
        if (timerImage == null) {
            timerImage = ImageUtil.loadImage("/main/timer.png");
        }
        if (goImage == null) {
            goImage = ImageUtil.loadImage("/main/go.png");
        }
        // Starts the countdown from 2 with frameCount at 0, so each step lasts 10 ticks of
        // updateTimer.
        countdown = 2;
        frameCount = 0;
        scene = 10;
    }

    /**
     * Record 1 of "score" holds the best progress as one 4-byte int. bestProgress receives the
     * stored best as read, before any replacement, so it keeps the previous best even when this
     * run beats it. With no record yet, the current progress becomes the first record and
     * bestProgress is left as it was.
     */
    public final void showResult() {
        if (RecordStorage.countRecords("score") > 0) {
            try {
                ByteArrayInputStream input = new ByteArrayInputStream(RecordStorage.readRecord("score", 1));
                DataInputStream dataIn = new DataInputStream(input);
                GameState.bestProgress = dataIn.readInt();
                dataIn.close();
                if (GameState.progress > GameState.bestProgress) {
                    ByteArrayOutputStream output = new ByteArrayOutputStream();
                    DataOutputStream dataOut = new DataOutputStream(output);
                    dataOut.writeInt(GameState.progress);
                    dataOut.flush();
                    RecordStorage.replaceRecord("score", 1, output.toByteArray());
                    dataOut.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                DataOutputStream dataOut = new DataOutputStream(output);
                dataOut.writeInt(GameState.progress);
                dataOut.flush();
                RecordStorage.saveRecord("score", output.toByteArray());
                dataOut.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Only play images are dropped. countImage and the digit strips stay, because drawResult
        // uses them.
        clearGameImages();
        if (resultImage == null) {
            resultImage = ImageUtil.loadImage("/main/result.png");
        }
        if (failImage == null) {
            failImage = ImageUtil.loadImage("/main/fail.png");
        }
        if (animationBase == null) {
            animationBase = ImageUtil.loadImage("/main/animation0.png");
        }
        if (animationImage == null) {
            // The strip is chosen by character: index 0 loads animation1 and index 1 loads
            // animation2.
            animationImage = ImageUtil.loadImage("/main/animation" + (selectedIndex + 1) + ".png");
        }
        animationStep = 0;
        // Music stops here, and both exits from the result screen restart it with playMusic.
        stopMidi();
        scene = 11;
    }

    /**
     * Used both after the countdown and for a replay from the result screen. Images are loaded
     * only when missing, so a replay reloads just those that showResult dropped. bounce(100) is
     * called last, once the tiles and the scene are set.
     */
    private void startPlaying() {
        // Puts the player back on the line at y 283 that the character select uses; the caller
        // handles x.
        player.y = 283;
        player.setAnimState(0);
        GameState.resetState();
        initTiles();
        timerImage = null;
        goImage = null;
        if (pauseImage == null) {
            pauseImage = ImageUtil.loadImage("/main/pause.png");
        }
        if (frameImage == null) {
            frameImage = ImageUtil.loadImage("/main/frame.png");
        }
        if (sideArrowImage == null) {
            sideArrowImage = ImageUtil.loadImage("/main/arrow1.png");
        }
        if (usePropsImage == null) {
            usePropsImage = ImageUtil.loadImage("/main/useprops.png");
        }
        if (propImages == null) {
            propImages = new Image[8];
            for (int i = 0; i < propImages.length; i++) {
                propImages[i] = ImageUtil.loadImage("/props/props" + i + ".png");
            }
        }
        if (yellowDigits == null) {
            yellowDigits = ImageUtil.loadImage("/main/yellow.png");
        }
        if (redDigits == null) {
            redDigits = ImageUtil.loadImage("/main/red.png");
        }
        if (firecrackerImage == null) {
            firecrackerImage = ImageUtil.loadImage("/main/firecracker.png");
        }
        if (shoesImage == null) {
            shoesImage = ImageUtil.loadImage("/main/shoes.png");
        }
        if (supermanImage == null) {
            supermanImage = ImageUtil.loadImage("/main/supperman.png");
        }
        if (umbrellaImage == null) {
            umbrellaImage = ImageUtil.loadImage("/main/umbrella.png");
        }
        if (inkImage == null) {
            inkImage = ImageUtil.loadImage("/main/ink.png");
        }
        if (countImage == null) {
            countImage = ImageUtil.loadImage("/main/count.png");
        }
        scene = 3;
        player.bounce(100);
    }

    private void initTiles() {
        tiles = new Coin[22][8];
        rowOccupied = new boolean[22];
        // Fills all 22 rows. Whenever row i and the row before it are both empty, i-- makes the
        // loop build row i again, so two empty rows never touch. Row 0 is not checked against a
        // previous row.
        for (int i = 0; i < tiles.length; i++) {
            for (int j = 0; j < tiles[i].length; j++) {
                tiles[i][j] = new Coin(j, i);
            }
            for (int j = 0; j < tiles[i].length; j++) {
                if (tiles[i][j].kind != -1) {
                    rowOccupied[i] = true;
                    break;
                }
            }
            if (!rowOccupied[i] && i > 0 && !rowOccupied[i - 1]) {
                i--;
            }
        }
        // scrollY starts a full screen height below zero; cloudY is not reset.
        scrollY = -320;
        backgroundY = 0;
    }

    /**
     * Only positive amounts add to scrollTotal, and progress is that total in tenths: a total of 257
     * gives progress 25. The background moves a third as far, truncated, so an amount of 2 moves
     * cloudY by 0. Once scrollY reaches 87, rows are shifted out one at a time, each shift
     * lowering scrollY by 29, until row 0 holds a non-empty tile with getY() below 349.
     */
    public final void scrollBy(int amount) {
        if (amount > 0) {
            GameState.scrollTotal += amount;
            GameState.progress = GameState.scrollTotal / 10;
        }
        // Negative amounts move cloudY too, truncated toward zero: -5 gives -1 and -2 gives 0.
        cloudY += amount / 3;
        scrollY += amount;
        if (scrollY >= 87) {
            boolean found = false;
            while (!found) {
                for (int k = 0; k < tiles[0].length; k++) {
                    if (tiles[0][k].kind != -1 && tiles[0][k].getY() < 349) {
                        found = true;
                        break;
                    }
                }
                if (!found) {
                    scrollY -= 29;
                    shiftRows();
                }
            }
        }
    }

    /**
     * Moves every row to the index below it, dropping the old row 0, and tells each Coin its new
     * row through setPosition. The last row is then rebuilt until it or the row before it is
     * occupied, the same rule initTiles keeps.
     */
    private void shiftRows() {
        for (int i = 0; i < tiles.length - 1; i++) {
            for (int j = 0; j < tiles[i].length; j++) {
                tiles[i][j] = tiles[i + 1][j];
                tiles[i][j].setPosition(j, i);
            }
            rowOccupied[i] = rowOccupied[i + 1];
        }
        rowOccupied[tiles.length - 1] = false;
        do {
            for (int i = 0; i < tiles[tiles.length - 1].length; i++) {
                tiles[tiles.length - 1][i] = new Coin(i, tiles.length - 1);
                if (tiles[tiles.length - 1][i].kind != -1) {
                    rowOccupied[tiles.length - 1] = true;
                }
            }
        } while (!rowOccupied[tiles.length - 1] && !rowOccupied[tiles.length - 2]);
    }

    private void initMenuItems() {
        menuItems = new int[]{0, 3, 4, 7, 8, 2, 5};
    }

    /**
     * Dispatches one tick to the current scene. Scene 1 is handled inline: any key goes to the
     * main menu with the first item selected.
     */
    private void update() {
        switch (scene) {
            case 0:
                updateTitle();
                return;
            case 1:
                if (anyKeyPressed) {
                    menuSelection = 0;
                    startMenu();
                    clearKeys();
                    return;
                }
                break;
            case 2:
                updateMenu();
                updateMenuSlide();
                return;
            case 3:
                updateGame();
                return;
            case 4:
                updateInfoScreen();
                return;
            case 5:
                updatePauseMenu();
                return;
            case 6:
                updateCharacterSelect();
                return;
            case 7:
                updateHelp();
                return;
            case 8:
                updateProps();
                return;
            case 9:
                updateExplain();
                return;
            case 10:
                updateTimer();
                return;
            case 11:
                updateResult();
                break;
            case 12:
                updateProductInfo();
                return;
            case 13:
                updateMusicPrompt();
                return;
            default:
                return;
        }
    }

    private void updateResult() {
        // The cap at 30 stops drawAnimation at frame 15, so the last image half stays in place.
        if (animationStep < 30) {
            animationStep++;
        }
        if (softRightPressed) {
            clearKeys();
            clearResultImages();
            playMusic("/main.mid");
            startMenu();
        }
        // The right soft key is checked first and clears keys, so both exits cannot fire in one
        // tick. startPlaying sets only y, so x goes back to the chosen character's select slot.
        if (softLeftPressed) {
            clearKeys();
            clearResultImages();
            playMusic("/main.mid");
            startPlaying();
            player.setPosition(68 + selectedIndex * 77, 283);
        }
    }

    /**
     * Nulls the references so the images can be reclaimed; the show methods reload any that are
     * null.
     */
    private void clearResultImages() {
        resultImage = null;
        failImage = null;
        animationBase = null;
        animationImage = null;
    }

    private void clearGameImages() {
        pauseImage = null;
        frameImage = null;
        propImages = null;
        firecrackerImage = null;
        shoesImage = null;
        supermanImage = null;
        umbrellaImage = null;
        inkImage = null;
    }

    private void updatePauseMenu() {
        if (confirmQuit) {
            if (softLeftPressed) {
                clearKeys();
                // Quitting to the menu drops the play images; the tiles and GameState are left as
                // they are.
                clearGameImages();
                startMenu();
                return;
            }
            if (softRightPressed) {
                clearKeys();
                confirmQuit = false;
            }
            return;
        }
        if (upPressed) {
            clearKeys();
            pauseSelection--;
            bobOffset = 0;
            idleTicks = 0;
            // The selection wraps: up from 0 gives 4 with five items.
            if (pauseSelection < 0) {
                pauseSelection += pauseItems.length;
            }
        }
        if (downPressed) {
            clearKeys();
            pauseSelection++;
            bobOffset = 0;
            idleTicks = 0;
            if (pauseSelection >= pauseItems.length) {
                pauseSelection -= pauseItems.length;
            }
        }
        if (okPressed) {
            clearKeys();
            bobOffset = 0;
            idleTicks = 0;
            // Item 1 goes straight back to play with the field unchanged. Help, props and scene 4
            // set returnScene 5 so they come back here.
            switch (pauseItems[pauseSelection]) {
                case 1:
                    scene = 3;
                    break;
                case 2:
                    returnScene = 5;
                    showInfo();
                    break;
                case 3:
                    returnScene = 5;
                    showHelp();
                    break;
                case 4:
                    returnScene = 5;
                    showProps();
                    break;
                case 9:
                    confirmQuit = true;
                    break;
            }
        }
        if (softRightPressed) {
            clearKeys();
            bobOffset = 0;
            idleTicks = 0;
            scene = 3;
        }
        // Same bob sequence as updateMenu: bobOffset is 3 for one tick after each change, then 0.
        if (idleTicks < 3) {
            idleTicks++;
            if (idleTicks < 2) {
                bobOffset = 3;
                return;
            }
            bobOffset = 0;
        }
    }

    /**
     * The flash lasts 50 ticks. Tiles chase the player while magnetOn is set. For props 1, 3 and 7
     * useProp fires on its own every tick. For the other props it waits for the left soft key
     * or fire. Player states 11 and 12 block both pausing and actions.
     */
    private void updateGame() {
        if (flashing) {
            flashTimer++;
            if (flashTimer >= 50) {
                flashing = false;
            }
        }
        // Tiles update before the magnet pull and before player.update in the same tick.
        if (tiles != null) {
            for (int i = 0; i < tiles.length; i++) {
                for (int j = 0; j < tiles[i].length; j++) {
                    if (tiles[i][j] != null) {
                        tiles[i][j].update();
                    }
                }
            }
        }
        if (GameState.magnetOn) {
            for (int i = 0; i < tiles.length; i++) {
                for (int j = 0; j < tiles[i].length; j++) {
                    if (tiles[i][j] != null) {
                        tiles[i][j].chase(player.x, player.y, player.frameWidth, player.frameHeight);
                    }
                }
            }
        }
        if (player.state != 12 && player.state != 11 && GameState.hasProp && !GameState.propInUse && (GameState.propId == 1 || GameState.propId == 3 || GameState.propId == 7)) {
            player.useProp();
        }
        if (player != null) {
            player.update();
        }
        if (softRightPressed) {
            clearKeys();
            if (player.state != 12 && player.state != 11) {
                openPauseMenu();
            }
        }
        // A prop is used on the left soft key or fire only if one is held and none is in use. Keys
        // are cleared even when nothing happens.
        if (softLeftPressed || okPressed) {
            clearKeys();
            if (player.state != 12 && player.state != 11 && GameState.hasProp && !GameState.propInUse) {
                player.useProp();
            }
        }
    }

    /**
     * pauseSelection is not reset, so the pause menu reopens on the last item chosen.
     */
    private void openPauseMenu() {
        pauseItems = new int[]{1, 3, 4, 2, 9};
        scene = 5;
        confirmQuit = false;
    }

    private void updateTimer() {
        if (leftPressed) {
            if (player != null) {
                if (player.animState != 2) {
                    player.setAnimState(2);
                }
                player.moveLeft();
            }
        } else if (rightPressed) {
            if (player != null) {
                if (player.animState != 3) {
                    player.setAnimState(3);
                }
                player.moveRight();
            }
        } else {
            // With no direction held, all flags are cleared, so no other press carries over into
            // play.
            clearKeys();
            if (player != null) {
                player.setAnimState(0);
            }
        }
        // one countdown step every 10 frames
        if (frameCount >= 10) {
            frameCount = 0;
            countdown--;
            // countdown values 2, 1, 0 and -1 are each shown for 10 ticks. Moving to -2 starts
            // play in the same tick, so -2 is never drawn on the countdown screen.
            if (countdown < -1) {
                startPlaying();
            }
        }
    }

    /**
     * Soft keys are checked before movement. A right soft press rebuilds the character select,
     * while player still refers to the sprite chosen before. Movement works as in updateTimer but
     * returns after a step.
     */
    private void updateExplain() {
        if (softRightPressed) {
            clearKeys();
            showCharacterSelect();
        }
        if (softLeftPressed || okPressed) {
            clearKeys();
            showTimer();
        }
        if (leftPressed) {
            if (player != null) {
                if (player.animState != 2) {
                    player.setAnimState(2);
                }
                player.moveLeft();
                return;
            }
        } else if (rightPressed) {
            if (player != null) {
                if (player.animState != 3) {
                    player.setAnimState(3);
                }
                player.moveRight();
                return;
            }
        } else {
            clearKeys();
            if (player != null) {
                player.setAnimState(0);
            }
        }
    }

    private void updateCharacterSelect() {
        if (leftPressed) {
            clearKeys();
            selectedIndex--;
            // Wraps across the two sprites: left from 0 gives 1.
            if (selectedIndex < 0) {
                selectedIndex += menuSprites.length;
            }
        }
        if (rightPressed) {
            clearKeys();
            selectedIndex++;
            if (selectedIndex >= menuSprites.length) {
                selectedIndex -= menuSprites.length;
            }
        }
        if (softRightPressed) {
            clearKeys();
            startMenu();
        }
        if (okPressed || softLeftPressed) {
            clearKeys();
            showExplain();
        }
    }

    /**
     * The helpSprite walks between menuX and the mirrored bound on the right. Leaving releases
     * helpImage.
     */
    private void updateHelp() {
        // The left soft key is swallowed here.
        if (softLeftPressed) {
            clearKeys();
        }
        if (softRightPressed) {
            clearKeys();
            scene = returnScene;
            // helpImage is released while helpSprite is kept.
            helpImage = null;
        }
        if (helpSprite != null) {
            if (helpSprite.animState == 3) {
                helpSprite.x += 5;
                if (helpSprite.x >= 240 - menuX - helpSprite.frameWidth) {
                    helpSprite.setAnimState(2);
                    return;
                }
            } else if (helpSprite.animState == 2) {
                helpSprite.x -= 5;
                if (helpSprite.x <= menuX) {
                    helpSprite.setAnimState(3);
                }
            }
        }
    }

    /**
     * Always returns to the main menu, the only place showProductInfo is called from.
     */
    private static void updateProductInfo() {
        if (softLeftPressed) {
            clearKeys();
        }
        if (softRightPressed) {
            clearKeys();
            scene = 2;
        }
    }

    /**
     * Up and down are not cleared, so a held key scrolls 8 pixels per tick until it is released or
     * a limit is reached.
     */
    private void updateProps() {
        if (upPressed) {
            propsScroll -= 8;
            if (propsScroll < 0) {
                propsScroll = 0;
            }
        }
        if (downPressed) {
            propsScroll += 8;
            if (propsScroll > propsImage.getHeight() - 185) {
                propsScroll = propsImage.getHeight() - 185;
            }
        }
        if (softRightPressed) {
            clearKeys();
            scene = returnScene;
            propsImage = null;
            arrowImage = null;
        }
    }

    private void updateMenu() {
        // The exit prompt and the screen after it take all input until they are left. updateMenu
        // reads and sets both flags through GameState.canvas, while drawMenu reads them on this
        // canvas.
        if (GameState.canvas.confirmExit) {
            if (softLeftPressed) {
                GameState.canvas.confirmExit = false;
            } else if (softRightPressed) {
                GameState.canvas.confirmExit = false;
                GameState.canvas.showingInfo = true;
                aboutImage = ImageUtil.loadImage("/j/j11.png");
            }
            clearKeys();
            return;
        }
        if (GameState.canvas.showingInfo) {
            if (softLeftPressed) {
                // The left soft key asks the MIDlet to open GameState.portalUrl and stays on this
                // screen.
                StartMidlet.instance.requestUrl(GameState.portalUrl);
            } else if (softRightPressed) {
                GameState.canvas.quit = true;
            }
            clearKeys();
            return;
        }
        if (upPressed) {
            clearKeys();
            menuSelection--;
            idleTicks = 0;
            bobOffset = 0;
            if (menuSelection < 0) {
                menuSelection += menuItems.length;
            }
        }
        if (downPressed) {
            clearKeys();
            menuSelection++;
            idleTicks = 0;
            bobOffset = 0;
            if (menuSelection >= menuItems.length) {
                menuSelection -= menuItems.length;
            }
        }
        // Actions by item code: 0 character select, 2 scene 4, 3 help, 4 props, 5 exit prompt, 7
        // product info, 8 portal URL.
        if (okPressed || softLeftPressed) {
            clearKeys();
            idleTicks = 0;
            bobOffset = 0;
            switch (menuItems[menuSelection]) {
                case 0:
                    showCharacterSelect();
                    break;
                case 2:
                    returnScene = 2;
                    showInfo();
                    break;
                case 3:
                    returnScene = 2;
                    showHelp();
                    break;
                case 4:
                    returnScene = 2;
                    showProps();
                    break;
                case 5:
                    GameState.canvas.confirmExit = true;
                    GameState.canvas.showingInfo = false;
                    break;
                case 7:
                    showProductInfo();
                    break;
                case 8:
                    StartMidlet.instance.requestUrl(GameState.portalUrl);
                    break;
                default:
                    break;
            }
        }
        // The right soft key has no menu action and is only cleared.
        if (softRightPressed) {
            clearKeys();
        }
        // Trace after a move: idleTicks goes 0 to 1 in this call with bobOffset 3, then 2 with
        // bobOffset 0, then 3, after which nothing changes.
        if (idleTicks < 3) {
            idleTicks++;
            if (idleTicks < 2) {
                bobOffset = 3;
                return;
            }
            bobOffset = 0;
        }
    }

    private void updateTitle() {
        titleScreen.tick();
    }

    /**
     * Both keys lead to the cover. With music off, playMusic still creates the stopped player and
     * records the track, so scene 4 can start it later.
     */
    private void updateMusicPrompt() {
        if (softLeftPressed) {
            clearKeys();
            musicOn = true;
            showCover();
            playMusic("/main.mid");
        }
        if (softRightPressed) {
            clearKeys();
            musicOn = false;
            showCover();
            playMusic("/main.mid");
        }
    }

    /**
     * Left turns music on and right turns it off. playMusic then starts or stops the main track
     * before going back to returnScene.
     */
    private void updateInfoScreen() {
        if (softLeftPressed) {
            clearKeys();
            musicOn = true;
            playMusic("/main.mid");
            scene = returnScene;
        }
        if (softRightPressed) {
            clearKeys();
            musicOn = false;
            playMusic("/main.mid");
            scene = returnScene;
        }
    }

    // walks the menu character back and forth along the bottom
    private void updateMenuSlide() {
        if (player != null) {
            if (player.animState == 3) {
                player.x += 5;
                // The right bound mirrors menuX from the right edge: the sprite's right side stops
                // at 240 - menuX.
                if (player.x >= 240 - menuX - player.frameWidth) {
                    player.setAnimState(2);
                    return;
                }
            } else if (player.animState == 2) {
                player.x -= 5;
                if (player.x <= menuX) {
                    player.setAnimState(3);
                }
            }
        }
    }

    /**
     * Calls checkHit on every tile in row order, even after a hit, and returns whether any call
     * returned true.
     */
    public final boolean collidesAny(int x, int y, int width, int height) {
        boolean hit = false;
        for (int i = 0; i < tiles.length; i++) {
            for (int j = 0; j < tiles[i].length; j++) {
                if (tiles[i][j].checkHit(x, y, width, height)) {
                    hit = true;
                }
            }
        }
        return hit;
    }

    // scans from the last row back and stops at the first row with a hit
    public final boolean collidesFromTop(int x, int y, int width, int height) {
        boolean hit = false;
        for (int i = tiles.length - 1; i >= 0; i--) {
            for (int j = 0; j < tiles[i].length; j++) {
                if (tiles[i][j].checkHit(x, y, width, height)) {
                    hit = true;
                }
            }
            if (hit) {
                break;
            }
        }
        return hit;
    }

    /**
     * Each pass runs an update or the paused poll, then repaint and serviceRepaints, so painting
     * finishes before the sleep. A pass that took 20 ms sleeps 30 ms, and a slower one does not
     * sleep. frameCount advances only while running.
     */
    public final void run() {
        while (!quit) {
            long start = System.currentTimeMillis();
            if (running) {
                update();
                frameCount++;
                if (frameCount >= 1000) {
                    frameCount = 0;
                }
            } else {
                handlePaused();
            }
            repaint();
            serviceRepaints();
            long now = System.currentTimeMillis();
            if (now - start < 50L) {
                try {
                    Thread.sleep(50L - (now - start));
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
        StartMidlet.exitGame();
    }

    /**
     * Restarts the flash from 0 even if one is already showing.
     */
    public final void startFlash() {
        flashing = true;
        flashTimer = 0;
    }

    /**
     * Only sets flags; the handlers act on them and then call clearKeys, so one press acts once.
     * The negative codes are handset-specific key codes. Key presses are ignored while
     * inputBlocked is set.
     */
    public final void keyPressed(int keyCode) {
        if (inputBlocked) {
            return;
        }
        anyKeyPressed = true;
        switch (keyCode) {
            case -22:
            case -7:
            case 22:
                softRightPressed = true;
                return;
            case -21:
            case -6:
            case 21:
                softLeftPressed = true;
                return;
            case -5:
            case KEY_NUM5:
                okPressed = true;
                return;
            case -4:
            case KEY_NUM6:
                rightPressed = true;
                return;
            case -3:
            case KEY_NUM4:
                leftPressed = true;
                return;
            case -2:
            case KEY_NUM8:
                downPressed = true;
                break;
            case -1:
            case KEY_NUM2:
                upPressed = true;
                return;
            default:
                break;
        }
    }

    /**
     * Any release clears anyKeyPressed, even if another key is still down.
     */
    public final void keyReleased(int keyCode) {
        anyKeyPressed = false;
        switch (keyCode) {
            case -22:
            case -7:
            case 22:
                softRightPressed = false;
                return;
            case -21:
            case -6:
            case 21:
                softLeftPressed = false;
                return;
            case -5:
            case KEY_NUM5:
                okPressed = false;
                return;
            case -4:
            case KEY_NUM6:
                rightPressed = false;
                return;
            case -3:
            case KEY_NUM4:
                leftPressed = false;
                return;
            case -2:
            case KEY_NUM8:
                downPressed = false;
                break;
            case -1:
            case KEY_NUM2:
                upPressed = false;
                return;
            default:
                break;
        }
    }

    /**
     * Taps in the bottom command row become soft key or fire presses through keyPressed, so
     * inputBlocked applies to them. Taps elsewhere only record the position.
     */
    public final void pointerPressed(int x, int y) {
        pointerX = x;
        pointerY = y;
        if (inLeftSoftKey()) {
            keyPressed(-6);
            return;
        }
        if (inRightSoftKey()) {
            keyPressed(-7);
            return;
        }
        if (inCenterKey()) {
            keyPressed(-5);
        }
    }

    /**
     * Release clears every key flag, so a tap counts only for the updates that run before the
     * finger lifts.
     */
    public final void pointerReleased(int x, int y) {
        clearKeys();
    }

    // touch areas along the bottom edge mapped to the soft keys and fire
    private static boolean inLeftSoftKey() {
        if (pointerIn(0, 320 - GraphicsUtil.commandRowHeight, GraphicsUtil.commandWidth, GraphicsUtil.commandRowHeight)) {
            return true;
        }
        return false;
    }

    private static boolean inRightSoftKey() {
        if (pointerIn(240 - GraphicsUtil.commandWidth, 320 - GraphicsUtil.commandRowHeight, GraphicsUtil.commandWidth, GraphicsUtil.commandRowHeight)) {
            return true;
        }
        return false;
    }

    private static boolean inCenterKey() {
        if (pointerIn(GraphicsUtil.commandWidth, 320 - GraphicsUtil.commandRowHeight, 240 - 2 * GraphicsUtil.commandWidth, GraphicsUtil.commandRowHeight)) {
            return true;
        }
        return false;
    }

    private static boolean pointerIn(int x, int y, int width, int height) {
        return contains(pointerX, pointerY, x, y, width, height);
    }

    /**
     * Edges are excluded: with x 0 and width 60, px from 1 to 59 is inside, but 0 and 60 are not.
     */
    private static boolean contains(int px, int py, int x, int y, int width, int height) {
        boolean inside = false;
        if (px > x && py > y && px < x + width && py < y + height) {
            inside = true;
        }
        return inside;
    }

    /**
     * Does not touch inputBlocked or the pointer position.
     */
    public static void clearKeys() {
        upPressed = false;
        downPressed = false;
        leftPressed = false;
        rightPressed = false;
        okPressed = false;
        softLeftPressed = false;
        softRightPressed = false;
        anyKeyPressed = false;
    }

}
