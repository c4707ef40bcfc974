/*
 * Starts the MIDlet and checks that its first screen lists the four player slots.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest {
    @Test
    public void theMidletOpensTheLivePlayerList() throws Exception {
        GameCanvas canvas = Phone.start();
        assertTrue(canvas instanceof GameScreen);
        String screen = Phone.waitFor("PLAYER 4");
        for (int slot = 1; slot <= 4; slot++) {
            // The newline after each number keeps "PLAYER 1" from matching inside a longer label.
            assertTrue(screen, screen.contains("PLAYER " + slot + "\n"));
        }
    }
}
