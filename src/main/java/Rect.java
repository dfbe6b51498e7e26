/**
 * Axis-aligned rectangle with short fields. contains counts x and y as inside but x+width and
 * y+height as outside, so a rectangle of width or height 0 contains no point. The int constructor
 * casts each value to short, so values outside the short range wrap. setBounds overwrites all four
 * fields.
 */
public final class Rect
{

    public short x;

    public short y;

    public short width;

    public short height;

    public Rect(short xPos, short yPos, short w, short h)
    {

        x = xPos;

        y = yPos;

        width = w;

        height = h;
    }

    public Rect(int xPos, int yPos, int w, int h)
    {

        x = (short) xPos;

        y = (short) yPos;

        width = (short) w;

        height = (short) h;
    }
    
    public Rect(Rect other)
    {
        this.x = other.x;
        this.y = other.y;
        this.width = other.width;
        this.height = other.height;
    }

    public Rect()
    {
        x = 0;
        y = 0;
        width = 0;
        height = 0;
    }

    public final boolean contains(short pointX, short pointY)
    {
        if (((pointX >= x) && (pointX < x + width)) && ((pointY >= y) && (pointY < y + height)))
        {
            return true;
        }

        return false;
    }

    public final void setBounds(short boundX, short boundY, short boundW, short boundH)
    {

        x = boundX;

        y = boundY;

        width = boundW;

        height = boundH;
    }
}
