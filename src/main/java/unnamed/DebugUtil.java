/*
 * Records the errors the canvas catches and draws them as the debug overlay's info panel.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Keeps the last four errors in a ring buffer, while errorCount counts every error ever logged and
 * so also tells which slot holds the oldest one.
 */
public final class DebugUtil {
    private static final String[] errors = new String[4];
    private static int errorCount;

    public static void logError(Throwable error, String where) {
        System.err.println(where + ": " + error);
        error.printStackTrace();
        // Slot errorCount % 4 overwrites the oldest entry once four are held: the fifth error
        // lands in slot 0, the sixth in slot 1.
        errors[errorCount % errors.length] = where + ": " + error;
        errorCount++;
    }

    public static void drawInfo(Graphics g, TextRenderer renderer) {
        int lineHeight = renderer.getLineHeight();
        int shown = Math.min(errorCount, errors.length);
        // The panel rises from the bottom by one line for each shown error, one more for the
        // header, and 4 pixels of margin.
        int top = ScreenSize.height - (shown + 1) * lineHeight - 4;
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        g.setColor(0);
        g.fillRect(0, top, ScreenSize.width, ScreenSize.height - top);
        renderer.drawString(g, "errors: " + errorCount, 2, top + 2, Graphics.TOP | Graphics.LEFT);
        for (int i = 0; i < shown; i++) {
            // Oldest first: with 6 errors logged, i = 0..3 reads slots 2, 3, 0, 1, which hold
            // errors three to six.
            String line = errors[(errorCount - shown + i) % errors.length];
            renderer.drawString(g, line, 2, top + 2 + (i + 1) * lineHeight, Graphics.TOP | Graphics.LEFT);
        }
    }
}
