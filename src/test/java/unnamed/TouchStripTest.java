/*
 * Checks that pointer presses on the strip below the screen, from y 417 down, act as number keys
 * chosen by column, while presses higher up do nothing.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import org.junit.Test;

public class TouchStripTest {
    @Test
    public void pressesBelowTheScreenAreKeysOfTheirColumn() throws Exception {
        GameCanvas canvas = start();
        waitFor("PLAYER 4");
        display().pointerPressed(130, 300);
        display().pointerReleased(130, 300);
        Thread.sleep(200);
        assertFalse(screen().contains("Welcome"));
        display().pointerPressed(130, 430);
        display().pointerReleased(130, 430);
        assertTrue(waitFor("Welcome Player 1!"), true);
        press(FIRE);
        waitFor("LIVE MENU");

        // Pairs of x and expected key: ten 24-pixel columns from x 1 to 240 give 48 + (x - 1) /
        // 24, so 217 gives 216 / 24 = 9, which is 57, and x 0 or 241 gives no key.
        int[][] columns = {{1, 48}, {24, 48}, {25, 49}, {216, 56}, {217, 57}, {240, 57}, {241, 0}, {0, 0}};
        for (int[] column : columns) {
            canvas.pointerPressed(column[0], 417);
            assertEquals("x " + column[0], column[1], Input.pressedKey);
            canvas.pointerReleased(column[0], 417);
            assertEquals(0, Input.pressedKey);
        }
        canvas.pointerPressed(30, 416);
        assertEquals(0, Input.pressedKey);
    }
}
