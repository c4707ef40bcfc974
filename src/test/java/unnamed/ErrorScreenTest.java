/*
 * Points the JVM's HTTP proxy at a local port that refuses connections, then checks that choosing
 * the second Live menu entry ends on the cannot-be-reached error and that the right soft key
 * returns to the Live menu.
 */
package unnamed;

import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.net.ServerSocket;

import org.junit.Test;

public class ErrorScreenTest {
    @Test
    public void anUnreachableServerShowsTheErrorScreen() throws Exception {
        start();
        int closedPort;
        // Port 0 lets the system pick a free port, and closing the socket at once leaves that port
        // refusing connections.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(closedPort));
        chooseSlot(0);
        press(DOWN, FIRE);
        String error = online("ERROR");
        assertTrue(error, error.contains("The server cannot be reached. Please try again later."));
        press(SOFT_RIGHT);
        // waitFor throws an AssertionError when the text never appears, so that call does the
        // checking here.
        assertTrue(waitFor("LIVE MENU"), true);
    }
}
