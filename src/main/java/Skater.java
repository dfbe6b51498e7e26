/**
 * Simulates one visitor in the skate park. It has nine byte stats capped at 10, trick counts for
 * each part type, two boost accumulators, a 20-entry ring of event codes, and a current and a
 * queued Mover. Each update advances the stat timers, pays admission, and runs the current Mover
 * until it reports done, then swaps in the queued Mover or picks a new one. Stat changes through
 * bumpStat and spendStat call updateAction, which queues a Mover of a different kind when a fresh
 * pick differs. save and load write and read the same fields in the same order.
 */
public final class Skater
{
	public Park park;

	public short style;

	public boolean dead;

	public short score;

	/**
	 * Park tick of the last reset; admission payments and the periodic stat raises in tick count
	 * from here.
	 */
	public int startTick;

	/**
	 * Set when a trick or facility is used; after more than 180 idle ticks, tick lowers stat 4 and
	 * raises stat 8.
	 */
	public int lastMoveTick;

	/**
	 * Counts ticks and wraps after passing 960, raising stat 8 each time it wraps.
	 */
	public int lifeTicks;

	public int timer;

	/**
	 * rateObstacle gives this part the floor rating of 50, so the same obstacle twice in a row is
	 * ranked lowest.
	 */
	public ParkPart lastObstacle;

	/**
	 * Indexed by partType; types 10 and 11 are never counted.
	 */
	public short[] trickCounts;

	public short offsetX;

	public short offsetY;

	public short cellX;

	public short cellY;

	public boolean exited;

	/**
	 * Each entry stays between 0 and 10 through bumpStat and spendStat. Stat 5 is compared with
	 * part difficulty for types other than 7 and 8, and stat 6 for types 7 and 8.
	 */
	public byte[] stats;

	public boolean queued;

	public boolean crashed;

	public Mover action;

	/**
	 * Becomes action when the current Mover's update returns true; updateAction fills it when a
	 * new pick has a different kind.
	 */
	public Mover nextAction;

	/**
	 * 0 to 7, set by chooseMood each update; 7 is the value used when no other case applies.
	 */
	public byte mood;

	/**
	 * Builds up with tricks; passing threshold(stats[5] + 1) raises stat 5.
	 */
	public short boostY;

	public short boostX;

	/**
	 * Ring buffer written by recordEvent; historyIndex is the next slot to write and historyCount
	 * saturates at 20.
	 */
	public byte[] history;

	public byte historyIndex;

	public byte historyCount;


	public Skater(Park park)
	{
		trickCounts = new short[12];
		stats = new byte[9];
		history = new byte[20];
		this.park = park;
		reset();
	}


	/**
	 * The boost is never reduced, so each raise makes the next one harder: with stats[6] at 2 the
	 * bar is threshold(3) = 72, and after the raise it is threshold(4) = 98.
	 */
	public final	void	addBoostX(short	amount)
		{
		boostX	+= amount;
		if(	boostX	> threshold(	((short)	(	stats[6	]	+ 1	)	)	)	)
			bumpStat(	((byte)	6	)	)	;
		}
	
	public final	void	addBoostY(short	amount)
		{
		boostY	+= amount;
		if(	boostY	> threshold(	((short)	(	stats[5	]	+ 1	)	)	)	)
			bumpStat(	((byte)	5	)	)	;
		}
	
	/**
	 * Charges the facility's rate to the park and then adjusts stats by facility type. Type 0
	 * resets stat 3, 1 resets stat 0, 2 resets stat 1, 4 resets stat 7 and 5 resets stat 2, which
	 * matches the stat that pickAction checks before sending the skater to that facility.
	 */
	public final	void	useFacility(Facility	facility)
		{
		park.earnRevenue(	Facility.rates[	facility.type	]	)	;
		switch(	facility.type	)
			{
			case	0:
				resetStat(	(byte)	3	)	;
				break;
			case	2:
				resetStat(	(byte)	1	)	;
				bumpStat(	(byte)	2	)	;
				break;
			case	1:
				resetStat(	(byte)	0	)	;
				bumpStat(	(byte)	2	)	;
				bumpStat(	(byte)	1	)	;
				break;
			case	5:
				resetStat(	(byte)	2	)	;
				break;
			case	4:
				resetStat(	(byte)	7	)	;
				break;
			case	3:
				// Type 3 grows both boosts by a tenth, e.g. boostY 98 adds 9, and then falls
				// through to the default.
				addBoostY(	((short)	(	boostY	/ 10	)	)	)	;
				addBoostX(	((short)	(	boostX	/ 10	)	)	)	;
			default:
				break;
			}
		lastMoveTick	= park.ticks;
		}
	
