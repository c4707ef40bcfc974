package unnamed;

public abstract class EventHandler {
	public static int faceCount;
	public static boolean initialized = false;

	protected Listener listener;

	/**
	 * Sets the listener of this handler.
	 *
	 * @param listener the listener instance
	 */
	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public abstract void onStop();

	public abstract void onStart();

	public abstract boolean process(Actor a, Trigger trigger, Context context);

	/**
	 * Processes the actor with its own trigger. Simply wraps the process
	 * method.
	 */
	public final boolean dispatch(Actor a, Context context) {
		return process(a, a.getTrigger(), context);
	}

	public abstract void handle(Object data);
}
