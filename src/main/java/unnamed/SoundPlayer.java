/*
 * Plays audio resources chosen by track index, where each trackConfig row holds a url index, an
 * index into mimeTypes and a flag whose value 1 makes the track silent. In single mode one Player
 * is rebuilt whenever a different track is requested; otherwise one prefetched Player is kept per
 * track. play records currentIndex and playState so toggleEnabled and replayCurrent can restart
 * the last track, and the static enabled and volume values are shared by every instance.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public class SoundPlayer {
	/**
	 * Global switch; play does nothing while it is false.
	 */
	private static boolean enabled = true;

	private String[] urls = null;
	private int[][] trackConfig = null;
	public boolean[] loopFlags = null;
	private static final String[] mimeTypes = new String[] {
			"audio/midi", "audio/amr", "audio/mmf", "audio/x-wav"
	};
	private Player[] players = null;
	private Player singlePlayer = null;
	private boolean singleMode = false;
	public int currentIndex = -1;
	private int playState = -1;
	private PlayerListener listener;
	/**
	 * Applied only when a player is loaded, so a change affects later loads.
	 */
	public static int volume = 50;
	public long lastPlayTime;

	public SoundPlayer(String[] urls, int[][] trackConfig, boolean[] loopFlags, boolean isSequential,
			PlayerListener listener) {
		this.urls = urls;
		this.trackConfig = trackConfig;
		this.loopFlags = loopFlags;
		this.listener = listener;
		this.singleMode = isSequential;
		this.singleMode = true;
		if (!singleMode) {
			initPlayers();
		}
	}

	private void initPlayers() {
		try {
			players = new Player[trackConfig.length];
			for (int i = 0; i < trackConfig.length; i++) {
				loadPlayer(trackConfig[i][0]);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates, realizes and prefetches a player for the track and sets its volume; a silent track
	 * or a missing resource returns before any player is touched. The stream is closed only after
	 * prefetch, and any failure is printed and swallowed.
	 */
	private void loadPlayer(int trackIndex) {
		try {
			if (trackConfig[trackIndex][2] == 1)
				return;

			InputStream src = getClass().getResourceAsStream(
					urls[trackConfig[trackIndex][0]]);
			if (src == null)
				return;

			if (!singleMode) {
				players[trackIndex] = Manager.createPlayer(src,
						mimeTypes[trackConfig[trackIndex][1]]);
				players[trackIndex].realize();
				players[trackIndex].prefetch();

				VolumeControl vc = (VolumeControl) players[trackIndex]
						.getControl("VolumeControl");
				vc.setLevel(volume);
			} else {
				singlePlayer = Manager.createPlayer(src,
						mimeTypes[trackConfig[trackIndex][1]]);
				singlePlayer.realize();
				singlePlayer.prefetch();

				VolumeControl vc = (VolumeControl) singlePlayer
						.getControl("VolumeControl");
				vc.setLevel(volume);

				// Register listener for sequential mode
				if (listener != null) {
					// Each new single player needs the listener again, because play closes the
					// previous one before loading.
					singlePlayer.addPlayerListener(listener);
				}
			}
			src.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final Player getCurrentPlayer() {
		if (currentIndex == -1)
			return null;
		// Returns null until a play call has completed.
		return singleMode ? singlePlayer : players[currentIndex];
	}

	public final void play(int trackIndex, int loopType) {
		try {
			if (!enabled)
				return;
			if (trackIndex == -1)
				return;
			if (trackConfig[trackIndex][2] == 1)
				return;
			if (!singleMode) {
				if (players[trackIndex] == null)
					return;

				// Only one track sounds at a time: the previous one is stopped before another
				// starts.
				if (trackIndex != currentIndex && currentIndex != -1) {
					stopPlayer(currentIndex);
				}

				if (players[trackIndex].getState() != Player.STARTED) {
					players[trackIndex].prefetch();
					if (players[trackIndex].getMediaTime() != 0) {
						players[trackIndex].setMediaTime(0);
					}
					// A loop count of 1 plays the track once; repeats go through replayCurrent.
					players[trackIndex].setLoopCount(1);
					players[trackIndex].start();
					lastPlayTime = System.currentTimeMillis();
				}
			} else {
				// A new player is needed when none exists or a different track than the last one
				// is asked for; releasePlayer stops and closes the old player first.
				boolean needNewPlayer = false;

				if (singlePlayer == null) {
					needNewPlayer = true;
				} else if (trackIndex != currentIndex && currentIndex != -1) {
					needNewPlayer = true;
				}

				if (needNewPlayer) {
					try {
						releasePlayer(trackIndex);
						loadPlayer(trackIndex);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				// If loading produced no player this call throws, and the outer catch leaves
				// currentIndex and playState unchanged.
				if (singlePlayer.getState() != Player.STARTED) {
					if (singlePlayer.getMediaTime() != 0) {
						singlePlayer.setMediaTime(0);
					}
					singlePlayer.setLoopCount(1);
					singlePlayer.start();
					lastPlayTime = System.currentTimeMillis();
					try {
						// Blocks the calling thread for one second after each start.
						Thread.sleep(1000);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			currentIndex = trackIndex;
			playState = 1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void stopCurrent() {
		stopPlayer(currentIndex);
	}

	private void stopPlayer(int trackIndex) {
		if (trackIndex == -1)
			return;

		try {
			if (trackConfig[trackIndex][2] == 1)
				return;

			if (singleMode) {
				if (singlePlayer == null)
					return;
				if (singlePlayer.getState() == Player.STARTED) {
					singlePlayer.stop();
				}
			} else {
				if (players == null)
					return;
				if (players[trackIndex] == null)
					return;
				if (players[trackIndex].getState() == Player.STARTED) {
					players[trackIndex].stop();
					// The stopped track is rewound so its next start begins at the beginning.
					players[trackIndex].setMediaTime(0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void toggleEnabled() {
		enabled = !enabled;
		if (!enabled) {
			stopCurrent();
		} else {
			// Turning sound back on restarts the last track; play ignores the call when
			// currentIndex is still -1.
			play(currentIndex, playState);
		}
	}

	public static void setEnabled(boolean enable) {
		enabled = enable;
	}

	public static boolean isEnabled() {
		return enabled;
	}

	private void releasePlayer(int trackIndex) {
		try {
			stopPlayer(trackIndex);

			if (!singleMode) {
				if (players[trackIndex] != null) {
					try {
						players[trackIndex].deallocate();
					} catch (Exception e) {
					}
					players[trackIndex].close();
					players[trackIndex] = null;
				}
			} else {
				if (singlePlayer == null)
					return;
				singlePlayer.deallocate();
				singlePlayer.close();
				singlePlayer = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final void releaseAll() {
		if (singleMode) {
			// In single mode the index only feeds the silent-track check in stopPlayer; the shared
			// player is released either way.
			releasePlayer(0);
		} else {
			for (int i = 0; i < trackConfig.length; i++) {
				releasePlayer(i);
			}
		}
	}

	public final void stop() {
		stopCurrent();
	}

	public final void replayCurrent() {
		try {
			// Waits one second, then replays the current track only if its loopFlags entry is set.
			Thread.sleep(1000);
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (currentIndex != -1 && loopFlags[currentIndex]) {
			play(currentIndex, playState);
		}
	}
}
