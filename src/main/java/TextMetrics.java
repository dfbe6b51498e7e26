import javax.microedition.lcdui.Image;

/**
 * Result of measuring or drawing text. MessageBox compares rowCount with fittingRows to decide
 * whether it can scroll.
 */
public final class TextMetrics {
    public short rowCount;
    public Image icon;
    public short width;
    public short charCount;
    public short fittingRows;
}
