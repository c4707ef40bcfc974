/*
 * Holds pending actor events in nine ordered lists indexed by queue number, so they can be handed
 * to an EventHandler later, lowest queue first. enqueue and enqueueExisting mark the actor as
 * queued and clear idle; dispatchTo passes the events to the handler without removing them,
 * release calls release on each queued actor and empties the lists, and clearAll empties them
 * without releasing any actor.
 */
package unnamed;

public final class EventQueue {
	private static boolean dispatchAll = true;
	private util.ObjectList[] queues;
	public boolean idle = true;

	public EventQueue() {
		queues = new util.ObjectList[9];
		for (int i = 0; i < queues.length; i++) {
			queues[i] = new util.ObjectList();
		}
	}

	public final void clearAll() {
		for (int i = 0; i < 9; i++) {
			queues[i].removeAllElements();
		}
	}

	/**
	 * queueIndex must be 0 to 8; each call allocates a fresh event.
	 */
	public final void enqueue(int queueIndex, Actor source, Trigger trigger, Context context) {
		idle = false;
		QueuedEvent event = new QueuedEvent();
		source.queued = true;
		event.actor = source;
		event.context = context;
		event.trigger = trigger;
		queues[queueIndex].addElement(event);
	}

	/**
	 * Fills and appends the caller's event object instead of allocating a new one.
	 */
	public final void enqueueExisting(int queueIndex, QueuedEvent existingEvent, Actor source, Trigger trigger,
			Context context) {
		idle = false;
		source.queued = true;
		existingEvent.actor = source;
		existingEvent.context = context;
		existingEvent.trigger = trigger;
		queues[queueIndex].addElement(existingEvent);
	}

	public final void release() {
		idle = true;
		for (int i = 0; i < queues.length; i++) {
			for (int j = 0; j < queues[i].size(); j++) {
				QueuedEvent delayedEvent = (QueuedEvent) queues[i].elementAt(j);
				delayedEvent.actor.release();
			}
			queues[i].removeAllElements();
		}
	}

	public final void dispatchTo(EventHandler handler) {
		for (int i = 0; i < queues.length; i++) {
			// Queues 3 and 5 are skipped only while dispatchAll is false.
			if (!dispatchAll && (i == 3 || i == 5)) {
				continue;
			}
			for (int j = 0; j < queues[i].size(); j++) {
				QueuedEvent event = (QueuedEvent) queues[i].elementAt(j);
				handler.process(event.actor, event.trigger, event.context);
			}
		}
	}
}
