/*
 * Shows a park as a scrolling view of 16-pixel cells and turns abstract action codes into edits of
 * that park. handleAction sends each code first to the pause dialog, an end message or help, then
 * to whichever panel is open. Otherwise it drives the editing state held in heldPart, deleteCell,
 * moveCell and dragging, which paintWorld reads to draw the held part and the colored cell
 * outlines. Painting, ticking and raw keys go on to Skateboard.instance unless the screen is
 * hidden. init resets all of this and loads every sprite except the skater frames, which
 * loadSprites fills in afterwards.
 */
import javax.microedition.lcdui.Graphics;

public final class ParkScreen extends TextPanel implements Screen {

	private Park park;
	private Sprite queueSlotSprite;
	/**
	 * Part being placed or moved. It is not in park.parts while held: beginPlacing never adds it,
	 * and move mode removes it first.
	 */
	private ParkPart heldPart;
	private Sprite[] emoticonSprites;
	/**
	 * Indexed by a skater's mood value 0..6.
	 */
	private Sprite[] statusIcons;
	private Sprite[][] skaterSprites;
	private ParkPartsPanel partsPanel;

	/**
	 * Cell the moved part came from. Cancel and releaseHeld put it back there while dragging is
	 * set.
	 */
	private short dragStartX;
	private short dragStartY;

	/**
	 * Remembered panel selections: index 0 for the parts panel, 2 for the info screen, 3 for the
	 * facilities panel. Index 1 is never written in this class.
	 */
	private short[] savedSelections;
	/**
	 * Set when move mode opens with action 14. It stays set after pickup, so a cancelled move
	 * returns the part to its start cell instead of dropping it.
	 */
	private boolean dragging;
	public boolean paused;
	private TitleBar pauseDialog;
	private MessageBox endMessage;
	/**
	 * Cleared by action 13 and set again by 12. paintWorld draws the right soft key only while it
	 * is true.
	 */
	private boolean cursorVisible;
	private FacilitiesPanel facilitiesPanel;
	private InfoScreen infoScreen;
	private StatusBar statusBar;
	private HelpScreen helpScreen;
	private Sprite[] cabinSprites;
	private Sprite[] noServiceSprites;
	private Sprite[] featureSprites;
	private Sprite[] facilityIcons;
	private TileMap tileMap;
	/**
	 * Each is an [x, y] cell pair. A non-null value means delete mode or move mode is active.
	 */
	private short[] deleteCell;
	private short[] moveCell;

	/**
	 * While set, paint, key input and direction input are skipped, and isRunning sleeps instead of
	 * ticking.
	 */
	private boolean hidden;

	/**
	 * Array sizes fix the index ranges used later: 12 part types, 6 facilities, 3 skater styles of
	 * 48 frames, 7 status states.
	 */
	public ParkScreen(Park park, String tilePath) {
		featureSprites = new Sprite[12];
		facilityIcons = new Sprite[6];
		skaterSprites = new Sprite[3][48];
		cabinSprites = new Sprite[6];
		noServiceSprites = new Sprite[6];
		statusIcons = new Sprite[7];
		emoticonSprites = new Sprite[2];
		// The queue slot sprite is created only here; init only reloads it, so a second init
		// reuses this instance.
		queueSlotSprite = new Sprite();
		deleteCell = null;
		savedSelections = new short[4];
		moveCell = null;
		init(park, tilePath);
	}

	/**
	 * Drops any held part, open panel and cell cursor; a part being moved goes back to its start
	 * cell.
	 */
	public final void cancelPending() {
		releaseHeld();
	}

	public final void paint(Graphics g) {
		if (hidden) {
		} else {
			Skateboard.instance.paint(g);
		}
	}

	/**
	 * While hidden, this sleeps 250 ms and reports running instead of ticking the game.
	 */
	public final boolean isRunning() {
		if (hidden == false) {
			return Skateboard.instance.tickState();
		} else {
			try {
				Thread.sleep(250);
			} catch (Exception e) {
			}

			return true;
		}
	}

