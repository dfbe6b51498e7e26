/*
 * Draws a title centred on the screen as a strip of three light frames: left filler, a segment
 * titleWidth wide under the text, and right filler, with two corner sprites between them. layout
 * stores topY and measures the text through setText, then places the sprites and segments from
 * titleWidth. Calling setText alone therefore changes the text but leaves the strip sized for the
 * old width.
 */
import javax.microedition.lcdui.Graphics;

public final class TitleBar extends TextPanel {
    private Sprite[] icons;
    private Frame[] segments;
    private char[] text;
    private short  topY;
    private short  titleWidth;

    public TitleBar(char[] value, short topY) {
        icons = new Sprite[2];
        segments = new Frame[3];
        layout(value, topY);
    }

    public final void paint(Graphics g) {
        segments[0].paint(g);
        segments[1].paint(g);
        segments[2].paint(g);
        icons[0].paint(g);
        icons[1].paint(g);
        Rect clip = new Rect((short)0, (short)0, Globals.screenWidth, Globals.screenHeight);
        // The text is centred at half the screen width and drawn 6 px below topY.
        Globals.titleFont.layoutText(g, text, (byte)0, (short)(Globals.screenWidth / 2), (short)(topY + 5 + 1), clip, (short)0, true);
    }

    public final void layout(char[] value, short topY) {
        this.topY = topY;
        text = null;
        for (int i = 0; i < 3; i++) {
            segments[i] = null;
        }
        setText(value);
        icons[0] = new Sprite();
        icons[0].load(true, (byte)16, "/titlecorner.png", (byte)0);
        // For example, with screenWidth 128, titleWidth 40 and an 8 px corner, the left corner
        // sits at 36, the text segment spans 44 to 84, and the right corner starts at 84.
        icons[0].setPosition((short)((Globals.screenWidth - titleWidth) / 2 - icons[0].frameWidth), (short)topY);
        icons[1] = new Sprite();
        // Uses the same sprite id 16 as the left corner but takes frame 1.
        icons[1].load(true, (byte)16, "", (byte)1);
        icons[1].setPosition((short)((Globals.screenWidth + titleWidth) / 2), (short)topY);
        segments[0] = new Frame(new Rect((short)0, (short)topY, (short)((Globals.screenWidth - titleWidth) / 2 - icons[0].frameWidth), (short)11),
                Globals.colorLight);
        segments[0].cornerMode = 2;
        segments[1] = new Frame(new Rect((short)((Globals.screenWidth - titleWidth) / 2), (short)topY, titleWidth, (short)11),
                Globals.colorLight);
        segments[1].cornerMode = 2;
        // In the example above, the right filler starts at 92 and is 44 - 8 + 1 = 37 px wide.
        segments[2] = new Frame(new Rect((short)((Globals.screenWidth + titleWidth) / 2 + icons[1].frameWidth), (short)topY,
                (short)((Globals.screenWidth - titleWidth) / 2 - icons[1].frameWidth + 1), (short)11), Globals.colorLight);
        segments[2].cornerMode = 2;
    }

    public final void setText(char[] value) {
        text = new char[Globals.lengthOf(value) + 1];
        Globals.copyChars(text, value);
        Rect clip = new Rect((short)0, (short)0, Globals.screenWidth, Globals.screenHeight);
        // The text is measured without drawing (null Graphics); only the width is kept, for
        // layout.
        titleWidth = Globals.titleFont.layoutText(null, text, (byte)0, (short)(Globals.screenWidth / 2), (short)(topY + 5), clip, (short)0, false).width;
    }
}
