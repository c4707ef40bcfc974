/*
 * What set an Actor off. EventQueue and EventHandler pass it along with the actor.
 */
package unnamed;

public class Trigger {
}