	/**
	 * Screen position is cell * 16 plus map scroll offset plus the skater's own pixel offset. Style
	 * must be 0..2 and getFrame() 0..47 to index the sprite table.
	 */
	public final void paintSkater(Graphics g, Skater skater) {
		if (skater == null) {
			return;
		}
		short style = skater.style;
		short skaterOffsetX = skater.offsetX;
		short skaterOffsetY = skater.offsetY;
		// Example: cellX 3, map offsetX -32 and skater offsetX 4 give 48 - 32 + 4 = 20 px.
		short offsetX = (short) (skater.cellX * 16 + this.tileMap.offsetX + skaterOffsetX);
		short offsetY = (short) (skater.cellY * 16 + this.tileMap.offsetY + skaterOffsetY);
		this.skaterSprites[style][skater.getFrame()].setPosition(offsetX,
				offsetY);
		this.skaterSprites[style][skater.getFrame()].paint(g);

		// Mood 7 draws no status icon; other moods index the 7 icons. Each icon is drawn 8 px
		// right of the skater and one icon height above it.
		int mood = skater.mood;
		if (mood == 7) {
			return;
		}
		short iconOffsetX = (short) (offsetX + 8);
		short iconOffsetY = (short) (offsetY - this.statusIcons[mood].frameHeight);

		this.statusIcons[mood].setPosition(iconOffsetX, iconOffsetY);
		this.statusIcons[mood].paint(g);
	}

	/**
	 * Assumes exactly 6 facilities. A running one draws its cabin sprite and any other draws its
	 * no-service sprite, in both cases 8 px right of its cell's left edge.
	 */
	public final void paintFacilities(Graphics g, Facility[] facilities) {
		for (short i = 0; i < 6; ++i) {
			if (facilities[i].running) {
				short offsetX = (short) (this.tileMap.offsetX + facilities[i].posX * 16 + 8);
				short offsetY = (short) (this.tileMap.offsetY + facilities[i].posY * 16);
				this.cabinSprites[i].setPosition(offsetX, offsetY);
				this.cabinSprites[i].paint(g);
			} else {
				short offsetX = (short) (this.tileMap.offsetX + facilities[i].posX * 16 + 8);
				short offsetY = (short) (this.tileMap.offsetY + facilities[i].posY * 16);
				this.noServiceSprites[i].setPosition(offsetX, offsetY);
				this.noServiceSprites[i].paint(g);
			}
		}
	}

	/**
	 * Draws a part at its cell, a wear icon in the part sprite's bottom-right corner, and, for the
	 * held part, a green or red outline showing whether park.canPlace accepts it there.
	 */
	public final void paintPart(Graphics g, ParkPart item) {
		short offsetX = (short) (item.posX * 16 + this.tileMap.offsetX);
		short offsetY = (short) (item.posY * 16 + this.tileMap.offsetY);
		this.featureSprites[item.partType].setPosition(offsetX, offsetY);
		this.featureSprites[item.partType].paint(g);

		if (item.isExpired()) {
			short iconOffsetX = (short) ((offsetX + this.featureSprites[item.partType].frameWidth)
					- this.emoticonSprites[0].frameWidth);
			short iconOffsetY = (short) ((offsetY + this.featureSprites[item.partType].frameHeight)
					- this.emoticonSprites[0].frameHeight);
			// The low bit of park.ticks switches an expired part's icon between the two emoticon
			// frames on alternate ticks. A worn part always shows frame 0.
			if ((this.park.ticks & 1) != 0) {
				this.emoticonSprites[0].setPosition(iconOffsetX, iconOffsetY);
				this.emoticonSprites[0].paint(g);
			} else {
				this.emoticonSprites[1].setPosition(iconOffsetX, iconOffsetY);
				this.emoticonSprites[1].paint(g);
			}
		} else if (item.isWorn()) {
			short iconOffsetX = (short) ((offsetX + this.featureSprites[item.partType].frameWidth)
					- this.emoticonSprites[0].frameWidth);
			short iconOffsetY = (short) ((offsetY + this.featureSprites[item.partType].frameHeight)
					- this.emoticonSprites[0].frameHeight);
			this.emoticonSprites[0].setPosition(iconOffsetX, iconOffsetY);
			this.emoticonSprites[0].paint(g);
		}

		if (item == this.heldPart) {
			int highlightColor;
			if (this.park.canPlace(this.heldPart)) {
				highlightColor = Globals.packRgb(0, 200, 0);
			} else {
				highlightColor = Globals.packRgb(255, 0, 0);
			}
			paintHighlight(g, item.posX, item.posY, highlightColor);
		}
	}

	/**
	 * Each queueSlots entry is a [cellX, cellY] pair. The one shared sprite is moved and drawn
	 * once per slot.
	 */
	public final void paintQueueSlots(Graphics g) {
		short[][] positions = this.park.queueSlots;
		short totalCount = (short) this.park.queueSlots.length;
		for (int i = 0; i < totalCount; ++i) {
			short offsetX = (short) (this.tileMap.offsetX + positions[i][0] * 16);
			short offsetY = (short) (this.tileMap.offsetY + positions[i][1] * 16);
			this.queueSlotSprite.setPosition(offsetX, offsetY);
			this.queueSlotSprite.paint(g);
		}
	}

