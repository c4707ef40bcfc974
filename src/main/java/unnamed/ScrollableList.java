/*
 * The ranking table: one row a player with rank, name and score columns, of which as many are
 * shown as fit the height set with setSize. The first column holds consecutive ranks, so a row can
 * also be found by its place in the whole ranking: getRow(place - 1) and scrollTo(place).
 * moveUp and moveDown move the selection and answer true when it already stands at the top or
 * bottom row.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ScrollableList {
    public int selectedRow;
    public boolean focused;
    /**
     * The pixel height of the rows actually shown, visibleRows() times rowHeight: with height 100,
     * rowHeight 16 and 20 rows it is 6 * 16 = 96.
     */
    public int visibleHeight;
    private int x;
    private int y;
    private int width;
    private int height;
    /**
     * The index of the top shown row; showSelected moves it so that selectedRow stays on screen.
     */
    private int firstVisible;
    private int rowHeight = 16;
    private int[] columnWidths;
    private String[][] columns;
    private final TextRenderer renderer;

    public ScrollableList(int x, int y, int width, int height, TextRenderer renderer) {
        this.renderer = renderer;
        setPosition(x, y);
        setSize(width, height);
    }

    public void setData(String[] ranks, String[] names, String[] scores, int[] columnWidths, int rowHeight) {
        this.columns = new String[][]{ranks, names, scores};
        this.columnWidths = columnWidths;
        this.rowHeight = rowHeight;
        // visibleHeight is recomputed because both rowHeight and the row count may have changed.
        setSize(width, height);
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        this.visibleHeight = visibleRows() * rowHeight;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    private int visibleRows() {
        int rows = height / rowHeight;
        // Before setData there are no rows, so only the height limits the count; after it, a list
        // shorter than the box shows just its own rows.
        return columns == null ? rows : Math.min(rows, columns[0].length);
    }

    public String[] getRow(int place) {
        // The rank in the first row is parsed as a number: with ranks starting at 11, getRow(10)
        // gives 10 + 1 - 11 = row 0, the row ranked 11.
        int row = place + 1 - Integer.parseInt(columns[0][0]);
        return new String[]{columns[0][row], columns[1][row], columns[2][row]};
    }

    public void scrollTo(int place) {
        int row = place - Integer.parseInt(columns[0][0]);
        // The result is clamped to the list, so a place before or past the ranking selects the
        // first or last row; with ranks from 11, scrollTo(15) selects row 4.
        selectedRow = Math.max(0, Math.min(row, columns[0].length - 1));
        showSelected();
    }

    public boolean moveUp() {
        // At the top the selection stays where it is, and true tells the caller the edge was
        // reached.
        if (selectedRow == 0) {
            return true;
        }
        selectedRow--;
        showSelected();
        return false;
    }

    public boolean moveDown() {
        // columns must already be set by setData, as the last row index comes from the rank
        // column.
        if (selectedRow == columns[0].length - 1) {
            return true;
        }
        selectedRow++;
        showSelected();
        return false;
    }

    private void showSelected() {
        // Scrolling up puts the selected row at the top and scrolling down puts it at the bottom:
        // with 6 visible rows and selectedRow 9, firstVisible becomes 9 - 6 + 1 = 4.
        if (selectedRow < firstVisible) {
            firstVisible = selectedRow;
        } else if (selectedRow >= firstVisible + visibleRows()) {
            firstVisible = selectedRow - visibleRows() + 1;
        }
    }

    public void paint(Graphics g) {
        // Called again before drawing because setSize or setData may have changed the number of
        // visible rows since the last move.
        showSelected();
        // The rank column is at least as wide as "0000" in this font, after a 6-pixel left margin.
        int nameX = x + 6 + Math.max(columnWidths[0], renderer.stringWidth("0000"));
        int scoreX = nameX + columnWidths[1];
        for (int i = 0; i < visibleRows() && firstVisible + i < columns[0].length; i++) {
            int row = firstVisible + i;
            int rowY = y + i * rowHeight;
            // The focused selected row cycles through HIGHLIGHT_COLORS once per frame; the other
            // rows alternate between PALETTE entries 2 and 3 by even and odd index.
            int color = focused && row == selectedRow ? LiveScreen.HIGHLIGHT_COLORS[LiveScreen.frameCount
                    % LiveScreen.HIGHLIGHT_COLORS.length] : LiveScreen.PALETTE[row % 2 == 0 ? 2 : 3];
            DrawUtil.fillAligned(g, x, rowY, width, rowHeight, Graphics.TOP | Graphics.LEFT, color, false);
            // rowHeight >> 1 is half the row height; with VCENTER, TextRenderer centres each line
            // of text on this y.
            int textY = rowY + (rowHeight >> 1);
            renderer.drawStyledChars(g, 0, columns[0][row].toCharArray(), x + 6, textY, Graphics.VCENTER | Graphics.LEFT);
            renderer.drawStyledChars(g, 0, columns[1][row].toCharArray(), nameX, textY, Graphics.VCENTER | Graphics.LEFT);
            renderer.drawStyledChars(g, 0, columns[2][row].toCharArray(), scoreX, textY, Graphics.VCENTER | Graphics.LEFT);
        }
    }
}
