/*
 * Shows paging arrows and tracks the current page between 1 and maxPage. handleKey changes page,
 * paint picks one top and one bottom arrow sprite from it, and setBounds places the top and bottom
 * pairs, so it must run before the first paint.
 */
import javax.microedition.lcdui.Graphics;

public final class PageNavigator extends TextPanel {
    public Sprite[] arrows = new Sprite[4];
    public short maxPage;
    private short topX;
    private short bottomX;
    private short topY;
    private short bottomY;
    public short page;

    public PageNavigator() {
        for (short i = 0; i < 4; i++) {
            arrows[i] = new Sprite();
            arrows[i].load(true, 19, "/updown.png", i);
        }
    }

    public final void paint(Graphics g) {
        // Inner pages show sprites 0 and 2, the last page 1 and 2, and any other page, such as 1,
        // shows 0 and 3; with maxPage 1, page 1 counts as the last page.
        if (page > 1 && page < maxPage) {
            arrows[0].paint(g);
            arrows[2].paint(g);
            return;
        }
        if (page == maxPage) {
            arrows[1].paint(g);
            arrows[2].paint(g);
            return;
        }
        arrows[0].paint(g);
        arrows[3].paint(g);
    }

    /**
     * Key 2 raises page and key 3 lowers it, clamped to 1 and maxPage; other keys are ignored and
     * the result is always false.
     */
    public final boolean handleKey(byte key) {
        switch (key) {
            case 2:
                if (page < maxPage) {
                    page++;
                } else {
                    page = maxPage;
                }
                break;
            case 3:
                if (page > 1) {
                    page--;
                } else {
                    page = 1;
                }
                break;
        }
        return false;
    }

    /**
     * Sprites 0 and 1 share the top point and 2 and 3 the bottom point, since paint draws only one
     * of each pair.
     */
    public final void setBounds(short x1, short y1, short x2, short y2) {
        topX = x1;
        bottomX = x2;
        topY = y1;
        bottomY = y2;
        arrows[0].setPosition(topX, topY);
        arrows[1].setPosition(topX, topY);
        arrows[2].setPosition(bottomX, bottomY);
        arrows[3].setPosition(bottomX, bottomY);
    }
}
