/*
 * Checks FpsCounter timing: five ticks 50 ms apart must give a frame delta from 50 to under 100 ms
 * and an average above 5 and at most 20 fps. Time between pause and resume must not enter the next
 * delta.
 */
package unnamed;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FpsCounterTest {
    @Test
    public void ticksGiveTheRateAndAPauseDoesNotCountAsAFrame() throws Exception {
        FpsCounter counter = new FpsCounter();
        counter.resume();
        for (int i = 0; i < 5; i++) {
            Thread.sleep(50);
            counter.tick();
        }
        assertTrue("delta " + counter.frameDelta, counter.frameDelta >= 50 && counter.frameDelta < 100);
        assertTrue("average " + counter.getAverageFps(), counter.getAverageFps() > 5 && counter.getAverageFps() <= 20);

        counter.pause();
        // A 400 ms pause, if counted, would make the next delta about 400; the bound below 100
        // shows it is left out.
        Thread.sleep(400);
        counter.resume();
        counter.tick();
        assertTrue("delta after the pause " + counter.frameDelta, counter.frameDelta < 100);
    }
}