	/**
	 * Layers are drawn back to front: tiles, parts, facilities, queue slots, attached skaters,
	 * free skaters, held part, cursor outlines, then the status bar, panels, help, info, soft
	 * keys, pause dialog and end message. While help is open, a grey fill replaces the whole map.
	 */
	public final void paintWorld(Graphics g) {
		boolean noHelp = helpScreen == null;

		if (noHelp) {
			// Sprite.viewTop is 16 for the map layers and is reset to 0 before the bars, panels
			// and dialogs are drawn.
			Sprite.viewTop = 16;
			this.tileMap.paintTiles(g);
			ParkPart[] parts = this.park.parts;
			int partCount = this.park.partCount;
			for (int i = 0; i < partCount; ++i) {
				paintPart(g, parts[i]);
			}
			Facility[] facilities = this.park.facilities;
			paintFacilities(g, facilities);
			paintQueueSlots(g);
			for (int i = 0; i < 6; ++i) {
				Skater[] skaters = facilities[i].attachments;
				int startSlot = 0;
				// Facilities of type 0 or 5 skip attachment slot 0 and draw slots 1 to 3; the
				// others draw slots 0 to 3.
				if (facilities[i].type == 0 || facilities[i].type == 5) {
					startSlot = 1;
				}
				for (int j = startSlot; j < 4; ++j) {
					if (skaters[j] != null) {
						paintSkater(g, skaters[j]);
					}
				}
			}
			Skater[] skaterList = this.park.skaters;
			short skaterCount = this.park.skaterCount;
			for (int i = 0; i < skaterCount; ++i) {
				// Queued skaters are not drawn.
				if (!skaterList[i].queued) {
					paintSkater(g, skaterList[i]);
				}
			}
			// The held part is drawn after the skaters so it sits on top. paintPart adds its
			// placement outline because the item equals heldPart.
			if (this.heldPart != null) {
				paintPart(g, this.heldPart);
			}
			if (this.deleteCell != null) {
				paintHighlight(g, this.deleteCell[0], this.deleteCell[1], Globals.packRgb(255, 0, 0));
			}
			if (this.moveCell != null) {
				paintHighlight(g, this.moveCell[0], this.moveCell[1], Globals.packRgb(0, 0, 255));
			}
			Sprite.viewTop = 0;
		} else {
			g.setColor(127, 127, 127);
			g.fillRect(0, 0, Globals.screenWidth, Globals.screenHeight);
		}

		this.statusBar.paintBar(g);
		if (this.partsPanel != null) {
			this.partsPanel.render(g);
		}
		if (this.facilitiesPanel != null) {
			this.facilitiesPanel.render(g);
		}
		if (this.helpScreen != null) {
			this.helpScreen.drawHelp(g);
		}
		if (this.infoScreen != null) {
			this.infoScreen.render(g);
		}

		paintLeft(g);
		if (this.helpScreen == null && this.cursorVisible && this.infoScreen == null) {
			paintRight(g);
		}

		if (this.paused) {
			this.pauseDialog.paint(g);
		}

		// Any open panel, help screen or existing end message holds back the win message.
		// Difficulty 2 never gets it.
		boolean hasOverlay = this.partsPanel != null || this.facilitiesPanel != null
				|| this.helpScreen != null || this.endMessage != null;

		// Only the first end message is created; the null checks keep it until a key clears it in
		// handleAction. Globals.careerMode picks which win text is shown.
		if (this.park.hasReachedGoal() && !hasOverlay
				&& this.park.difficulty != 2 && this.endMessage == null) {
			if (Globals.careerMode) {
				this.endMessage = new MessageBox("You Won".toCharArray(),
						"congratulations.\nyou are now ready to\nbuy a bigger park.\n\npress any key to go to the\nnext level."
								.toCharArray(), (short) 30, (short) 75);
			} else {
				this.endMessage = new MessageBox("You Won".toCharArray(),
						"congratulations.\nyou are the king of \nthe skate park managers!!"
								.toCharArray(), (short) 30, (short) 75);
			}
		}

		// Each of these checks runs only while no message is up, so the first match wins. A
		// cleared message is created again on a later paint if its condition still holds.
		if (this.park.debtDays == 0 && this.endMessage == null && Globals.careerMode) {
			this.endMessage = new MessageBox("you are in debt".toCharArray(),
					"you have 3 days to come\nback to profitability or\nthe management will have\nto close the park.\n\npress any key."
							.toCharArray(), (short) 30, (short) 75);
		}
		if (this.park.debtDays > 2880 && this.endMessage == null && Globals.careerMode) {
			this.endMessage = new MessageBox("Bankruptcy".toCharArray(),
					"the board of directors had\nto sell the park to cover\nyour persistent debt.\ntry again.\n\npress any key."
							.toCharArray(), (short) 30, (short) 75);
		}

		if (this.endMessage != null) {
			this.endMessage.paint(g);
		}
	}

