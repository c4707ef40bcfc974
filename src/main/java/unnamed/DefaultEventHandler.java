/*
 * The canvas's state manager. handle() keeps the last content and Graphics it was given, onStart and
 * onStop switch it on and off, and process() counts each event it takes while on in
 * EventHandler.faceCount.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DefaultEventHandler extends EventHandler {
    public Object content;
    public Graphics graphics;

    public void onStart() {
        initialized = true;
    }

    public void onStop() {
        initialized = false;
    }

    public boolean process(Actor a, Trigger trigger, Context context) {
        if (!initialized) {
            return false;
        }
        faceCount++;
        return true;
    }

    public void handle(Object data) {
        if (data instanceof Graphics) {
            graphics = (Graphics) data;
        } else {
            content = data;
        }
    }
}
