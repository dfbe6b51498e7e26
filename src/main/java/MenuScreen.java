import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;

public final class MenuScreen implements Screen, CommandListener {
    /**
     * Menu on screen now; it always matches menus[menuIndex] after navigation, so back and submenu
     * steps update both together.
     */
    public List currentMenu;
    public int menuIndex;
    public byte[][] itemX;
    public byte[][] itemY;
    /**
     * Non-null only while the yes/no prompt is showing, which is how commandAction tells a
     * confirmation answer from a menu pick.
     */
    public List confirmList;
    public HelpScreen helpScreen;
    /**
     * For each menu, the index of the menu it was entered from, written when a submenu opens and
     * read by the back action.
     */
    public int[] parentIndices;
    /**
     * Set just before each Skateboard.instance.updateState call, and reset to 0 whenever a plain
     * menu is shown again.
     */
    public char commandCode;
    private String[] menuTitles;
    public List[] menus;
    public byte[] itemCounts;
    public byte[][] itemLabelCounts;
    public byte[][] itemActions;
    public byte[][] itemIds;
    public char[][][][] itemLabels;
    private byte menuCount;
    public MenuScreen() {
        loadMenus();
    }
    /**
     * Works in two modes: if confirmList is set, the event is the answer to the prompt; otherwise
     * the selected row's entry in itemActions picks what to do.
     */
    public void commandAction(Command cmd, Displayable disp) {
        if (this.confirmList != null) {
            // Row 0 is "yes", as appended in case 3/13; any other row returns to the menu that
            // raised the prompt.
            if (this.confirmList.getSelectedIndex() == 0) {
                this.commandCode = 3;
                Skateboard.instance.updateState();
            } else {
                this.commandCode = 0;
                Display.getDisplay(Globals.getMidlet()).setCurrent(this.currentMenu);
            }

            // Cleared after both answers so the next event is read as a normal menu pick again.
            this.confirmList = null;
        } else {
            int selectedItem = this.currentMenu.getSelectedIndex();
            // Actions 0 and 1 and any code not listed fall through with no effect; 3 and 13 share
            // one branch that always sets code 13.
            switch (this.itemActions[this.menuIndex][selectedItem]) {
                case 0:
                    return;
                case 2:
                    // Must run before the next line, since both read parentIndices with the old
                    // menuIndex.
                    this.currentMenu = this.menus[this.parentIndices[this.menuIndex]];
                    this.menuIndex = this.parentIndices[this.menuIndex];
                    this.commandCode = 0;
                    Display.getDisplay(Globals.getMidlet()).setCurrent(this.currentMenu);
                    break;
                case 3:
                case 13:
                    this.commandCode = 13;
                    this.confirmList = new List("Confirm", List.IMPLICIT);
                    this.confirmList.append("yes", null);
                    this.confirmList.append("no", null);
                    this.confirmList.setCommandListener(this);
                    Display.getDisplay(Globals.getMidlet()).setCurrent(this.confirmList);
                    break;
                case 4:
                    // Menu 0 special items: row 1 opens Help and row 2 opens About, each shown on
                    // MainCanvas rather than as a List.
                    if (this.menuIndex == 0)
                        switch (selectedItem + 1) {
                            case 2:
                                Globals.setStatus("Loading Help");
                                this.helpScreen = new HelpScreen("Help".toCharArray(), (byte) 0, (byte) 11, "/help_menu.txt");
                                this.helpScreen.layoutButtons();
                                this.helpScreen.setLeftLabel(Globals.backLabel);
                                Display.getDisplay(Globals.getMidlet()).setCurrent(MainCanvas.instance);
                                break;

                            case 3:
                                Globals.setStatus("Loading About");
                                this.helpScreen = new HelpScreen("About".toCharArray(), (byte) 0, (byte) 11, "/help_about.txt");
                                this.helpScreen.layoutButtons();
                                this.helpScreen.setLeftLabel(Globals.backLabel);
                                Display.getDisplay(Globals.getMidlet()).setCurrent(MainCanvas.instance);
                                break;
                        }
                    // Menu 1 row 1 goes to menu 3 when a career exists, recording menu 1 as its
                    // parent; otherwise it sends code 7, the same as action 7.
                    if (this.menuIndex == 1 && selectedItem == 1) {
                        if (Skateboard.careerExists) {
                            this.parentIndices[3] = this.menuIndex;
                            this.menuIndex = 3;
                            this.currentMenu = this.menus[3];
                            this.commandCode = 0;
                            Display.getDisplay(Globals.getMidlet()).setCurrent(this.currentMenu);
                            return;
                        }
                        this.commandCode = 7;
                        Skateboard.instance.updateState();
                    }
                    break;
                case 5:
                    // Finds the submenu whose title equals the item's label 0; if no title
                    // matches, nothing happens and the current menu stays.
                    for (byte i = 0; i < this.menuCount; i++)
                        if (Globals.equalsChars(this.itemLabels[this.menuIndex][selectedItem][0], this.menuTitles[i].toCharArray())) {
                            this.parentIndices[i] = this.menuIndex;
                            this.currentMenu = this.menus[i];
                            this.menuIndex = i;
                            this.commandCode = 0;
                            Display.getDisplay(Globals.getMidlet()).setCurrent(this.currentMenu);
                            return;
                        }

                    break;
                case 6:
                    this.commandCode = 6;
                    Skateboard.instance.updateState();
                    break;
                case 7:
                    this.commandCode = 7;
                    Skateboard.instance.updateState();
                    break;
                case 8:
                    this.commandCode = 8;
                    Skateboard.instance.updateState();
                    break;
                case 9:
                    this.commandCode = 9;
                    Skateboard.instance.updateState();
                    break;
                case 10:
                    this.commandCode = 10;
                    Skateboard.instance.updateState();
                    break;
                case 11:
                    this.commandCode = 11;
                    Skateboard.instance.updateState();
                    break;
            }
        }
    }
    /**
     * Drawing, ticking and key input are all passed to Skateboard.instance; hide, setPaused and
     * show do nothing.
     */
    public void paint(Graphics g) {
        Skateboard.instance.paint(g);
    }
    public void hide() {
    }
    public void setPaused(boolean paused) {
    }
    public void show() {
    }
    public boolean isRunning() {
        return Skateboard.instance.tickState();
    }
    public void handleKey(int key, boolean pressed) {
        // Only presses reach the game; releases are dropped.
        if (pressed) Skateboard.instance.handleKey(key);
    }
    public void handleDirection(int dx, int dy) {
        Skateboard.instance.moveDirection(dx, dy);
    }
    public void loadMenus() {
        // Reads the whole menu layout from one resource in a fixed order: count, then per menu a
        // title, an item count and the items.
        ResourceReader rr = new ResourceReader("/menudetail.bin");
        menuCount = rr.readByte();
        // The stored count is one more than the number of menus built, so a byte of 6 gives menus
        // 0 to 4.
        menuCount--;
        menuTitles = new String[menuCount];
        itemCounts = new byte[menuCount];
        itemIds = new byte[menuCount][];
        itemX = new byte[menuCount][];
        itemY = new byte[menuCount][];
        itemLabelCounts = new byte[menuCount][];
        itemLabels = new char[menuCount][][][];
        itemActions = new byte[menuCount][];
        for (byte i = 0; i < menuCount; i++) {
            String s[] = new String[1];
            // Titles take 10 chars; item labels below take 11, and charAt assumes each read string
            // is at least that long.
            rr.readString(s, 10);
            menuTitles[i] = s[0];
            itemCounts[i] = rr.readByte();
            // Menu 0's stored count is also one too many; the extra entry is still read through n
            // below.
            if (i == 0) itemCounts[i]--;
            itemIds[i] = new byte[itemCounts[i]];
            itemX[i] = new byte[itemCounts[i]];
            itemY[i] = new byte[itemCounts[i]];
            itemLabelCounts[i] = new byte[itemCounts[i]];
            itemLabels[i] = new char[itemCounts[i]][][];
            itemActions[i] = new byte[itemCounts[i]];
            int n = itemCounts[i];
            // the first menu's file data holds one extra entry; it shares slot 1
            if (i == 0) n++;
            for (byte j = 0; j < n; j++) {
                int num = j;
                // For menu 0 with a file count of 5, itemCounts is 4 and n is 5, so j = 0,1,2,3,4
                // writes slots 0,1,1,2,3 and the later entry for slot 1 replaces the earlier one.
                if ((i == 0) && (num > 1)) num = j - 1;
                itemIds[i][num] = rr.readByte();
                itemX[i][num] = rr.readByte();
                // Positions are stored relative to a base and moved by the global menu shift when
                // loaded.
                itemX[i][num] -= Globals.menuItemShiftX;
                itemY[i][num] = rr.readByte();
                itemY[i][num] -= Globals.menuItemShiftY;
                itemLabelCounts[i][num] = rr.readByte();
                // The label count byte is the number of 11-char labels for the item. Only label 0
                // is shown in the list and matched against menu titles.
                itemLabels[i][num] = new char[itemLabelCounts[i][num]][];
                for (short k = 0; k < itemLabelCounts[i][num]; k++) {
                    itemLabels[i][num][k] = new char[11];
                    rr.readString(s, 11);
                    for (int l = 0; l < 11; l++)
                        itemLabels[i][num][k][l] = s[0].charAt(l);
                }
                // Action code for the item, read after all its labels, and used by the switch in
                // commandAction.
                itemActions[i][num] = rr.readByte();
            }
        }
        // Lists are built only after every menu is parsed, one List per menu, rows in item order.
        menus = new List[menuCount];
        parentIndices = new int[menuCount];
        for (byte i = 0; i < menuCount; i++) {
            // Choosing an item in an implicit list calls commandAction at once.
            menus[i] = new List(menuTitles[i], List.IMPLICIT);
            for (byte j = 0; j < itemCounts[i]; j++) {
                String temp = new String(itemLabels[i][j][0]);
                // Labels are fixed width, so trimming drops padding before the text is shown.
                temp = temp.trim();
                menus[i].append(temp, null);
                menus[i].setCommandListener(this);
            }
        }
        // The first menu in the resource is where navigation starts.
        currentMenu = menus[0];
        menuIndex = 0;
    }

}
