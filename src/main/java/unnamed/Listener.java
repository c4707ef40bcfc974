/*
 * Whoever an EventHandler works for; set with EventHandler.setListener.
 */
package unnamed;

public interface Listener {
}
