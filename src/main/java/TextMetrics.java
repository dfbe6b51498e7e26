import javax.microedition.lcdui.Image;

/**
 * Result of measuring or drawing text. MessageBox compares totalWidth with scrollOffset to decide
 * whether it can scroll.
 */
public final class TextMetrics {
    public short totalWidth;
    public Image icon;
    public short width;
    public short lineCount;
    public short scrollOffset;
}