	/**
	 * Only presses are forwarded, and only while the screen is shown; releases are dropped.
	 */
	public final void handleKey(int keyCode, boolean pressed) {
		if (pressed && !hidden) {
			Skateboard.instance.handleKey(keyCode);
		}
	}

	public final void handleDirection(int dx, int dy) {
		if (hidden == false) {
			Skateboard.instance.moveDirection(dx, dy);
		}
	}

	/**
	 * Opens the pause menu before hiding. show only clears hidden, so the game stays paused until
	 * action 12 closes the menu.
	 */
	public final void hide() {
		showPauseMenu();
		hidden = true;
	}

	public final void setPaused(boolean paused) {
		if (paused) {
			hide();
		} else {
			show();
		}
	}

	public final void show() {
		this.hidden = false;
	}

	/**
	 * Cell under the screen center. Example: offsetX -48 on a 176-pixel-wide screen gives (48 +
	 * 88) / 16 = 8.
	 */
	public final short cursorCellX() {
		return (short) ((-this.tileMap.offsetX + Globals.screenWidth / 2) / 16);
	}

	public final short cursorCellY() {
		return (short) ((-this.tileMap.offsetY + Globals.screenHeight / 2) / 16);
	}

	/**
	 * Loads 3 - Globals.unusedSkaterStyles skater styles. Styles not loaded stay null from init,
	 * so skaters with those styles must not be painted.
	 */
	public final void loadSprites() {
		for (int style = 0; style < 3 - Globals.unusedSkaterStyles; ++style) {
			int paletteSlot;
			String spritePath;
			// Styles 0 to 2 map to palette slots 3 to 5 and the matching skateux images. The last
			// branch repeats style 0's values.
			if (style == 0) {
				paletteSlot = 3;
				spritePath = "/skateux1.png";
			} else if (style == 1) {
				paletteSlot = 4;
				spritePath = "/skateux2.png";
			} else if (style == 2) {
				paletteSlot = 5;
				spritePath = "/skateux3.png";
			} else {
				paletteSlot = 3;
				spritePath = "/skateux1.png";
			}

			for (int frame = 0; frame < 48; ++frame) {
				this.skaterSprites[style][frame] = new Sprite();
				this.skaterSprites[style][frame].load(true, paletteSlot, spritePath,
						frame);
			}
		}

		// Also drops any held part and the parts panel, without returning a moved part to its
		// start cell.
		this.heldPart = null;
		this.partsPanel = null;
	}

	/**
	 * Resets all editing and panel state for the given park and reloads the tile map and sprites.
	 * Skater frames are left null here, so loadSprites must run before any skater is painted.
	 */
	public final void init(Park park, String tilePath) {
		this.tileMap = new TileMap(1, "/tileset.png", tilePath);
		this.statusBar = new StatusBar(park);
		this.park = park;
		this.heldPart = null;
		this.partsPanel = null;
		this.facilitiesPanel = null;
		this.helpScreen = null;
		this.endMessage = null;
		this.pauseDialog = null;
		this.deleteCell = null;
		this.moveCell = null;
		this.dragging = false;

		// Nulling first drops the references to the previous sprites before the new ones are
		// loaded.
		for (int i = 0; i < 12; ++i) {
			this.featureSprites[i] = null;
		}

		for (int i = 0; i < 6; ++i) {
			this.facilityIcons[i] = null;
		}

		for (int style = 0; style < 3; ++style) {
			for (int frame = 0; frame < 48; ++frame) {
				this.skaterSprites[style][frame] = null;
			}
		}

		this.infoScreen = null;

		for (int i = 0; i < 12; ++i) {
			this.featureSprites[i] = new Sprite();
			this.featureSprites[i].load(true, 2, "/features.png", i);
		}

		this.emoticonSprites[0] = new Sprite();
		this.emoticonSprites[0].load(true, 26, "/emoticon.png", 8);
		this.emoticonSprites[1] = new Sprite();
		this.emoticonSprites[1].load(true, 26, "/emoticon.png", 7);

		for (int i = 0; i < 6; ++i) {
			this.facilityIcons[i] = new Sprite(true, 17, "/facilitiesicon.png", i);
		}

		for (int i = 0; i < 6; ++i) {
			this.cabinSprites[i] = new Sprite();
			this.cabinSprites[i].load(true, 24, "/cabin.png", i);
			this.noServiceSprites[i] = new Sprite();
			this.noServiceSprites[i].load(true, 25, "/no_service.png", i);
		}

		for (int i = 0; i < 7; ++i) {
			this.statusIcons[i] = new Sprite();
			this.statusIcons[i].load(true, 26, "/emoticon.png", i);
		}

		this.queueSlotSprite.load(true, 27, "/element.png", 0);
		layoutButtons();
		setLeftLabel(Globals.pauseLabel);
		setRightLabel(Globals.helpLabel);
		this.cursorVisible = true;
		// Clears all four remembered panel selections.
		for (byte i = 0; i < 4; this.savedSelections[i++] = 0) {
		}

		this.paused = false;
		// The map starts at the left edge, with its top row one pixel below the status bar.
		this.tileMap.setOffset(0, this.statusBar.barHeight + 1);
	}

