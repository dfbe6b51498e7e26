/*
 * Runs the game as a MIDlet around a byte state machine held in `state`. Codes 0 to 2 are timed
 * splash screens, 3 is the menu, 4 is a level in play, 5 and 6 ask for a new or saved level to be
 * built, and 8 is a timed exit screen. tickState moves between states on clock time, paint draws
 * whatever the state shows, and handleKey routes keys to the menu or the level. startApp builds
 * the canvas once and passes screens to it by setting m_crnNext and then calling callSerially. The
 * fields menu, level, career and levelIndex are shared by all of these paths.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class Skateboard extends MIDlet
{
	/**
	 * Static and created only on the first startApp; a non-null value there means a resume after
	 * pauseApp rather than a fresh start.
	 */
	private static MainCanvas gameCanvas;
	private MenuScreen menu;
	private ParkScreen level;
	private Park career;
	public static Skateboard instance;
	private Rect viewport;
	/**
	 * 0, 1, 2 splash; 3 menu; 4 level running; 5 and 6 are handled once by tickState, which then
	 * moves to 4; 8 exit screen.
	 */
	private byte state;
	private ColoredRect backdrop;
	/**
	 * Start time in milliseconds of the current timed state. In state 0 the value 0 means the
	 * timer has not started, and the first paint starts it.
	 */
	private long stateStart;
	/**
	 * 0 to 2 pick the level file and Park parameters in startLevel; 99 means there is no further
	 * level.
	 */
	private byte levelIndex;
	/**
	 * Set by initCareer when opening "career.sav" gives a non-null dataIn.
	 */
	public static boolean careerExists;
	
	public Skateboard()
	{
		// Registered first so that the Display lookups through Globals.getMidlet in later calls
		// resolve to this MIDlet.
		Globals.setMidlet(this);
		menu = null;
		level = null;
		viewport = new Rect();
	}
	
	public final void	destroyApp(boolean unconditional) {}
	
	/**
	 * Maps the menu command code to the next state. Codes 8 to 10 start level 0 to 2 with
	 * Globals.careerMode false, 7 starts level 0 with it true, and 6 resumes the saved career. Only
	 * codes 6 and 7 set it true, and handleParkKey reads it to decide on saving and progression.
	 */
	public final void updateState()
	{
		switch(	menu.commandCode	)
			{
			case	8:
				levelIndex	= 0;
				Globals.careerMode	= false;
				state	= 5;
				break;
			case	9:
				levelIndex	= 1;
				Globals.careerMode	= false;
				state	= 5;
				break;
			case	10:
				levelIndex	= 2;
				Globals.careerMode	= false;
				state	= 5;
				break;
			case	3:
				// Clears the resources and starts the exit screen's clock; tickState returns false
				// once state 8 has lasted over 2000 ms.
				Globals.resources.clear();
				state	= 8;
				stateStart	= System.currentTimeMillis();
				break;
			case	6:
				Globals.careerMode	= true;
				state	= 6;
				break;
			case	7:
				levelIndex	= 0;
				Globals.careerMode	= true;
				state	= 5;
			case	11:
				state	= 5;
				break;
			default:
				break;
			}
		// The canvas becomes current for every code, including unknown ones that leave the state
		// unchanged.
		Display.getDisplay(	Globals.getMidlet()	).setCurrent(	MainCanvas.instance	);
	}
	
	/**
	 * When the level reports true from handleAction, the round is over. The career is saved only
	 * when Globals.careerMode is set and debtDays is below 2880. A missed goal returns to the menu.
	 */
	public final	void	handleParkKey(int	code)
		{
		if(	level	!= null	&&	level.handleAction(	Globals.keyToIndex(	code	)	)	)
			{
			if(	Globals.careerMode	&&	career.debtDays	< 2880	)
				{
				level.cancelPending();
				SaveStore.saveCareer(	career	);
				}
			if(	!career.hasReachedGoal()	)
				{
				level	= null;
				career	= null;
				menu	= new	MenuScreen(	);
				state	= 3;
				Display.getDisplay(	Globals.getMidlet()	).setCurrent(	menu.currentMenu	)	;
				}
			else	{
				// Reaching the goal advances difficulty 0 to level 1 and 1 to level 2. Difficulty
				// 2, or any run with Globals.careerMode false, gives 99, which means no further level
				// and a return to the menu.
				if(	!Globals.careerMode	)
					levelIndex	= 99;
				else
					{
					if(	career.difficulty	== 0	)
						levelIndex	= 1;
					else	{
						if(	career.difficulty	== 1	)
							levelIndex	= 2;
						else	{
							if(	career.difficulty	== 2	)
								levelIndex	= 99;
							}
						}
					}
				// Both references are dropped so that the next tickState in state 5 builds a new
				// Park. For example, difficulty 1 reaching its goal gives levelIndex 2, and
				// startLevel then creates Park(2, 16, 13) with "/level3.bin".
				level	= null;
				career	= null;
				if(	levelIndex	== 99	)
					{
					menu	= new	MenuScreen(	);
					state	= 3;
					Display.getDisplay(	Globals.getMidlet()	).setCurrent(	menu.currentMenu	)	;
					}
				else	
					state	= 5;
				}
			}
		}
	
	public final	void	handleKey(int	code)
	{
	switch(	state	)
		{
		case	0:
		case	1:
		case	2:
			// In a splash state, a key moves the 2000 ms timer's start 10 ms into the future, so a
			// press delays the next splash instead of skipping it.
			stateStart	= System.currentTimeMillis(	)	+ 10l;
			break;
		case	3:
			handleMenuKey(	code	);
			break;
		case	4:
			handleParkKey(	code	);
			break;
		default:
			break;
		}
	}
	
	public final	void	handleMenuKey(int	code)
		{
		// The help screen closes only when its handleInput returns true; other keys in menu state
		// have no effect here.
		if(	menu.helpScreen	!= null	&&	menu.helpScreen.handleInput(	Globals.keyToIndex(	code	)	)	)
			{
			menu.helpScreen	= null;
			Display.getDisplay(	Globals.getMidlet()	).setCurrent(	menu.currentMenu	)	;
			}
		}

	private	void	initCareer()
		{
		// Zero keeps the state 0 timer stopped until paint first draws the splash.
		stateStart	= 0l;
		// With no menu, play starts directly in state 4; otherwise the splash sequence starts
		// behind a white backdrop that covers the whole screen.
		if(	menu	== null	)
			state	= 4;
		else	{
			state	= 0;
			viewport.setBounds(	(short)	0	,	(short)	0	,	Globals.screenWidth	,	Globals.screenHeight	)	;

			backdrop	= new	ColoredRect(	viewport	,	Globals.packRgb(	255	,	255	,	255	)	,	true	)	;
			}
		careerExists	= false;
		// A save counts as present only if the store opens with a data stream; its contents are
		// not checked here.
		SaveStore store=new SaveStore("career.sav",0);
		if (store.dataIn!=null)	careerExists	= true;
		}
	
	/**
	 * Turns direction signs into key codes 8 (right), 4 (left), 1 (up) and 2 (down). A diagonal
	 * sends two keys, the horizontal one first.
	 */
	public final	void	moveDirection(int	xDirection	,	int	yDirection)
		{
		if(	xDirection	> 0	)
			handleKey(	8	);
		if(	xDirection	< 0	)
			handleKey(	4	);
		if(	yDirection	< 0	)
			handleKey(	1	);
		if(	yDirection	> 0	)
			handleKey(	2	);
		}

	public final void loadLevel()
	{
				menu	= null;
				SaveStore store	=  new	SaveStore(	"career.sav"	,	0	)	;
				try
					{
					// Rebuilds the career from the save; any exception falls back to a new level
					// chosen by the current levelIndex.
					career	= new	Park(	store	)	;
					}
				catch(	Exception  ex	)
					{
					startLevel();
					return;
					}
				// The saved difficulty, not levelIndex, picks the level file here.
				switch(	career.difficulty	)
					{
					case	0:
						level	= new	ParkScreen(	career	,	"/level1.bin"	)	;
						break;
					case	1:
						level	= new	ParkScreen(	career	,	"/level2.bin"	)	;
						break;
					case	2:
						level	= new	ParkScreen(	career	,	"/level3.bin"	)	;
						break;
					default:
						break;
					}
				level.loadSprites(	);
				
				// m_crnNext must be set before callSerially so the canvas finds the new screen
				// when it runs.
				MainCanvas.instance.m_crnNext	= level;
			Display.getDisplay(	Globals.getMidlet()	).callSerially
				(	MainCanvas.instance	)	;
		}
	
	public final void startLevel()
	{
					menu	= null;
				// Each index gives a Park with its own difficulty byte and numeric pair: 0 gives
				// (12, 11), 1 gives (14, 12) and 2 gives (16, 13).
				switch(	levelIndex	)
					{
					case	0:
						career	= new	Park(	((byte)	0	)	,	12	,	11	)	;
						level	= new	ParkScreen(	career	,	"/level1.bin"	)	;
						break;
					case	1:
						career	= new	Park(	((byte)	1	)	,	14	,	12	)	;
						level	= new	ParkScreen(	career	,	"/level2.bin"	)	;
						break;
					case	2:
						career	= new	Park(	((byte)	2	)	,	16	,	13	)	;
						level	= new	ParkScreen(	career	,	"/level3.bin"	)	;
						break;
					default:
						break;
					}
				level.loadSprites(	);
				
				// The same canvas handoff as in loadLevel: set the next screen, then schedule the
				// canvas.
				MainCanvas.instance.m_crnNext	= level;
			Display.getDisplay(Globals.getMidlet()	).callSerially
				(	MainCanvas.instance	)	;
	
	}

	public final	void	paint(Graphics	gX)		
	{
		int height =gX.getFont().getHeight();
		gX.setClip(	0	,	0	,	Globals.screenWidth	,	Globals.screenHeight	)	;

		// A pending status text replaces the whole state drawing for one paint and is then
		// cleared. tickState holds the state while the text is pending, so every message is drawn
		// before the state moves on.
		if(	Globals.statusText.length(	)	> 0	)
		     {
			(	new	TitleBar(	Globals.statusText.toCharArray(),( short) ((Globals.screenHeight/2)-5) )	)	.paint(	gX	);
			Globals.statusText	= "";
			}
		else
		    switch(	state	)
			{
			case	8:
				{
				backdrop.set(	new	Rect(	0	,	0	,	Globals.screenWidth	,	Globals.screenHeight	)	,	Globals.packRgb(	255	,	255	,	255	)	,	true	)	;
				backdrop.paint(	gX	);
				// Five text rows are centred on the middle line, at -2, -1, 0, +1 and +2 font
				// heights.
				int	y	= Globals.screenHeight>>1;
				gX.setColor(	16777215	)	;
				gX.fillRect(	0	,	0	,	Globals.screenWidth	,	Globals.screenHeight	)	;
				gX.setColor(	0	,	0	,	0	)	;
				gX.drawString(	"Get More"	,	(Globals.screenWidth>>1)	,	y-	(	height	*	2	)	,	Graphics.HCENTER | Graphics.TOP	)	;
				gX.setColor(	255	,	0	,	0	)	;
				gX.drawString(	"Great",	(Globals.screenWidth>>1)	,	y- (	height	)	,	Graphics.HCENTER | Graphics.TOP	)	;
				gX.drawString(       "Games"	,	(Globals.screenWidth>>1)	,	y,	Graphics.HCENTER | Graphics.TOP	);
				gX.setColor(	0	,	0	,	0	);
				gX.drawString(	"At"	,	(Globals.screenWidth>>1)	,	y+ (	height	)	,	Graphics.HCENTER | Graphics.TOP	)	;
				gX.drawString(	"www.publisher.example"	,	(Globals.screenWidth>>1)	,	y+ (	2*height	)	,	Graphics.HCENTER | Graphics.TOP	)	;
				break;
				}
			case	0:
				// The first splash's 2000 ms starts from its first actual draw, not from
				// initCareer.
				if(	stateStart	== 0l	)
					stateStart	= System.currentTimeMillis(	)	;
				backdrop.paint(	gX	);
				gX.setColor(	16777215	)	;
				gX.fillRect(	0	,	0	,	Globals.screenWidth	,	Globals.screenHeight	)	;
				gX.setColor(	255	,	0	,	0	)	;
				gX.drawString(	"Example",	(Globals.screenWidth>>1)	,	(Globals.screenHeight>>1)-height,	Graphics.HCENTER | Graphics.TOP	)	;
				gX.drawString(	"Publisher",	Globals.screenWidth>>1,(Globals.screenHeight>>1 ),Graphics.HCENTER | Graphics.TOP);
				break;
			case	1:
				backdrop.set(	new	Rect(	0	,	0	,	Globals.screenWidth	,	Globals.screenHeight	)	,	Globals.packRgb(	0	,	0	,	0	)	,	true	)	;
				backdrop.paint(	gX	);
				gX.setColor(	0	,	0	,	0	)	;
				gX.fillRect(	0	,	0	,	Globals.screenWidth>>1,Globals.screenHeight>>1);
				gX.setColor(	222	,	219	,	187	)	;
				gX.drawString(	"Sample Studio",	Globals.screenWidth>>1,Globals.screenHeight>>1,Graphics.HCENTER | Graphics.TOP	)	;
				break;
			case	2:
				backdrop.paint(	gX	)	;
				gX.setColor(	255	,	0	,	0	)	;
				gX.drawString(	"Skateboard",	Globals.screenWidth>>1	,	(Globals.screenHeight>>1) - height,Graphics.HCENTER | Graphics.TOP	)	;
				gX.drawString(	"Park Tycoon",	Globals.screenWidth>>1,(Globals.screenHeight>>1 ),	Graphics.HCENTER | Graphics.TOP	)	;
				gX.setColor(	16777215	)	;
				gX.drawString(	"v1.5.23"	,	0	,	Globals.screenHeight	,	Graphics.LEFT | Graphics.BOTTOM	);
				break;
			case	3:
				backdrop.paint(	gX	)	;
				// The help screen is drawn over the backdrop only while it is open; the menu
				// itself is shown as a separate Displayable through setCurrent.
				if(	menu.helpScreen	!= null	)
					{
					menu.helpScreen.drawHelp(	gX	)	;
					menu.helpScreen.paintLeft(	gX	)	;
					}
				break;
			case	4:
				level.paintWorld(	gX	)	;
				break;
			default:
				break;
			}
	
	}
	
	public final void	pauseApp()
		{
		// startApp undoes this with setPaused(false, true) when a resume arrives.
		gameCanvas.setPaused(true,true);
		}
	
	public final boolean	tickState()
	{
		// While a status text waits to be painted, no state advances, so loading in states 5 and 6
		// runs only after the message has been shown.
		if (Globals.statusText.length()>0)
			{
			return true;
			}
		switch(	state	)
			{
			case	4:
					// The career simulation stops while the level screen is paused.
					if (!level.paused)	career.update();
					break;
			case	0:
				// The stateStart check waits for paint to start the clock.
				if(	stateStart	!= 0l	&&	System.currentTimeMillis(	)	- stateStart	> 2000l	)
					{
					state	= 1;
					stateStart	= System.currentTimeMillis(	)	;
					}
				break;
			case	1:
				if(	System.currentTimeMillis(	)	- stateStart	> 2000l	)
					{
					state	= 2;
					stateStart	= System.currentTimeMillis(	)	;
					}
				break;
			case	2:
				if(	System.currentTimeMillis(	)	- stateStart	> 2000l	)
					{
					Globals.setStatus(	"Loading Menu"	);
					state	= 3;
					Display.getDisplay(	Globals.getMidlet()	).setCurrent(	menu.currentMenu	)	;
					}
				break;
			case	5:
				// States 5 and 6 build the level and switch to play within a single tick, dropping
				// the menu reference afterwards.
				Globals.setStatus("Loading");
				startLevel();
				state	= 4;
				menu=null;
				break;
			case	6:
				Globals.setStatus("Loading");
				loadLevel();
				state	= 4;
				menu=null;
				break;
			case	8:
				if(	System.currentTimeMillis(	)	- stateStart	> 2000l	)
					{
					// The only false return; it signals that the exit screen has finished.
					return false;
					}
				break;
			default:
				break;
			}
		return true;
	}
	
	public final void	startApp()	throws	MIDletStateChangeException
		{
		if(	gameCanvas	== null	)
			{
			gameCanvas	= new	MainCanvas(	);
			// The screen size is stored in Globals before initCareer sizes the viewport from
			// Globals.screenWidth and screenHeight.
			Globals.configure(	(short) gameCanvas.getWidth(	)	,	(short) gameCanvas.getHeight(	)	)	;
			MenuScreen firstMenu	= new	MenuScreen(	);
			menu	= firstMenu;
			instance = this;
			initCareer();
			// The first screen shown is the menu, passed by the same m_crnNext and callSerially
			// handoff that the level loaders use.
			gameCanvas.m_crnNext	= firstMenu;
				
			Display.getDisplay(	 this	)	.setCurrent(	gameCanvas	)	;
			Display.getDisplay(	 this	).callSerially(	gameCanvas	)	;
			return;
			}
		gameCanvas.setPaused(false,true);
		}
	
}
