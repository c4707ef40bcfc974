/*
 * Checks the SoundPlayer behind the game canvas. The MIDI track plays, and after 3.5 s a different
 * Player is current. The music stops while another Displayable covers the canvas and starts again
 * when the canvas returns. While the music is toggled off, an END_OF_MEDIA event does not restart
 * it. The started helper polls the current Player for up to five seconds until one is STARTED.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Form;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Test;

import util.LQMIDlet;

public class MusicTest {
    private static Player started(SoundPlayer music) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            Player player = music.getCurrentPlayer();
            if (player != null && player.getState() == Player.STARTED) {
                return player;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("the music does not play");
    }

    @Test
    public void theTrackLoopsPausesWhileHiddenAndFollowsTheSwitch() throws Exception {
        GameCanvas canvas = start();
        SoundPlayer music = canvas.getPlayer();
        Player first = started(music);
        assertEquals("audio/midi", first.getContentType());
        // After 3.5 s of play, started must find a different Player object, which shows the track
        // is replayed with a new Player.
        Thread.sleep(3500);
        assertNotSame(first, started(music));

        // Making a Form current hides the canvas and stops the music; making the canvas current
        // again restarts it.
        LQMIDlet.display.setCurrent(new Form("call"));
        Thread.sleep(500);
        assertTrue(canvas.hidden);
        assertTrue(music.getCurrentPlayer().getState() != Player.STARTED);
        LQMIDlet.display.setCurrent(canvas);
        started(music);

        // With the music toggled off, an END_OF_MEDIA event passed to the canvas keeps that same
        // stopped Player current and starts nothing.
        music.toggleEnabled();
        Player stopped = music.getCurrentPlayer();
        assertTrue(stopped.getState() != Player.STARTED);
        canvas.playerUpdate(stopped, PlayerListener.END_OF_MEDIA, null);
        assertSame(stopped, music.getCurrentPlayer());
        assertTrue(stopped.getState() != Player.STARTED);
        music.toggleEnabled();
        Player again = started(music);
        // While playing, END_OF_MEDIA leaves the same Player current right after the call returns.
        canvas.playerUpdate(again, PlayerListener.END_OF_MEDIA, null);
        assertSame(again, music.getCurrentPlayer());
    }
}
