/*
 * Static screen settings and a frame counter. tickFrame adds one per call, and resetFrame sets the
 * count to zero and clears frameDirty.
 */
package unnamed;

public final class ScreenSize
{
    public static int width = 352;
    public static int height = 416;
    public static float scale = 2.0f;
    public static boolean altLayout = false;
    public static boolean autoScale = true;
    public static int frameCount;
    public static boolean frameDirty;

    public static void resetFrame() {
        ScreenSize.frameCount = 0;
        ScreenSize.frameDirty = false;
    }

    public static void tickFrame() {
        ++ScreenSize.frameCount;
    }
}
