/*
 * Checks that the right soft key on slot 1's Live menu ends the MIDlet, which clears IS_START and
 * LQMIDlet.instance, and that painting the old canvas afterwards draws no text.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static unnamed.Phone.*;

import org.junit.Test;

import util.LQMIDlet;

public class ExitTest {
    @Test
    public void leavingLiveEndsTheLoopAndTheMidletAndNothingIsDrawnAfter() throws Exception {
        GameCanvas canvas = start();
        chooseSlot(0);
        press(SOFT_RIGHT);
        // 50 polls of 100 ms wait at most about five seconds for the MIDlet to go.
        for (int i = 0; i < 50 && LQMIDlet.instance != null; i++) {
            Thread.sleep(100);
        }
        assertFalse(LQMIDlet.IS_START);
        assertNull(LQMIDlet.instance);
        Recorder recorder = new Recorder();
        canvas.paint(recorder);
        assertEquals("", recorder.text.toString());
    }
}