	/**
	 * Starts placing a new part of the given type at the center cell. It joins the park only when
	 * action 4 confirms a spot that canPlace accepts, and dragging stays false, so cancelling
	 * simply discards it.
	 */
	public final void beginPlacing(int partCode) {
		short cellX = cursorCellX();
		short cellY = cursorCellY();
		this.heldPart = new ParkPart((short) partCode, cellX, cellY);
	}

	/**
	 * Returns true only for action 13 while paused, or when an end message for a reached goal or
	 * bankruptcy is cleared; every other path returns false. Codes handled: 0-3 directions, 4
	 * confirm, 5 parts panel, 6 facilities panel, 7 info, 8 delete mode, 12 left soft key, 13
	 * right soft key, 14 move mode.
	 */
	public final boolean handleAction(byte action) {
		if (this.paused) {
			// While paused, only 12 (resume) and 13 are acted on, and the park state is left
			// untouched.
			if (action != 12 && action != 13) {
				return false;
			} else {
				if (action == 12) {
					closePauseMenu();
					return false;
				}
				if (action == 13) {
					return true;
				}
			}
		}

		if (action == 13) {
			this.cursorVisible = false;
		} else if (action == 12) {
			this.cursorVisible = true;
		}

		// Any action clears an end message. The goal or bankruptcy message returns true, while the
		// debt warning just resumes play.
		if (this.endMessage != null) {
			if (this.park.hasReachedGoal()) {
				this.endMessage = null;
				return true;
			}
			if (this.park.debtDays > 2880) {
				this.endMessage = null;
				return true;
			}

			this.endMessage = null;
			return false;
		}

		// Help takes all input. When it reports done, the left label goes back to cancel if a
		// delete or move cursor is still open.
		if (this.helpScreen != null) {
			if (this.helpScreen.handleInput(action)) {
				this.helpScreen = null;
				if (this.deleteCell == null && this.moveCell == null) {
					setLeftLabel(Globals.pauseLabel);
				} else {
					setLeftLabel(Globals.cancelLabel);
				}
				this.cursorVisible = true;
			}
			return false;
		}

		// While a panel's overlay is non-null, actions 5, 6 and 7 cannot open another panel.
		boolean menuOpen = (this.partsPanel != null && this.partsPanel.overlay != null)
				|| (this.facilitiesPanel != null && this.facilitiesPanel.overlay != null)
				|| (this.infoScreen != null && this.infoScreen.overlay != null);

		switch (action) {
		case 5:
			if (!menuOpen && this.partsPanel == null) {
				releaseHeld();
				this.partsPanel = new ParkPartsPanel(this.featureSprites);
				this.partsPanel.setSelectedIndex(this.savedSelections[0]);
				setLeftLabel(Globals.backLabel);
			}
			break;
		case 6:
			if (!menuOpen && this.facilitiesPanel == null) {
				releaseHeld();
				this.facilitiesPanel = new FacilitiesPanel(this.park, this.facilityIcons);
				this.facilitiesPanel.setSelectedIndex(this.savedSelections[3]);
				setLeftLabel(Globals.backLabel);
			}
			break;
		case 7:
			if (!menuOpen && this.infoScreen == null) {
				releaseHeld();
				// Finances and skater averages are recomputed just before the info screen is
				// built, so it shows current figures.
				this.park.computeFinances(this.park.admissionPrice,
						(byte) this.park.skaterCount, (byte) this.park.partCount,
						this.park.parts, this.park.facilities);
				this.park.averageAttributes(this.park.skaters);
				this.infoScreen = new InfoScreen(null, this.park);
				setLeftLabel(Globals.backLabel);
			}
			break;
		case 13:
			if (this.paused) {
				return true;
			}
			break;
		}

		// Only one open panel receives the action, in the order parts, info, facilities.
		if (this.partsPanel != null) {
			// The panel handles the key first. A chosen part starts placement, and the left label
			// returns to pause only if the panel closed with no choice made.
			boolean partsDone = this.partsPanel.consumeKey(action);
			short selectedPart;
			if ((selectedPart = this.partsPanel.getSelectedPart()) != -1) {
				beginPlacing(selectedPart);
				setLeftLabel(Globals.cancelLabel);
			}

			if (partsDone) {
				this.savedSelections[0] = this.partsPanel.saveSelection();
				this.partsPanel = null;
				if (partsDone && selectedPart == -1) {
					setLeftLabel(Globals.pauseLabel);
				}
			}
			return false;
		} else if (this.infoScreen != null) {
			if (this.infoScreen.consumeKey(action)) {
				this.savedSelections[2] = this.infoScreen.saveSelection();
				this.infoScreen = null;
				setLeftLabel(Globals.pauseLabel);
			}
			return false;
		} else if (this.facilitiesPanel != null) {
			if (this.facilitiesPanel.consumeKey(action)) {
				this.savedSelections[3] = this.facilitiesPanel.saveSelection();
				this.facilitiesPanel = null;
				setLeftLabel(Globals.pauseLabel);
			}
			return false;
		} else {
			switch (action) {
			case 0:
				// Arrows scroll the map by one cell when nothing is active. Otherwise they move,
				// in priority order, the delete cursor, then the move cursor, then the held part.
				if (this.heldPart == null && this.deleteCell == null && this.moveCell == null) {
					scrollView(-16, 0);
				} else if (this.deleteCell != null) {
					moveCursor(this.deleteCell, (short) -1, (short) 0);
				} else if (this.moveCell != null) {
					moveCursor(this.moveCell, (short) -1, (short) 0);
				} else {
					moveSelected(-1, 0);
				}
				break;
			case 1:
				if (this.heldPart == null && this.deleteCell == null && this.moveCell == null) {
					scrollView(16, 0);
				} else if (this.deleteCell != null) {
					moveCursor(this.deleteCell, (short) 1, (short) 0);
				} else if (this.moveCell != null) {
					moveCursor(this.moveCell, (short) 1, (short) 0);
				} else {
					moveSelected(1, 0);
				}
				break;
			case 2:
				if (this.heldPart == null && this.deleteCell == null && this.moveCell == null) {
					scrollView(0, -16);
				} else if (this.deleteCell != null) {
					moveCursor(this.deleteCell, (short) 0, (short) -1);
				} else if (this.moveCell != null) {
					moveCursor(this.moveCell, (short) 0, (short) -1);
				} else {
					moveSelected(0, -1);
				}
				break;
			case 3:
				if (this.heldPart == null && this.deleteCell == null && this.moveCell == null) {
					scrollView(0, 16);
				} else if (this.deleteCell != null) {
					moveCursor(this.deleteCell, (short) 0, (short) 1);
				} else if (this.moveCell != null) {
					moveCursor(this.moveCell, (short) 0, (short) 1);
				} else {
					moveSelected(0, 1);
				}
				break;
			case 4:
				// A held part is placed only where park.canPlace allows. dragging is passed
				// through to addPart and then cleared.
				if (this.heldPart != null && this.park.canPlace(this.heldPart)) {
					this.park.addPart(this.heldPart, this.dragging);
					this.heldPart = null;
					setLeftLabel(Globals.pauseLabel);
					this.dragging = false;
				}

				// Delete mode stays open after a removal, so several cells can be cleared in a
				// row.
				if (this.deleteCell != null) {
					ParkPart partAtCell = this.park.findPartAt(this.deleteCell[0], this.deleteCell[1]);
					if (partAtCell != null) {
						this.park.removePartAt(this.deleteCell[0], this.deleteCell[1]);
					}
				}

				// In move mode the part under the cursor is copied into heldPart, removed from the
				// park, and its cell saved as the drag start. moveCell then closes while dragging
				// stays set.
				if (this.moveCell != null) {
					ParkPart movingPart = this.park.findPartAt(this.moveCell[0], this.moveCell[1]);
					if (movingPart != null) {
						this.heldPart = new ParkPart(movingPart);
						this.park.removePartAt(this.moveCell[0], this.moveCell[1]);
						this.heldPart.setPosX(this.moveCell[0]);
						this.heldPart.setPosY(this.moveCell[1]);
						this.dragStartX = this.moveCell[0];
						this.dragStartY = this.moveCell[1];
						this.moveCell = null;
					}
				}
				break;
			case 8:
				if (this.deleteCell == null) {
					releaseHeld();
					// Entering delete mode closes everything else first, then puts the cursor on
					// the center cell.
					this.deleteCell = new short[2];
					this.deleteCell[0] = cursorCellX();
					this.deleteCell[1] = cursorCellY();
					setLeftLabel(Globals.cancelLabel);
				}
				break;
			case 12:
				// Back undoes one state at a time: the held part (returned to its drag start if it
				// was being moved), then the delete cursor, then the move cursor. Only when none
				// is active does it open the pause menu.
				if (this.heldPart != null) {
					if (this.dragging) {
						this.dragging = false;
						this.heldPart.setPosX(this.dragStartX);
						this.heldPart.setPosY(this.dragStartY);
						this.park.addPart(this.heldPart, true);
					}
					this.heldPart = null;
					setLeftLabel(Globals.pauseLabel);
				} else if (this.deleteCell != null) {
					this.deleteCell = null;
					setLeftLabel(Globals.pauseLabel);
				} else if (this.moveCell != null) {
					this.moveCell = null;
					setLeftLabel(Globals.pauseLabel);
					this.dragging = false;
				} else if (this.paused == false) {
					showPauseMenu();
					return false;
				}
				break;
			case 13:
				if (this.paused) {
					return true;
				}

				// The help text shown depends on whether delete mode is active.
				if (this.deleteCell == null) {
					Globals.setStatus("Loading Help");
					this.helpScreen = new HelpScreen("General Help".toCharArray(),
							(byte) 16, (byte) 27, "/help_main.txt");
				} else {
					this.helpScreen = new HelpScreen("Delete Help".toCharArray(),
							(byte) 16, (byte) 27, "/help_delete.txt");
				}
				setLeftLabel(Globals.backLabel);
				break;
			case 14:
				// Move mode starts only when no drag is in progress; a second 14 during a drag is
				// ignored.
				if (this.dragging == false) {
					releaseHeld();
					this.dragging = true;
					this.moveCell = new short[2];
					this.moveCell[0] = cursorCellX();
					this.moveCell[1] = cursorCellY();
					setLeftLabel(Globals.cancelLabel);
				}
			}

			return false;
		}
	}

