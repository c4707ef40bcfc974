package gameApp;

import unnamed.GameScreen;
import unnamed.Screen;

import util.LQMIDlet;

public class GameMIDlet extends LQMIDlet {
    public Screen createCanvas() {
        return new GameScreen();
    }
}
