/*
 * Unit-checks two Live widgets on a started phone. TextInputField builds text by multi-tap, with a
 * timeout, a length limit and masked drawing. ScrollableList keeps its selection inside its rows
 * and is looked up and scrolled by place. Both use one TextRenderer built once for the class.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

public class LiveRulesTest {
    private static TextRenderer renderer;

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start();
        renderer = new TextRenderer(Font.getDefaultFont(), new int[]{0xFFFFFF});
    }

    /**
     * Digit codes 48 to 57 go in as their own characters; every other code, such as the arrows,
     * goes in with 'z', so only the code tells those apart.
     */
    private static void keys(TextInputField field, int... codes) {
        for (int code : codes) {
            field.handleKey(code >= 48 && code <= 57 ? (char) code : 'z', code);
        }
    }

    @Test
    public void multiTapCyclesALettersKeyAndAnythingElseStartsTheNextLetter() throws Exception {
        TextInputField field = new TextInputField(renderer, 4, 12, true);
        // Six presses of 55 cycle through p, q, r, s, 7 and back to p; 50 twice gives b; -4 closes
        // that letter, so the next 50 starts a new a, giving "pba".
        keys(field, 55, 55, 55, 55, 55, 55, 50, 50, -4, 50);
        assertEquals("pba", field.getText());
        // After more than a second without keys, the same key starts a new letter instead of
        // cycling the last one, so 50 twice appends b.
        Thread.sleep(1100);
        keys(field, 50, 50);
        assertEquals("pbab", field.getText());
        keys(field, -4, 51, -3, -3);
        assertEquals("pb", field.getText());
        // 49 twice gives @ and 48 gives 0; the text then has four characters, and the two 57
        // presses add nothing.
        keys(field, 49, 49, -4, 48, 57, 57);
        assertEquals("pb@0", field.getText());
        Phone.Recorder recorder = new Phone.Recorder();
        // The field draws one asterisk per character in place of its text.
        field.draw(recorder, 352, 0, 0);
        assertEquals("****\n", recorder.text.toString());
    }

    @Test
    public void theRankingListStopsAtItsEdgesAndFindsRowsByPlace() {
        // Three columns with widths 25, 160 and 60 and a row height of 16; a list 48 pixels high
        // shows three of the four rows.
        ScrollableList list = new ScrollableList(0, 0, 352, 48, renderer);
        list.setData(new String[]{"21", "22", "23", "24"}, new String[]{"ann", "bo", "cy", "-"},
                new String[]{"90", "80", "70", "-"}, new int[]{25, 160, 60}, 16);
        assertEquals(48, list.visibleHeight);
        // moveUp and moveDown answer true when the selection is already at an edge. From row 0, up
        // answers true, three downs reach row 3 answering false, and a fourth down answers true
        // and stays on row 3.
        assertTrue(list.moveUp());
        assertFalse(list.moveDown());
        assertFalse(list.moveDown());
        assertFalse(list.moveDown());
        assertTrue(list.moveDown());
        assertEquals(3, list.selectedRow);
        Phone.Recorder recorder = new Phone.Recorder();
        // With row 3 selected, the view has scrolled past the first row, so "ann" is not drawn but
        // the last row and its dashes are.
        list.paint(recorder);
        assertFalse(recorder.text.toString().contains("ann"));
        assertTrue(recorder.text.toString().contains("24\n-\n-\n"));
        // getRow takes the place minus one: 21 returns the row whose first column is 22.
        assertArrayEquals(new String[]{"22", "bo", "80"}, list.getRow(21));
        // scrollTo selects the row of a place: 23 is row 2, and places before the first row or
        // after the last one clamp to rows 0 and 3.
        list.scrollTo(23);
        assertEquals(2, list.selectedRow);
        list.scrollTo(0);
        assertEquals(0, list.selectedRow);
        list.scrollTo(99);
        assertEquals(3, list.selectedRow);
    }
}
