/*
 * Adds hana to a local LiveServer and gives slot 1 her name and password plus a saved score and
 * achievements string, then reloads the player list. Her profile must show 900, three
 * achievements, two uploads and her rank of 1 of 1. It must also draw a 48x48 image.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

public class MyProfileTest {
    @Test
    public void myProfileShowsTheServersDataAndAvatar() throws Exception {
        startOnline(600);
        player("hana", 300);
        LocalStorage.write("Live", new String[]{"p1", "u1"}, new String[]{"hana", "pw"});
        // The achievements string holds three 1s, matching the "Achievements 3" the profile must
        // show.
        LocalStorage.write("Game", new String[]{"score0", "achievements0"}, new String[]{"900", "1110000000"});
        reloadSlots();
        press(FIRE);
        waitFor("Welcome hana!");
        press(FIRE, FIRE);
        String profile = online("You are 1 of 1 players.");
        assertTrue(profile, profile.contains("MY PROFILE\n") && profile.contains("hana\n") && profile.contains("900\n")
                && profile.contains("Achievements\n3\n") && profile.contains("Uploads\n2\n"));
        Recorder recorder = new Recorder();
        display().paint(recorder);
        // Recorder keeps the size of each image drawn, so "48x48" shows the avatar image was
        // painted.
        assertTrue(recorder.images.toString(), recorder.images.contains("48x48"));
    }
}
