/*
 * Draws text in one lcdui Font. colors holds one colour a style: drawString, drawChars and the
 * wrapped and scrolled text use the style set last with setStyle, drawStyledChars names its own.
 * An anchor may hold VCENTER, which lcdui text does not take: the line is then centred on y. Text
 * is drawn with the clip reset to the whole screen, as DrawUtil leaves it on the last shape;
 * drawScrolling alone clips, to its width.
 * Wrapped text is laid out in the box x, y, width: LEFT, HCENTER and RIGHT place each line in the
 * box. drawScrolling keeps one marquee offset a slot, so a text too wide for its width moves along.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextRenderer {
    private final Font font;
    private final int[] colors;
    private int style;
    private final int[] marquee = new int[8];

    public TextRenderer(Font font, int[] colors) {
        this.font = font;
        this.colors = colors;
    }

    public int getFontHeight() {
        return font.getHeight();
    }

    public int getLineHeight() {
        return font.getHeight() + 2;
    }

    public int stringWidth(String text) {
        return font.stringWidth(text);
    }

    public int charsWidth(char[] chars) {
        return font.charsWidth(chars, 0, chars.length);
    }

    public void setStyle(int style) {
        this.style = style;
    }

    public void drawString(Graphics g, String text, int x, int y, int anchor) {
        drawChars(g, text.toCharArray(), x, y, anchor);
    }

    public void drawChars(Graphics g, char[] chars, int x, int y, int anchor) {
        drawStyledChars(g, style, chars, x, y, anchor);
    }

    public void drawStyledChars(Graphics g, int style, char[] chars, int x, int y, int anchor) {
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        draw(g, chars, 0, chars.length, x, y, anchor, colors[style]);
    }

    private void draw(Graphics g, char[] chars, int offset, int length, int x, int y, int anchor, int color) {
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= font.getHeight() >> 1;
            anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
        }
        if ((anchor & (Graphics.TOP | Graphics.BOTTOM | Graphics.BASELINE)) == 0) {
            anchor |= Graphics.TOP;
        }
        if ((anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) == 0) {
            anchor |= Graphics.LEFT;
        }
        g.setFont(font);
        g.setColor(color);
        g.drawChars(chars, offset, length, x, y, anchor);
    }

    public void drawScrolling(int slot, Graphics g, String text, int width, int x, int y, int anchor) {
        int textWidth = font.stringWidth(text);
        int top = (anchor & Graphics.VCENTER) != 0 ? y - (font.getHeight() >> 1) : y;
        int left = (anchor & Graphics.HCENTER) != 0 ? x - (width >> 1) : (anchor & Graphics.RIGHT) != 0 ? x - width : x;
        g.setClip(left, top, width, font.getHeight());
        if (textWidth <= width) {
            marquee[slot] = 0;
            draw(g, text.toCharArray(), 0, text.length(), x, y, anchor, colors[style]);
            return;
        }
        marquee[slot] = (marquee[slot] + 2) % (textWidth + (width >> 1));
        draw(g, text.toCharArray(), 0, text.length(), left - marquee[slot], y,
                (anchor & ~(Graphics.HCENTER | Graphics.RIGHT)) | Graphics.LEFT, colors[style]);
    }

    /** Splits chars into lines no wider than width, at spaces where it can; each line is int[]{start, length}. */
    public Object[] wrapLines(char[] chars, int width) {
        Vector lines = new Vector();
        int start = 0;
        while (start < chars.length) {
            int end = start;
            int lastSpace = -1;
            while (end < chars.length && chars[end] != '\n'
                    && font.charsWidth(chars, start, end - start + 1) <= width) {
                if (chars[end] == ' ') {
                    lastSpace = end;
                }
                end++;
            }
            if (end < chars.length && chars[end] != '\n' && lastSpace > start) {
                end = lastSpace;
            } else if (end == start && end < chars.length && chars[end] != '\n') {
                end++;
            }
            lines.addElement(new int[]{start, end - start});
            start = end < chars.length && (chars[end] == '\n' || chars[end] == ' ') ? end + 1 : end;
        }
        Object[] result = new Object[lines.size()];
        lines.copyInto(result);
        return result;
    }

    public Object[] wrap(String text, int width) {
        return wrapLines(text.toCharArray(), width);
    }

    public void drawWrappedString(Graphics g, String text, int x, int y, int width, int height, int anchor) {
        drawWrappedChars(g, text.toCharArray(), x, y, width, height, anchor);
    }

    public void drawWrappedChars(Graphics g, char[] chars, int x, int y, int width, int height, int anchor) {
        Object[] lines = wrapLines(chars, width);
        drawLines(g, chars, lines, 0, Math.min(lines.length, Math.max(1, height / getLineHeight())), x, y, width, anchor,
                style);
    }

    public void drawText(Graphics g, String text, int x, int y, int width, int height, int style) {
        char[] chars = text.toCharArray();
        Object[] lines = wrapLines(chars, width);
        drawLines(g, chars, lines, 0, lines.length, x, y, width, Graphics.TOP | Graphics.LEFT, style);
    }

    public void drawScrolled(Graphics g, char[] chars, Object[] lines, int x, int y, int width, int style, int first,
            int count) {
        drawLines(g, chars, lines, first, Math.min(count, lines.length - first), x, y, width, Graphics.TOP | Graphics.LEFT,
                style);
    }

    /**
     * Draws the wrapped text from line offset on, as many lines as fit in height, with a bar of
     * barWidth in barColor at the right when not all fit. Returns offset kept within its range.
     */
    public int drawScrolledText(Graphics g, char[] chars, int x, int y, int width, int height, int anchor, int offset,
            int barWidth, int barColor) {
        Object[] lines = wrapLines(chars, width - barWidth - 2);
        int perPage = Math.max(1, height / getLineHeight());
        int last = Math.max(0, lines.length - perPage);
        offset = Math.max(0, Math.min(offset, last));
        drawLines(g, chars, lines, offset, Math.min(perPage, lines.length - offset), x, y, width - barWidth - 2, anchor,
                style);
        if (last > 0) {
            int handle = Math.max(barWidth, height * perPage / lines.length);
            g.setColor(barColor);
            g.drawRect(x + width - barWidth, y, barWidth - 1, height - 1);
            g.fillRect(x + width - barWidth, y + (height - handle) * offset / last, barWidth, handle);
        }
        return offset;
    }

    private void drawLines(Graphics g, char[] chars, Object[] lines, int first, int count, int x, int y, int width,
            int anchor, int style) {
        int lineX = (anchor & Graphics.HCENTER) != 0 ? x + (width >> 1) : (anchor & Graphics.RIGHT) != 0 ? x + width : x;
        int lineAnchor = Graphics.TOP | (anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT));
        g.setClip(0, 0, ScreenSize.width, ScreenSize.height);
        for (int i = 0; i < count; i++) {
            int[] line = (int[]) lines[first + i];
            draw(g, chars, line[0], line[1], lineX, y + i * getLineHeight(), lineAnchor, colors[style]);
        }
    }
}
