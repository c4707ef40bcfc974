/*
 * Lets the session of a fresh registration lapse during a 1.5 s pause, then opens the profile and
 * expects the game to get a new session id by itself and show the menu without an error.
 */
package unnamed;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

public class SessionExpiryTest {
    @Test
    public void anExpiredSessionLogsInAgainByItself() throws Exception {
        startOnline(1);
        chooseSlot(0);
        register("ivan", "pw", "i@x.io");
        int firstSession = NetworkTask.sessionId;
        Thread.sleep(1500);
        press(FIRE, FIRE);
        waitFor("MY PROFILE");
        for (int i = 0; i < 50 && NetworkTask.sessionId == firstSession; i++) {
            Thread.sleep(100);
        }
        assertNotEquals(firstSession, NetworkTask.sessionId);
        String menu = waitFor("MY PROFILE");
        assertTrue(menu, !menu.contains("ERROR"));
    }
}
