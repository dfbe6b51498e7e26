/**
 * Steers a skater through the park. Each think() call either starts a move toward a well-rated
 * part, makes the skater use the part it stands on, or walks it back to the cell it came from. The
 * flags waiting, moved, hasTarget and pending carry that progress from one call to the next, and
 * resolveTile records the prior cell in savedX and savedY for the return trip. think() returns
 * false on every path. saveExtra writes the extra fields in exactly the order the loading
 * constructor reads them, so the two must change together.
 */
public final class Seeker extends Mover {
	
	private boolean waiting;
	private short savedX, savedY;
	private boolean moved;
	private boolean hasTarget;
	private boolean pending;
	
	public Seeker( SaveStore source, Skater subject, Park env ) {
		
		super( source, subject, env );
		
		waiting = source.readBool();
		savedX = source.readShort();
		savedY = source.readShort();
		moved = source.readBool();
		hasTarget = source.readBool();
		pending = source.readBool();
		
	}
	
	public Seeker( Skater subject, Park env ) {
		
		super( subject, env );
		waiting = false;
		moved = false;
		hasTarget = false;
		pending = false;
		
	}
	
	public final boolean seekTarget() {
		
		// One call in three gives up at once, and think() then falls back to an ordinary move.
		if ( Globals.randomInt(3) == 0 ) {return false;}
		
		final ParkPart[] obstacles = park.parts;
		final int numObstacles = park.partCount;
		final short playerX = skater.cellX;
		final short playerY = skater.cellY;
		
		final ParkPart here = park.findPartAt( prevX, prevY );
		
		// Only parts with a footprint cell on the skater's own cell compete. The starting rating
		// of -10000 lets any real rating win, and ties are kept, so ratings 5, 7, 7 leave two
		// candidates with a 1-in-2 pick.
		final ParkPart[] candidates = new ParkPart[4];
		byte numCandidates = 0;
		short highestRating = -10000;
		
		candidates: for ( int i = 0; i < numObstacles; i++ ) {
			// The part used last is skipped only while the previous cell lies on some part.
			if ( obstacles[i] == skater.lastObstacle && here != null ) {continue candidates;}
			final byte numCells = obstacles[i].getActiveCount();
			final short[][] bounds = obstacles[i].footprint;
			for ( byte c = 0; c < numCells; c++ ) {
				if ( bounds[c][0] == playerX && bounds[c][1] == playerY ) {
					final int value = skater.rateObstacle(obstacles[i]);
					if ( value > highestRating ) {
						numCandidates = 1;
						highestRating = (short)value;
						candidates[0] = obstacles[i];
					}
					else if ( value == highestRating ) {
						candidates[numCandidates] = obstacles[i];
						numCandidates += 1;
					}
				}
			}
		}
		
		if ( numCandidates == 0 ) {return false;}
		
		//Pick one of the best rated candidates and move towards it.
		final ParkPart chosen = candidates[Globals.randomInt(numCandidates)];
		Animation spawnAction;
		// The direction comes from comparing the part's origin with the skater's cell, X first;
		// with equal X, any origin not below the skater falls to the last case.
		if ( chosen.posX < playerX ) {
			spawnAction = new Animation( (byte)5, skater );
		}
		else if ( chosen.posX > playerX ) {
			spawnAction = new Animation( (byte)3, skater );
		}
		else if ( chosen.posY > playerY ) {
			spawnAction = new Animation( (byte)4, skater );
		}
		else {
			spawnAction = new Animation( (byte)2, skater );
		}
		
		setAction( spawnAction );
		
		skater.timer += 1;
		
		if ( skater.timer % 10 == 0 ) {skater.bumpStat((byte)8);}
		
		return true;
		
	}
	
	public final short getKind() {
		
		return 1;
		
	}
	
