/*
 * Draws a header bar with three 18-px button frames that show the previous, selected and next page
 * sprites, with two arrow sprites at the screen edges. move changes selectedIndex, and paint reads
 * it on every call to place the sprites again, so no other state needs updating after a move. Both
 * neighbours wrap around the ends of pages. pageCount must be positive and pages must hold at
 * least pageCount sprites, because paint reads pages[pageCount - 1] and pages[0].
 */
import javax.microedition.lcdui.Graphics;

public final class PageStrip
    extends TextPanel
{

    /**
     * Fill colours for the middle button only, handed to it through setColors in the constructor.
     */
    public static final int activeColor = Globals.packRgb(0xaa, 0xff, 0x87);

    public static final int dimColor = Globals.packRgb(0x32, 0xff, 5);

    public short selectedIndex;

    public byte pageCount;

    private Sprite leftArrow;

    private Sprite rightArrow;

    private Sprite[] pages;

    private Frame[] buttons;

    private Frame headerButton;

    private short top;

    public PageStrip(Sprite[] sprites, byte count, short topY)
    {
        leftArrow = new Sprite();

        rightArrow = new Sprite();
        buttons = new Frame[3];

        pages = sprites;
        pageCount = count;
        top = topY;
        selectedIndex = 0;
        headerButton = null;
        buttons[0] = null;
        buttons[1] = null;
        buttons[2] = null;


        headerButton = new Frame(new Rect(0, top, Globals.screenWidth, 22), Globals.colorLight);
        headerButton.cornerMode = 2;


        // The buttons are 18 px wide with 1 px gaps and centred on the screen. With a 176-px
        // screen, half is 88, so they start at x 88-9-18-1 = 60, 88-9 = 79 and 88+9+1 = 98.
        buttons[0] = new Frame(new Rect((Globals.screenWidth / 2 - 9 - 18) - 1, top + 2, 18, 18), Globals.colorLight);
        buttons[1] = new Frame(new Rect(Globals.screenWidth / 2 - 9, top + 2, 18, 18), Globals.colorDark);
        buttons[1].colorMode = 1;
        buttons[1].setColors(activeColor, dimColor);
        buttons[2] = new Frame(new Rect(Globals.screenWidth / 2 + 9 + 1, top + 2, 18, 18), Globals.colorLight);


        headerButton.cornerMode = 2;


        // Both arrows are frames of the same image, frame 0 for the left arrow and frame 1 for the
        // right one.
        leftArrow.load(true, 6, "/flecheLR.png", 0);
        leftArrow.setPosition(0, top + 5);

        
        rightArrow.load(true, 6, "/flecheLR.png", 1);
        // frameWidth is known only after load, so the right arrow is placed after loading to sit
        // flush with the right edge.
        rightArrow.setPosition(Globals.screenWidth - rightArrow.frameWidth, top + 5);
    }

    public final void paint(Graphics g)
    {

        headerButton.paint(g);


        buttons[0].paint(g);
        
        short left = (short) (Globals.screenWidth / 2 - 8 - 19);
        short top = (short) (this.top + 3);
        
        leftArrow.paint(g);
        
        // When the first page is selected, the left slot shows the last page instead.
        if (selectedIndex - 1 >= 0)
        {

            pages[selectedIndex - 1].setPosition(left, top);

            pages[selectedIndex - 1].paint(g);

        }
        else
        {

            pages[pageCount - 1].setPosition(left, top);

            pages[pageCount - 1].paint(g);

        }

        buttons[1].paint(g);
        
        short centerX = (short) (Globals.screenWidth / 2 - 8);
        short centerY = (short) (this.top + 3);

        pages[selectedIndex].setPosition(centerX, centerY);

        pages[selectedIndex].paint(g);

        buttons[2].paint(g);
        
        short nextX = (short) (Globals.screenWidth / 2 + 8 + 5 - 2);
        short nextY = (short) (this.top + 3);

        rightArrow.paint(g);

        // When the last page is selected, the right slot shows pages[0] instead.
        if (selectedIndex + 1 < pageCount)
        {

            pages[selectedIndex + 1].setPosition(nextX, nextY);

            pages[selectedIndex + 1].paint(g);
        }

        else
        {

            pages[0].setPosition(nextX, nextY);

            pages[0].paint(g);
        }
    }

    /**
     * Direction 0 steps back and 1 steps forward, and each wraps around. Any other value leaves
     * selectedIndex unchanged. With pageCount 4, index 0 and direction 0 give 3. The method always
     * returns false.
     */
    public final boolean move(byte direction)
    {

        switch (direction)
        {
            case 0: 
                if (selectedIndex > 0)
                {
                    selectedIndex--;
                }

                else
                {
                    selectedIndex = (short) (pageCount - 1);
                }
                break;
            case 1:
                if (selectedIndex + 1 < pageCount)
                {
                    selectedIndex++;
                }

                else
                {
                    selectedIndex = 0;
                }
                break;
        }
        return false;
    }
}
