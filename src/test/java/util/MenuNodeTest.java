/*
 * Exercises MenuNode's child list: adding, finding and selecting by id, stepping the selection
 * with and without wrap, and keeping a scroll window around the selection.
 */
package util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class MenuNodeTest {
    /**
     * Builds a root whose children have ids from 10 upward, so index i holds id 10 + i.
     */
    private static MenuNode menu(int size) {
        MenuNode root = new MenuNode(null, 0);
        int[] ids = new int[size];
        for (int i = 0; i < size; i++) {
            ids[i] = 10 + i;
        }
        root.addChildren(ids);
        return root;
    }

    @Test
    public void childrenAreFoundAndSelectedById() {
        MenuNode root = menu(3);
        MenuNode extra = root.addChild(42);
        assertEquals(4, root.getChildCount());
        assertSame(extra, root.findChild(42));
        assertNull(root.findChild(7));
        root.selectChildById(12);
        assertEquals(12, root.getSelectedChild().getNodeId());
        // An id that no child has leaves the selection at index 2.
        root.selectChildById(7);
        assertEquals(2, root.getSelectedIndex());
        root.clearChildren();
        assertEquals(0, root.getChildCount());
        assertEquals(0, root.getSelectedIndex());
    }

    @Test
    public void nextAndPreviousStopAtTheEndsOrWrap() {
        MenuNode root = menu(3);
        root.selectPrevious(false);
        assertEquals(0, root.getSelectedIndex());
        root.selectPrevious(true);
        assertEquals(2, root.getSelectedIndex());
        root.selectNext(false);
        assertEquals(2, root.getSelectedIndex());
        root.selectNext(true);
        assertEquals(0, root.getSelectedIndex());
        // Wrapping on a node without children only has to not throw.
        new MenuNode(null, 1).selectNext(true);
    }

    @Test
    public void scrollByKeepsTheSelectionInsideTheWindow() {
        MenuNode root = menu(10);
        // The return is the number of rows shown, at most the child count: a window of 12 over 10
        // children gives 10, a window of 4 gives 4.
        assertEquals(10, root.scrollBy(12));
        assertEquals(0, root.getOffset());
        root.setSelectedIndex((short) 6);
        assertEquals(4, root.scrollBy(4));
        // With 10 rows and a window of 4, offset 6 shows rows 6 to 9, the last full window;
        // selecting 9 keeps that offset, while selecting 2, above the window, moves the top up to
        // 2.
        assertEquals(6, root.getOffset());
        root.setSelectedIndex((short) 9);
        root.scrollBy(4);
        assertEquals(6, root.getOffset());
        root.setSelectedIndex((short) 2);
        root.scrollBy(4);
        assertEquals(2, root.getOffset());
        root.setSelectedIndex((short) 0);
        root.scrollBy(4);
        assertEquals(0, root.getOffset());
    }
}
