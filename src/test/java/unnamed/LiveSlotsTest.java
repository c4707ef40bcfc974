/*
 * Checks that slot 2, never registered, opens the Live menu with its log-in entry. Then a name and
 * password are written into the Live record store, and the reloaded player list shows CAROL in the
 * third slot. Choosing that slot welcomes carol and opens the player menu with its profile and
 * delete entries.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

public class LiveSlotsTest {
    @Test
    public void aFreshSlotOpensTheLiveMenuAndARegisteredOneThePlayerMenu() throws Exception {
        start();
        String menu = chooseSlot(1);
        assertTrue(menu, menu.contains("Player Player 2") && menu.contains("LOG IN OR REGISTER"));

        LocalStorage.write("Live", new String[]{"p3", "u3"}, new String[]{"carol", "secret"});
        // The third Live menu entry leads back to the player list, which is read anew from the
        // record store.
        press(DOWN, DOWN, FIRE);
        String slots = waitFor("CAROL");
        assertTrue(slots, slots.contains("PLAYER 1\n") && slots.contains("CAROL\n"));
        press(DOWN, DOWN, FIRE);
        assertTrue(waitFor("Welcome carol!"), true);
        press(FIRE);
        String playerMenu = waitFor("MY PROFILE");
        assertTrue(playerMenu, playerMenu.contains("Player carol") && playerMenu.contains("DELETE PLAYER"));
    }
}
