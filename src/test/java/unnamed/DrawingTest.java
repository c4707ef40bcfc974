/*
 * Checks the drawing helpers on offscreen images by reading back pixel colours at chosen points,
 * and checks drawn text through Phone.Recorder. Each test starts from a fresh white image or
 * recorder, so each coordinate follows from a shape's anchor and size. The phone is started once
 * for the whole class and then hidden behind a Form, so the canvas's frames leave alone the keys
 * the scroll test sets through Input.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import util.FadeImage;
import util.ScrollText;

public class DrawingTest {
    private static final int WHITE = 0xFFFFFF;

    @BeforeClass
    public static void startPhone() throws Exception {
        GameCanvas canvas = Phone.start();
        // The canvas clears the keys on its first frames; hidden, it leaves the keys set here alone.
        util.LQMIDlet.display.setCurrent(new javax.microedition.lcdui.Form("drawing"));
        // Waits up to five seconds, in 100 ms steps, for the canvas to report that it is hidden.
        for (int i = 0; i < 50 && !canvas.hidden; i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
    }

    private static Image canvas(int width, int height) {
        Image image = Image.createImage(width, height);
        Graphics g = image.getGraphics();
        g.setColor(WHITE);
        g.fillRect(0, 0, width, height);
        return image;
    }

    private static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB returns ARGB values; the mask drops the alpha so pixels compare with plain
        // 0xRRGGBB colours.
        return rgb[0] & 0xFFFFFF;
    }

    @Test
    public void drawUtilAnchorsFillsNestsOutlinesAndDrawsTheGuideLine() {
        Image image = canvas(400, 100);
        Graphics g = image.getGraphics();
        // A 40x21 box centred on 100,50 spans x 80..119 and y 50 - 10 = 40 to 60, so 79 and 61
        // fall outside it.
        DrawUtil.fillAligned(g, 100, 50, 40, 21, Graphics.VCENTER | Graphics.HCENTER, 0xFF0000, false);
        assertEquals(0xFF0000, pixel(image, 80, 40));
        assertEquals(0xFF0000, pixel(image, 119, 60));
        assertEquals(WHITE, pixel(image, 79, 40));
        assertEquals(WHITE, pixel(image, 80, 61));

        // A 2-pixel outline of a 10x10 box at 200,10: x 200, 201 and 209 are border, 202 is inside
        // and 210 lies past the right edge; with width 0 nothing is drawn.
        DrawUtil.strokeAligned(g, 200, 10, 10, 10, Graphics.TOP | Graphics.LEFT, 0x0000FF, 2);
        assertEquals(0x0000FF, pixel(image, 200, 15));
        assertEquals(0x0000FF, pixel(image, 201, 15));
        assertEquals(0x0000FF, pixel(image, 209, 15));
        assertEquals(WHITE, pixel(image, 202, 15));
        assertEquals(WHITE, pixel(image, 210, 15));
        DrawUtil.strokeAligned(g, 250, 10, 10, 10, Graphics.TOP | Graphics.LEFT, 0x0000FF, 0);
        assertEquals(WHITE, pixel(image, 250, 10));

        // The guide line is expected to cover row 80 from x 0 through 352 and stop before 353.
        DrawUtil.drawGuideLine(g, 100, 80, 120, 80, 0x00FF00);
        assertEquals(0x00FF00, pixel(image, 0, 80));
        assertEquals(0x00FF00, pixel(image, 352, 80));
        assertEquals(WHITE, pixel(image, 353, 80));
    }

    @Test
    public void scrollTextDrawsAShortTextWholeAndScrollsALongOneWithItsBar() {
        // One style, with colour 0, which is black.
        TextRenderer renderer = new TextRenderer(Font.getDefaultFont(), new int[]{0});
        ScrollText shortText = new ScrollText();
        // "one line" fits the 200x100 box, so the recorder gets it whole, once.
        shortText.init("one line", 0, 10, 200, 100, 0, renderer);
        Phone.Recorder recorder = new Phone.Recorder();
        shortText.paint(recorder);
        assertEquals("one line\n", recorder.text.toString());

        // Thirty lines exceed the 100-pixel height, so the first page starts with line0, lacks
        // line29, and shows the 0xBCBCBC scroll bar.
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 30; i++) {
            text.append("line").append(i).append('\n');
        }
        ScrollText longText = new ScrollText();
        longText.init(text.toString(), 0, 10, 200, 100, 0, renderer);
        // Clears any keys left from earlier, so the first paint stays on the first page.
        Input.reset();
        recorder = new Phone.Recorder();
        longText.paint(recorder);
        assertTrue(recorder.text.toString().startsWith("line0\n"));
        assertFalse(recorder.text.toString().contains("line29"));
        assertEquals(0xBCBCBC, pixel(recorder.image, 200, 25));

        // DOWN (-2) stays held in Input until keyReleased, so 40 paints scroll to line29, and the
        // bar handle is then checked near the bottom, at y 93.
        Input.keyPressed(-2);
        for (int i = 0; i < 40; i++) {
            recorder = new Phone.Recorder();
            longText.paint(recorder);
        }
        assertTrue(recorder.text.toString().endsWith("line29\n"));
        assertEquals(0xBCBCBC, pixel(recorder.image, 200, 93));
        Input.keyReleased(-2);
        // A single paint with UP (-1) held must already move the text off its last line.
        Input.keyPressed(-1);
        recorder = new Phone.Recorder();
        longText.paint(recorder);
        assertFalse(recorder.text.toString().endsWith("line29\n"));
        Input.keyReleased(-1);
    }

    @Test
    public void fadeImageFadesToItsEndsAndDrawsWithItsAlphaButMagenta() throws Exception {
        // The pixel array is private, so reflection sets its first pixel to magenta, which must be
        // drawn fully transparent.
        FadeImage fade = new FadeImage(0, 4, 4);
        java.lang.reflect.Field field = FadeImage.class.getDeclaredField("pixels");
        field.setAccessible(true);
        ((int[]) field.get(fade))[0] = 0xFF00FF;
        // After reset(100, 0, 255) and one fadeIn, the test expects magenta with alpha 0 and the
        // next pixel with alpha 0x64 (100); the third fadeIn answers true and leaves the image
        // fully opaque, 0xFF.
        fade.reset(100, 0, 255);
        assertFalse(fade.fadeIn());
        Phone.Recorder recorder = new Phone.Recorder();
        fade.drawClipped(recorder, 0, 0, 0);
        assertEquals(0x00FF00FF, recorder.rgb[0]);
        assertEquals(0x64000000, recorder.rgb[1]);
        assertFalse(fade.fadeIn());
        assertTrue(fade.fadeIn());
        assertTrue(fade.isFaded());
        fade.drawClipped(recorder, 0, 0, 0);
        assertEquals(0xFF000000, recorder.rgb[1]);

        // After reset(200, 0, 255), the second fadeOut answers true, and nothing is drawn then:
        // the recorder's rgb stays null.
        fade.reset(200, 0, 255);
        assertFalse(fade.fadeOut());
        assertTrue(fade.fadeOut());
        recorder = new Phone.Recorder();
        fade.drawClipped(recorder, 0, 0, 0);
        assertEquals(null, recorder.rgb);
    }

    @Test
    public void imageRegionsAnchorAndTiledFramesUseTheBorderOrAColour() {
        // A 20x10 picture whose left half is red and whose right half is blue.
        int[] halves = new int[20 * 10];
        for (int i = 0; i < halves.length; i++) {
            halves[i] = i % 20 < 10 ? 0xFFFF0000 : 0xFF0000FF;
        }
        Image picture = Image.createRGBImage(halves, 20, 10, false);
        Image image = canvas(200, 100);
        // The blue half, source x 10..19, anchored TOP|RIGHT at 100 covers x 90..99, so x 95 is
        // blue while 85 and 100 stay white; with anchor 0 the red half lands at 30..39, as with
        // top-left.
        FadeImage.drawImageRegion(image.getGraphics(), picture, 100, 50, 10, 0, 10, 10, Graphics.TOP | Graphics.RIGHT);
        assertEquals(0x0000FF, pixel(image, 95, 55));
        assertEquals(WHITE, pixel(image, 85, 55));
        assertEquals(WHITE, pixel(image, 100, 55));
        FadeImage.drawImageRegion(image.getGraphics(), picture, 30, 20, 0, 0, 10, 10, 0);
        assertEquals(0xFF0000, pixel(image, 35, 25));
        assertEquals(WHITE, pixel(image, 45, 25));

        // A 30x30 frame image: a red border 10 pixels wide around a green 10x10 centre.
        int[] framed = new int[30 * 30];
        for (int y = 0; y < 30; y++) {
            for (int x = 0; x < 30; x++) {
                framed[y * 30 + x] = x < 10 || x >= 20 || y < 10 || y >= 20 ? 0xFFFF0000 : 0xFF00FF00;
            }
        }
        image = canvas(200, 100);
        // Tiled into 50x40 at 10,10 (x 10..59, y 10..49), the corners must be red, the middle
        // green and x 61 untouched; with a null image the box is filled with the given colour.
        FadeImage.drawTiledFrame(image.getGraphics(), 0, Image.createRGBImage(framed, 30, 30, false), 10, 10, 50, 40);
        assertEquals(0xFF0000, pixel(image, 12, 12));
        assertEquals(0x00FF00, pixel(image, 35, 30));
        assertEquals(0xFF0000, pixel(image, 58, 48));
        assertEquals(WHITE, pixel(image, 61, 30));
        FadeImage.drawTiledFrame(image.getGraphics(), 0x123456, null, 100, 10, 20, 20);
        assertEquals(0x123456, pixel(image, 110, 20));
    }
}
