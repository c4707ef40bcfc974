/*
 * Drives the running program through Phone: after the player list appears, pressing '#' (key 35)
 * must not show the debug overlay while debug mode is off. With debug mode on and one error
 * logged, '#' must open an overlay showing that error, the error count, FPS and the other counters
 * over the screen, and a third press must hide it again.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

public class DebugOverlayTest {
    @Test
    public void theHashKeyTogglesTheDebugOverlayInDebugMode() throws Exception {
        start();
        waitFor("PLAYER 4");
        press(35);
        assertFalse(screen().contains("FPS : "));
        // Debug mode is switched on at run time, and the error is logged before the overlay opens,
        // so the overlay must read "errors: 1".
        GameCanvas.debugMode = true;
        DebugUtil.logError(new IllegalStateException("boom"), "canvas paint");
        press(35);
        String overlay = waitFor("errors: 1");
        assertTrue(overlay, overlay.contains("canvas paint: java.lang.IllegalStateException: boom\n")
                && overlay.contains("FPS : ") && overlay.contains("M: ") && overlay.contains("Face: ")
                && overlay.contains("t:") && overlay.contains("PLAYER 4"));
        press(35);
        Thread.sleep(200);
        assertFalse(screen().contains("FPS : "));
    }
}
