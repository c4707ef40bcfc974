/*
 * Walks the recover-password form for a seeded player and expects the server's answer, which masks
 * the e-mail as its first letter, three stars and the part from '@' on, before the live menu
 * returns.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

public class RecoverPasswordTest {
    @Test
    public void recoveringAsksForANameThenShowsTheServersAnswer() throws Exception {
        startOnline(600);
        player("erin", 10);
        chooseSlot(0);
        press(FIRE, FIRE, DOWN, DOWN);
        waitFor("Send my password");
        press(SOFT_LEFT);
        assertTrue(waitFor("Type the name whose password you want."), true);
        press(FIRE, UP, UP);
        type("erin");
        press(DOWN, DOWN, SOFT_LEFT);
        String answer = online("The password of erin was sent to e***@mail.example.");
        assertTrue(answer, answer.contains("LIVE MENU"));
    }
}
