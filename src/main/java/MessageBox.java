/*
 * Draws a framed, scrollable text box: an outer frame, an optional title strip, and a dark text
 * area whose body Globals.yellowFont lays out inside the area inset 5 px on each side and 3 px at
 * the top. setup builds the frames from topY and height and loads two arrow sprites. setBody
 * copies the text, resets scrolling and measures the text without drawing, using a null Graphics,
 * to fill bodyMetrics. handleKey and paint both use bodyMetrics to limit scrolling and to decide
 * which arrows show.
 */
import javax.microedition.lcdui.Graphics;

public final class MessageBox extends TextPanel {
    private char[] titleText;
    public Frame   frame;
    public Frame   titleBox;
    public Frame   textBox;
    private char[] bodyText;
    /**
     * The index of the first visible body row, kept between 0 and rowCount minus fittingRows by
     * handleKey.
     */
    private short  scrollPos;
    private TextMetrics bodyMetrics;
    private Sprite[] arrows;
    public short   topY;
    public short   height;
    private boolean titleLocked;

    public final void paint(Graphics g) {
        frame.paint(g);
        if (titleText != null)
            titleBox.paint(g);

        Rect box = titleBox.bounds;
        if (titleText != null)
            Globals.titleFont.layoutText(g, titleText, (byte)1, (short)(box.x + 5), (short)(box.y + 3), box, (short)0, true);
        else {
            // Without a title, everything below is drawn 11 px higher, and the clip is stretched
            // to the bottom of the translated screen so no text is cut off.
            g.translate(0, -11);
            g.setClip(0, 0, Globals.screenWidth, Globals.screenHeight - g.getTranslateY());
        }

        textBox.paint(g);
        // The same inset used in setup and setBody, so drawing matches the measured layout. For
        // example, on a 128 px screen the text box is 124 wide and the clip 114.
        Rect clip = new Rect(textBox.bounds);
        clip.x += 5;
        clip.width -= 10;
        clip.y += 3;
        clip.height -= 3;
        Globals.yellowFont.layoutText(g, bodyText, (byte)1, clip.x, clip.y, clip, scrollPos, true);

        if (titleText == null) {
            // Undoes the translation before the arrows are drawn, so the arrows keep their
            // screen-bottom positions.
            g.translate(0, -g.getTranslateY());
            g.setClip(0, 0, Globals.screenWidth, Globals.screenHeight);
        }

        if (scrollPos > 0) {
            arrows[0].paint(g);
        }
        // For example, with rowCount 8 and fittingRows 5, the down arrow shows while scrollPos is
        // 0, 1 or 2.
        if (bodyMetrics.rowCount > bodyMetrics.fittingRows && scrollPos + bodyMetrics.fittingRows < bodyMetrics.rowCount) {
            arrows[1].paint(g);
        }
    }

    public MessageBox(char[] title, char[] body, short topY, short height) {
        bodyMetrics = new TextMetrics();
        arrows = new Sprite[2];
        // Cleared before setup runs, so a non-null title passed to the constructor is accepted.
        titleLocked = false;
        setup(title, body, topY, height);
    }

    public final void setup(char[] title, char[] body, short topY, short height) {
        this.topY = topY;
        this.height = height;
        titleText = null;
        setTitle(title);
        bodyText = null;
        scrollPos = 0;
        frame = null;
        titleBox = null;
        textBox = null;
        // The outer frame height is height minus Globals.messageFrameInset; the title and text
        // boxes sit 2 px in from each side.
        frame = new Frame(new Rect((short)0, this.topY, Globals.screenWidth, (short)(this.height - Globals.messageFrameInset)),
                Globals.colorLight, (byte)0, (byte)2, (byte)2);
        titleBox = new Frame(new Rect((short)2, (short)(this.topY + Globals.messageTitleTop), (short)(Globals.screenWidth - 4), (short)13), Globals.colorLight);
        textBox = new Frame(new Rect((short)2, (short)(this.topY + Globals.messageTextTop), (short)(Globals.screenWidth - 4), (short)(this.height - Globals.messageTextInset)), Globals.colorDark);
        textBox.colorMode = 1;
        // Must follow the creation of textBox, because setBody reads textBox.bounds.
        setBody(body);
        arrows[0] = new Sprite();
        arrows[1] = new Sprite();
        arrows[0].load(true, (byte)19, "/updown.png", (byte)0);
        arrows[1].load(true, (byte)19, "/updown.png", (byte)2);
        // Both arrows sit at the bottom edge. The up arrow ends 1 px left of centre and the down
        // arrow starts 1 px right of it, using frames 0 and 2 of sprite 19.
        arrows[0].setPosition((short)((Globals.screenWidth >> 1) - arrows[0].frameWidth - 1), (short)(Globals.screenHeight - arrows[0].frameHeight));
        arrows[1].setPosition((short)((Globals.screenWidth >> 1) + 1), (short)(Globals.screenHeight - arrows[1].frameHeight));
        Rect clip = new Rect(textBox.bounds);
        clip.x += 5;
        clip.width -= 10;
        clip.y += 3;
        clip.height -= 3;
        bodyMetrics = Globals.yellowFont.layoutText(null, bodyText, (byte)1, clip.x, clip.y, clip, scrollPos, false);
    }

    /**
     * Key 2 scrolls up and stops at 0. Key 3 scrolls down while scrollPos + fittingRows <
     * rowCount. Only key 12 returns true.
     */
    public final boolean handleKey(byte key) {
        switch (key) {
            case 2:
                if (scrollPos > 0) scrollPos--;
                return false;
            case 3:
                if (scrollPos + bodyMetrics.fittingRows < bodyMetrics.rowCount) scrollPos++;
                return false;
            case 12:
                return true;
        }
        return false;
    }

    public final void setBody(char[] value) {
        // The text is copied into a fresh buffer, so later changes to the caller's array do not
        // affect the box.
        bodyText = new char[Globals.lengthOf(value) + 1];
        Globals.copyChars(bodyText, value);
        // Reset because the old position could lie past the end of shorter new text.
        scrollPos = 0;
        Rect clip = new Rect(textBox.bounds);
        clip.x += 5;
        clip.width -= 10;
        clip.y += 3;
        clip.height -= 3;
        bodyMetrics = Globals.yellowFont.layoutText(null, bodyText, (byte)1, clip.x, clip.y, clip, scrollPos, false);
    }

    public final void setTitle(char[] value) {
        // once a null title has been given, later titles are ignored
        if (value == null || titleLocked) {
            titleLocked = true;
            return;
        }
        titleText = new char[Globals.lengthOf(value) + 1];
        Globals.copyChars(titleText, value);
    }
}
