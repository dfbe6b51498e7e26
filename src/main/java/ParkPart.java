/**
 * Represents a placed park object whose type indexes four static tables: price, maintenance cost,
 * footprint pattern and skill level. updateFootprint derives up to two neighbouring grid cells
 * from the pattern and the position, and must rerun whenever the position changes, as setPosX and
 * setPosY do. hasCellAt and getActiveCount report those cells only while wear stays at or below
 * 250. tickMaintenance counts calls and reports each completed maintenance interval, which is 960
 * divided by the type's cost. save writes the fields in exactly the order the SaveStore
 * constructor reads them.
 */
public final class ParkPart
{
public ParkPart( final ParkPart original )
{	
	partType = original.partType;
	posX = original.posX;
	posY = original.posY;
	wear = original.wear;

	//update maintenance interval and counter
	if ( maintenanceCosts[ partType ] != 0 )
		maintenanceInterval = ( short ) ( 960 / maintenanceCosts[ partType ] );
	else
		maintenanceInterval = -1;

	// Wear carries over from the original, but the counter starts again at 0. With cost 5 the
	// interval is 960 / 5 = 192, so the copy's first payment falls on its 193rd tick.
	maintenanceCounter = 0;

	//update pattern for part
	updateFootprint();
}

public ParkPart( final SaveStore store )
{
	partType = store.readShort();
	posX = store.readShort();
	posY = store.readShort();
	connectionCount = store.readByte();
	// updateFootprint below overwrites these stored cells for every row the part's pattern uses.
	footprint[ 0 ][ 0 ] = store.readShort();
	footprint[ 0 ][ 1 ] = store.readShort();
	footprint[ 1 ][ 0 ] = store.readShort();
	footprint[ 1 ][ 1 ] = store.readShort();
	maintenanceCounter = store.readShort();
	wear = store.readShort();

	//update maintenance interval
	if ( maintenanceCosts[ partType ] != 0 )
		maintenanceInterval = ( short ) ( 960 / maintenanceCosts[ partType ] );
	else
		maintenanceInterval = -1;

	//update pattern for part
	updateFootprint();
}

public ParkPart( final short type, final short x, final short y )
{
	// initializes parkParts

	// set variables that were passed in

	partType = type;
	posX = x;
	posY = y;

	// initialize other variables

	wear = 0;

	//update maintenance interval and counter

	if ( maintenanceCosts[ type ] != 0 )
		maintenanceInterval = ( short ) ( 960 / maintenanceCosts[ type ] );
	else
		maintenanceInterval = -1;

	maintenanceCounter = 0;

	//update pattern for part

	updateFootprint();
}

/**
 * Type 0 has pattern 2, so a part at (5, 3) covers (4, 3) and (6, 3). Rows beyond connectionCount
 * keep their old values, which is why hasCellAt stops at connectionCount.
 */
public final void updateFootprint()
{
	// updates a parts footprint

	switch ( patternTypes[ partType ] )
	{
		case 0: // one cell, on the left

			connectionCount = 1;
			footprint[ 0 ][ 0 ] = ( short ) ( posX - 1 );
			footprint[ 0 ][ 1 ] = posY;
			
			return;
		
		case 1: // one cell, on the right

			connectionCount = 1;
			footprint[ 0 ][ 0 ] = ( short ) ( posX + 1 );
			footprint[ 0 ][ 1 ] = posY;

			return;

		case 2: // two cells, on either side

			connectionCount = 2;
			footprint[ 0 ][ 0 ] = ( short ) ( posX - 1 );
			footprint[ 0 ][ 1 ] = posY;
			footprint[ 1 ][ 0 ] = ( short ) ( posX + 1 );
			footprint[ 1 ][ 1 ] = posY;

			return;

		case 3: // one cell, above

			connectionCount = 1;
			footprint[ 0 ][ 0 ] = posX;
			footprint[ 0 ][ 1 ] = ( short ) ( posY - 1 );

			return;

		case 4: // one cell, below

			connectionCount = 1;
			footprint[ 0 ][ 0 ] = posX;
			footprint[ 0 ][ 1 ] = ( short ) ( posY + 1 );

			return;

		case 5: // two cells, above and below

			connectionCount = 2;
			footprint[ 0 ][ 0 ] = posX;
			footprint[ 0 ][ 1 ] = ( short ) ( posY - 1 );
			footprint[ 1 ][ 0 ] = posX;
			footprint[ 1 ][ 1 ] = ( short ) ( posY + 1 );

			return;

		case 6: // no cells

			connectionCount = 0;

			return;

		default:

			connectionCount = 0;
			return;
	}
}

public final short getPrice() { return prices[ partType ]; }

public final short getSkillLevel() { return skillLevels[ partType ]; }

public final short getMaintenanceCost() { return maintenanceCosts[ partType ]; }

public final short tickMaintenance()
{
	// check if more maintenance needs to be paid
	if ( maintenanceInterval == -1 || maintenanceCounter != maintenanceInterval )
	{
		++maintenanceCounter;
		return ( short ) 0;
	}
	else if ( maintenanceCounter == maintenanceInterval )
	{
		// Returning 1 and restarting at 0 means a payment falls due once every interval + 1 calls.
		maintenanceCounter = 0;
		return ( short ) 1;
	}

	return ( short ) -1;
}

public final byte getActiveCount()
{
	// An expired part keeps its cells stored but reports none, both here and in hasCellAt.
	if ( isExpired() )
		return 0;
	else
		return connectionCount;
}

public final short getDifficulty() { return skillLevels[ partType ]; }

public final boolean hasCellAt( final short x, final short y )
{
	if ( isExpired() )
		return false;

	for ( int i = 0; i < connectionCount; ++i )
		if ( footprint[ i ][ 0 ] == x && footprint[ i ][ 1 ] == y )
			return true;

	return false;
}

public final boolean isExpired()
{
	// Wear above 250 expires the part. isWorn uses the lower threshold of 150, so a part becomes
	// worn before it expires.
	if ( wear > 250 )
		return true;

	return false;
}

public final boolean isWorn()
{
	if ( wear > 150 )
		return true;

	return false;
}

public final void save( final SaveStore store )
{
	store.writeShort( partType );
	store.writeShort( posX );
	store.writeShort( posY );
	store.writeByte( connectionCount );
	store.writeShort( footprint[ 0 ][ 0 ] );
	store.writeShort( footprint[ 0 ][ 1 ] );
	store.writeShort( footprint[ 1 ][ 0 ] );
	store.writeShort( footprint[ 1 ][ 1 ] );
	store.writeShort( maintenanceCounter );
	store.writeShort( wear );
}

public final void setPosX( final short x )
{
	posX = x;
	updateFootprint();
}

public final void setPosY( final short y )
{
	posY = y;
	updateFootprint();
}

public final void incrementWear() { ++wear; }

public short partType;

public short posX, posY;

public short[][] footprint = new short[ 2 ][ 2 ];

private short maintenanceCounter, maintenanceInterval;

private short wear;

private byte connectionCount;

public static final short[] prices = { 40, 80, 80, 80, 80, 160, 160, 160, 160, 160, 240, 240 };

public static final short[] maintenanceCosts = { 5, 8, 8, 8, 8, 12, 12, 10, 10, 10, 10, 10 };

/**
 * Indexed by partType; each value from 0 to 6 selects a case in updateFootprint.
 */
public static final byte[] patternTypes = { 2, 1, 0, 4, 3, 1, 0, 2, 5, 4, 6, 6 };

public static final short[] skillLevels = { 1, 3, 3, 3, 3, 5, 5, 4, 4, 8, 8, 8 };
}
