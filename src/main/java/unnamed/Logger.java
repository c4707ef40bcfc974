/*
 * Writes a line of the network client's trace to the console.
 */
package unnamed;

public final class Logger {
    public static void log(String text) {
        System.out.println(text);
    }
}
