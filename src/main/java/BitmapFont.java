/*
 * Renders text with a bitmap font whose glyphs are split into groups, each backed by one sprite
 * sheet and a table of character codes, atlas offsets and advances that load reads from a
 * resource. layoutText walks the text character by character, maps each character to a group and
 * index, wraps rows at the right edge of a bounds rectangle, and either only measures or also
 * paints each glyph through its group sprite. drawText runs layoutText twice, once to size an
 * off-screen image and once to paint into it, then keeps that image in the caller's metrics slot
 * and blits it on later calls. measureWidth, alignX and alignY supply start positions for centred
 * (align 0) and left/top (align 1) text.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    /**
     * Per group and glyph, the offset passed to the group sprite's setClip along with the glyph's
     * advance; it is read as an unsigned byte, so it spans 0 to 255.
     */
    private short[][] glyphOffsets;
    /**
     * Character code of each glyph per group; measureWidth searches every group, while layoutText
     * searches only group 1 from index 6 on, and only in mode 6.
     */
    private byte[][] glyphChars;
    /**
     * Horizontal advance in pixels per glyph, used both to decide row wraps and to step the
     * cursor.
     */
    private byte[][] glyphAdvances;
    /**
     * One sprite per group; its frameHeight is the row step and its frameWidth is what a newline
     * adds to the measured width.
     */
    private Sprite[] glyphImages;
    private byte[] groupSizes;
    private byte groupCount;
    /**
     * Extra pixels added after each glyph in layoutText but never counted by measureWidth.
     */
    private byte letterSpacing;
    /**
     * Width used for spaces and for any character that has no glyph.
     */
    private byte spaceWidth;
    /**
     * 0 unless load saw resource id 15, which sets 6; both modes map letters and digits by direct
     * index, so the glyph tables must be stored in the order those branches expect.
     */
    private byte mode;

    public BitmapFont(int resId, String atlasPath, String fontData, byte kerning, byte gap) {
        load(resId, atlasPath, fontData, kerning, gap);
    }

    /**
     * Lays text out left to right inside bounds and paints glyphs only when draw is true and g
     * is non-null. In the result, charCount counts characters, rowCount counts rows, and
     * fittingRows is the first row that does not fit, or the row count if every row fits.
     */
    public final TextMetrics layoutText(Graphics g, char[] text, byte align, short startX, short startY,
                                        Rect bounds, short skipLines, boolean draw) {
        TextMetrics tm = new TextMetrics();

        int glyphGroup = 0;
        short glyphIdx = 0, cursorX, cursorY;
        boolean firstOnRow = true;
        // Hides a single glyph that lies above or below bounds; it is set back to true once that
        // glyph has been skipped.
        boolean visible = true;
        // Stops the loop once a glyph being drawn would pass the bottom edge.
        boolean overflow = false;

        String line = new String(text, 0, Globals.lengthOf(text));
        tm.rowCount = 0;
        tm.fittingRows = 0;
        tm.charCount = 0;
        tm.width = 0;

        boolean charFound = false;
        // The start position is aligned against the whole text, not just its first row.
        cursorX = alignX(align, startX, line);
        cursorY = alignY(align, startY, line);

        // Skip the first skipLines lines of the text
        int skipTo;
        // Each pass moves just past the next newline; for example skipLines 2 on "a\nb\nc" leaves
        // skipTo at 4 and chunk "c".
        if (skipLines > 0) {
            int nl = 0;
            for (int i = 0; i < skipLines; i++) {
                nl = line.indexOf('\n', nl);
                nl++;
            }
            skipTo = nl;
        } else {
            skipTo = 0;
        }

        String chunk = line.substring(skipTo);

        short cIdx;
        for (cIdx = 0; cIdx < chunk.length(); cIdx++) {
            char ch = chunk.charAt(cIdx);
            // Newlines and spaces bypass the glyph lookup and are handled by their own switch
            // cases, with group 0 supplying the newline's row step.
            if (ch == '\n' || ch == ' ') {
                charFound = true;
            }
            if (charFound) {
                glyphGroup = 0;
            } else {
                charFound = true;
                if (mode == 0) {
                    // Group 1 holds capitals, group 0 lower case and '-'
                    if (ch >= 'A' && ch <= 'Z') {
                        glyphGroup = 1;
                        glyphIdx = (short)(ch - 'A');
                    } else if (ch >= 'a' && ch <= 'z') {
                        glyphGroup = 0;
                        glyphIdx = (short)(ch - 'a');
                    } else if (ch == '-') {
                        glyphGroup = 0;
                        glyphIdx = 26;
                    } else {
                        // Any other character has no glyph and is advanced by spaceWidth in the
                        // else branch below.
                        charFound = false;
                    }
                } else if (mode == 6) {
                    // Group 0 holds lower case and '0'-'3', group 1 holds '4'-'9' followed by other symbols
                    if (ch >= 'a' && ch <= 'z') {
                        glyphGroup = 0;
                        glyphIdx = (short)(ch - 'a');
                    } else if (ch >= '0' && ch <= '3') {
                        glyphGroup = 0;
                        glyphIdx = (short)(26 + (ch - '0'));
                    } else if (ch >= '4' && ch <= '9') {
                        glyphGroup = 1;
                        glyphIdx = (short)(ch - '4');
                    } else {
                        // Symbols follow the six digits in group 1, so the search starts at index
                        // 6 and falls through to spaceWidth when nothing matches.
                        charFound = false;
                        glyphGroup = 1;
                        glyphIdx = 6;
                        while (glyphIdx < groupSizes[1]) {
                            if (glyphChars[1][glyphIdx] == ch) {
                                charFound = true;
                                break;
                            }
                            glyphIdx++;
                        }
                    }
                }
            }

            if (charFound) {
                switch (ch) {
                    case '\n':
                        // The new row restarts at bounds.x, cast to byte, so bounds.x must lie
                        // within -128 to 127; it is realigned against the remaining chunk.
                        cursorX = alignX(align, (byte) bounds.x, chunk);
                        cursorY += glyphImages[glyphGroup].frameHeight;
                        tm.charCount++;
                        // A newline adds a whole frame width to the measured width rather than an
                        // advance.
                        tm.width += glyphImages[glyphGroup].frameWidth;
                        tm.rowCount++;
                        break;
                    case ' ':
                        cursorX += spaceWidth;
                        tm.charCount++;
                        tm.width += spaceWidth;
                        break;
                    default:
                        // Wraps before the glyph when its advance would cross the right edge, e.g.
                        // bounds x 0 and width 50 with cursorX 46 and advance 5 gives 51 > 50.
                        if (cursorX + glyphAdvances[glyphGroup][glyphIdx] > bounds.x + bounds.width) {
                            cursorX = alignX(align, (byte) bounds.x, chunk);
                            cursorY += glyphImages[glyphGroup].frameHeight;
                            firstOnRow = false;
                            tm.rowCount++;
                        }
                        tm.charCount++;
                        tm.width += glyphAdvances[glyphGroup][glyphIdx];

                        if (cursorY < bounds.y) {
                            visible = false;
                        }
                        // A glyph whose bottom pixel lies below the last row of bounds does not
                        // fit; with bounds.y 0, height 14 and frameHeight 7, cursorY 8 gives 14 >
                        // 13.
                        if (cursorY + (glyphImages[glyphGroup].frameHeight - 1) > (bounds.y + bounds.height) - 1) {
                            if (tm.fittingRows == 0) {
                                tm.fittingRows = (short)(tm.rowCount - 1);
                            }
                            visible = false;
                            // When only measuring, layout runs past the bottom so charCount, width
                            // and rowCount cover the whole text.
                            if (draw) {
                                overflow = true;
                                break;
                            }
                        }

                        if (visible && draw && g != null) {
                            // While still on the first row at startY, y is realigned against the
                            // chunk rather than the full text.
                            if (firstOnRow && startY == cursorY) {
                                glyphImages[glyphGroup].setPosition(cursorX, alignY(align, startY, chunk));
                            } else {
                                glyphImages[glyphGroup].setPosition(cursorX, cursorY);
                            }
                            // setClip receives this glyph's advance and atlas offset before the
                            // group sprite paints.
                            glyphImages[glyphGroup].setClip((short) glyphAdvances[glyphGroup][glyphIdx], glyphOffsets[glyphGroup][glyphIdx]);
                            glyphImages[glyphGroup].paint(g);
                        } else {
                            // Reached for a hidden glyph or when not drawing; resetting here
                            // limits hiding to that one glyph.
                            visible = true;
                        }
                        cursorX = (short)(cursorX + (glyphAdvances[glyphGroup][glyphIdx] + letterSpacing));
                        tm.width += letterSpacing;
                        break;
                }
                charFound = false;
                if (overflow) {
                    break;
                }
            } else {
                // A character with no glyph advances like a space and still counts towards
                // charCount and width.
                cursorX = (short)(cursorX + spaceWidth);
                tm.charCount++;
                tm.width += spaceWidth;
            }
        }

        // A last row that does not end in a newline still counts, so "ab\ncd" gives rowCount 2
        // while "ab\n" gives 1.
        if (cIdx > 0 && chunk.charAt(cIdx - 1) != '\n') {
            tm.rowCount++;
        }
        if (tm.fittingRows == 0) {
            tm.fittingRows = tm.rowCount;
        }
        return tm;
    }

    public final void drawText(Graphics g, char[] text, byte align, short startX, short startY,
                               Rect bounds, short skipLines, TextMetrics[] metrics) {
        // The image is rebuilt only while metrics[0].icon is null, so changed text needs a fresh
        // or cleared slot.
        if (metrics[0] == null) {
            metrics[0] = new TextMetrics();
        }
        // Render the text once into a cached image
        if (metrics[0].icon == null) {
            // This first pass only measures, because draw is false. With empty text the width is
            // 0, which createImage rejects.
            metrics[0] = layoutText(g, text, align, startX, startY, bounds, skipLines, false);
            // The cached image is a fixed 7 pixels high regardless of getLineHeight.
            metrics[0].icon = Image.createImage(metrics[0].width, 7);
            Graphics offscreen = metrics[0].icon.getGraphics();
            offscreen.setColor(Globals.colorLight);
            offscreen.fillRect(0, 0, metrics[0].width, 7);
            // Zeroing bounds changes the caller's Rect, whose origin stays at 0,0 after the call;
            // the second pass lays out relative to the image.
            bounds.x = 0;
            bounds.y = 0;
            // Align 1 starts at the image's top-left corner; any centring is applied afterwards
            // when blitting.
            layoutText(offscreen, text, (byte) 1, (short) 0, (short) 0, bounds, skipLines, true);
        }
        if (align == 0) {
            // For example, a width of 40 at startX 100 is drawn at x 82.
            // The image is 7 pixels high, and y - 3 centres it on startY.
            g.drawImage(metrics[0].icon, startX - (metrics[0].width >> 1) + 2, startY - 3, Graphics.TOP | Graphics.LEFT);
        } else {
            // Any align other than 0 puts the image's left edge at startX.
            g.drawImage(metrics[0].icon, startX, startY - 3, Graphics.TOP | Graphics.LEFT);
        }
    }

    /**
     * Group 0's frame height serves as the height of every row.
     */
    public final byte getLineHeight() {
        return (byte) glyphImages[0].frameHeight;
    }

    /**
     * Looks each character up in every group in turn and adds its advance, or spaceWidth when none
     * matches; letterSpacing is not included. The total is held in a byte, so it wraps once it
     * passes 127.
     */
    public final byte measureWidth(String str) {
        boolean found = false;
        int gIdx = 0;
        int gGroup = 0;
        byte width = 0;
        for (int i = 0; i < str.length(); i++) {
            for (gGroup = 0; gGroup < groupCount; gGroup++) {
                for (gIdx = 0; gIdx < groupSizes[gGroup]; gIdx++) {
                    if (glyphChars[gGroup][gIdx] == str.charAt(i)) {
                        found = true;
                        break;
                    }
                }
                if (found) {
                    break;
                }
            }
            if (found) {
                width = (byte)(width + glyphAdvances[gGroup][gIdx]);
                found = false;
            } else {
                width = (byte)(width + spaceWidth);
            }
        }
        return width;
    }

    /**
     * Align 0 centres on startX using measureWidth, so width 30 at startX 64 gives 49; align 1 and
     * any other value leave startX unchanged.
     */
    public final short alignX(short align, short startX, String line) {
        short x = startX;
        switch (align) {
            case 0:
                x = (short)(startX - (measureWidth(line) >> 1));
                break;
            case 1:
                x = startX;
                break;
        }
        return x;
    }

    /**
     * Align 0 centres one line height on startY, so height 7 at startY 20 gives 17; other values
     * return startY.
     */
    public final short alignY(short align, short startY, String line) {
        short y = startY;
        switch (align) {
            case 0:
                y = (short)(startY - (getLineHeight() >> 1));
                break;
            case 1:
                y = startY;
                break;
        }
        return y;
    }

    /**
     * Reads the group count, then for each group a size byte followed by that many triples of
     * character byte, unsigned offset byte and advance byte, in that order.
     */
    private final void load(int resId, String atlasPath, String fontData, byte kerning, byte gap) {
        letterSpacing = kerning;
        spaceWidth = gap;
        glyphChars = null;
        glyphOffsets = null;
        glyphAdvances = null;

        ResourceReader reader = new ResourceReader(fontData);
        groupCount = reader.readByte();
        glyphChars = new byte[groupCount][];
        glyphOffsets = new short[groupCount][];
        glyphAdvances = new byte[groupCount][];
        groupSizes = new byte[groupCount];

        for (byte i = 0; i < groupCount; i++) {
            groupSizes[i] = reader.readByte();
            // Sizes are signed bytes, so a group holds at most 127 glyphs.
            glyphChars[i] = new byte[groupSizes[i]];
            glyphOffsets[i] = new short[groupSizes[i]];
            glyphAdvances[i] = new byte[groupSizes[i]];
            for (byte j = 0; j < groupSizes[i]; j++) {
                glyphChars[i][j] = reader.readByte();
                glyphOffsets[i][j] = reader.readUnsignedByte();
                glyphAdvances[i][j] = reader.readByte();
            }
        }

        glyphImages = new Sprite[groupCount];
        for (byte i = 0; i < groupCount; i++) {
            glyphImages[i] = new Sprite();
            // Group index i is passed to Sprite.load, tying sprite i to table row i.
            glyphImages[i].load(true, resId, atlasPath, i);
        }
        // Only resource 15 switches layoutText to mode 6; every other font keeps mode 0.
        if (resId == 15) {
            mode = 6;
        }
    }
}
