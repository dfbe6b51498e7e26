/*
 * Draws a beveled box. The constructor derives a light fill color and a dark edge color from one
 * base color. paint() first fills or outlines the body, then draws the border lines over it with
 * those two colors. The three mode bytes are read on every paint and choose which sides are inset,
 * which sides get the light color and whether the body is filled. bounds is the Rect passed in, so
 * setPosition also moves the caller's Rect.
 */
import javax.microedition.lcdui.Graphics;

public final class Frame {
	
	public Rect bounds;
	
	public int fillColor = 0;
	public int edgeColor = 0;
	
	//colorMode picks which edges get the light color (0: top and left, 1: bottom and right).
	//paintMode picks a filled (0) or outlined (1) box.
	//cornerMode draws rounded edges (0), only vertical edges (1) or only horizontal edges (2).
	public byte cornerMode, paintMode, colorMode;
	
	public int color;
	
	public Frame( Rect area, int color, byte colorMode , byte paintMode , byte cornerMode ) {
		
		this.colorMode = colorMode;
		this.paintMode = paintMode;
		this.cornerMode = cornerMode;
		
		bounds = area;
		this.color = color;
		
		int lightenfactor = 2;
		int darkenfactor = 3;
		
		// Each channel below 0x55 is doubled and anything higher saturates to 0xFF, so the result
		// stays within one byte; base 137,59,0 gives 255,118,0.
		fillColor = Globals.packRgb((Globals.extractRed(color) < 0x55 ? Globals.extractRed(color) * lightenfactor : 0xFF), (Globals.extractGreen(color) < 0x55 ? Globals.extractGreen(color) * lightenfactor : 0xFF), (Globals.extractBlue(color) < 0x55 ? Globals.extractBlue(color) * lightenfactor : 0xFF));
		// Integer division by 3 per channel; the same base gives 45,19,0.
		edgeColor = Globals.packRgb((Globals.extractRed(color) / darkenfactor), (Globals.extractGreen(color) / darkenfactor), (Globals.extractBlue(color) / darkenfactor));
		
	}
	
	/**
	 * Derives the colors the same way as the full constructor, with all three modes left at 0.
	 */
	public Frame( Rect area, int color ) {
		
		this.colorMode = 0;
		this.paintMode = 0;
		this.cornerMode = 0;
		
		bounds = area;
		this.color = color;
		
		int lightenfactor = 2;
		int darkenfactor = 3;
		
		fillColor = Globals.packRgb((Globals.extractRed(color) < 0x55 ? Globals.extractRed(color) * lightenfactor : 0xFF), (Globals.extractGreen(color) < 0x55 ? Globals.extractGreen(color) * lightenfactor : 0xFF), (Globals.extractBlue(color) < 0x55 ? Globals.extractBlue(color) * lightenfactor : 0xFF));
		edgeColor = Globals.packRgb((Globals.extractRed(color) / darkenfactor), (Globals.extractGreen(color) / darkenfactor), (Globals.extractBlue(color) / darkenfactor));
		
	}
	
	public final void paint( Graphics g ) {
		
		//Paint the box itself.
		paintBox(g);
		
		//Paint edge lines.
		paintCorners(g);
		
	}
	
	private final void paintBox( Graphics g ) {
		
		//Paint the frame itself.
		g.setColor(color);
		// The body is inset by one pixel on each side that carries a border line, so cornerMode 2
		// keeps the full width and cornerMode 1 keeps the full height.
		Rect actualSize = new Rect();
		if ( this.cornerMode == 2 ) {
			actualSize.x = bounds.x;
			actualSize.width = bounds.width;
		}
		else {
			actualSize.x = (short)(bounds.x + 1);
			actualSize.width = (short)(bounds.width - 2);
		}
		if ( this.cornerMode == 1 ) {
			actualSize.y = bounds.y;
			actualSize.height = bounds.height;
		}
		else {
			actualSize.y = (short)(bounds.y + 1);
			actualSize.height = (short)(bounds.height - 2);
		}
		// A paintMode other than 0 or 1 paints no body, leaving only the border lines.
		if ( this.paintMode == 0 ) {g.fillRect(actualSize.x, actualSize.y, actualSize.width, actualSize.height);}
		else if ( this.paintMode == 1 ) {g.drawRect( actualSize.x, actualSize.y, actualSize.width, actualSize.height );}
		
	}
	
	private final void paintCorners( Graphics g ) {
		
		//Paint upper lines.
		if ( this.colorMode == 0 ) {g.setColor(fillColor);} else {g.setColor(edgeColor);}
		// The border skips each outermost corner pixel and places a single dot one pixel inward,
		// which rounds the corner; with bounds 0,0,10,8 the top line runs from x 2 to 7 and the
		// dots sit at 1,1 and 8,1.
		if ( this.cornerMode == 0 ) {
			g.drawLine( (bounds.x + 1), (bounds.y + 1), (bounds.x + 1), (bounds.y + 1) );
			g.drawLine( (bounds.x + bounds.width - 2), (bounds.y + 1), (bounds.x + bounds.width - 2), (bounds.y + 1) );
			g.drawLine( bounds.x + 2, bounds.y, bounds.x + bounds.width - 3, bounds.y );
			g.drawLine( bounds.x, bounds.y + 2, bounds.x, bounds.y + bounds.height - 3 );
		}
		else if ( this.cornerMode == 1 ) {
			g.drawLine( bounds.x, bounds.y, bounds.x, bounds.y + bounds.height - 1 );
		}
		else {
			g.drawLine( bounds.x, bounds.y, bounds.x + bounds.width - 1, bounds.y );
		}
		//Paint lower lines.
		if ( this.colorMode == 1 ) {g.setColor(fillColor);} else {g.setColor(edgeColor);}
		if ( this.cornerMode == 0 ) {
			g.drawLine( (bounds.x + 1), (bounds.y + bounds.height - 2), (bounds.x + 1), (bounds.y + bounds.height - 2) );
			g.drawLine( (bounds.x + bounds.width - 2), (bounds.y + bounds.height - 2), (bounds.x + bounds.width - 2), (bounds.y + bounds.height - 2) );
			g.drawLine( bounds.x + 2, bounds.y + bounds.height - 1, bounds.x + bounds.width - 3, bounds.y + bounds.height - 1 );
			g.drawLine( bounds.x + bounds.width - 1, bounds.y + 2, bounds.x + bounds.width - 1, bounds.y + bounds.height - 3 );
		}
		else if ( this.cornerMode == 1 ) {
			g.drawLine( bounds.x + bounds.width - 1, bounds.y, bounds.x + bounds.width - 1, bounds.y + bounds.height - 1 );
		}
		else {
			g.drawLine( bounds.x, bounds.y + bounds.height - 1, bounds.x + bounds.width - 1, bounds.y + bounds.height - 1 );
		}
		
	}
	
	/**
	 * Replaces the derived colors, and every later paint uses these instead.
	 */
	public final void setColors( int fillColor, int edgeColor ) {
		
		this.fillColor = fillColor;
		this.edgeColor = edgeColor;
		
	}
	
	public final void setPosition( int x, int y ) {
		
		this.bounds.x = (short)x;
		this.bounds.y = (short)y;
		
	}
	
}
