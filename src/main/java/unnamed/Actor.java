/*
 * Something that takes part in events. queued is set while an EventQueue holds it, and release()
 * clears it again when the queue lets it go.
 */
package unnamed;

public class Actor {
    public boolean queued;
    private final Trigger trigger;

    public Actor(Trigger trigger) {
        this.trigger = trigger;
    }

    public final Trigger getTrigger() {
        return trigger;
    }

    public void release() {
        queued = false;
    }
}
