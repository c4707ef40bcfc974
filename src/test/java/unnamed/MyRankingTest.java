/*
 * Adds 40 players scoring 1000 to 1390 and registers gust with a saved score of 1205. My ranking
 * must open on places 11 to 30 with gust's row selected. The left control leads to places 1 to 20
 * with the first row selected, and the right control returns to gust's page and row.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

public class MyRankingTest {
    @Test
    public void myRankingShowsThePageAroundThePlayerWithItsRowSelected() throws Exception {
        startOnline(600);
        players(40);
        LocalStorage.write("Game", new String[]{"score0"}, new String[]{"1205"});
        chooseSlot(0);
        register("gust", "pw", "g@x.io");
        press(FIRE, DOWN, FIRE);
        String page = waitFor("showing 11-30 of 41 players");
        // Nineteen players score above 1205 (1210 to 1390), so gust is place 20, and the page
        // shows that row.
        assertTrue(page, page.contains("20\ngust\n1205\n"));
        // pageStart is the page's first place, so 11 + 9 - 1 = 19 reads the row of place 20, the
        // one selected.
        assertEquals("gust", LiveScreen.rankingList.getRow(LiveScreen.pageStart + LiveScreen.rankingList.selectedRow - 1)[1]);

        for (int i = 0; i < 10; i++) {
            press(UP);
        }
        press(LEFT, FIRE);
        // The top page starts with p139, whose 1390 is the highest score.
        assertTrue(waitFor("showing 1-20 of 41 players").contains("1\np139\n1390\n"));
        assertEquals(0, LiveScreen.rankingList.selectedRow);
        for (int i = 0; i < 20; i++) {
            press(UP);
        }
        press(RIGHT, FIRE);
        waitFor("showing 11-30 of 41 players");
        assertEquals("gust", LiveScreen.rankingList.getRow(LiveScreen.pageStart + LiveScreen.rankingList.selectedRow - 1)[1]);
    }
}
