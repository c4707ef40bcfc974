/*
 * With 25 players scoring 1000 to 1240, opens the ranking and pages right to places 21 to 40. A
 * row past the last player must report that it is empty. The second row, place 22, must open
 * P103's profile in an overlay, and FIRE must close it.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

public class PlayerProfileTest {
    @Test
    public void aRankingRowOpensThatPlayersProfileOnAnyPageAndAnEmptyRowSaysSo() throws Exception {
        startOnline(600);
        players(25);
        chooseSlot(0);
        press(DOWN, FIRE);
        online("showing 1-20");
        press(RIGHT);
        waitFor("showing 21-40");
        // Five DOWN presses select the sixth row, place 26, beyond the 25 players.
        press(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        assertTrue(waitFor("There is no player in this row."), true);
        // FIRE closes the message, and four UP presses go back to the second row, place 22, held
        // by p103, the fourth-lowest score.
        press(FIRE, UP, UP, UP, UP, FIRE);
        String overlay = waitFor("You are 22 of 25 players.");
        assertTrue(overlay, overlay.contains("P103\n") && overlay.contains("CLOSE"));
        press(FIRE);
        assertTrue(!screen().contains("CLOSE"));
    }
}