	/**
	 * Returns false when the stat was already at 10, but the event is still recorded under the
	 * stat's own index (0 to 8). Above 8, stats 0 to 3 and 7 cost a point of stat 4, while 5 and 6
	 * add a point to it only if they actually grew. The nested call on stat 4 matches no case, so
	 * it does not recurse further.
	 */
	public final	boolean	bumpStat(	byte	whichStat)
		{
		boolean	retn	= true;
		stats[	whichStat	]	++;
		if(	stats[	whichStat	]	> 10	)
			{
			stats[	whichStat	]	= 10;
			retn	= false;
			}
		recordEvent(	whichStat	)	;
		if(	stats[	whichStat	]	> 8	)
			{
			switch(	whichStat	)
				{
				case	0:
				case	1:
				case	2:
				case	3:
				case	7:
					spendStat(	(byte)	4	)	;
					break;
				case	5:
				case	6:
					if(	retn	)
						bumpStat(	(byte)	4	)	;
					break;
				default:
					break;
				}
			}
		updateAction(	)	;
		return	retn;
		}
	/**
	 * Records event 9 to 13 for stats 0, 1, 2, 3 and 7, and nothing for the others. Unlike
	 * bumpStat and spendStat, it does not call updateAction.
	 */
	public final	void	resetStat(	byte	whichStat	)
	{
		switch(	whichStat	)
			{
			case	0:
				recordEvent(	(byte)	9	)	;
				break;
			case	1:
				recordEvent(	(byte)	10	)	;
				break;
			case	2:
				recordEvent(	(byte)	11	)	;
				break;
			case	3:
				recordEvent(	(byte)	12	)	;
				break;
			case	7:
				recordEvent(	(byte)	13	)	;
				break;
			default:
				break;
			}
		stats[	whichStat	]	= 0;
	}

	public final short getFrame()
		{
		return	action.action.getFrame(	)	;
		}
	
	/**
	 * Every part takes wear, but only part types other than 10 and 11 score. Score milestones
	 * stack: when score reaches 30, the %10 rule raises stat 4 and spends stat 8, %5 raises stat 1
	 * and %3 raises stat 7, but %8 does not apply.
	 */
	public final	void	perform(	ParkPart	obstacle)
		{
		obstacle.incrementWear(	)	;
		if(	obstacle.partType	!= 	10	&&	obstacle.partType
			!= 	11	)
			{
			if(	trickCounts[	obstacle.partType	]	== 0	)
				{
				bumpStat(	(byte)	4	)	;
				spendStat(	(byte)	8	)	;
				}
			trickCounts[	obstacle.partType	]	++;
			lastObstacle	= obstacle;
			score	++;
			if(	(	score	%	10	)	== 0	)
				{
				bumpStat(	(byte)	4	)	;
				spendStat(	(byte)	8	)	;
				}
			if(	(	score	%	8	)	== 0	)
				bumpStat(	(byte)	0	)	;
			if(	(	score	%	5	)	== 0	)
				bumpStat(	(byte)	1	)	;
			if(	(	score	%	3	)	== 0	)
				bumpStat(	(byte)	7	)	;
			if(	(	trickCounts	[	obstacle.partType	]	%	5	)	== 0	)
				bumpStat(	(byte)	8	)	;
			// The skill is read before the boost is added, so any raise caused by this trick does
			// not count in the check below.
			short	skillLevel	;
			if(	obstacle.partType	!= 	7	&&	obstacle.partType	!= 	8	)
					{
					skillLevel = stats[5];
				addBoostY(	(	obstacle.getSkillLevel(	)
					)	)	;
					}
			else	{
				skillLevel = stats[6];
				addBoostX(	(	obstacle.getSkillLevel(	)
					)	)	;
				}
			// Stat 8 also rises on every third trick of a type when the skill exceeds the part's
			// difficulty by more than 3.
			if(	(	(	skillLevel	- (	obstacle
				.getDifficulty	(	)	)	)	> 3	)	&&	(	(
				trickCounts	[	obstacle.partType	]	%	3	)
				== 0	)	)
				bumpStat(	(byte)	8	)	;
			lastMoveTick	= park.ticks;
			}
		// Type 9 skips the final updateAction, though stat changes above may already have called
		// it.
		if(	obstacle.partType	!= 	9	)
			updateAction(	)	;
		}
	
