/*
 * Opens the help page from the fourth Live menu entry and scrolls it. Forty DOWN presses move the
 * first text line out of view and bring the last one in, and forty UP presses bring the first
 * back. The right soft key then returns to the Live menu.
 */
package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

public class HelpTest {
    @Test
    public void theHelpTextScrollsDownAndBackUp() throws Exception {
        start();
        chooseSlot(0);
        press(DOWN, DOWN, DOWN, FIRE);
        String top = waitFor("HELP");
        assertTrue(top, top.contains("Live keeps your scores"));
        assertFalse(top, top.contains("leave it with the right soft key."));
        for (int i = 0; i < 40; i++) {
            press(DOWN);
        }
        // After forty DOWN presses, the screen must show the closing line and no longer the
        // opening one.
        String bottom = screen();
        assertTrue(bottom, bottom.contains("leave it with the right soft key.") && !bottom.contains("Live keeps your scores"));
        for (int i = 0; i < 40; i++) {
            press(UP);
        }
        assertTrue(screen().contains("Live keeps your scores"));
        press(SOFT_RIGHT);
        assertTrue(waitFor("LIVE MENU"), true);
    }
}
