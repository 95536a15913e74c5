/*
 * Builds the shared game canvas when the application object is constructed, keeps the application
 * and its display in static fields, and shows that canvas each time the platform starts the
 * application. Other code reaches the application through instance, to open a URL with requestUrl
 * or to shut down with exitGame.
 */
package com.cytevan.jump.midlet;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.GameCanvas;
import unnamed.GameState;

public class StartMidlet extends MIDlet {
	public static Display display = null;
	public static StartMidlet instance = null;

	public StartMidlet() {
		GameState.canvas = new GameCanvas();
		instance = this;
		display = Display.getDisplay(this);
	}

	public void startApp()
			throws MIDletStateChangeException {
		display.setCurrent(GameState.canvas);
	}

	public void pauseApp() {
	}

	public void requestUrl(String url) {
		try {
			platformRequest(url);
			// Reached only when platformRequest returns without throwing; an exception skips it
			// and prints the trace.
			GameState.canvas.quit = true;
		} catch (Exception e1) {
			e1.printStackTrace();
		}
	}

	public void destroyApp(boolean unconditional)
			throws MIDletStateChangeException {

	}

	public static void exitGame() {
		try {
			instance.destroyApp(true);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		instance.notifyDestroyed();
		instance = null;
	}
}
