/*
 * Holds two footer labels, left and right, each with a light button frame sized to the text width
 * that Globals.yellowFont measures. layoutButtons must run before the setters or paint methods,
 * because leftButton and rightButton start null. setLeftLabel and setRightLabel copy text into
 * fixed 10-char buffers, measure it without drawing, and resize their frame to sit in the bottom
 * 10 px of the screen.
 */
import javax.microedition.lcdui.Graphics;

public abstract class TextPanel {
    private char[] leftText;
    private Frame  leftButton;
    private TextMetrics[] leftGlyphs;
    private byte   leftWidth;
    private char[] rightText;
    private Frame  rightButton;
    private TextMetrics[] rightGlyphs;
    private byte   rightWidth;

    public TextPanel() {
        leftText = new char[10];
        leftGlyphs = new TextMetrics[1];
        leftButton = null;
        rightText = new char[10];
        rightGlyphs = new TextMetrics[1];
        rightButton = null;
    }

    public final void paintLeft(Graphics g) {
        leftButton.paint(g);
        Rect clip = new Rect((short)0, (short)0, Globals.screenWidth, Globals.screenHeight);
        // x is half of leftWidth plus 1; for example, a width of 30 gives 15.
        Globals.yellowFont.drawText(g, leftText, (byte)0, (short)(leftWidth + 1 >> 1), (short)(Globals.screenHeight - 5), clip, (short)0, leftGlyphs);
    }

    public final void paintRight(Graphics g) {
        rightButton.paint(g);
        Rect clip = new Rect((short)0, (short)0, Globals.screenWidth, Globals.screenHeight);
        Globals.yellowFont.drawText(g, rightText, (byte)0, (short)(Globals.screenWidth - 4 - (rightWidth + 1 >> 1)), (short)(Globals.screenHeight - 5), clip, (short)0, rightGlyphs);
    }

    public final void layoutButtons() {
        leftWidth = 0;
        leftButton = new Frame(new Rect((short)0, (short)0, (short)10, (short)10), Globals.colorLight);
        leftButton.colorMode = 0;
        rightWidth = 0;
        rightButton = new Frame(new Rect((short)(Globals.screenWidth - 10), (short)0, (short)10, (short)10), Globals.colorLight);
        rightButton.colorMode = 0;
    }

    public final void setLeftLabel(char[] value) {
        // leftText has only 10 elements, so the label must fit in that buffer.
        Globals.copyChars(leftText, value);
        leftGlyphs[0] = null;
        Rect clip = new Rect((short)0, (short)0, Globals.screenWidth, Globals.screenHeight);
        // The measured width is cast to byte, so widths above 127 wrap around.
        leftWidth = (byte)Globals.yellowFont.layoutText(null, leftText, (byte)0, (short)10, (short)5, clip, (short)0, false).width;
        // The frame sits at the left edge, 4 px wider than the text and 10 px tall, on the bottom
        // row.
        leftButton.bounds = new Rect((short)0, (short)(Globals.screenHeight - 10), (short)(leftWidth + 4), (short)10);
    }

    public final void setRightLabel(char[] value) {
        Globals.copyChars(rightText, value);
        rightGlyphs[0] = null;
        Rect clip = new Rect((short)0, (short)0, Globals.screenWidth, Globals.screenHeight);
        rightWidth = (byte)Globals.yellowFont.layoutText(null, rightText, (byte)0, (short)(Globals.screenWidth - 5), (short)5, clip, (short)0, true).width;
        // The frame ends at the right screen edge. For example, on a 128 px screen a 30 px label
        // gives a frame at x 94 that is 34 px wide.
        rightButton.bounds = new Rect((short)(Globals.screenWidth - 4 - rightWidth), (short)(Globals.screenHeight - 10), (short)(rightWidth + 4), (short)10);
    }
}
