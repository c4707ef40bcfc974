/*
 * Extra data that travels with a queued event to its handler.
 */
package unnamed;

public class Context {
}
