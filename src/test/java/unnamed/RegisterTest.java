/*
 * Fills the registration form in steps that trip its two checks, first empty fields and then the
 * name length, before a valid send stores the account in the Live record and puts it on the
 * ranking.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

public class RegisterTest {
    @Test
    public void registeringChecksTheFormThenStoresTheAccountInTheSlot() throws Exception {
        startOnline(600);
        chooseSlot(0);
        press(FIRE, DOWN, FIRE);
        waitFor("E-mail");
        type("bob");
        press(DOWN);
        type("pw");
        press(SOFT_LEFT);
        assertTrue(waitFor("Please fill in every field."), true);
        press(FIRE, DOWN);
        type("bob@x.io");
        press(SOFT_LEFT);
        assertTrue(waitFor("The name must have 4 to 10 letters."), true);
        // Typing appends, so "by" after "bob" gives "bobby", five letters; the password shows one
        // star per character.
        press(FIRE, UP, UP);
        type("by");
        String form = screen();
        assertTrue(form, form.contains("bobby\n") && form.contains("**\n") && form.contains("bob@x.io\n"));
        press(SOFT_LEFT);
        String done = online("Name (bobby) is ready to play online.");
        assertTrue(done, done.contains("MY PROFILE"));
        assertArrayEquals(new String[]{"bobby", "pw"}, LocalStorage.read("Live", new String[]{"p1", "u1"}));
        String ranking = request("#9#1#71#0#72#20");
        // With one ranked player, the names, then the scores, then the total give exactly
        // #56#bobby#51#0#69#1.
        assertTrue(ranking, ranking.contains("#56#bobby#51#0#69#1"));
    }
}