	/**
	 * Clamps the cursor to the park's cells, then scrolls just enough to keep that cell below the
	 * status bar, 6 px short of the right edge and 15 px short of the bottom.
	 */
	public final void moveCursor(short[] cursor, short dx, short dy) {
		int maxX = Globals.screenWidth - 6;
		int maxY = Globals.screenHeight - 15;
		if (cursor[0] + dx < 0) {
			cursor[0] = 0;
		} else if (cursor[0] + dx >= this.park.width) {
			cursor[0] = (short) (this.park.width - 1);
		} else {
			cursor[0] = (short) (cursor[0] + dx);
		}

		if (cursor[1] + dy < 0) {
			cursor[1] = 0;
		} else if (cursor[1] + dy >= this.park.height) {
			cursor[1] = (short) (this.park.height - 1);
		} else {
			cursor[1] = (short) (cursor[1] + dy);
		}

		int viewDx = 0;
		if (cursor[0] * 16 + this.tileMap.offsetX < 0) {
			viewDx = cursor[0] * 16 + this.tileMap.offsetX;
		} else if ((cursor[0] + 1) * 16 + this.tileMap.offsetX > maxX) {
			// Example: maxX 170, cursor x 10, offsetX 0 put the cell's right edge at 176 > 170, so
			// viewDx = 6 and scrollView shifts the map 6 px left.
			viewDx = -(maxX - ((cursor[0] + 1) * 16 + this.tileMap.offsetX));
		}

		int viewDy = 0;
		if (cursor[1] * 16 + this.tileMap.offsetY < this.statusBar.barHeight) {
			viewDy = cursor[1] * 16 + this.tileMap.offsetY - this.statusBar.barHeight;
		} else if ((cursor[1] + 1) * 16 + this.tileMap.offsetY > maxY) {
			viewDy = -(maxY - ((cursor[1] + 1) * 16 + this.tileMap.offsetY));
		}

		scrollView(viewDx, viewDy);
	}