	public final boolean think() {
		
		final ParkPart collider = park.findPartAt( skater.cellX, skater.cellY );
		
		Animation spawnAction = null;
		
		if ( pending ) {
			hasTarget = false;
			waiting = false;
			spawnAction = new Animation( (byte)1, skater );
			setAction( spawnAction );
			moved = true;
			pending = false;
		}
		else if ( (hasTarget && ((collider != null && !moved && collider.partType != 10) || collider == null)) || (!hasTarget && collider != null && !moved && collider.partType == 10) ) {
			hasTarget = false;
			waiting = true;
			spawnAction = new Animation( (byte)1, skater );
			setAction( spawnAction );
			moved = true;
		}
		else if ( collider != null && !moved ) {
			//Standing on a part: interact with it.
			hasTarget = false;
			resolveTile( collider );
			skater.timer = 0;
		}
		else {
			// Steps one cell back toward prevX and prevY; once the skater is back on that cell, it
			// is pulled toward savedX and savedY with weight 200.
			if ( waiting ) {
				//Done with the part; step back to the saved position.
				hasTarget = false;
				moved = false;
				waiting = false;
				final short playerX = skater.cellX;
				final short playerY = skater.cellY;
				
				final short initialX = prevX;
				final short initialY = prevY;
				
				if ( prevX < playerX ) {
					spawnAction = new Animation( (byte)9, skater );
					setAction( spawnAction );
					prevX = initialX;
					prevY = initialY;
				}
				else if ( prevX > playerX ) {
					spawnAction = new Animation( (byte)7, skater );
					setAction( spawnAction );
					prevX = initialX;
					prevY = initialY;
				}
				else if ( prevY < playerY ) {
					spawnAction = new Animation( (byte)6, skater );
					setAction( spawnAction );
					prevX = initialX;
					prevY = initialY;
				}
				else if ( prevY > playerY ) {
					spawnAction = new Animation( (byte)8, skater );
					setAction( spawnAction );
					prevX = initialX;
					prevY = initialY;
				}
				else {
					super.attract( savedX, savedY, (short)200 );
					chooseMove();
				}
				
				skater.timer = 0;
			}
			//Rate every cell of every part, then head for a target or move on.
			else {
				moved = false;
				final ParkPart[] obstacles = park.parts;
				final int numObstacles = park.partCount;
				// Every active footprint cell adds a pull equal to its part's rating, so a part
				// with more cells pulls harder, before seekTarget gets a chance to step toward a
				// part directly.
				for ( int i = 0; i < numObstacles; i++ ) {
					final byte numBounds = obstacles[i].getActiveCount();
					final short[][] bounds = obstacles[i].footprint;
					for ( byte c = 0; c < numBounds; c++ ) {
						super.attract( bounds[c][0], bounds[c][1], (short)skater.rateObstacle(obstacles[i]) );
					}
				}
				if ( !seekTarget() ) {chooseMove();}
			}
		}
		
		
		return false;
		
	}
	
	public final void saveExtra( SaveStore source ) {
		
		source.writeBool(waiting);
		source.writeShort(savedX);
		source.writeShort(savedY);
		source.writeBool(moved);
		source.writeBool(hasTarget);
		source.writeBool(pending);
		
	}
	
	public final void resolveTile( ParkPart p ) {
		
		// The prior cell is kept so that the return trip in think() can aim for it later.
		savedX = prevX;
		savedY = prevY;
		
		Animation anim = null;
		
		//Parts not under the previous position and parts that cannot be used only get the default animation.
		if ( !p.hasCellAt( prevX, prevY ) && p.partType != 10 ) {
			anim = new Animation( (byte)1, skater );
			moved = true;
		}
		else if ( p.partType != 9 && !skater.canReach(p) ) {
			skater.perform(p);
			anim = new Animation( (byte)1, skater );
			moved = true;
		}
		else {
			skater.perform(p);
			switch ( p.partType ) {
				case 0:
						if ( prevX < skater.cellX ) {anim = new Animation( (byte)10, skater );}
						else {anim = new Animation( (byte)11, skater );}
					break;
				case 1: anim = new Animation( (byte)12, skater ); break;
				case 2: anim = new Animation( (byte)13, skater ); break;
				case 3: anim = new Animation( (byte)14, skater ); break;
				case 4: anim = new Animation( (byte)15, skater ); break;
				case 5: anim = new Animation( (byte)16, skater ); break;
				case 6: anim = new Animation( (byte)17, skater ); break;
				case 7:
						if ( prevX < skater.cellX ) {anim = new Animation( (byte)18, skater );}
						else {anim = new Animation( (byte)19, skater );}
					break;
				case 8:
						if ( prevY < skater.cellY ) {anim = new Animation( (byte)21, skater );}
						else {anim = new Animation( (byte)20, skater );}
					break;
				case 9:
						anim = new Animation( (byte)22, skater );
						hasTarget = true;
					break;
				case 10:
					{
						// A type 10 part is used only when a type 11 part covers the cell directly
						// below its origin.
						final ParkPart under = park.findPartAt( p.posX, p.posY + 1 );
						if ( under != null && under.partType == 11 ) {anim = new Animation( (byte)23, skater );}
						else {
							anim = new Animation( (byte)1, skater );
							moved = true;
						}
					}
					break;
				default:
					
					anim = new Animation( (byte)1, skater );
					moved = true;
					
					break;
				
			}
		}
		
		setAction( anim );
		
		// waiting is set on every path, so the next idle call walks back instead of rating parts.
		waiting = true;
		
	}
	
}
