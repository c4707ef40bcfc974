/*
 * Drawing helpers that place a rectangle by a Graphics anchor and then fill it or outline it, plus
 * a line across a fixed horizontal span. Each helper sets the clip to the shape it draws and
 * leaves it set, so callers must reset the clip before drawing anything else.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DrawUtil
{
    /**
     * Moves x,y from the anchor point to the top-left corner. TOP|LEFT and any anchor not listed
     * leave them unchanged. For example, VCENTER|HCENTER with x 100, y 50, w 40, h 21 becomes x
     * 80, y 40, because h>>1 is 10.
     */
    public static void fillAligned(final Graphics g, int x, int y, final int w, final int h, final int align, final int color, final boolean flag) {
        switch (align) {
            case Graphics.BOTTOM | Graphics.RIGHT: {
                x -= w;
                y -= h;
                break;
            }
            case Graphics.VCENTER | Graphics.RIGHT: {
                x -= w;
                y -= h >> 1;
                break;
            }
            case Graphics.TOP | Graphics.RIGHT: {
                x -= w;
                break;
            }
            case Graphics.BOTTOM | Graphics.HCENTER: {
                x -= w >> 1;
                y -= h;
                break;
            }
            case Graphics.VCENTER | Graphics.HCENTER: {
                x -= w >> 1;
                y -= h >> 1;
                break;
            }
            case Graphics.TOP | Graphics.HCENTER: {
                x -= w >> 1;
                break;
            }
            case Graphics.BOTTOM | Graphics.LEFT: {
                y -= h;
                break;
            }
            case Graphics.VCENTER | Graphics.LEFT: {
                y -= h >> 1;
                break;
            }
        }
        g.setClip(x, y, w, h);
        g.setColor(color);
        g.fillRect(x, y, w, h);
    }

    /**
     * Applies the same anchor shifts as fillAligned, then draws thickness nested outlines, each
     * inset by one more pixel. drawRect covers w+1 pixels, hence the -1: with w 10 and thickness 2
     * the rings span x..x+9 and x+1..x+8. A thickness of 0 draws nothing.
     */
    public static void strokeAligned(final Graphics g, int x, int y, int w, int h, final int align, final int color, final int thickness) {
        switch (align) {
            case Graphics.BOTTOM | Graphics.RIGHT: {
                x -= w;
                y -= h;
                break;
            }
            case Graphics.VCENTER | Graphics.RIGHT: {
                x -= w;
                y -= h >> 1;
                break;
            }
            case Graphics.TOP | Graphics.RIGHT: {
                x -= w;
                break;
            }
            case Graphics.BOTTOM | Graphics.HCENTER: {
                x -= w >> 1;
                y -= h;
                break;
            }
            case Graphics.VCENTER | Graphics.HCENTER: {
                x -= w >> 1;
                y -= h >> 1;
                break;
            }
            case Graphics.TOP | Graphics.HCENTER: {
                x -= w >> 1;
                break;
            }
            case Graphics.BOTTOM | Graphics.LEFT: {
                y -= h;
                break;
            }
            case Graphics.VCENTER | Graphics.LEFT: {
                y -= h >> 1;
                break;
            }
        }
        g.setClip(x, y, w, h);
        g.setColor(color);
        for (int i = 0; i < thickness; ++i) {
            g.drawRect(x + i, y + i, w - i * 2 - 1, h - i * 2 - 1);
        }
    }

    // 横线总是从 x=0 画到 x=352，x1 和 x2 不参与绘制
    public static void drawGuideLine(final Graphics g, final int x1, final int y1, final int x2, final int y2, final int color) {
        // The clip covers x 0 to 352 inclusive and the rows from y1 to y2 inclusive, so the whole
        // line fits inside it.
        g.setClip(0, Math.min(y1, y2), 353, Math.abs(y2 - y1) + 1);
        g.setColor(color);
        g.drawLine(0, y1, 352, y2);
    }
}
