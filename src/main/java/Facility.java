/**
 * Holds a park facility's state. This is a four-slot skater queue, where attach puts a skater in
 * slot 3 and detach moves a skater one slot toward slot 0 or releases it from slot 0. It also
 * keeps a cycle counter that fires once per cycle while running, and a service level from 0 to 2
 * that scales both the daily cost and the cycle length. Usage counts up through addUsage, and
 * canServe compares it with the level's service time. save and load write and read the same fields
 * in the same order, storing queued skaters as indices into park.skaters.
 */
public final class Facility
{
public Facility()
{
	attachments = new Skater[ 4 ];
}

public Facility( final byte type, final short x, final short y )
{
	attachments = new Skater[ 4 ];

	// Facility constructor
	// initializes facility variables

	// set variables to passed values

	this.type = type;
	this.posX = x;
	this.posY = y;

	// initialize other variables

	running = false;
	cycleCounter = 0;
	level = 0;
	// With an operating cost of 20 for every type, level 0 gives 960 / 20 = 48 ticks per cycle.
	cycleLength = ( short ) ( 960 / ( operatingCosts[ type ] * ( level + 1 ) ) );

	// set all skater pointers to NULL

	for ( int i = 0; i < 4; ++i )
		attachments[ i ] = null;
}

public final boolean isEmpty()
{
	// Only slot 3 is checked, because attach always fills that slot.
	return attachments[ 3 ] == null;
}

public final boolean canServe()
{
	// serviceTimes is indexed by level, so level must stay within 0 to 2.
	return attachments[ 0 ] != null && usage > serviceTimes[ level ];
}

public final short getServiceY()
{
	return ( short ) ( posY + 2 );
}

public final short getDailyCost()
{
	return ( short ) ( operatingCosts[ type ] * ( 1 + level ) );
}

public final short advanceCycle()
{
	if ( running )
	{
		// The counter runs from 0 up to cycleLength before firing, so a cycle length of 48 returns
		// 1 once every 49 calls.
		if ( cycleCounter >= cycleLength )
		{
			cycleCounter = 0;
			return ( short ) 1;
		}
		else
		{
			++cycleCounter;

			return ( short ) 0;
		}
	}
	else
		return ( short ) 0;
}

public final void attach( final Skater skater )
{
	attachments[ 3 ] = skater;
	skater.queued = true;
}

public final boolean isSlotEmpty( final byte slot )
{
	return attachments[ slot ] == null;
}

public final void load( final SaveStore store, final Park park )
{
	type = store.readByte();
	running = store.readBool();
	posX = store.readShort();
	posY = store.readShort();
	level = store.readByte();
	cycleLength = store.readShort();
	cycleCounter = store.readShort();
	usage = store.readShort();

	final Skater[] skaters = park.skaters;

	short skaterIndex;

	for ( int i = 0; i < 4; ++i )
		if ( ( skaterIndex = store.readShort() ) != -1 )
			attachments[ i ] = skaters[ skaterIndex ];
		else
			attachments[ i ] = null;
}

public final void detach( final byte slot )
{
	// A skater in any slot but 0 moves one place forward; slot 0 instead takes its skater out of
	// the queue.
	if ( slot != 0 )
		attachments[ slot - 1 ] = attachments[ slot ];
	else
		attachments[ slot ].queued = false;

	if ( slot == 1 )
		usage = 0;

	attachments[ slot ] = null;
}

public final void save( final SaveStore store, final Park park )
{
	store.writeByte( type );
	store.writeBool( running );
	store.writeShort( posX );
	store.writeShort( posY );
	store.writeByte( level );
	store.writeShort( cycleLength );
	store.writeShort( cycleCounter );
	store.writeShort( usage );

	for ( int i = 0; i < 4; ++i )
		store.writeShort( park.indexOfSkater( attachments[ i ] ) );
}

public final void setLevel( final byte level )
{
	this.level = level;

	cycleLength = ( short ) ( 960 / ( operatingCosts[ type ] * ( 1 + this.level ) ) );
}

public final void addUsage()
{
	++usage;
}

public Skater[] attachments;

public short posX = 0, posY = 0;
public byte type;
private short cycleCounter;
private short cycleLength;

public boolean running;


public byte level;

private short usage;


public static final short[] prices = { 300, 300, 300, 300, 300, 300 };

public static final short[] operatingCosts = { 20, 20, 20, 20, 20, 20 };

public static final short[] rates = { 0, 18, 9, 90, 8, 0 };

public static final short[] serviceTimes = { 120, 75, 30 };
}
