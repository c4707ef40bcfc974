/*
 * Logs in against a local LiveServer that holds dave. A wrong password brings the server's
 * refusal, and the retried form, with its password changed, logs dave in. Slot 2's form then
 * offers the same name but refuses it because slot 1 uses it. Slot 1's profile later ranks dave
 * first of one.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

public class LoginTest {
    @Test
    public void logInShowsTheServersRefusalKeepsNamesPerSlotAndReusesTheSavedPassword() throws Exception {
        // 600 is the server's session length in seconds, as Phone.startOnline passes it on.
        startOnline(600);
        player("dave", 700);
        chooseSlot(0);
        press(FIRE, FIRE);
        waitFor("Password");
        type("dave");
        press(DOWN);
        type("xx");
        press(SOFT_LEFT);
        String refused = online("Wrong name or password.");
        assertTrue(refused, refused.contains("Player Player 1"));
        press(FIRE, FIRE, FIRE);
        waitFor("Password");
        // The name typed in the first attempt is still in the form; only the password field is
        // edited before typing "pw".
        press(DOWN, LEFT, LEFT);
        type("pw");
        press(SOFT_LEFT);
        String menu = waitFor("MY PROFILE");
        assertTrue(menu, menu.contains("Player dave"));

        press(DOWN, DOWN, FIRE);
        chooseSlot(1);
        press(FIRE, FIRE);
        assertTrue(waitFor("Password").contains("dave\n"));
        press(SOFT_LEFT);
        assertTrue(waitFor("Another player slot already uses this name."), true);

        // The first FIRE says OK to the slot error, and the two right soft keys back out to the
        // Live menu before slot 1 is chosen again.
        press(FIRE, SOFT_RIGHT, SOFT_RIGHT);
        waitFor("LIVE MENU");
        press(DOWN, DOWN, FIRE);
        chooseSlot(0);
        // On slot 1's menu, a single FIRE opens the profile with no log-in form, so the saved name
        // and password are reused.
        press(FIRE);
        String profile = waitFor("You are 1 of 1 players.");
        assertTrue(profile, profile.contains("DAVE") || profile.contains("dave"));
    }
}
