/*
 * Holds process-wide state: screen size and layout offsets set by configure(), the two bitmap
 * fonts, the shared random source, menu labels and the running MIDlet. Its helpers pack and unpack
 * 24-bit RGB ints and treat char arrays as zero-terminated strings, with lengthOf finding the end
 * that appendChars relies on. configure() has to run before anything reads screenWidth or the
 * fonts, since until then they are zero and null.
 */
import java.util.Random;

import javax.microedition.midlet.MIDlet;

public final class Globals {
	
	//Global engine resources.
	public static Random random = new Random( System.currentTimeMillis() );
	public static String statusText = "";
	public static BitmapFont titleFont, yellowFont;
	private static MIDlet midlet;
	
	public static final int colorLight = packRgb( 227, 88, 5 );
	public static final int colorDark = packRgb( 137, 59, 0 );
	
	public static short valueShiftX;
	
	public static short unusedSkaterStyles;
	
	//Configured in configure().
	public static short menuItemShiftX;
	public static short messageTitleTop;
	public static short panelMessageShift;
	public static short menuItemShiftY;
	public static short sliderShift;
	public static short messageTextInset;
	public static short messageFrameInset;
	public static byte imageLoadFailure;
	
	//Menu item labels.
	public static char[] pauseLabel = "pause".toCharArray();
	public static char[] helpLabel, quitLabel, resumeLabel, cancelLabel, backLabel;
	
	public static ImageBank resources = new ImageBank();
	
	public static short panelMessageInset, helpMessageInset;
	public static short messageTextTop;
	public static short valueShiftY;
	public static boolean careerMode;
	
	public static short screenWidth, screenHeight;
	public static short panelTitleShift;
	
	public static short panelMenuShift;
	
	static {
		
		cancelLabel = "cancel".toCharArray();
		backLabel = "back".toCharArray();
		resumeLabel = "resume".toCharArray();
		helpLabel = "help".toCharArray();
		quitLabel = "quit".toCharArray();
		
	}
	
	public static final int extractBlue( int rgb ) {
		
		return (rgb & 0xFF);
		
	}
	
	public static final int extractGreen( int rgb ) {
		
		return (rgb & 0xFF00) >> (0x08);
		
	}
	
	public static final int extractRed( int rgb ) {
		
		return (rgb & 0xFF0000) >> (0x10);
		
	}
	
	/**
	 * Each channel is masked to 8 bits before shifting, so 256 wraps to 0 instead of spilling into
	 * the next channel; packRgb(227, 88, 5) gives 0xE35805.
	 */
	public static final int packRgb( int red, int green, int blue ) {
		
		return ( (red & 0xFF) << 0x10 ) | ( (green & 0xFF) << (0x08) ) | (blue & 0xFF);
		
	}
	
	/**
	 * serviceRepaints blocks until the queued repaint has run, so the new status text is on screen
	 * before the caller continues.
	 */
	public static final void setStatus( String s ) {
		
		statusText = s;
		MainCanvas.instance.repaint();
		MainCanvas.instance.serviceRepaints();
		
	}
	
	public static final int randomInt( int range ) {
		
		// Folds a full-range random int into the range by taking its absolute value modulo range;
		// a range of zero makes the modulo throw ArithmeticException.
		return Math.abs(random.nextInt()) % range;
		
	}
	
	public static final MIDlet getMidlet() {
		
		return midlet;
		
	}
	
	public static final void setMidlet( MIDlet midlet ) {
		
		// Only the first non-null MIDlet is kept, and later calls are ignored.
		if ( Globals.midlet == null ) {Globals.midlet = midlet;}
		
	}
	
	public static final void appendString( char[] dst, String s ) {
		
		appendChars(dst, s.toCharArray());
		
	}
	
	public static final void appendChars( char[] dst, char[] src ) {
		
		// Writes after the current terminator and copies only as many chars as leave room for a
		// new 0; with dst of length 8 holding "ab", len is min(5, src.length), so "pause" fills
		// indices 2 to 6 and index 7 gets the 0.
		int initialLength = lengthOf(dst);
		int len = Math.min( (dst.length - initialLength - 1), (src.length) );
		for ( int i = initialLength, l = 0; l < len; i += 1, l += 1 ) {dst[i] = src[l];}
		dst[initialLength + len] = 0x00;
		
	}
	