	/**
	 * Never goes below zero; updateAction runs only when the stat actually changed.
	 */
	public final	boolean	spendStat(	byte	whichStat	)
		{
		if(	stats[	whichStat	]	!= 0	)
			{
			stats[	whichStat	]	--;
			updateAction(	)	;
			return	true;
			}
		return	false;
		}
	
	/**
	 * Starts at 1000, subtracts 100 per point of gap between difficulty and the matching skill,
	 * and 50 per earlier trick of that type. Example: difficulty 4, stats[5] 2 and 3 earlier
	 * tricks give 1000 - 200 - 150 = 650. The floor is 50.
	 */
	public final	int	rateObstacle(	ParkPart	next)
		{
		int	rating;
		if(	next	== lastObstacle	)
			return	50;
		if(	next.partType	!= 7	&&	next.partType	!= 8	)
			{
			rating	= 1000	- (	Math	.abs	(	next
				.getDifficulty	(	)	- stats[	5	]	)	*	100	)	;
			}
		else	{
			rating	= 1000	- (	Math	.abs	(	next
				.getDifficulty	(	)	- stats[	6	]	)	*	100	)	;
			}
		rating	= rating	- (	trickCounts[
			next.partType	]	*	50	)	;
		if(	rating	< 50	)
			{
			rating	= 50	;
			}
		return	rating;
		}
	
	/**
	 * For kind 1, the mood follows the highest stat other than 5 and 6. A tie keeps the lower
	 * index, and the stat must be above 5, otherwise the mood is 7. The mapping is stat 3 to 0, 0
	 * to 1, 1 to 2, 7 to 3, 2 to 4, 4 to 5 and 8 to 6. Walker kinds 10 to 14 give the same moods
	 * until finished.
	 */
	public final void	chooseMood()
{
if(queued) mood	= 	7;
else	{
switch(action.getKind()){
default:
break;
case	1:
	byte highestSkill=0,bestSkill=0;
	for(byte stat=0;stat<9;stat++)
	{
		if(stats[stat]>highestSkill&&stat!=5&&stat!=6){
			bestSkill = stat;
			highestSkill=stats[stat];
		}
	}
	if(highestSkill>5){
	switch(bestSkill){
		case 0:
			mood	= 1;
			break;
		case 1:
			mood	= 2;
			break;
		case 2:
			mood	= 4;
			break;
		case 3:
			mood	= 0;
			break;
		case 4:
			mood	= 5;
			break;
		case 7:
			mood	= 3;
			break;
		case 8:
			mood	= 6;
			break;
		default:
			mood	= 7;
			break;
	}
	} else mood	= 7;
	break;
case	10:
if(	!	(	(	WalkerAi	)	action	)
	.	isFinished(	)	)
	{
	mood	= 1;
	}
else	mood	= 7;
break;
case	11:
if(	!	(	(	WalkerAi	)	action	)
	.	isFinished(	)	)
	{
	mood	= 2;
	}
else	mood	= 7;
break;
case	12:
if(	!	(	(	WalkerAi	)	action	)
	.	isFinished(	)	)
	{
	mood	= 4;
	}
else	mood	= 7;
break;
case	13:
if(	!	(	(	WalkerAi	)	action	)
	.	isFinished(	)	)
	{
	mood	= 0;
	}
else	mood	= 7;
break;
case	14:
if(	!	(	(	WalkerAi	)	action	)
	.	isFinished(	)	)
	{
	mood	= 3;
	}
else	mood	= 7;
break;
case	15:
mood	= 7;
break;
case	100:
mood	= 6;
break;
}
}
}
	
	/**
	 * When full, the oldest entry is overwritten; historyCount stops at 20.
	 */
	public final	void	recordEvent(	byte	whichEvent	)
		{
		history[	historyIndex	++	]	= whichEvent;
		if(	historyIndex	== 20	)
			historyIndex	= 0;
		if(	historyCount	< 20	)
			historyCount	++;
		}
	
