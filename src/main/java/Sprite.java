/*
 * Holds one frame of a sprite sheet loaded through Globals.resources. load works out where that
 * frame sits in the sheet from frameIndex and framesPerRow. paint shifts the whole image so the
 * frame lands at (x, y) and clips drawing to the frame's size. paint skips sprites that are off
 * screen or lie entirely above the shared viewTop. setClip sets a narrower clip window that the
 * next paint uses once and then clears.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Sprite
{

    public int x;

    public int y;

    public short frameWidth;

    public short frameHeight;

    private short frameOffsetX;

    private short frameOffsetY;

    private short clipOffsetX;

    private short clipWidth;

    private boolean clipEnabled;

    private byte framesPerRow;

    private Image image;

    public Sprite(boolean clip, int resourceId, String name, int frameIndex)
    {

        load(clip, resourceId, name, frameIndex);
    }

    public Sprite() {}

    public final void paint(Graphics g)
    {

        if (image == null) return;

        int clipX = 0;

        int clipY = 0;


        // The bottom bound subtracts the graphics translation, so it is measured in translated
        // coordinates.
        if ((x + frameWidth < 0) || (x > Globals.screenWidth) ||
            (y + frameHeight <= viewTop) ||
            (y > Globals.screenHeight - g.getTranslateY()))
        {
            return;
        }


        // Moves the start of the clip past any part of the sprite that lies left of the screen or
        // above viewTop.
        if (x < 0) clipX = -x;

        if (y <= viewTop) clipY = viewTop - y;


        if (clipEnabled)
        {

            // Shifting the image left by clipOffsetX shows the part of the frame that starts
            // clipOffsetX pixels in, clipWidth pixels wide.
            g.clipRect(x + clipX, y + clipY, clipWidth - clipX, frameHeight - clipY);

            g.drawImage(image, x - frameOffsetX - clipOffsetX, y - frameOffsetY, Graphics.TOP | Graphics.LEFT);
        }

        else
        {

            g.clipRect(x + clipX, y + clipY, frameWidth - clipX, frameHeight - clipY);

            g.drawImage(image, x - frameOffsetX, y - frameOffsetY, Graphics.TOP | Graphics.LEFT);
        }

        // Resets the clip to the whole visible area, so later drawing is not held to this sprite's
        // rectangle.
        g.setClip(0, 0, Globals.screenWidth, Globals.screenHeight - g.getTranslateY());
        

        // Clears the setClip values, so each setClip call affects only one paint.
        clipOffsetX = 0;
        clipWidth = 0;
        clipEnabled = false;
    }

    public final void load(boolean mirror, int resourceId, String name, int frameIndex)
    {

        Image[] imgHolder = new Image[1];

        Byte[] framesPerRowHolder = new Byte[1];

        Byte[] rowsHolder = new Byte[1];

        Short[] frameWidthHolder = new Short[1];

        Short[] frameHeightHolder = new Short[1];

        Globals.resources.loadFrame(resourceId, name, imgHolder, framesPerRowHolder, rowsHolder, frameWidthHolder, frameHeightHolder);

        image = imgHolder[0];

        framesPerRow = framesPerRowHolder[0];

        frameWidth = frameWidthHolder[0];

        frameHeight = frameHeightHolder[0];


        // With frameIndex 5, 4 frames per row and 16x16 frames, the offset is (5%4*16, 5/4*16) =
        // (16, 16).
        frameOffsetX = (short)(frameIndex % framesPerRow * frameWidth);

        frameOffsetY = (short)(frameIndex / framesPerRow * frameHeight);


        clipOffsetX = 0;

        clipWidth = 0;

        clipEnabled = false;
    }

    /**
     * Note the argument order: the width comes first, then the offset into the frame.
     */
    public final void setClip(short clipW, short clipX)
    {

        clipOffsetX = clipX;

        clipWidth = clipW;

        clipEnabled = true;
    }

    public final void setPosition(int px, int py)
    {

        x = px;

        y = py;
    }
    
    /**
     * Shared by all sprites. paint hides anything above this y and clips the part of a sprite that
     * reaches above it.
     */
    public static int viewTop = 0;
}
