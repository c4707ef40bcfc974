/*
 * Runs platformRequest off the caller's thread; when the platform reports the app must exit first,
 * records that and clears IS_START.
 */
package util;

import javax.microedition.io.ConnectionNotFoundException;

final class UrlRequestThread extends Thread {
	private final String url;

	UrlRequestThread(String url) {
		this.url = url;
	}

	public final void run() {
		try {
			LQMIDlet.isWebMustExit = LQMIDlet.instance.platformRequest(url);
			if (LQMIDlet.isWebMustExit) {
				LQMIDlet.IS_START = false;
			}
		} catch (ConnectionNotFoundException ex) {
			ex.printStackTrace();
		}
	}
}