	/**
	 * Reads fields in the exact order save writes them. Offsets and history are not stored, so
	 * after a load they stay at their array and field defaults.
	 */
	public final	void	load(	SaveStore	store	,	Park	park
									)	
	{
		int i	;
		this.park=park;
		action = null;
		nextAction = null;
		style=store.readShort();
		cellX=store.readShort();
		cellY=store.readShort();
		for(	i	= 0	;
		i < 12;
				i	++	)
		trickCounts[	i	]	= store.readShort(	)	;
		score=store.readShort();
		short index;
		// A negative index means no last obstacle; a non-negative one is looked up in park.parts,
		// which must already be filled.
		if ((index = store.readShort())>=0)
			lastObstacle = (park.parts[index]);
						else lastObstacle=null;
		lastMoveTick=store.readInt();
		startTick=store.readInt();
		lifeTicks=store.readInt();
		// save writes true when the Mover is absent, so true means no kind or Mover data follows.
		boolean nullAction = store.readBool();
		if (!nullAction)
		switch(	store.readShort()	)	{
			case 1:
			action=		 
			(new	Seeker(store, this,park)	);	
			break;
		case	10:
		case	11:
		case	12:
		case	13:
		case	14:
		case	15:
			action = 	 
			(new	WalkerAi(store,this, park)	);

		break;
			case 100:
				action=	 
			(new	Visitor(store,this, park)	);

			break;
		default:
			action=null;
		}    else action = null;
		nullAction = store.readBool();
		if (!nullAction)
		switch(	store.readShort()	)	{
			case 1:
			nextAction=
			(new	Seeker(store,this, park)	);
			break;
		case	10:
		case	11:
		case	12:
		case	13:
		case	14:
		case	15:
			nextAction = 
			(new	WalkerAi(store, this,park)	);
			break;
			case 100:
				nextAction=	 
			(new	Visitor(store,this, park)	);

			break;
		default:
			nextAction=null;
		}
		else nextAction = null;
		dead=store.readBool();
		for (i=0;i<9;i++)
			stats[i]=store.readByte();
		boostY=store.readShort();
		boostX=store.readShort();
		crashed=store.readBool();
		queued=store.readBool();
		exited=store.readBool(
				);
		mood=store.readByte();
		}

