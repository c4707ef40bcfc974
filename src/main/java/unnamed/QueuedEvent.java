/*
 * One entry of an EventQueue: the actor, what triggered it and its context.
 */
package unnamed;

public final class QueuedEvent {
    public Actor actor;
    public Trigger trigger;
    public Context context;
}
