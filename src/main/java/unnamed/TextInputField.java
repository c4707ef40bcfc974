/*
 * A text field typed on a phone keypad. A digit key cycles through its letters when pressed again
 * within a second (2: a b c 2, ... 7: p q r s 7, 9: w x y z 9, 1: . @ - _ 1, 0: 0); any other digit,
 * or the pause, starts the next character while the field has room. LEFT deletes the last
 * character; any other key ends the cycle. A password field shows a star for each character.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextInputField {
    /**
     * The index is the digit: KEY_LETTERS[2] is "abc2", and each entry ends with its own digit,
     * except the single "0".
     */
    private static final String[] KEY_LETTERS = {"0", ".@-_1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8",
            "wxyz9"};
    private static final long MULTI_TAP_MS = 1000L;

    public boolean focused;
    public int width;
    public int height;
    private final TextRenderer renderer;
    private final int maxLength;
    private final boolean password;
    private final StringBuffer text = new StringBuffer();
    /**
     * -1 means no cycle is open, so the next digit starts a new character.
     */
    private int lastKey = -1;
    private int tapCount;
    private long lastTapTime;
    private int backgroundColor;
    private int caretColor;
    private int focusedColor;
    private int frameColor;

    /**
     * The width fits visibleChars copies of the wide letter 'M' plus 4 pixels of padding on each
     * side; the height is the font height plus 6.
     */
    public TextInputField(TextRenderer renderer, int maxLength, int visibleChars, boolean password) {
        this.renderer = renderer;
        this.maxLength = maxLength;
        this.password = password;
        char[] sample = new char[visibleChars];
        for (int i = 0; i < visibleChars; i++) {
            sample[i] = 'M';
        }
        this.width = renderer.charsWidth(sample) + 8;
        this.height = renderer.getFontHeight() + 6;
    }

    public void setBackgroundColors(int background, int caret, int focusedBackground, int frame) {
        this.backgroundColor = background;
        this.caretColor = caret;
        this.focusedColor = focusedBackground;
        this.frameColor = frame;
    }

    public String getText() {
        return text.toString();
    }

    /**
     * digit picks the letter set and keyCode tells keys apart; 48..57 are the character codes of
     * '0'..'9', so the two must name the same key.
     */
    public void handleKey(char digit, int keyCode) {
        long now = System.currentTimeMillis();
        // For a non-digit key, -3 (LEFT in Input's map) deletes the last character, and every such
        // key closes the current cycle.
        if (keyCode < 48 || keyCode > 57) {
            if (keyCode == -3 && text.length() > 0) {
                text.setLength(text.length() - 1);
            }
            lastKey = -1;
            return;
        }
        String letters = KEY_LETTERS[digit - '0'];
        // The same key again within MULTI_TAP_MS replaces the last character with the next letter,
        // wrapping around: four quick presses of 2 show a, b, c, 2, and a fifth shows a again.
        if (keyCode == lastKey && now - lastTapTime < MULTI_TAP_MS && text.length() > 0) {
            tapCount = (tapCount + 1) % letters.length();
            text.setCharAt(text.length() - 1, letters.charAt(tapCount));
        } else if (text.length() < maxLength) {
            tapCount = 0;
            text.append(letters.charAt(0));
        } else {
            // A full field ignores the digit and closes the cycle, so the next press cannot change
            // the last character.
            lastKey = -1;
            return;
        }
        lastKey = keyCode;
        // Every tap restarts the one-second window, so a cycle lasts as long as the presses stay
        // less than a second apart.
        lastTapTime = now;
    }

    public void draw(Graphics g, int screenWidth, int y, int borderColor) {
        // The field is centred across screenWidth; only y is given by the caller.
        int x = (screenWidth - width) >> 1;
        DrawUtil.fillAligned(g, x, y, width, height, Graphics.TOP | Graphics.LEFT, focused ? focusedColor : backgroundColor,
                false);
        DrawUtil.strokeAligned(g, x, y, width, height, Graphics.TOP | Graphics.LEFT, focused ? borderColor : frameColor, 1);
        String shown = text.toString();
        if (password) {
            char[] stars = new char[shown.length()];
            for (int i = 0; i < stars.length; i++) {
                stars[i] = '*';
            }
            shown = new String(stars);
        }
        // Leading characters are dropped until the rest fits within the 4-pixel padding, so the
        // end of a long text, where the caret stands, stays in view.
        while (shown.length() > 0 && renderer.stringWidth(shown) > width - 8) {
            shown = shown.substring(1);
        }
        renderer.drawStyledChars(g, 0, shown.toCharArray(), x + 4, y + 3, Graphics.TOP | Graphics.LEFT);
        if (focused) {
            int caretX = x + 4 + renderer.stringWidth(shown);
            g.setColor(caretColor);
            g.fillRect(caretX, y + 3, 2, renderer.getFontHeight());
        }
    }

    public void drawButton(Graphics g, int x, int y, String label) {
        // The label is centred in a box of the field's own size whose top-left corner is x, y.
        renderer.drawStyledChars(g, 0, label.toCharArray(), x + (width >> 1), y + (height >> 1),
                Graphics.HCENTER | Graphics.VCENTER);
    }
}