	/**
	 * Expired parts are never reachable. A worn part needs one more point of skill: difficulty 3
	 * needs the matching stat at 3, or at 4 once worn.
	 */
	public final boolean canReach(ParkPart target)
		{
		if(	target.isExpired(	)	)
			{
			return	false;
			}
		if(	target.partType	!= 7	&&	target.partType	!= 8	)
			{
			if(	target.isWorn(	)	)
				{
				if(	stats[5	]	>=	(	target.getDifficulty(	)	+ 1
					)	)
					return	true;
				return	false;
				}
			else	{
				if(	stats[5	]	>= target.getDifficulty(	)	)
					return	true;
				return	false;
				}
			}
		if(	target.isWorn(	)	)
			{
			if(	stats[6	]	>=	target.getDifficulty(	)	+ 1
				)
				return	true;
			return	false;
			}
		else	{
			if(	stats[6	]	>= target.getDifficulty(	)
				)
				return	true;
			return	false;
			}
		}

public final	Mover pickAction()
{
			// Both draws must pass, or the skater gets a Visitor. A larger lead of stats[8] over
			// stats[4], or of admission price over quality, makes the Visitor branch likelier.
			if(	Globals.randomInt(10)>=stats[8]-stats[4]&&
					Globals.randomInt(200)>=park.admissionPrice-park.quality
					)
				{
				Facility facilities[]=park.facilities;
				// Each facility check passes only for a stat above 5 (a stat of 8 passes on draws
				// below 3). The order is facility 0, 5, 1, 2, 4, then a one-in-100 roll for 3. A
				// stopped facility costs one point of stats[4] directly, without updateAction, and
				// the next check follows.
				if(	Globals.randomInt(	5	)	< stats[3]-5){
					if(facilities[0].running) 
						return (new WalkerAi(facilities[0],this, park));
					else if (stats[4]!=0)
						stats[4]--;
				}
				if(	Globals.randomInt(	5	)	< stats[2]-5)
				{
					if(facilities[5].running) 
						return (new WalkerAi(facilities[5],this, park));
					else if (stats[4]!=0)
						stats[4]--;
				}
				if(	Globals.randomInt(	5	)	< stats[0]-5)
				{
					if(facilities[1].running) 
						return (new WalkerAi(facilities[1],this, park));
					else if (stats[4]!=0)
						stats[4]--;
				}
				if(	Globals.randomInt(	5	)	< stats[1]-5)
				{
					if(facilities[2].running) 	
						return (new WalkerAi(facilities[2],this, park));
					else if (stats[4]!=0)
						stats[4]--;
				}
				if(	Globals.randomInt(	5	)	< stats[7]-5)
				{
					if(facilities[4].running) 
					return (new WalkerAi(facilities[4],this, park));
					else if (stats[4]!=0)
						stats[4]--;
				}
				if(	Globals.randomInt(	100	)	== 0)
					{
					if(facilities[3].running) 	
						return (new WalkerAi(facilities[3],this, park));
					else if (stats[4]!=0)
						stats[4]--;
					}
				// Reached when no facility check sends the skater anywhere.
				return (new Seeker(this, park));
				}
return (new Visitor(this, park))	;
	}


public final void updateAction()
{
// Reads the current Mover's kind, so action must be non-null here.
short kind=action.getKind();
// facility walks and visits are never interrupted
if(	kind	>= 	10&&	kind	<= 	15||	kind	==100)
	return;
// pickAction draws random numbers and may lower stats[4] even when its result is discarded because
// the kind is unchanged.
Mover pick=pickAction();
if(	pick.getKind()	!= action.getKind())
{
		nextAction=pick;
	// The current Mover is marked idle and the replacement waits in nextAction, to be swapped in
	// by update once the current Mover's update returns true.
	action.idle=true;
}
}

/**
 * (x + 3)² × 2: x = 0 gives 18 and x = 10 gives 338, well within a short.
 */
public final	short threshold(	short	x)
		{
		return(short)	(	(	x	+ 3	)	*	(	x	+ 3	)	*	2	)	;
		}


	

	public final	void	reset()
{
		int i;
		// Sets up a new skater at cell (0, 2) with random starting stats; stats 3, 7 and 8 start
		// at 0, and stat 4 starts at 3.
		startTick=park.ticks;
		lastMoveTick=startTick;
		lifeTicks=0;
		action = null;
		exited=false;
		offsetX=0;
		offsetY=0;
		lastObstacle=null;
		score=0;
		queued = 		false;
		nextAction = null;
			mood=7;
			style=(short)Globals.randomInt(3-Globals.unusedSkaterStyles);
		cellX=0;
		cellY=2;
		stats[0]=(byte)Globals.randomInt(3);
		stats[1]=(byte)Globals.randomInt(3);
		stats[2]=(byte)Globals.randomInt(3);
		stats[3]=0;
		stats[8]=0;
			stats[4]=3;
		stats[7]=0;
			stats[5]=(byte)Globals.randomInt(6);
			stats[6]=(byte)Globals.randomInt(6);
			// Boosts start at the threshold of the current skill, so the first raise needs the gap
			// to the next threshold: stats[5] 2 gives boostY 50, which must pass 72.
			boostY=threshold(stats[5]);
			boostX=threshold(stats[6]);
			for(	i	= 0	;	i	< 12;	i	++	)
				trickCounts[	i	]	= 0;
			historyIndex	= 0;
			historyCount	= 0;
			// Event 14 marks the start of this skater's history.
			recordEvent(	(byte)	14	)	;
			dead	= false;
			}
	
