/*
 * Stand-in for the game's Live server, for running and testing the game on this machine. It is not
 * the real server: a small JDK-only HTTP server that keeps accounts, sessions and scores in memory
 * and computes each answer from what the game sent. The game reaches it as its HTTP proxy
 * (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT), so the URLs in the game stay as they are.
 *
 * Protocol, as NetworkTask and ProtocolClient speak it: the request body is a placeholder up to the
 * first '#', then #type#value pairs (9 command, 2 session, 3 client, 56 name, 57 password, 58 e-mail,
 * 51 score, 54 achievements, 55 saved game, 71 first place, 72 last place, 75 player name). The
 * answer is #7#CRC-32 of the rest, then #9#command and its pairs: 2 session, 3 client, 5 success,
 * 0 error ("1" session expired), 1 a message for the player, 6 the avatar's path. GET
 * /avatar/CLIENT.png answers that player's avatar picture.
 *
 * Run: java stubs/server/LiveServer.java PORT [SESSION_SECONDS]
 */
package server;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class LiveServer {
    private static final int PAGE = 20;

    static final class Account {
        String name;
        String password;
        String email;
        int clientId;
        String registered = LocalDate.now().toString();
        boolean uploaded;
        int score;
        String achievements = "";
        String gameState = "0";
        int uploads;
    }

    private final Map<String, Account> accounts = new HashMap<>();
    private final Map<Integer, Account> sessions = new HashMap<>();
    private final Map<Integer, Long> sessionTimes = new HashMap<>();
    private final Random random = new Random();
    private final long sessionMillis;
    private final HttpServer http;

    public LiveServer(int port, int sessionSeconds) throws IOException {
        this.sessionMillis = sessionSeconds * 1000L;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
    }

    public void start() {
        http.start();
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public static void main(String[] args) throws IOException {
        LiveServer server = new LiveServer(Integer.parseInt(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 600);
        server.start();
        System.out.println("Live server stand-in on 127.0.0.1:" + server.port());
    }

    private void serve(HttpExchange exchange) throws IOException {
        byte[] body;
        String type;
        String path = exchange.getRequestURI().getPath();
        if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/avatar/")) {
            Account account = byClient(Integer.parseInt(path.substring(8, path.length() - 4)));
            if (account == null) {
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
            }
            body = avatar(account);
            type = "image/png";
        } else {
            String request = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
            String answer;
            synchronized (this) {
                answer = answer(parse(request));
            }
            CRC32 crc = new CRC32();
            crc.update(answer.getBytes(StandardCharsets.ISO_8859_1));
            body = ("#7#" + crc.getValue() + answer).getBytes(StandardCharsets.ISO_8859_1);
            type = "text/plain";
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toByteArray();
    }

    /** The #type#value pairs after the placeholder; a later pair of the same type wins. */
    static Map<Integer, String> parse(String request) {
        Map<Integer, String> params = new HashMap<>();
        String[] parts = request.split("#", -1);
        for (int i = 1; i + 1 < parts.length; i += 2) {
            params.put(Integer.valueOf(parts[i]), parts[i + 1]);
        }
        return params;
    }

    private String answer(Map<Integer, String> request) {
        int command = Integer.parseInt(request.getOrDefault(9, "-1"));
        StringBuilder out = new StringBuilder("#9#").append(command);
        Account me = session(request.get(2));
        switch (command) {
            case 0: {
                Account account = accounts.get(key(request.get(56)));
                if (account == null || !account.password.equals(request.get(57))) {
                    pair(out, 1, "Wrong name or password.");
                } else {
                    logIn(out, account);
                }
                break;
            }
            case 3: {
                String name = request.getOrDefault(56, "");
                if (accounts.containsKey(key(name))) {
                    pair(out, 1, "The name " + name + " is taken already.");
                    break;
                }
                Account account = new Account();
                account.name = name;
                account.password = request.getOrDefault(57, "");
                account.email = request.getOrDefault(58, "");
                account.clientId = accounts.size() + 1;
                accounts.put(key(name), account);
                logIn(out, account);
                break;
            }
            case 4:
                if (me == null) {
                    pair(out, 0, "1");
                    break;
                }
                int score = Integer.parseInt(request.getOrDefault(51, "0"));
                me.uploads++;
                if (me.uploaded && me.score > score) {
                    pair(out, 5, "2");
                    pair(out, 55, me.gameState);
                } else {
                    me.uploaded = true;
                    me.score = score;
                    me.achievements = request.getOrDefault(54, "");
                    me.gameState = request.getOrDefault(55, "0");
                    pair(out, 5, "1");
                }
                break;
            case 1: {
                int first = Integer.parseInt(request.getOrDefault(71, "0"));
                ranking(out, first, Integer.parseInt(request.getOrDefault(72, "" + (first + PAGE))));
                pair(out, 5, "1");
                break;
            }
            case 2: {
                if (me == null) {
                    pair(out, 0, "1");
                    break;
                }
                int place = ranked().indexOf(me);
                int first = request.containsKey(71) ? Integer.parseInt(request.get(71)) - 1 : Math.max(0, place - 9);
                int last = request.containsKey(72) ? Integer.parseInt(request.get(72)) : first + PAGE;
                ranking(out, first, last);
                pair(out, 71, "" + first);
                if (place >= 0) {
                    pair(out, 73, "" + (place + 1));
                }
                pair(out, 5, "1");
                break;
            }
            case 5:
                if (me == null) {
                    pair(out, 0, "1");
                    break;
                }
                profile(out, me);
                break;
            case 6: {
                Account other = accounts.get(key(request.get(75)));
                if (other == null) {
                    pair(out, 1, "No player is called " + request.get(75) + ".");
                    break;
                }
                profile(out, other);
                break;
            }
            case 7: {
                Account account = accounts.get(key(request.get(56)));
                if (account == null) {
                    pair(out, 1, "No player is called " + request.get(56) + ".");
                } else {
                    int at = account.email.indexOf('@');
                    pair(out, 1, "The password of " + account.name + " was sent to " + account.email.charAt(0) + "***"
                            + (at < 0 ? "" : account.email.substring(at)) + ".");
                }
                break;
            }
            case 8:
                pair(out, 5, "1");
                break;
            case 10:
                if (me == null) {
                    pair(out, 0, "1");
                    break;
                }
                pair(out, 63, "0");
                pair(out, 74, "0");
                pair(out, 52, "0");
                break;
            default:
                pair(out, 0, "404");
                break;
        }
        return out.toString();
    }

    private static String key(String name) {
        return name == null ? "" : name.toLowerCase();
    }

    private static void pair(StringBuilder out, int type, String value) {
        out.append('#').append(type).append('#').append(value);
    }

    private Account session(String id) {
        Integer session = id == null ? null : Integer.valueOf(id);
        Long since = sessionTimes.get(session);
        if (since == null || System.currentTimeMillis() - since > sessionMillis) {
            sessions.remove(session);
            sessionTimes.remove(session);
            return null;
        }
        sessionTimes.put(session, System.currentTimeMillis());
        return sessions.get(session);
    }

    private void logIn(StringBuilder out, Account account) {
        int session = 1 + random.nextInt(Integer.MAX_VALUE - 1);
        sessions.put(session, account);
        sessionTimes.put(session, System.currentTimeMillis());
        pair(out, 2, "" + session);
        pair(out, 3, "" + account.clientId);
        pair(out, 5, "1");
    }

    private Account byClient(int clientId) {
        for (Account account : accounts.values()) {
            if (account.clientId == clientId) {
                return account;
            }
        }
        return null;
    }

    /** Players who uploaded a score, best first. */
    private List<Account> ranked() {
        List<Account> list = new ArrayList<>();
        for (Account account : accounts.values()) {
            if (account.uploaded) {
                list.add(account);
            }
        }
        list.sort((a, b) -> a.score != b.score ? b.score - a.score : a.name.compareToIgnoreCase(b.name));
        return list;
    }

    /** Places first (counted from 0) up to last, at most a page: the names, then the scores, then the total. */
    private void ranking(StringBuilder out, int first, int last) {
        List<Account> list = ranked();
        int end = Math.min(Math.min(last, first + PAGE), list.size());
        for (int i = Math.max(0, first); i < end; i++) {
            pair(out, 56, list.get(i).name);
        }
        for (int i = Math.max(0, first); i < end; i++) {
            pair(out, 51, "" + list.get(i).score);
        }
        pair(out, 69, "" + list.size());
    }

    private void profile(StringBuilder out, Account account) {
        List<Account> list = ranked();
        int place = list.indexOf(account);
        int unlocked = 0;
        for (char c : account.achievements.toCharArray()) {
            unlocked += c == '1' ? 1 : 0;
        }
        pair(out, 56, account.name);
        pair(out, 62, "Player " + account.clientId);
        pair(out, 66, "" + account.score);
        pair(out, 60, "" + account.uploads);
        pair(out, 61, "" + unlocked);
        pair(out, 64, account.registered);
        pair(out, 63, "0");
        pair(out, 67, place < 0 ? "-" : "" + (place + 1));
        pair(out, 69, "" + list.size());
        pair(out, 6, "/avatar/" + account.clientId + ".png");
    }

    /** A 48x48 picture in a colour of the player's name, with a lighter square inside. */
    private static byte[] avatar(Account account) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        Color color = new Color(0x404040 | (account.name.toLowerCase().hashCode() & 0xBFBFBF));
        g.setColor(color);
        g.fillRect(0, 0, 48, 48);
        g.setColor(color.brighter());
        g.fillRect(12, 12, 24, 24);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
