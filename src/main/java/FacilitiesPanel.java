/*
 * Shows one park facility per menu entry and lets the player buy it or change its service level.
 * update() rebuilds the title and body text from the selected Facility, and it creates a
 * PageNavigator only while that facility is running. paintBody then draws one of two things: the
 * navigator with the facility's current daily cost, or, for an unbought facility, its static price
 * and operating cost. handleKey handles selection changes, level changes, purchases and help
 * requests, and calls update() after each change so the text and navigator stay in step with the
 * Park.
 */
import javax.microedition.lcdui.Graphics;

public final class FacilitiesPanel extends MenuPanel
{
public FacilitiesPanel( final Park park, final Sprite[] i_sprtParts )
{
	super( i_sprtParts, ( byte ) 6, "Facilities".toCharArray(), " ".toCharArray(), " ".toCharArray() );

	m_park = park;
	m_levelSelector = null;
	overlay = null;

	m_frmPrice.colorMode = 1;
	m_frmUpgrade.colorMode = 1;
	m_frmCost.colorMode = 1;

	// The Globals offsets shift these frames by the same amounts that paintBody applies to the
	// numbers drawn inside them.
	m_frmUpgrade.setPosition( 40, 96 - Globals.valueShiftY );
	m_frmCost.setPosition( 83 + Globals.valueShiftX, 104 - Globals.valueShiftY );
	m_frmPrice.setPosition( 27 + Globals.valueShiftX, 96 - Globals.valueShiftY );

	// Must run after m_park is assigned, because update() reads the selected facility from it.
	update();
}

public final void paintBody( final Graphics graphics )
{
	if ( titleBar == null )
	{
		graphics.translate( 0, 0 );
		graphics.setClip( 0, 0, Globals.screenWidth, Globals.screenHeight - graphics.getTranslateY() );
	}

	final Rect rctClipOld;
	( rctClipOld = new Rect() ).setBounds( ( short ) 0, ( short ) 0, Globals.screenWidth, ( short ) ( Globals.screenHeight - graphics.getTranslateY() ) );

	final short sIndex = menu.selectedIndex;

	// A non-null selector means the selected facility is running, since update() creates the
	// selector only in that case.
	if ( m_levelSelector != null )
	{
		m_levelSelector.paint( graphics );

		m_frmCost.paint( graphics );
		
		final Facility[] facilities = m_park.facilities;
		// Daily cost is operatingCosts[type] * (1 + level), so it grows with the chosen level: 20
		// at level 0 and 60 at level 2.
		Globals.yellowFont.layoutText( graphics, String.valueOf( facilities[ menu.selectedIndex ].getDailyCost() ).toCharArray(), ( byte )
			0, ( short ) ( 90 + Globals.valueShiftX ), ( short ) ( 108 - Globals.valueShiftY ), rctClipOld, ( short ) 0, true );
	}
	else
	{
		if ( menu.selectedIndex != 6 )
		{
			m_frmPrice.paint( graphics );

			m_frmCost.paint( graphics );

			// For an unbought facility the static price and base operating cost are shown, indexed
			// by menu position.
			Globals.yellowFont.layoutText( graphics, String.valueOf( Facility.prices[ sIndex ] ).toCharArray(), ( byte ) 0, ( short ) ( 33 + Globals.valueShiftX ), ( short ) ( 100 - Globals.valueShiftY ), rctClipOld, ( short ) 0, true );

			Globals.yellowFont.layoutText( graphics, String.valueOf( Facility.operatingCosts[ sIndex ] ).toCharArray(), ( byte ) 0, ( short ) ( 90 + Globals.valueShiftX ), ( short ) ( 108 - Globals.valueShiftY ), rctClipOld, ( short ) 0, true );
		}
	}

	if ( titleBar == null )
	{
		// Removes whatever vertical translation is in effect, so later drawing starts from the
		// screen origin again.
		graphics.translate( 0, -graphics.getTranslateY() );
		graphics.setClip( 0, 0, Globals.screenWidth, Globals.screenHeight );
	}
}

public final boolean handleKey( final byte key )
{
	switch ( key )
	{
		// Refreshes the title, body and navigator for whatever entry menu.selectedIndex now holds.
		case 0:
		case 1:
		{
			update();

			break;
		}

		case 12:
		{
			// Key 12 is the only key for which this method returns true.
			return true;
		}

		case 2:
		case 3:
		{
			if ( m_levelSelector != null )
			{
				m_levelSelector.handleKey( key );

				final Facility fclt = m_park.facilities[ menu.selectedIndex ];

				// Navigator pages are 1-based and levels are 0-based. Page 3 sets level 2, and
				// setLevel turns that into a cycle length of 960 / (20 * 3) = 16.
				fclt.setLevel( ( byte ) ( m_levelSelector.page - 1 ) );

				update();
			}

			break;
		}

		case 4:
		{
			final Facility[] facilities = m_park.facilities;
			
			// The price is charged only once; an already running facility is not charged again.
			if ( !facilities[ menu.selectedIndex ].running )
			{
				facilities[ menu.selectedIndex ].running = true;
				m_park.spend( Facility.prices[ menu.selectedIndex ] );
			}

			update();

			break;
		}

		case 13:
		{
			// Replaces any earlier overlay with a fresh help screen loaded from the facilities
			// help resource.
			overlay = new HelpScreen( "Facilities".toCharArray(), ( byte ) 16, ( byte ) 27, "/help_facilities.txt" );

			break;
		}
	}

	return false;
}

public final void update()
{
	final short sIndex = menu.selectedIndex;

	final Facility fclt = m_park.facilities[ sIndex ];

	// update title

	final boolean running = fclt.running;

	switch ( sIndex )
	{
		case 0:
		{
			setTitle( "First Aid".toCharArray() );

			break;
		}

		case 1:
		{
			setTitle( "Food Stand".toCharArray() );

			break;
		}

		case 2:
		{
			setTitle( "Drink Stand".toCharArray() );

			break;
		}

		case 3:
		{
			setTitle( "Pro Shop".toCharArray() );

			break;
		}

		case 4:
		{
			setTitle( "Energy Drinks".toCharArray() );

			break;
		}

		case 5:
		{
			setTitle( "Bathroom".toCharArray() );

			break;
		}

		// Index 6 leaves whatever title was set before in place.
		case 6:
		{
			break;
		}
	}

	// update body

	if ( running )
	{
		if ( m_levelSelector == null )
		{
			// Created only by the first update that finds a running facility, so an existing
			// navigator keeps its bounds. maxPage 3 matches the three service levels.
			m_levelSelector = new PageNavigator();

			m_levelSelector.setBounds( ( short ) ( 100 + Globals.valueShiftX ), ( short ) ( 98 - Globals.valueShiftY ), ( short ) ( 100 + Globals.valueShiftX ), ( short ) ( 109 - Globals.valueShiftY ) );
			m_levelSelector.maxPage = 3;
		}

		// Set again on every update, so switching between running facilities shows each one's own
		// level.
		m_levelSelector.page = ( short ) ( 1 + fclt.level );

		String text;
		
		switch ( fclt.level )
		{
			case 0:
			{
				text = "service speed: slow\ndaily operation cost:";
				
				break;
			}

			case 1:
			{
				text = "service speed: medium\ndaily operation cost:";
				
				break;
			}
				
			case 2:
			{
				text = "service speed: fast\ndaily operation cost:";

				break;
			}
				
			default:
			{
				text = "***error***";
				
				break;
			}
		}

		setBody( text.toCharArray() );
	}
	else
	{
		// Dropping the navigator makes paintBody and handleKey treat this entry as not yet bought.
		m_levelSelector = null;				

		setBody( "price: \ndaily operation cost: \n\npress 5 to buy this facility\n".toCharArray() );
	}
}

private Park m_park;
private PageNavigator m_levelSelector;

private Frame m_frmUpgrade = new Frame( new Rect( 1, 1, 15, 9 ), Globals.colorLight );
private Frame m_frmCost = new Frame( new Rect( 1, 1, 15, 9 ), Globals.colorLight );

private Frame m_frmPrice = new Frame( new Rect( 1, 1, 15, 9 ), Globals.colorLight );
}
