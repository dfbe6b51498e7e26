import javax.microedition.lcdui.Graphics;

/**
 * Status screen for the park. Keys 2 and 3 move a slider that sets park.admissionPrice.
 */
public final class InfoScreen
    extends MenuPanel
{
    public PageNavigator slider;
    public Park park;
    public Frame priceBox;
    public char[] infoText = new char[200];

    public InfoScreen(Sprite[] headerSprites, Park parkRef)
    {
        super(headerSprites, (byte) 0, null, " ".toCharArray(), " ".toCharArray());

        park = parkRef;


        layoutUi();
    }

    /**
     * Rebuilds the title and body on every paint so the clock values follow park.ticks.
     */
    public final void paintBody(Graphics g)
    {

        update();


        Rect clip = new Rect();

        slider.paint(g);

        priceBox.paint(g);

        clip.setBounds((short) 0, (short) 0, Globals.screenWidth, Globals.screenHeight);
        
        // The price is drawn 7 px right of and 4 px below priceBox's position. Both are
        // offset by Globals.valueShiftX and Globals.valueShiftY.
        String text = "" + park.admissionPrice;

        Globals.yellowFont.layoutText(
                g,
                text.toCharArray(),
                (byte) 0,
                (short) (71 + Globals.valueShiftX),
                (short) (68 - Globals.valueShiftY),
                clip,
                (short) 0,
                true);
    }

    private final void layoutUi()
    {

        priceBox = null;

        slider = null;

        priceBox = new Frame(new Rect(1, 1, 15, 9), Globals.colorLight);

        priceBox.colorMode = 1;

        priceBox.setPosition(64 + Globals.valueShiftX, 64 - Globals.valueShiftY);

        slider = new PageNavigator();

        slider.setBounds(
                (short) (Globals.screenWidth / 2 + 17),
                (short) ((Globals.screenHeight / 2 - 51 - Globals.sliderShift)),
                (short) (Globals.screenWidth / 2 + 17),
                (short) ((Globals.screenHeight / 2 - 44 - Globals.sliderShift)));

        // The slider is capped at 99 and starts at the stored price. 99 fits in the byte
        // admissionPrice.
        slider.maxPage = 99;
        slider.page = (short) park.admissionPrice;

        update();


        // Moves the message box's three frames up by 33 px, under the status bar.
        messageBox.frame.bounds.y -= 0x21;
        messageBox.titleBox.bounds.y -= 0x21;
        messageBox.textBox.bounds.y -= 0x21;
    }

    public final boolean handleKey(byte key)
    {
        switch (key)
        {
            // The slider's new page is written back to the park and the text is rebuilt at once.
            case 2: 
            case 3: 
                slider.handleKey(key);


                park.admissionPrice = (byte) slider.page;


                buildInfoText();


                setBody(infoText);

                break;
            // Keys 4 and 12 return true; every other key returns false.
            case 4: 
            case 12: 
                return true;
        }

        return false;
    }

    /**
     * Everything is appended into the 200-char infoText buffer, so the whole text must fit in it.
     */
    public final void buildInfoText()
    {

        // Build main status line
        infoText[0] = '\0';
        Globals.appendString(infoText, "admission price: ");

        // Build stats line
        Globals.appendString(infoText, "\n\nweek: " + park.getWeek());

        Globals.appendString(infoText, "\nday: " + park.getDay() + "\ntime: ");

        // Pads one-digit minutes: hour 10, minute 5 gives "10:05".
        if (park.getMinute() < 10)
        {

            Globals.appendString(infoText, park.getHour() + ":0" + park.getMinute());
        }

        else
        {

            Globals.appendString(infoText, park.getHour() + ":" + park.getMinute());
        }

        Globals.appendString(infoText, "\nboarders: " + park.skaterCount);


        Globals.appendString(infoText, "\npark quality: " + park.quality);
    }

    public final void update()
    {

        setTitle("admission price".toCharArray());


        buildInfoText();


        setBody(infoText);
    }
}
