/*
 * Supplies the application's canvas by creating a new GameScreen on each call.
 */
package gameApp;

import unnamed.GameScreen;
import unnamed.GameCanvas;

import util.LQMIDlet;

public class GameMIDlet extends LQMIDlet {
    public GameCanvas createCanvas() {
        return new GameScreen();
    }
}
