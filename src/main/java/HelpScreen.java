/*
 * Builds a help page from a title bar and a message box whose body is read from a resource file,
 * lowercased and zero-terminated. handleInput passes every key to the box and returns true only
 * for key 12.
 */
import javax.microedition.lcdui.Graphics;

public final class HelpScreen extends TextPanel
{

public HelpScreen( final char[] text, final byte i_ucTitleOffset, final byte i_ucBodyOffset, final String i_sPath )
{
	this( text, i_ucTitleOffset, i_ucBodyOffset, i_sPath, true );
}

public HelpScreen( final char[] text, final byte i_ucTitleOffset, final byte i_ucBodyOffset, final String i_sPath, final boolean custom )
{
	loadText( text, i_ucTitleOffset, i_ucBodyOffset, i_sPath, custom );
}

public final void drawHelp( final Graphics graphics )
{
	if ( m_bCustomPage )
		m_tbrTitle.paint( graphics );

	m_mbxHelp.paint( graphics );
}

public final void loadText( final char[] text, final byte i_ucTitleOffset, final byte i_ucBodyOffset, final String i_sPath, final boolean custom )
{
	// A null title falls back to "Help", even on a custom page.
	if ( text != null && custom )
		m_tbrTitle = new TitleBar( text, i_ucTitleOffset );
	else
		m_tbrTitle = new TitleBar( "Help".toCharArray(), i_ucTitleOffset );

	m_mbxHelp = new MessageBox( text, text, i_ucBodyOffset, ( short ) ( 150 - Globals.helpMessageInset ) );
	m_bCustomPage = custom;

	m_hlpText = null;

	final ResourceReader file = new ResourceReader( i_sPath );
	final short length;

	// Casting to short means a byte count above 32767 wraps. An empty or negative result leaves
	// m_hlpText null and the box without file text.
	if ( ( length = ( short ) file.countBytes() ) <= 0 )
	{
		return;
	}

	m_hlpText = new char[ length + 1 ];

	final byte[] buffer = new byte[ length ];

	file.readBytes( buffer, length );

	// Each byte becomes one char with a value from 0 to 255, so the file is read as single-byte
	// text.
	for ( int i = 0; i < length; ++i )
		m_hlpText[ i ] = ( char ) ( buffer[ i ] & 0xFF );

	m_hlpText[ length ] = 0;

	Globals.toLowerCase( m_hlpText );
	
	m_mbxHelp.setBody( m_hlpText );
}

public final boolean handleInput( final byte key )
{
	// The box sees every key first, including key 12.
	m_mbxHelp.handleKey( key );

	switch ( key )
	{
		case 12:
		{
			return true;
		}
			
		case 4:
		{
			return false;
		}
	}

	return false;
}

public boolean m_bCustomPage;

public MessageBox m_mbxHelp;
public TitleBar m_tbrTitle;
public char[] m_hlpText;
}
