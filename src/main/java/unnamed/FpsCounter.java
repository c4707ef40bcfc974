/*
 * Measures frame timing once per tick, keeping the last frame's rate and a running average over up
 * to 100 samples, and draws these with memory use and the face count in the bottom-right corner.
 * tick also zeroes EventHandler.faceCount, so the count shown is whatever was gathered since the
 * last tick. pause and resume bracket a suspension so the paused time is not reported as one long
 * frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class FpsCounter {
    private int averageFps = 0;
    private int fps = 0;

    private long lastFrameTime;
    public int frameDelta;
    public long currentTime;

    private int sampleCapacity = 100; // Maximum number of samples to store

    private int sampleIndex = 0;

    private long pauseOffset;
    private int[] samples = new int[sampleCapacity];
    private StringBuffer statsBuffer = new StringBuffer(100);

    public final void drawStats(Graphics g) {
        // Nothing is drawn until a tick has produced a non-zero rate.
        if (fps == 0)
            return;

        int lineHeight = g.getFont().getHeight();
        g.setColor(0xFFFFFF);
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);

        statsBuffer.setLength(0);
        statsBuffer.append("FPS : ");
        statsBuffer.append(fps);
        statsBuffer.append(" / ");
        statsBuffer.append(averageFps);
        int textY = ScreenSize.height - 30;
        g.drawString(statsBuffer.toString(), ScreenSize.width, textY,
                Graphics.RIGHT | Graphics.BOTTOM);

        int memoryY = textY - lineHeight;
        long freeMemory = Runtime.getRuntime().freeMemory();
        long totalMemory = Runtime.getRuntime().totalMemory();
        statsBuffer.setLength(0);
        statsBuffer.append("M: ");
        statsBuffer.append(freeMemory / 1000L);
        statsBuffer.append(" / ");
        statsBuffer.append(totalMemory / 1000L);
        g.drawString(statsBuffer.toString(), ScreenSize.width, memoryY,
                Graphics.RIGHT | Graphics.BOTTOM);

        int faceY = memoryY - lineHeight;
        statsBuffer.setLength(0);
        statsBuffer.append("Face: ");
        statsBuffer.append(EventHandler.faceCount);
        g.drawString(statsBuffer.toString(), ScreenSize.width, faceY,
                Graphics.RIGHT | Graphics.BOTTOM);
    }

    public final float getAverageFps() {
        return averageFps;
    }

    public final void resume() {
        // Example: a last frame at 1000 paused at 1030 stores 30; resuming at 5000 sets the last
        // frame to 4970, so a tick at 5010 reports a 40 ms delta.
        lastFrameTime = System.currentTimeMillis() - pauseOffset; // Restore the last frame
                                                       // time from the stored offset
    }

    public final void pause() {
        pauseOffset = System.currentTimeMillis() - lastFrameTime; // Store the
                                                           // time elapsed
                                                           // since the
                                                           // last frame
    }

    public final void tick() {
        EventHandler.faceCount = 0;
        currentTime = System.currentTimeMillis();
        frameDelta = (int) (currentTime - lastFrameTime);
        // A tick within the same millisecond returns without moving lastFrameTime, so that time is
        // counted by the next tick.
        if (frameDelta < 1)
            return;

        // Integer division: a 40 ms frame gives 25 fps, and a frame longer than 1000 ms gives 0,
        // which the loop leaves out of the sum but still counts in the divisor.
        fps = 1000 / frameDelta;
        lastFrameTime = currentTime;
        samples[sampleIndex] = fps;
        sampleIndex++;

        int totalFps = 0;
        for (int i = 0; i < sampleIndex; i++) {
            if (samples[i] != 0) {
                totalFps += samples[i];
            }
        }
        // Averages samples 0 to sampleIndex - 1; once the index wraps at 100, the next average
        // covers only the newest sample.
        averageFps = totalFps / sampleIndex;

        if (sampleIndex >= sampleCapacity) {
            sampleIndex = 0;
        }
    }
}
