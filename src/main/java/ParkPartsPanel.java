/*
 * Lists the twelve park part types, shows each one's price, maintenance cost and skill level, and
 * lets the player pick one. Key 4 sets a confirm flag, and getSelectedPart reports the highlighted
 * index only once that flag is set, otherwise -1.
 */
import javax.microedition.lcdui.Graphics;

public final class ParkPartsPanel extends MenuPanel
{
public ParkPartsPanel( final Sprite[] i_sprtParts )
{
	super( i_sprtParts, ( byte ) 12, "Park Parts".toCharArray(), " ".toCharArray(), " ".toCharArray() );

	update();

	overlay = null;
}

public final void paintBody( final Graphics graphics ) { }

public final short getSelectedPart() { return m_bConfirm ? menu.selectedIndex : -1; }

public final boolean handleKey( final byte key )
{
	switch ( key )
	{
		case 12:
			return true;

		case 4:
			m_bConfirm = true;
			// Keys 4 and 12 both return true, so the caller tells a pick from a cancel through
			// getSelectedPart.
			return true;

		case 0:
		case 1:
			update();
			break;

		case 13:
			overlay = new HelpScreen( "Park parts".toCharArray(), ( byte ) 16, ( byte ) 27, "/help_objects.txt" );
			break;
	}

	return false;
}

public final void update()
{
	final short sIndex = menu.selectedIndex;

	switch ( sIndex )
	{
		case 0:
			setTitle( "Bump".toCharArray() );
			break;

		case 1:
			setTitle( "Small Ramp".toCharArray() );
			break;

		case 2:
			setTitle( "Small Ramp".toCharArray() );
			break;

		case 3:
			setTitle( "Small Ramp".toCharArray() );
			break;

		case 4:
			setTitle( "Small Ramp".toCharArray() );
			break;

		case 5:
			setTitle( "Big Ramp".toCharArray() );
			break;

		case 6:
			setTitle( "Big Ramp".toCharArray() );
			break;

		case 7:
			setTitle( "Rail".toCharArray() );
			break;

		case 8:
			setTitle( "Rail".toCharArray() );
			break;

		case 9:
			setTitle( "Half-Pipe Stairs".toCharArray() );
			break;

		case 10:
			setTitle( "Half-Pipe Top".toCharArray() );
			break;

		case 11:
			setTitle( "Half-Pipe End".toCharArray() );
	}

	// A part at (0, 0) is built only to read the tables. For example, index 5 shows price 160,
	// maintenance 12 and skill 5.
	final ParkPart part = new ParkPart( sIndex, ( short ) 0, ( short ) 0 );

	setBody( new StringBuffer().append( "price: " ).append( part.getPrice() ).append( "\ndaily maintenance cost: " ).append( part.getMaintenanceCost() ).append( "\nskill level: " ).append( part.getDifficulty() ).toString().toCharArray() );
}

/**
 * Nothing in this class clears the flag, so after one confirm getSelectedPart keeps returning the
 * current index.
 */
private boolean m_bConfirm = false;
}
