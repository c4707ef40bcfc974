/*
 * Lays out wrapped text in a box and draws it, either whole when every line fits or as a page of
 * lines with a scroll bar. init computes the inner area and wraps the text once; each paint call
 * then reads keys 2 and 1 to move the page one line down or up before drawing, so scroll speed
 * follows the paint rate.
 */
package util;

import javax.microedition.lcdui.Graphics;

import unnamed.Input;
import unnamed.ScreenSize;
import unnamed.TextRenderer;

public final class ScrollText {
	private Object[] lines;
	private String text;
	private int linesPerPage;
	private int scrollPos;
	private int padding;
	private int lineCount;
	private int width, height;
	private int innerWidth, innerHeight;
	private int originX;
	public int originY;
	private TextRenderer renderer;
	private int style;

	public final void init(String text, int x, int y, int width, int height,
			int style, TextRenderer renderer) {
		this.text = text;
		this.style = style;
		this.renderer = renderer;
		this.originX = 5;
		this.originY = y;
		this.width = width;
		this.height = height;
		this.scrollPos = 0;

		int fontHeight = this.renderer.getLineHeight();
		// Example: a 176-wide screen and a 100-high box give padding 3 and an inner height of 94;
		// with 15-pixel lines that is six lines per page.
		this.padding = (ScreenSize.width <= 176 ? 3 : 10);
		this.innerWidth = this.width - 16; // Leave room for the scroll bar
		this.innerHeight = this.height - (this.padding << 1);
		this.lines = this.renderer.wrap(this.text, this.innerWidth);
		this.lineCount = this.lines.length;
		this.linesPerPage = this.innerHeight / fontHeight;

		if (this.lineCount <= this.linesPerPage) {
			// The wrapped lines are dropped when everything fits, because paint then draws the raw
			// text.
			this.lines = null;
		}
	}

	public final void paint(Graphics g) {
		int drawX = this.originX + ((this.width - this.innerWidth) >> 1);
		int drawY = this.originY + ((this.height - this.innerHeight) >> 1);

		if (this.lineCount <= this.linesPerPage) {
			renderer.drawText(g, text, drawX, drawY, innerWidth, innerHeight,
					style);
		} else {
			if (Input.isPressed(2)) {
				if (this.scrollPos + linesPerPage < this.lineCount) {
					this.scrollPos++;
				}
			} else if (Input.isPressed(1) && this.scrollPos > 0) {
				this.scrollPos--;
			}

			renderer.drawScrolled(g, text.toCharArray(), lines, drawX, drawY,
					innerWidth, style, scrollPos, linesPerPage);

			g.setClip(0, 0, ScreenSize.width, ScreenSize.height);

			int scrollBarHeight = this.innerHeight - 10;
			int scrollBarY = drawY + ((this.innerHeight - scrollBarHeight) >> 1);

			// Draw scroll bar background
			g.setColor(0x808080);
			g.drawLine(this.originX + this.width - 3, scrollBarY,
					this.originX + this.width - 3, scrollBarY + scrollBarHeight);

			// Draw scroll handle
			g.setColor(0xBCBCBC);
			// The divisor is positive because this branch runs only when lines exceed a page.
			// Example: a 90-pixel bar, 20 lines, 5 per page and scrollPos 15 give 89, which the
			// bottom clamp turns into 87.
			int handleOffset = ((this.scrollPos * scrollBarHeight)
					/ (this.lineCount - this.linesPerPage)) - 1;
			if (handleOffset < 0) {
				handleOffset = 0;
			} else if (handleOffset + 4 > scrollBarHeight) {
				handleOffset = scrollBarHeight - 3;
			}

			g.fillRect(this.originX + this.width - 5, scrollBarY + handleOffset, 4, 4);
		}
	}
}
