/*
 * Checks the key mapping, text layout and the menu resources against the MIDlet started once by
 * GameDriver. keysBecomeTheGameActions and menuFileLoadsItsMenusAndMenuZeroDropsItsExtraEntry
 * build their objects inside GameDriver.onGame, so they run on the display's serial queue between
 * frames. The font and message box checks call the library directly on the test thread.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;

import org.junit.BeforeClass;
import org.junit.Test;

/** The key mapping, the bitmap font's layout, message box scrolling and the menu file. */
public class KeysAndTextTest {

    @BeforeClass
    public static void startMidlet() throws Exception {
        GameDriver.start();
    }

    @Test
    public void keysBecomeTheGameActions() throws Exception {
        final StringBuilder seen = new StringBuilder();
        final Screen recorder = new Screen() {
            public void handleKey(int key, boolean pressed) {
                if (pressed)
                    seen.append(Globals.keyToIndex(key)).append(' ');
            }

            public void handleDirection(int dx, int dy) {
                if (dx != 0 || dy != 0)
                    seen.append(dx).append(',').append(dy).append(' ');
            }

            public void paint(Graphics g) {}
            public boolean isRunning() { return true; }
            public void hide() {}
            public void setPaused(boolean paused) {}
            public void show() {}
        };
        // Each of the 17 codes yields exactly one record: '2', '8', '4', '6', -1 and -4 arrive as
        // direction pairs, and the other 11 arrive as indices. '5' and -5 both give 4, '0' gives
        // 14 and -6 and -7 give 12 and 13.
        String actions = GameDriver.onGame(() -> {
            MainCanvas game = MainCanvas.instance;
            // Building a second canvas may overwrite the static instance, so the running game's
            // canvas is put back before any key is sent. The test canvas only feeds the recorder.
            MainCanvas canvas = new MainCanvas();
            MainCanvas.instance = game;
            canvas.m_crnInput = recorder;
            for (int code : new int[] { '2', '8', '4', '6', -1, -4, '5', -5, '1', '3', '7', '9', '0', '*', '#', -6, -7 }) {
                canvas.keyPressed(code);
                canvas.keyReleased(code);
            }
            return seen.toString();
        });
        assertEquals("0,-1 0,1 -1,0 1,0 0,-1 1,0 4 4 5 6 7 8 14 10 9 12 13 ", actions);
    }

    /**
     * The graphics argument is null and the bounds are 14 px high, so only the returned metrics
     * are checked. skipLines rows are left out of the count.
     */
    private static TextMetrics measure(String text, int width, int skipLines) {
        return Globals.yellowFont.layoutText(null, text.toCharArray(), (byte) 1, (short) 0, (short) 0,
                new Rect(0, 0, width, 14), (short) skipLines, false);
    }

    @Test
    public void fontWrapsAtTheRightEdgeAndFindsTheOverflowRow() {
        // A glyph takes 3 px and 1 px of spacing, so five fit in 20 px and four in 18 px.
        TextMetrics five = measure("abcdefghij", 20, 0);
        assertEquals(10, five.charCount);
        assertEquals(2, five.rowCount);
        assertEquals("every row fits", five.rowCount, five.fittingRows);
        TextMetrics four = measure("abcdefghij", 18, 0);
        assertEquals(3, four.rowCount);
        assertTrue("the third 7 px row passes the 14 px bounds", four.fittingRows < four.rowCount);
        // A newline ends a row even with 100 px free. Skipping that first row leaves only "cd", so
        // charCount is 2.
        assertEquals(2, measure("ab\ncd", 100, 0).rowCount);
        assertEquals(2, measure("ab\ncd", 100, 1).charCount);
        TextMetrics title = Globals.titleFont.layoutText(null, "a_b|c".toCharArray(), (byte) 1, (short) 0, (short) 0,
                new Rect(0, 0, 200, 20), (short) 0, false);
        assertEquals("signs the title font lacks take a space", 5, title.charCount);
    }

    @Test
    public void messageBoxScrollsFromTheTopToTheLastPageOnly() {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < 30; i++)
            body.append("line ").append(i).append('\n');
        MessageBox box = new MessageBox("Title".toCharArray(), body.toString().toCharArray(), (short) 20, (short) 90);
        // Key 2 at the top leaves scrollPos at 0. Key 3 moves down, and 50 presses are more than
        // 30 lines need to reach the limit.
        box.handleKey((byte) 2);
        assertEquals((short) 0, GameDriver.get(box, "scrollPos"));
        for (int i = 0; i < 50; i++)
            box.handleKey((byte) 3);
        TextMetrics metrics = (TextMetrics) GameDriver.get(box, "bodyMetrics");
        short last = (Short) GameDriver.get(box, "scrollPos");
        assertTrue(last > 0 && last < 30);
        // The limit is the number of rows that do not fit, so the last page is shown full rather
        // than scrolled past.
        assertEquals(metrics.rowCount - metrics.fittingRows, last);
        box.handleKey((byte) 2);
        assertEquals((short) (last - 1), GameDriver.get(box, "scrollPos"));
        assertTrue(box.handleKey((byte) 12));
        assertFalse(box.handleKey((byte) 4));
    }

    @Test
    public void menuFileLoadsItsMenusAndMenuZeroDropsItsExtraEntry() throws Exception {
        MenuScreen menus = GameDriver.onGame(() -> new MenuScreen());
        assertEquals(4, menus.menus.length);
        // The action codes of each menu's entries, in order. An entry with action 5 opens the next
        // menu: entry 0 of menus 0 and 1. That entry's label must equal the title of menus[1] and
        // menus[2] respectively.
        byte[][] actions = { { 5, 4, 4, 3 }, { 5, 4, 2 }, { 8, 9, 10, 2 }, { 6, 7, 2 } };
        for (int m = 0; m < actions.length; m++) {
            assertArrayEquals(actions[m], menus.itemActions[m]);
            assertEquals(actions[m].length, menus.menus[m].size());
        }
        assertEquals("Help", menus.menus[0].getString(1));
        assertEquals("About", menus.menus[0].getString(2));
        ResourceReader reader = new ResourceReader("/menudetail.bin");
        int size = reader.countBytes();
        assertEquals(285, size);
        // countBytes reports the whole resource. Asking for one byte more than that returns false
        // instead of throwing.
        assertFalse("a read past the end fails", reader.readBytes(new byte[size + 1], size + 1));
        for (int m = 0; m < actions.length; m++)
            for (int i = 0; i < actions[m].length; i++)
                if (actions[m][i] == 5)
                    assertTrue(Globals.equalsChars(menus.itemLabels[m][i][0], menus.menus[m + 1].getTitle().toCharArray()));
    }
}
