/*
 * The start: the canvas with its fonts, its music and the GameController, which opens the Live
 * screen.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class GameScreen extends GameCanvas {
    public GameScreen() {
        TextRenderer font = new TextRenderer(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM),
                new int[]{0xFFFFFF, 0xFFCC33});
        TextRenderer dialogFont = new TextRenderer(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL),
                new int[]{0xFFFFFF, 0xFFCC33, 0xE8E8E8});
        player = new SoundPlayer(new String[]{"/res/music.mid"}, new int[][]{{0, 0, 0}}, new boolean[]{true}, true, this);
        player.play(0, 1);
        gameCore = new GameController(font, dialogFont, ScreenSize.width, ScreenSize.height);
    }
}
