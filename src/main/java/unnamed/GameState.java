/*
 * A state of the game; its content is what the canvas's state manager gets in renderState.
 */
package unnamed;

public class GameState {
    private final Object content;

    public GameState(Object content) {
        this.content = content;
    }

    public final Object getContent() {
        return content;
    }
}
