/*
 * Seeds slot 0 with a score and saved game, registers, and checks that the score reached the
 * ranking; then uploads a higher score and a newer game directly and expects the profile and the
 * slot to take them over.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

public class UploadScoreTest {
    @Test
    public void theSlotsProgressGoesUpAndNewerServerDataComesBack() throws Exception {
        startOnline(600);
        LocalStorage.write("Game", new String[]{"score0", "achievements0", "state0"}, new String[]{"1500", "1010000000", "lvl7"});
        chooseSlot(0);
        register("fern", "pw", "f@x.io");
        String ranking = request("#9#1#71#0#72#20");
        assertTrue(ranking, ranking.contains("#56#fern#51#1500#69#1"));

        String login = request("#9#0#56#fern#57#pw");
        // The regex keeps only the session id that follows #9#0#2# in the login answer.
        request("#2#" + login.replaceAll(".*#9#0#2#(\\d+)#.*", "$1") + "#9#4#51#2000#54#1111#55#lvl9");
        press(FIRE, FIRE);
        String profile = waitFor("You are 1 of 1 players.");
        assertTrue(profile, profile.contains("2000\n"));
        GameController controller = ((GameCanvas) display().getCurrent()).getGameController();
        // In LiveServer only an upload answer carries a saved game back, and only when the stored
        // 2000 beats the uploaded score, here the slot's 1500.
        assertEquals("lvl9", controller.getGameState());
        assertEquals("lvl9", LocalStorage.read("Game", new String[]{"state0"})[0]);
    }
}
