/*
 * Checks the online ranking of 45 seeded players: opening it starts one network worker, and paging
 * shows three pages with the right rows and arrows, while left on the first page and right on the
 * last change nothing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class RankingTest {
    @Test
    public void theGlobalRankingPagesThroughTheUploadedScores() throws Exception {
        startOnline(600);
        players(45);
        chooseSlot(0);
        press(DOWN, FIRE);
        waitFor("Internet");
        // Only this thread paints until the worker has sent the request. The capture's lock holds the
        // worker at its first line, a print, while the loading screen is painted twice: one worker may start.
        GameCanvas canvas = (GameCanvas) display().getCurrent();
        canvas.hidden = true;
        Thread.sleep(300);
        // The capture stays installed until the first page appears, so every trace line the worker
        // prints lands in printed.
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out, capture = new PrintStream(printed, true);
        System.setOut(capture);
        synchronized (capture) {
            canvas.keyPressed(FIRE);
            screen();
            screen();
        }
        // Waits up to 500 × 10 ms = 5 s while the task state is still 4.
        for (int i = 0; i < 500 && NetworkTask.getState() == 4; i++) {
            Thread.sleep(10);
        }
        canvas.hidden = false;
        String first = waitFor("showing 1-20 of 45 players");
        System.setOut(out);
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one counts
        // each marker, even one at the very end.
        assertEquals(1, printed.toString().split("enter thread netlive", -1).length - 1);
        // Rows read place, name, score: the expected rows run from p144 with 1440 at place 1 down
        // to p100 with 1000 at place 45.
        assertTrue(first, first.contains("1\np144\n1440\n") && !first.contains("<<"));
        press(LEFT);
        assertTrue(screen().contains("showing 1-20 of 45"));
        press(RIGHT);
        String second = waitFor("showing 21-40 of 45 players");
        assertTrue(second, second.contains("21\np124\n1240\n") && second.contains("<<") && second.contains(">>"));
        press(RIGHT);
        String last = waitFor("showing 41-60 of 45 players");
        assertTrue(last, last.contains("45\np100\n1000\n") && last.contains("46\n-\n-\n") && !last.contains(">>"));
        press(RIGHT);
        assertTrue(screen().contains("showing 41-60 of 45"));
        press(LEFT);
        assertTrue(waitFor("showing 21-40 of 45 players"), true);
    }
}
