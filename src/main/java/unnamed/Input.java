/*
 * The keypad as bit masks: 1 up, 2 down, 4 left, 8 right, 16 fire, 32 left soft key, 128 right
 * soft key, 2048 '*', 8192 '#'. The arrows and the digits 2, 4, 6, 8 and 5 share masks.
 * isPressed tells whether a key is held; isKeyPressed whether it went down since the update()
 * that opened this frame. pressedKey is the code of the key held last, 0 once it is released.
 */
package unnamed;

public final class Input {
    public static int pressedKey;
    private static int held;
    private static int latched;
    private static int edges;

    private static int maskOf(int keyCode) {
        switch (keyCode) {
            case -1:
            case 50:
                return 1;
            case -2:
            case 56:
                return 2;
            case -3:
            case 52:
                return 4;
            case -4:
            case 54:
                return 8;
            case -5:
            case 53:
                return 16;
            case -6:
                return 32;
            case -7:
                return 128;
            case 42:
                return 2048;
            case 35:
                return 8192;
            default:
                return 0;
        }
    }

    public static void keyPressed(int keyCode) {
        int mask = maskOf(keyCode);
        held |= mask;
        latched |= mask;
        pressedKey = keyCode;
    }

    public static void keyReleased(int keyCode) {
        held &= ~maskOf(keyCode);
        pressedKey = 0;
    }

    public static void update() {
        edges = latched;
        latched = 0;
    }

    public static void reset() {
        held = 0;
        latched = 0;
        edges = 0;
        pressedKey = 0;
    }

    public static boolean isKeyPressed(int mask) {
        return (edges & mask) != 0;
    }

    public static boolean isPressed(int mask) {
        return ((held | edges) & mask) != 0;
    }
}
