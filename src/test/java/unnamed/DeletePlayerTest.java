/*
 * Seeds player 2's name in the "Live" store and a score of 400 for slot 1 in "Game", selects that
 * player, opens the profile and asks to delete it. The first confirmation is cancelled with the
 * right soft key, leaving the player in place; the second is accepted with the left soft key.
 * Afterwards the slot must be back to its default name, and the stored score must read "0".
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

public class DeletePlayerTest {
    @Test
    public void deletingAfterTheConfirmationResetsTheSlot() throws Exception {
        start();
        LocalStorage.write("Live", new String[]{"p2", "u2"}, new String[]{"gina", "pw"});
        // The score sits under "score1", because GameController keys its records by slot index and
        // the second player in the list is slot 1.
        LocalStorage.write("Game", new String[]{"score1"}, new String[]{"400"});
        reloadSlots();
        press(DOWN, FIRE);
        waitFor("Welcome gina!");
        press(FIRE);
        waitFor("MY PROFILE");
        press(DOWN, DOWN, DOWN, DOWN, DOWN, FIRE);
        waitFor("Delete this player from the phone?");
        press(SOFT_RIGHT);
        assertTrue(screen().contains("Player gina"));
        press(FIRE);
        waitFor("Delete this player from the phone?");
        press(SOFT_LEFT);
        String menu = waitFor("LOG IN OR REGISTER");
        assertTrue(menu, menu.contains("Player Player 2"));
        assertEquals("Player 2", LocalStorage.read("Live", new String[]{"p2"})[0]);
        assertEquals("0", LocalStorage.read("Game", new String[]{"score1"})[0]);
    }
}
