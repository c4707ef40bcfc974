package unnamed;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import server.LiveServer;
import util.LQMIDlet;

/** Runs the MIDlet in MicroEmulator, headless, and works its keys and screen as a player would. */
final class Phone {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;
    static LiveServer server;

    /** Starts the game server stand-in as the JVM's HTTP proxy, then the MIDlet. */
    static GameCanvas startOnline(int sessionSeconds) throws Exception {
        server = new LiveServer(0, sessionSeconds);
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return start();
    }

    static GameCanvas start(String... options) throws Exception {
        List<String> args = new ArrayList<>(List.of("--usesystemclassloader", "--rms", "memory", "--resizableDevice", "352",
                "440"));
        args.addAll(List.of(options));
        args.add("gameApp.GameMIDlet");
        Headless.main(args.toArray(new String[0]));
        for (int i = 0; i < 100 && !(display().getCurrent() instanceof GameCanvas); i++) {
            Thread.sleep(100);
        }
        return (GameCanvas) display().getCurrent();
    }

    /** Sends one request of the game's protocol to the stand-in and answers its reply. */
    static String request(String pairs) throws Exception {
        java.net.HttpURLConnection connection = (java.net.HttpURLConnection) new java.net.URL(
                "http://scores.example/status/live.php").openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(("X" + pairs).getBytes("ISO-8859-1"));
        return new String(connection.getInputStream().readAllBytes(), "ISO-8859-1");
    }

    /** Registers a player on the stand-in and uploads a score for it. */
    static void player(String name, int score) throws Exception {
        String reply = request("#9#3#56#" + name + "#57#pw#58#" + name + "@mail.example");
        String session = reply.replaceAll(".*#9#3#2#(\\d+)#.*", "$1");
        request("#2#" + session + "#9#4#51#" + score + "#54#1100#55#level" + score);
    }

    /** Players p100, p101, ... with scores 1000, 1010, ... */
    static void players(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            player("p" + (100 + i), 1000 + 10 * i);
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(LQMIDlet.instance).getDisplayAccess();
    }

    static void press(int... keys) throws InterruptedException {
        for (int key : keys) {
            display().keyPressed(key);
            display().keyReleased(key);
            Thread.sleep(120);
        }
    }

    /** Types text on the keypad, each letter by as many presses of its key as it takes. */
    static void type(String text) throws InterruptedException {
        String[] keys = {"0", ".@-_1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9"};
        for (char c : text.toCharArray()) {
            for (int digit = 0; digit < keys.length; digit++) {
                int presses = keys[digit].indexOf(c) + 1;
                for (int i = 0; i < presses; i++) {
                    press(48 + digit);
                }
                if (presses > 0) {
                    press(-4);
                    break;
                }
            }
        }
    }

    /** From the player list: picks a slot, says OK to the welcome and answers the menu that follows. */
    static String chooseSlot(int slot) throws InterruptedException {
        waitFor("PLAYER 4");
        for (int i = 0; i < slot; i++) {
            press(DOWN);
        }
        press(FIRE);
        waitFor("Welcome");
        press(FIRE);
        return waitFor("LIVE MENU");
    }

    /** From the Live menu of a fresh slot: registers the player with the first request of the run. */
    static String register(String name, String password, String email) throws InterruptedException {
        press(FIRE, DOWN, FIRE);
        waitFor("E-mail");
        type(name);
        press(DOWN);
        type(password);
        press(DOWN);
        type(email);
        press(SOFT_LEFT);
        return online("ready to play online");
    }

    /** From the first player list: through slot 1's menu back to the list, read anew from the record store. */
    static String reloadSlots() throws InterruptedException {
        chooseSlot(0);
        press(DOWN, DOWN, FIRE);
        return waitFor("PLAYER 4");
    }

    /** Says OK to the warning that the first request shows, then waits for what follows. */
    static String online(String expected) throws InterruptedException {
        waitFor("Internet");
        press(FIRE);
        return waitFor(expected);
    }

    /** Paints the canvas once and answers the text it drew, one piece a line. */
    static String screen() {
        Recorder recorder = new Recorder();
        display().paint(recorder);
        return recorder.text.toString();
    }

    static String waitFor(String text) throws InterruptedException {
        String shown = "";
        for (int i = 0; i < 150; i++) {
            shown = screen();
            if (shown.contains(text)) {
                return shown;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("never shown: " + text + "\nlast screen:\n" + shown);
    }

    /** Graphics of a real off-screen image that also keeps the text drawn on it. */
    static final class Recorder extends Graphics {
        final Image image = Image.createImage(352, 440);
        final Graphics g = image.getGraphics();
        final StringBuilder text = new StringBuilder();
        final java.util.Set<String> images = new java.util.HashSet<>();
        int[] rgb;

        public void drawChars(char[] data, int offset, int length, int x, int y, int anchor) {
            text.append(data, offset, length).append('\n');
            g.drawChars(data, offset, length, x, y, anchor);
        }

        public void drawString(String s, int x, int y, int anchor) {
            text.append(s).append('\n');
            g.drawString(s, x, y, anchor);
        }

        public void setClip(int x, int y, int w, int h) { g.setClip(x, y, w, h); }
        public void clipRect(int x, int y, int w, int h) { g.clipRect(x, y, w, h); }
        public int getClipX() { return g.getClipX(); }
        public int getClipY() { return g.getClipY(); }
        public int getClipWidth() { return g.getClipWidth(); }
        public int getClipHeight() { return g.getClipHeight(); }
        public void setColor(int rgb) { g.setColor(rgb); }
        public void setColor(int r, int gr, int b) { g.setColor(r, gr, b); }
        public int getColor() { return g.getColor(); }
        public void setFont(Font font) { g.setFont(font); }
        public Font getFont() { return g.getFont(); }
        public void fillRect(int x, int y, int w, int h) { g.fillRect(x, y, w, h); }
        public void drawRect(int x, int y, int w, int h) { g.drawRect(x, y, w, h); }
        public void drawLine(int x1, int y1, int x2, int y2) { g.drawLine(x1, y1, x2, y2); }
        public void drawImage(Image img, int x, int y, int anchor) {
            images.add(img.getWidth() + "x" + img.getHeight());
            g.drawImage(img, x, y, anchor);
        }
        public void drawRGB(int[] rgb, int offset, int scan, int x, int y, int w, int h, boolean alpha) {
            this.rgb = rgb.clone();
            g.drawRGB(rgb, offset, scan, x, y, w, h, alpha);
        }
        public void translate(int x, int y) { g.translate(x, y); }
        public int getTranslateX() { return g.getTranslateX(); }
        public int getTranslateY() { return g.getTranslateY(); }
    }
}
