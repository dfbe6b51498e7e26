//Walker behavior - Walk to facility, line up and wait for service, move sideways and out of the way again.
public final class WalkerAi extends Mover {
	
	private Facility target;
	private byte slot;
	private byte state;
	
	/**
	 * Fields are read in the order saveExtra writes them: a short, then state, then slot.
	 */
	public WalkerAi( SaveStore source, Skater subject, Park env ) {
		
		super(source, subject, env);
		
		final short facilityIndex = source.readShort();
		target = park.facilities[facilityIndex];
		state = source.readByte();
		slot = source.readByte();
		
	}
	
	public WalkerAi( Facility target, Skater subject, Park env ) {
		
		super( subject, env );
		this.target = target;
		this.state = 0;
		this.slot = 0;
		
	}
	
	/**
	 * Maps the facility type to a kind. Unknown types give -1.
	 */
	public final short getKind() {
		
		switch ( target.type ) {
		case 0: return 13;
		case 1: return 10;
		case 2: return 11;
		case 3: return 15;
		case 4: return 14;
		case 5: return 12;
		}
		
		return -1;
		
	}
	
	public final boolean isFinished() {
		//The walker is done once it has been served.
		if ( state == 2 ) return true;
		return false;
		
	}
	
	/**
	 * State 0 walks to the stall, 1 waits in line, 2 has been served and steps aside. Returns true
	 * when the walker is done.
	 */
	public final boolean think() {
		
		final short playerX = skater.cellX;
		final short playerY = skater.cellY;
		final short targetX = target.posX;
		final short targetY = target.getServiceY();
		
		Animation anim = null;
		
		if ( state == 0 ) {
			
			//When at the stand, try to line up for service.
			if ( !target.isEmpty() ) {
				anim = new Animation( (byte)0, skater );
				setAction( anim );
				skater.timer = 0;
			}
			else {
				if ( playerX == targetX && playerY == targetY ) {
				
					state = 1;
					anim = new Animation( (byte)2, skater );
					setAction(anim);
					// Slot 3 is the back of the line and slot 0 the front.
					slot = 3;
					target.attach(skater);
					skater.timer = 0;
				
				}
				else {
					attract( target.posX, target.getServiceY(), (short)500 );
					chooseMove();
					skater.timer++;
					// Every 15 ticks of walking costs one unit of stat 4. When it is already 0,
					// the walker gives up.
					if ( skater.timer % 15 == 0 ) {
						if ( skater.stats[4] == 0 ) return true;
						else skater.spendStat( (byte)4 );
					}
				}
			}
		}
		else if ( state == 1 ) {
			
			//Lined up, waiting for service.
			if ( slot == 0 && target.canServe() ) {
				skater.useFacility(target);
				target.detach( (byte)0 );
				state = 2;
				anim = new Animation( (byte)31, skater );
			}
			//First, move forward if one or more positions are free. Idle otherwise.
			else if ( slot != 0 && target.isSlotEmpty( (byte)(slot - 1) ) ) {
				switch ( slot ) {
					case 1: anim = new Animation( (byte)30, skater ); break;
					case 2: anim = new Animation( (byte)29, skater ); break;
					case 3: anim = new Animation( (byte)28, skater ); break;
					default:
						break;
				}
				target.detach( slot );
				slot -= 1;
			}
			else {
				switch ( slot ) {
					case 0: anim = new Animation( (byte)27, skater ); break;
					case 1: anim = new Animation( (byte)26, skater ); break;
					case 2: anim = new Animation( (byte)25, skater ); break;
					case 3: anim = new Animation( (byte)24, skater ); break;
					default:
						break;
				}
			}
			setAction( anim );
			skater.timer = 0;
		}
		else if ( state == 2 ) {
			
			//Done waiting; Move off/to the side.
			
			final short stallX = target.posX;
			final short stallY = target.getServiceY();
			final short cellX = skater.cellX;
			final short cellY = skater.cellY;
			
			// Finished once standing one cell to the right of the stall.
			if ( cellX == stallX + 1 && cellY == stallY ) return true;
			
			attract( (short)(stallX+1), stallY, (short)500 );
			chooseMove();
			skater.timer = 0;
			
		}
		
		return false;
		
	}
	
	/**
	 * Must keep the field order the loading constructor reads.
	 */
	public final void saveExtra(SaveStore source) {
		
		source.writeShort( target.type );
		source.writeByte(state);
		source.writeByte(slot);
		
	}
	
}
