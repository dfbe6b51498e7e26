/*
 * Paints a 16-pixel top bar with an inset box a quarter of the screen wide and the park's cash
 * centered in that box. Both frames are drawn into an offscreen image on the first paintBar call
 * and that image is reused afterwards, so later changes to the frames do not show. The cash text
 * is laid out anew on every call.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

//Displays the amount of cash the user currently has.
public final class StatusBar extends TextPanel {
	
	private Frame backdrop;
	private Frame indicator;
	public short barHeight;
	
	private Park park;
	private Rect clip;
	private Image cachedImage;
	
	public StatusBar( Park p ) {
		
		barHeight = 16;
		backdrop = new Frame( new Rect( 0, 0, Globals.screenWidth, barHeight ), Globals.colorLight );
		indicator = new Frame( new Rect( 1, 1, Globals.screenWidth / 4 - 2, 13 ), Globals.colorDark );
		park = p;
		backdrop.cornerMode = 2;
		indicator.colorMode = 1;
		clip = new Rect( 0, 0, Globals.screenWidth, Globals.screenHeight );
		
	}
	
	public final void paintBar( Graphics g ) {
		
		if ( cachedImage == null ) {
			cachedImage = Image.createImage(Globals.screenWidth, barHeight);
			Graphics cacheGraphics = cachedImage.getGraphics();
			backdrop.paint(cacheGraphics);
			indicator.paint(cacheGraphics);
			g.drawImage( cachedImage, 0, 0, Graphics.TOP | Graphics.LEFT );
		}
		else {
			g.drawImage( cachedImage, 0, 0, Graphics.TOP | Graphics.LEFT );
		}
		
		final String text = new StringBuffer().append( park.cash ).append( "$" ).toString();
		
		//Readjust center.
		final short drawX = (short)(indicator.bounds.x + (Globals.screenWidth / 4 - 8) / 2);
		final short drawY = (short)(indicator.bounds.y + 6);
		Globals.yellowFont.layoutText( g, text.toCharArray(), (byte)0, drawX, drawY, clip, (short)0, true );
		
	}
	
}
