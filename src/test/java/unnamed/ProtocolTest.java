/*
 * Drives ProtocolClient.run on the test thread against a local HttpServer set as the JVM's HTTP
 * proxy. Each test queues raw answers in replies, and the handler logs each request in requests.
 * The asserts then read NetworkTask's static state and ProtocolClient's parsed values. The client,
 * both lists and NetworkTask's fields are static and shared by all tests. In these tests getState
 * reads 2 after a handled answer, 4 while a retry is pending and -1 after a failure.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

/** NetworkTask through ProtocolClient, against an HTTP proxy that answers what each test lines up. */
public class ProtocolTest {
    /**
     * Every request the proxy receives, in arrival order; last() reads the newest.
     */
    private static final List<String> requests = new ArrayList<>();
    /**
     * Answers served first in, first out, one per request; each run that contacts the server needs
     * one queued beforehand, since poll answers null once the queue is empty.
     */
    private static final Deque<byte[]> replies = new ArrayDeque<>();
    /**
     * One client for every test, built with 147, which the login and upload requests carry after
     * #8#.
     */
    private static final ProtocolClient client = new ProtocolClient(147);

    @BeforeClass
    public static void startPhoneAndServer() throws Exception {
        Phone.start();
        // Port 0 picks a free port, and the single context on "/" answers every path.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // A GET carries its data in the URI, so the URI is logged; other requests log their
            // body, decoded as ISO-8859-1.
            requests.add(exchange.getRequestMethod().equals("GET") ? exchange.getRequestURI().toString()
                    : new String(exchange.getRequestBody().readAllBytes(), "ISO-8859-1"));
            byte[] reply = replies.poll();
            exchange.sendResponseHeaders(200, reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        // With the proxy set, requests for the base URL's host reach this server instead.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
        ProtocolClient.setBaseUrl("http://scores.example/status/live.php");
    }

    private static void reply(String answer) {
        replies.add(answer.getBytes());
    }

    /**
     * Prefixes #7# and the CRC32 of the answer's bytes, a form the client accepts; an answer with
     * any other number after #7# is refused.
     */
    private static String signed(String answer) {
        CRC32 crc = new CRC32();
        crc.update(answer.getBytes());
        return "#7#" + crc.getValue() + answer;
    }

    private static String last() {
        return requests.get(requests.size() - 1);
    }

    /**
     * Schedules the request set up by the preceding ProtocolClient call and performs it with one
     * run on this thread.
     */
    private static void send() {
        ProtocolClient.scheduleSend();
        client.run();
    }

    @Test
    public void aRequestCarriesSessionClientCommandAndParamsAndItsAnswerIsParsed() {
        // With both ids zero, the login request carries no session pairs; the answer's #2#77 and
        // #3#5 come back at the front of the next request.
        NetworkTask.sessionId = 0;
        NetworkTask.clientId = 0;
        reply(signed("#9#0#2#77#3#5#5#1#56#ann#66#1200"));
        ProtocolClient.sendLogin("ann", "pw");
        send();
        // The body starts with a fixed run of X characters, followed by the command, the
        // parameters and the client number.
        assertEquals("XXXXXXXXXXXXX#9#0#56#ann#57#pw#70#YOUR_GAME_ID#8#147", last());
        assertEquals(2, NetworkTask.getState());
        assertEquals("0", NetworkTask.serverCommand);
        // hasFlag(5) is true because the answer carried #5#1; the next answer lacks it, and the
        // flag is then false.
        assertTrue(ProtocolClient.isIdentified() && ProtocolClient.hasFlag(5));
        assertEquals("ann", ProtocolClient.findValue(56));
        assertEquals("1200", ProtocolClient.findValue(66));
        // findValue answers null for a key that the last answer did not carry.
        assertNull(ProtocolClient.findValue(60));

        reply("#9#5#56#ann");
        ProtocolClient.requestProfile();
        send();
        // The profile request repeats the #2# and #3# values from the login answer.
        assertEquals("XXXXXXXXXXXXX#12#en#2#77#3#5#9#5", last());
        assertFalse(ProtocolClient.hasFlag(5));
    }

    @Test
    public void aWrongChecksumIsRefusedAndRetriedUntilTheFifthFailureGivesUp() {
        // The signed answer succeeds first; the same request is then retried, each time met by a
        // wrong checksum.
        reply(signed("#9#8#5#1"));
        ProtocolClient.requestStatus();
        send();
        assertEquals(2, NetworkTask.getState());
        // Attempts 1 to 4 leave state 4 with a retry pending, so a bare run sends again; the fifth
        // gives up with state -1 and texts[83] as the error.
        for (int attempt = 1; attempt <= 5; attempt++) {
            reply("#7#12345#9#8#5#1");
            if (attempt == 1) {
                ProtocolClient.requestStatus();
                ProtocolClient.scheduleSend();
            }
            client.run();
            assertEquals("attempt " + attempt, attempt < 5 ? 4 : -1, NetworkTask.getState());
        }
        assertEquals(LiveScreen.texts[83], ProtocolClient.lastError);
        // The request of the last attempt ends with #9#8#4#0.
        assertTrue(last().endsWith("#9#8#4#0"));
    }

    @Test
    public void errorCodesExpireTheSessionFailOrAreIgnored() {
        // #0# carries an error code: 1 marks the session expired and still ends in state 2, and 2
        // fails with texts[94]. 404 is ignored, so the answer's other values still apply, and any
        // other text fails with that text as the error.
        reply("#9#4#0#1");
        ProtocolClient.requestProfile();
        send();
        assertTrue(NetworkTask.sessionExpired);
        assertEquals(2, NetworkTask.getState());
        assertEquals(LiveScreen.texts[23].toUpperCase() + ": " + LiveScreen.texts[93], ProtocolClient.lastError);

        reply("#9#4#0#2");
        ProtocolClient.requestProfile();
        send();
        assertEquals(-1, NetworkTask.getState());
        assertEquals(LiveScreen.texts[94], ProtocolClient.lastError);

        reply("#9#4#0#404#5#1");
        ProtocolClient.requestProfile();
        send();
        assertEquals(2, NetworkTask.getState());
        assertTrue(ProtocolClient.hasFlag(5) && !NetworkTask.sessionExpired);

        reply("#9#4#0#Closed for repairs");
        ProtocolClient.requestProfile();
        send();
        assertEquals(-1, NetworkTask.getState());
        assertEquals("Closed for repairs", ProtocolClient.lastError);
    }

    @Test
    public void anUploadSendsEachValueItIsGiven() {
        reply("#9#4#5#1");
        // Every argument appears in the request, though not in argument order: 450, 1500, 9999000,
        // lvl7, then 1010.
        ProtocolClient.submitScore(1500, 9999000, 450, "1010", "lvl7");
        send();
        assertTrue(last(), last().endsWith("#9#4#53#450#51#1500#52#9999000#55#lvl7#54#1010#8#147"));
    }

    @Test
    public void anAnswerLongerThanTheClientsTablesEndsInAnErrorNotABusyClient() {
        // A hundred repeated pairs are more than the client's tables hold, and the run must end in
        // state -1 rather than staying busy.
        reply("#9#1" + "#51#7".repeat(100));
        ProtocolClient.requestRanking(1, 20);
        send();
        assertEquals(-1, NetworkTask.getState());
    }

    @Test
    public void aServerMessageIsKeptForTheScreen() {
        // The text after #1# in this answer is kept as serverMessage.
        reply("#9#7#1#Look at your mail");
        ProtocolClient.recoverPassword("ann");
        send();
        assertTrue(ProtocolClient.hasServerMessage());
        assertEquals("Look at your mail", ProtocolClient.serverMessage);
    }

    @Test
    public void aSecondCommandInOneAnswerWaitsForTheNextRun() {
        // Two commands arrive in one answer. The first run parses only the first, and setting
        // state 1 lets the next run parse the second with no new answer queued.
        reply("#9#1#69#3#9#5#56#bo");
        ProtocolClient.requestRanking(1, 20);
        send();
        assertEquals("1", NetworkTask.serverCommand);
        assertEquals("3", ProtocolClient.findValue(69));
        assertNull(ProtocolClient.findValue(56));
        NetworkTask.setState((byte) 1);
        client.run();
        assertEquals("5", NetworkTask.serverCommand);
        assertEquals("bo", ProtocolClient.findValue(56));
        assertEquals(2, NetworkTask.getState());
    }

    @Test
    public void anImageRunDownloadsTheAnswersImagePath() throws Exception {
        // The answer's #6# value is kept as an image path. requestAvatar then fetches it with a
        // GET, which the proxy logs as an absolute URL.
        reply("#9#5#6#/avatar/9.png");
        ProtocolClient.requestProfile();
        send();
        assertTrue(ProtocolClient.hasImagePath());
        // A 20x10 PNG is served as the image bytes; getImage must decode it to width 20, and the
        // path is cleared once downloaded.
        java.awt.image.BufferedImage picture = new java.awt.image.BufferedImage(20, 10,
                java.awt.image.BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        replies.add(png.toByteArray());
        ProtocolClient.requestAvatar();
        client.run();
        assertEquals("http://server.example/avatar/9.png", last());
        assertEquals(2, NetworkTask.getState());
        assertNotNull(ProtocolClient.getImage());
        assertEquals(20, ProtocolClient.getImage().getWidth());
        assertFalse(ProtocolClient.hasImagePath());
    }
}