	/**
	 * Restores a saved skater without calling reset.
	 */
	public Skater(	SaveStore	store	,	Park	park	)
		{
		trickCounts	= new	short[	12	]	;
		stats	= new	byte[	9	]	;
		history	= new	byte[	20	]	;
		load(	store	,	park	)	;
		}
	/**
	 * Must stay in the same order as load; any reordering breaks existing save files.
	 */
	public final	void	save(SaveStore	store)
		{
		store.writeShort(	style	)	;
		store.writeShort(	cellX	)	;
		store.writeShort(	cellY	)	;
		for(	int	i	= 0	;	i	< 12;	i	++	)
			store.writeShort(	trickCounts[	i	]	)	;
		store.writeShort(	score	)	;
		store.writeShort(	park.indexOfPart(	lastObstacle	)	)	;
		store.writeInt(	lastMoveTick	)	;
		store.writeInt(	startTick	)	;
		store.writeInt(	lifeTicks	)	;
		store.writeBool(	action	== null	)	;
		if(	action	!= null	)
			{
			store.writeShort(	action	.getKind()	)	;
			action.save(	store	)	;
			}
		store.writeBool(	nextAction	== null	)	;
		if(	nextAction	!= null	)
			{
			store.writeShort(	nextAction	.getKind()	)	;
			nextAction.save(	store	)	;
			}
			store	.writeBool(	dead	)	;
			for(	int	i	= 0	;	i	< 9;	i	++	)
					store	.writeByte(	stats[	i	]	)	;
			store.writeShort(	boostY	)	;
			store.writeShort(	boostX	)	;
			store.writeBool(	crashed	)	;
				store.writeBool(	queued	)	;
				store.writeBool(	exited	)	;
				store.writeByte(	mood	)	;
				}
	
	public final void	setOffset(	short	x	,	short	y	)	{
		offsetX	= x;
		offsetY	= y;
		}
	
	
	public final void	setCell(	short	x	,	short	y	)	{
		cellX	= x;
		cellY	= y;
		}
	
	
	/**
	 * Raises stat 3, which through updateAction may also queue the first Mover.
	 */
	public final void	start	(	)	{
		bumpStat(	(byte)	3	)	;
		}
	
	
	
	/**
	 * Pays 1 in cash and admission every 960 / admissionPrice ticks; a price of 12 gives every 80 ticks.
	 * admissionPrice must be 1 to 960 so the interval is not zero.
	 */
	public final void	update(
	)
		{
		tick(	park.ticks	)	;
		
		final	short	interval	= 	(short)	(	960	/ park.admissionPrice	)	;
		// Measured from startTick, so each skater pays on its own phase, including immediately on
		// the tick it was reset.
		if(	(	(	park.ticks	- startTick	)	% interval	)	== 0	)	{
			park.receiveCash(	((short)	1	)	)	;
			park.recordAdmission(	((short)	1	)	)	;
			}
		// rare random events, recorded as codes 15 to 21
		short r=(short)Globals.randomInt(4000);
		// r from 1 to 7 maps to events 15 to 21; r = 3 records 17.
		if(r>=1&&r<=7)	recordEvent((byte)(r+15-1));
		if (action == null)
			{
			// Visitors without a Mover start as Seekers.
			action = new Seeker(this, park);
			}
		// Loops until the Mover's update returns false, so several Movers can finish within one
		// tick; each finish uses the queued Mover first, otherwise a new pick.
		while(	action.update(	)	)	{
			if(	nextAction	!= null	)	{
				action = nextAction;
				nextAction = null;
				}
		else	{
			action = pickAction();
		}
		}
		// Mood is chosen after the Mover is settled, so it reflects the kind that will run next
		// tick.
		chooseMood();
		}
	
	
	
	
	public final	void	tick(int	stamp)
		{
		lifeTicks	++;
		// The countdown resets after 961 ticks, so stat 8 keeps rising over a long stay.
		if(	lifeTicks	> 	960	)	{
			bumpStat(	(byte)	8	)	;
			lifeTicks	= 0;
			}
		int change = stamp-startTick;

		if(	stamp	- lastMoveTick	> 	180	)	{
			lastMoveTick	= stamp;
			spendStat(	(byte)	4	)	;
			bumpStat(	(byte)	8	)	;
			}
		// Skips the tick at startTick, where every modulus would be 0. Example: change 960 is
		// divisible by 480 and 320, so stats 0 and 1 rise, but not stats 2 or 7.
		if(	stamp	- startTick	> 0	)	{
			if(	(	change	% 480	)	== 0	)	bumpStat(	(byte)	0	)	;
			if(	(	change	% 320	)	== 0	)	bumpStat(	(byte)	1	)	;
			if(	(	change	% 200	)	== 0	)	bumpStat(	(byte)	2	)	;
			if(	(	change	% 360	)	== 0	)	bumpStat(	(byte)	7	)	;
	}
	}

	}
