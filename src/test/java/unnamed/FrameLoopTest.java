/*
 * Counts the frames the running loop paints by watching frameTimer.currentTime, then feeds a held
 * DOWN key to a fresh GameScreen: its first three paints drop the key and the fourth keeps it.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

public class FrameLoopTest {
    @Test
    public void theLoopKeepsPaintingAndANewCanvasDropsKeysHeldBeforeItsThirdPaint() throws Exception {
        GameCanvas canvas = start();
        long seen = canvas.frameTimer.currentTime;
        int paints = 0;
        // Each change of currentTime counts as one paint; sampling every 2 ms for 2 s, 10 to 80
        // paints means 5 to 40 per second.
        for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; Thread.sleep(2)) {
            if (canvas.frameTimer.currentTime != seen) {
                seen = canvas.frameTimer.currentTime;
                paints++;
            }
        }
        assertTrue("paints in 2 s: " + paints, paints >= 10 && paints <= 80);

        GameCanvas fresh = new GameScreen();
        for (int i = 0; i < 3; i++) {
            // keyPressed(-2) is sent before each paint, yet isPressed(2) stays false until the
            // fourth paint.
            Input.keyPressed(-2);
            Recorder recorder = new Recorder();
            fresh.paint(recorder);
            assertTrue(recorder.text.toString().contains("PLAYER 4"));
            assertFalse("paint " + i, Input.isPressed(2));
        }
        Input.keyPressed(-2);
        fresh.paint(new Recorder());
        assertTrue(Input.isPressed(2));
        // Input is static, so the key is released to keep it from staying held into later tests.
        Input.keyReleased(-2);
    }
}