	/**
	 * Applies the same clamping and scroll-to-fit as moveCursor to the held part, through its
	 * setters.
	 */
	public final void moveSelected(int dx, int dy) {
		int maxX = Globals.screenWidth - 6;
		int maxY = Globals.screenHeight - 15;
		if (this.heldPart.posX + dx < 0) {
			this.heldPart.setPosX((short) 0);
		} else if (this.heldPart.posX + dx >= this.park.width) {
			this.heldPart.setPosX((short) (this.park.width - 1));
		} else {
			this.heldPart.setPosX((short) (this.heldPart.posX + dx));
		}

		if (this.heldPart.posY + dy < 0) {
			this.heldPart.setPosY((short) 0);
		} else if (this.heldPart.posY + dy >= this.park.height) {
			this.heldPart.setPosY((short) (this.park.height - 1));
		} else {
			this.heldPart.setPosY((short) (this.heldPart.posY + dy));
		}

		int viewDx = 0;
		if (this.heldPart.posX * 16 + this.tileMap.offsetX < 0) {
			viewDx = this.heldPart.posX * 16 + this.tileMap.offsetX;
		} else if ((this.heldPart.posX + 1) * 16 + this.tileMap.offsetX > maxX) {
			viewDx = -(maxX - ((this.heldPart.posX + 1) * 16 + this.tileMap.offsetX));
		}

		int viewDy = 0;
		if (this.heldPart.posY * 16 + this.tileMap.offsetY < this.statusBar.barHeight) {
			viewDy = this.heldPart.posY * 16 + this.tileMap.offsetY - this.statusBar.barHeight;
		} else if ((this.heldPart.posY + 1) * 16 + this.tileMap.offsetY > maxY) {
			viewDy = -(maxY - ((this.heldPart.posY + 1) * 16 + this.tileMap.offsetY));
		}

		scrollView(viewDx, viewDy);
	}

