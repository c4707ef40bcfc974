/*
 * Base MIDlet that keeps a static reference to itself so static helpers can reach the display and
 * canvas. The first startApp reads the version and optional web link properties, asks the subclass
 * for a canvas, runs it on its own thread and shows it; later calls only set IS_START, which
 * destroyApp and a web request can clear.
 */
package util;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;

public abstract class LQMIDlet extends MIDlet {
	public static LQMIDlet instance;

	public static String Version = null;
	public static String UrlGmg = null;

	public static final String LINK_GMG = "URL_ECAP_GMG";

	public static boolean SUPPORT_GMG = false;

	public static Display display = null;

	public static boolean isVibrateEnabled = false;

	public static boolean IS_START = false;

	public static boolean isWebMustExit = false;

	private GameCanvas canvas = null;
	private boolean firstStart = true;

	/**
	 * Constructor MAIN CLASS
	 */
	public LQMIDlet() {
		instance = this;
	}

	public abstract GameCanvas createCanvas();

	public void startApp() {
		IS_START = true;
		if (firstStart) {
			display = Display.getDisplay(this);
			try {
				Version = getAppProperty("MIDlet-Version");
				if (Version == null) {
					Version = "1.0.0";
				}
				UrlGmg = getAppProperty(LINK_GMG);
				// The link is kept only if it is longer than four characters and contains "http:";
				// otherwise it and the support flag are cleared.
				if (UrlGmg != null && UrlGmg.length() > 4 && UrlGmg.indexOf("http:") >= 0) {
					SUPPORT_GMG = true;
				} else {
					UrlGmg = null;
					SUPPORT_GMG = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.canvas = createCanvas();
			new Thread(canvas).start();
			display.setCurrent(canvas);
			firstStart = false;
		}
	}

	public void pauseApp() {
	}

	public void destroyApp(boolean unconditional) {
		IS_START = false;
	}

	public static void WebRequest(String url) {
		try {
			if (url == null) {
				return;
			}
			// Resets the game controller, then opens the link on a separate thread so the caller
			// does not wait on platformRequest.
			instance.canvas.getGameController().resetState();
			UrlRequestThread urlRequestThread = new UrlRequestThread(url);
			urlRequestThread.start();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void vibrationSwitch() {
		isVibrateEnabled = !isVibrateEnabled;

		// Turning vibration on gives a 100 ms pulse as feedback.
		if (isVibrateEnabled)
			vibrate(100);
	}

	public static boolean isVibrateEnabled() {
		return isVibrateEnabled;
	}

	public static void vibrate(int millis) {
		if (!isVibrateEnabled())
			return;
		try {
			display.vibrate(millis);
		} catch (Exception e) {
		}
	}

	public static void exit() {
		instance.destroyApp(true);
		instance.notifyDestroyed();
		instance = null;
	}
}
