/*
 * What the canvas drives: it holds the Live screen and the chosen player slot's progress (score,
 * achievements and saved game state), which is kept per slot in the record store "Game".
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import util.LQMIDlet;

public final class GameController {
    private static final String STORE = "Game";
    private static final int ACHIEVEMENT_COUNT = 10;

    private final LiveScreen liveScreen;
    private int slot;
    private int score;
    private boolean[] achievements = new boolean[ACHIEVEMENT_COUNT];
    private String gameState = "0";
    private boolean leaving;

    public GameController(TextRenderer font, TextRenderer dialogFont, int width, int height) {
        liveScreen = new LiveScreen(this, font, dialogFont, height);
        liveScreen.mapKeys(-1, -2, -3, -4, -5, -6, -7, 50, 56, 52, 54);
        liveScreen.setScreenSize(width, height);
        liveScreen.start();
    }

    /** Ends the program in the frame after exitLive. */
    public void update() {
        if (leaving) {
            LQMIDlet.IS_START = false;
        }
    }

    public void render(Graphics g) {
        liveScreen.paint(g);
    }

    public void onKeyPressed(int keyCode) {
        liveScreen.keyPressed(keyCode);
    }

    public void onHide() {
        save();
    }

    /** Back to the player list, with no key left down. */
    public void resetState() {
        Input.reset();
        liveScreen.start();
    }

    public String getGameName() {
        String name = LQMIDlet.instance.getAppProperty("MIDlet-Name");
        return name == null ? "Game" : name;
    }

    public void selectPlayer(int index) {
        slot = index;
        String[] values = LocalStorage.read(STORE, keys());
        score = values[0] == null ? 0 : Integer.parseInt(values[0]);
        for (int i = 0; i < ACHIEVEMENT_COUNT; i++) {
            achievements[i] = values[1] != null && i < values[1].length() && values[1].charAt(i) == '1';
        }
        gameState = values[2] == null ? "0" : values[2];
        liveScreen.confirmSelection();
    }

    public void onPlayerReset() {
        score = 0;
        achievements = new boolean[ACHIEVEMENT_COUNT];
        gameState = "0";
        save();
    }

    public void exitLive() {
        leaving = true;
    }

    public String getScoreText() {
        return String.valueOf(score);
    }

    public boolean[] getAchievements() {
        return achievements;
    }

    public String getGameState() {
        return gameState;
    }

    /** The server's newer copy of this slot's saved game. */
    public void setServerData(String data) {
        gameState = data;
        save();
    }

    private String[] keys() {
        return new String[]{"score" + slot, "achievements" + slot, "state" + slot};
    }

    private void save() {
        StringBuffer unlocked = new StringBuffer();
        for (int i = 0; i < ACHIEVEMENT_COUNT; i++) {
            unlocked.append(achievements[i] ? '1' : '0');
        }
        LocalStorage.write(STORE, keys(), new String[]{String.valueOf(score), unlocked.toString(), gameState});
    }
}