	/**
	 * Draws a 2-pixel outline as two nested rects, 16x16 and then 14x14 inset by one, reusing one
	 * ColoredRect through set.
	 */
	public final void paintHighlight(Graphics g, short cellX, short cellY, int color) {
		ColoredRect outline = new ColoredRect(new Rect(cellX * 16 + this.tileMap.offsetX,
				cellY * 16 + this.tileMap.offsetY, 16, 16), color, false);
		outline.paint(g);
		outline.set(new Rect(cellX * 16 + this.tileMap.offsetX + 1, cellY * 16
				+ this.tileMap.offsetY + 1, 14, 14), color, false);
		outline.paint(g);
	}

	/**
	 * Switches the soft keys to resume and quit. The dialog is built once and kept until
	 * closePauseMenu drops it.
	 */
	public final void showPauseMenu() {
		this.paused = true;
		setLeftLabel(Globals.resumeLabel);
		setRightLabel(Globals.quitLabel);
		if (this.pauseDialog == null) {
			this.pauseDialog = new TitleBar("Pause".toCharArray(),
					(short) (Globals.screenHeight / 2 - 5));
		}
	}

	/**
	 * Closes every editing state and panel, saving each panel's selection so reopening it restores
	 * the choice. A part picked up in move mode goes back to its drag start instead of being lost.
	 */
	public final void releaseHeld() {
		if (this.heldPart != null) {
			if (this.dragging) {
				this.heldPart.setPosX(this.dragStartX);
				this.heldPart.setPosY(this.dragStartY);
				this.park.addPart(this.heldPart, true);
			}
			this.heldPart = null;
		}

		if (this.partsPanel != null) {
			this.savedSelections[0] = this.partsPanel.saveSelection();
			this.partsPanel = null;
		}

		if (this.facilitiesPanel != null) {
			this.savedSelections[3] = this.facilitiesPanel.saveSelection();
			this.facilitiesPanel = null;
		}

		this.deleteCell = null;
		this.moveCell = null;
		if (this.infoScreen != null) {
			this.savedSelections[2] = this.infoScreen.saveSelection();
			this.infoScreen = null;
		}

		this.dragging = false;
	}

	/**
	 * Positive dx and dy move the view right and down over the map. Clamping keeps offsetX between
	 * -(columns*16 - screenWidth) and 0, and offsetY between the bottom limit and the status bar
	 * height; the bottom limit is checked last and wins if both apply. Example: offsetX -10 with
	 * dx -16 gives 6 > 0, so moveX becomes -10 and the new offset is 0.
	 */
	public final void scrollView(int dx, int dy) {
		int offsetX = this.tileMap.offsetX;
		int offsetY = this.tileMap.offsetY;
		int moveX = dx;
		int moveY = dy;

		if (offsetX - dx > 0) {
			moveX = offsetX;
		}
		if (offsetX - dx < -(this.tileMap.columns * 16 - Globals.screenWidth)) {
			moveX = this.tileMap.columns * 16 - Globals.screenWidth + offsetX;
		}
		if (offsetY - dy > this.statusBar.barHeight) {
			moveY = offsetY - this.statusBar.barHeight;
		}
		if (offsetY - dy < -(this.tileMap.rows * 16 - Globals.screenHeight)) {
			moveY = this.tileMap.rows * 16 - Globals.screenHeight + offsetY;
		}

		this.tileMap.setOffset(this.tileMap.offsetX - moveX, this.tileMap.offsetY - moveY);
	}

	/**
	 * Restores the left label from the current state: back if a panel, held part or delete cursor
	 * is open, pause otherwise.
	 */
	public final void closePauseMenu() {
		this.paused = false;
		if (this.partsPanel != null || this.facilitiesPanel != null
				|| this.heldPart != null || this.deleteCell != null) {
			setLeftLabel(Globals.backLabel);
		} else {
			setLeftLabel(Globals.pauseLabel);
		}
		setRightLabel(Globals.helpLabel);
		this.pauseDialog = null;
	}
}