	public static final boolean equalsChars( char[] a, char[] b ) {
		
		// Compares only up to the shorter array's length and stops at the first position where
		// both hold 0, so chars past a shared terminator, or past the shorter array, are not
		// checked.
		boolean outcome = true;
		
		int len = Math.min( a.length, b.length );
		for ( int i = 0; i < len; i += 1 ) {
			if ( a[i] != 0x00 || b[i] != 0x00 ) {
				if ( a[i] != b[i] ) {
					outcome = false;
					break;
				}
			}
			else {break;}
		}
		
		return outcome;
		
	}
	
	public static final void copyChars( char[] dst, char[] src ) {
		
		// Copies raw chars without looking for a terminator in src; copying the 6-char "cancel"
		// into a 6-char dst gives "cance" followed by 0.
		final int len = Math.min( dst.length - 1, src.length );
		for ( int i = 0; i < len; i += 1 ) {dst[i] = src[i];}
		dst[len] = 0x00;
		
	}
	
	public static final int lengthOf( char[] arr ) {
		
		int i = 0;
		// Returns the index of the first 0, or the array length when there is none; an empty array
		// throws because arr[0] is read before any bounds check.
		while ( arr[i] != 0x00 ) {
			i += 1;
			if ( i == arr.length ) {break;}
		}
		return i;
		
	}
	
	public static final void toLowerCase( char[] a ) {
		
		for (int i = 0; i < a.length; i++) {
			a[i] = Character.toLowerCase(a[i]);
		}
		
	}
	
	public static final byte keyToIndex( int key ) {
		
		// Key values not listed fall through to 15, and several values share an index: 1 and 64
		// both give 2.
		byte userKey = 15;
		switch ( key ) {
			case 1:
			case 64:
				userKey = 2; break;
			case 2:
			case 4096:
				userKey = 3; break;
			case 4:
			case 256:
				userKey = 0; break;
			case 8:
			case 1024:
				userKey = 1; break;
			case 16:
				userKey = 14; break;
			case 32:
				userKey = 5; break;
			case 128:
				userKey = 6; break;
			case 512:
				userKey = 4; break;
			case 2048:
				userKey = 7; break;
			case 8192:
				userKey = 8; break;
			case 16384:
				userKey = 10; break;
			case 32768:
				userKey = 9; break;
			case 65536:
				userKey = 4; break;
			case 131072:
			case 4194304:
				userKey = 12; break;
			case 262144:
			case 2097152:
				userKey = 13; break;
		}
		return userKey;
	}
	
	/**
	 * panelMessageInset ends at 10 and helpMessageInset at 96 on 96-pixel-wide screens, otherwise at
	 * -20 and 47.
	 */
	public static final void configure( short screenWidth, short screenHeight ) {
		
		imageLoadFailure = 0;
		
		Globals.screenWidth = screenWidth;
		Globals.screenHeight = screenHeight;
		
		Globals.menuItemShiftY = 15;
		
		
		Globals.panelTitleShift = 1;
		
		Globals.panelMenuShift = 6;
		
		Globals.messageTitleTop = 0;
		
		Globals.messageFrameInset = 12;
		Globals.messageTextTop = 12;
		Globals.messageTextInset = 26;
		Globals.valueShiftX = 1;
		Globals.unusedSkaterStyles = 2;
		Globals.menuItemShiftX = -8;
		Globals.panelMessageShift = 27;
		
		Globals.panelMessageInset = (short) (Globals.screenWidth == 96 ? 10 : -20);
		Globals.valueShiftY = 35;
		Globals.helpMessageInset = (short) (Globals.screenWidth == 96 ? 96 : 47);
		
		Globals.sliderShift = -15;
		
		// The fonts exist only after configure runs, so no text can be drawn with them before
		// then.
		titleFont = new BitmapFont( 13, "/font-ALL.png", "/titlefont.dat", (byte)0, (byte)8 );
		yellowFont = new BitmapFont( 15, "/yellowfont.png", "/yellowfont.dat", (byte)1, (byte)2 );
		
	}
	
}
