/*
 * Drives one running Skateboard MIDlet through its jobs with JUnit, using GameDriver to start it,
 * press key codes, choose list entries, read fields by name and wait on conditions. All tests
 * share that MIDlet and its state, so most of them first move to a known point with toMenu,
 * quickPlay, play or newCareer. Order still matters where a test reads saved state: j04 needs no
 * career saved yet, and j05 is the one that saves. The helpers read panels of the open level by
 * field name and turn the game's char buffers into strings for comparison with resource files.
 */
import static org.junit.Assert.*;

import java.io.InputStream;
import java.util.Arrays;

import javax.microedition.lcdui.List;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * One short test per job, through the running MIDlet. They share one MIDlet, so they run in
 * name order, and the exit test, which destroys it, comes last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SkateboardTest {

    /**
     * Runs once before any test, so every test works on the same MIDlet; j01 reads the start-up
     * states from GameDriver.startStates after this.
     */
    @BeforeClass
    public static void startMidlet() throws Exception {
        GameDriver.start();
    }

    /** Presses the keys between two frames, so the clock stands still, and gives the cash they spent. */
    private static int paidFor(final int... codes) throws Exception {
        // Runs on the game's thread through onGame, so no frame can change cash between the two
        // reads. A result of 0 means the keys bought nothing, and a refund would come out
        // negative.
        return GameDriver.onGame(() -> {
            int cash = GameDriver.park().cash;
            GameDriver.keys(codes);
            return cash - GameDriver.park().cash;
        });
    }

    /**
     * Reads a field of the current level screen by name; the tests expect null when that panel is
     * closed, which is how they check that a key opened or closed it.
     */
    private static Object panel(String name) {
        return GameDriver.get(GameDriver.level(), name);
    }

    /**
     * Only the first Globals.lengthOf(chars) chars become the string, so unused cells of the
     * buffer take no part in comparisons.
     */
    private static String text(char[] chars) {
        return new String(chars, 0, Globals.lengthOf(chars));
    }

    /**
     * Reads the whole resource in one read sized by available().
     */
    private static String resourceText(String path) throws Exception {
        InputStream in = SkateboardTest.class.getResourceAsStream(path);
        byte[] bytes = new byte[in.available()];
        in.read(bytes);
        // Lower-cased, because the help text that j02 and j12 compare against must match it
        // exactly.
        return new String(bytes, "US-ASCII").toLowerCase();
    }

    private static void waitForFrames() throws Exception {
        final long start = MainCanvas.m_sTimeLastFrame;
        // Waits until the canvas's last-frame time has moved more than 20 past its value at the
        // call, so frames have run since.
        GameDriver.waitFor("frames", () -> MainCanvas.m_sTimeLastFrame > start + 20);
    }

    private static String endMessageTitle() {
        Object box = panel("endMessage");
        // Returns null when no end message is open, so waitFor conditions can call equals on a
        // literal with no null check.
        return box == null ? null : text((char[]) GameDriver.get(box, "titleText"));
    }

    /** Presses arrows until the given cell (a held part's or a cursor's) stands at x, y. */
    private static void steer(String field, int x, int y) throws Exception {
        // At most 40 presses. The position is read again after each press, so a press that does
        // not move still counts toward the limit.
        for (int i = 0; i < 40; i++) {
            Object value = panel(field);
            // A cursor field holding a short[] gives x at index 0 and y at 1; any other value is
            // taken as a ParkPart.
            int[] at = value instanceof short[] ? new int[] { ((short[]) value)[0], ((short[]) value)[1] }
                    : new int[] { ((ParkPart) value).posX, ((ParkPart) value).posY };
            // x is settled before y. By these comparisons -4 raises x, -3 lowers it, -2 raises y
            // and -1 lowers it. For example, going from 3,5 to 5,4 presses -4, -4, -1.
            if (at[0] != x)
                GameDriver.press(at[0] < x ? -4 : -3);
            else if (at[1] != y)
                GameDriver.press(at[1] < y ? -2 : -1);
            else
                return;
        }
        // Reached only if 40 presses never landed on the target; this fails the calling test.
        fail("could not reach " + x + "," + y);
    }

    /** Places a part of the chosen type, from the parts panel, at the cell under the screen centre. */
    private static int placePartAtCentre() throws Exception {
        // '1' opens the parts panel and -5 takes its selected entry, leaving the part held. The -5
        // inside paidFor drops it and gives its price.
        GameDriver.press('1', -5);
        return paidFor(-5);
    }

    @Test
    public void j01StartShowsThreeSplashesThenTheMainMenu() throws Exception {
        // startStates must be exactly 0, 1, 2, 3 in that order.
        assertEquals(Arrays.asList((byte) 0, (byte) 1, (byte) 2, (byte) 3), GameDriver.startStates);
        GameDriver.toMenu();
        List main = (List) GameDriver.current();
        // Both the count and the labels are checked, so an extra or reordered entry fails. Later
        // tests choose entries by these indexes, for example 3 for Exit in j99.
        String[] entries = { "Play", "Help", "About", "Exit" };
        assertEquals(entries.length, main.size());
        for (int i = 0; i < entries.length; i++)
            assertEquals(entries[i], main.getString(i));
    }

    @Test
    public void j02HelpAndAboutShowTheirTextScrollAndGoBack() throws Exception {
        // Menu entry 1 is matched with the first file and entry 2 with the second, through
        // files[entry - 1].
        String[] files = { "/help_menu.txt", "/help_about.txt" };
        for (int entry = 1; entry <= 2; entry++) {
            GameDriver.toMenu();
            GameDriver.choose(entry);
            HelpScreen help = GameDriver.menu().helpScreen;
            // Help draws on the main canvas, so the canvas must be showing before its box is read.
            GameDriver.showing(MainCanvas.instance);
            assertEquals(resourceText(files[entry - 1]), text((char[]) GameDriver.get(help.m_mbxHelp, "bodyText")));
            // Frames are let run before the key, and one -2 must then leave scrollPos at 1.
            waitForFrames();
            GameDriver.press(-2);
            assertEquals((short) 1, GameDriver.get(help.m_mbxHelp, "scrollPos"));
            // -6 must close help, clearing the menu's helpScreen reference and showing the first
            // menu list again.
            GameDriver.press(-6);
            assertNull(GameDriver.menu().helpScreen);
            GameDriver.showing(GameDriver.menu().menus[0]);
        }
    }

    @Test
    public void j03QuickPlayOpensEachLevelWithoutTheCareerFlag() throws Exception {
        // Expected width and height for each level. quickPlay(n) must open difficulty n - 1; for
        // example, level 2 gives a 14 by 12 park and a tile map of 14 columns and 12 rows.
        int[][] sizes = { { 12, 11 }, { 14, 12 }, { 16, 13 } };
        for (int n = 1; n <= 3; n++) {
            ParkScreen level = GameDriver.quickPlay(n);
            Park park = GameDriver.park();
            TileMap map = (TileMap) GameDriver.get(level, "tileMap");
            assertEquals(n - 1, park.difficulty);
            assertEquals(sizes[n - 1][0], park.width);
            assertEquals(sizes[n - 1][1], park.height);
            assertEquals(park.width, map.columns);
            assertEquals(park.height, map.rows);
            assertFalse(Globals.careerMode);
            waitForFrames();
        }
    }

    @Test
    public void j04CareerWithNothingSavedStartsANewCareer() throws Exception {
        // Holds only while nothing earlier has saved a career; j05, which saves, runs after this
        // in name order.
        assertFalse(Skateboard.careerExists);
        GameDriver.play(1);
        Park park = GameDriver.park();
        assertTrue(Globals.careerMode);
        assertEquals(0, park.difficulty);
        assertEquals(12, park.width);
    }

    @Test
    public void j05QuitSavesTheCareerAndContinueResumesIt() throws Exception {
        // Opens a fresh career when no career level is open, so this test does not depend on j04
        // having run.
        if (GameDriver.level() == null || !Globals.careerMode)
            GameDriver.newCareer();
        // A part is placed so that the resumed park can be checked against it; -6 then pauses,
        // which keeps ticks and cash still while they are read.
        placePartAtCentre();
        GameDriver.press(-6);
        Park played = GameDriver.park();
        assertTrue(GameDriver.level().paused);
        int ticks = played.ticks, cash = played.cash, placed = played.partCount;
        ParkPart part = played.parts[placed - 1];
        // -7 in the paused level quits. careerExists is read only once the main menu state is
        // back.
        GameDriver.press(-7);
        GameDriver.waitFor("the main menu", () -> GameDriver.state() == 3);
        assertTrue(Skateboard.careerExists);
        // Saving with imageLoadFailure set must still report success; the finally block sets the
        // flag back to 0 whatever the assertion does, so later tests run with it clear.
        try {
            Globals.imageLoadFailure = 1;
            assertTrue("not saved", SaveStore.saveCareer(new Park((byte) 0, 12, 11)));
        } finally {
            Globals.imageLoadFailure = 0;
        }

        // Entry 0, then entry 1, which must show menus[3], then its entry 0 leads to the resumed
        // park.
        GameDriver.choose(0);
        GameDriver.choose(1);
        GameDriver.showing(GameDriver.menu().menus[3]);
        GameDriver.choose(0);
        GameDriver.waitForPark();
        Park resumed = GameDriver.park();
        // The resumed park must be a new object built from the save, not the paused one reused.
        assertNotSame(played, resumed);
        assertTrue(Globals.careerMode);
        assertEquals(placed, resumed.partCount);
        assertNotNull(resumed.findPartAt(part.posX, part.posY));
        assertEquals(part.partType, resumed.findPartAt(part.posX, part.posY).partType);
        // Ticks may only have grown, since the resumed park runs after loading.
        assertTrue(resumed.ticks >= ticks);
        // Reads the stored career record directly, so the snapshot taken while paused must be what
        // was written.
        Park saved = new Park(new SaveStore("career.sav", 0));
        assertEquals(ticks, saved.ticks);
        assertEquals(cash, saved.cash);
    }

    @Test
    public void j06ArrowsScrollTheMapWhenNothingIsHeld() throws Exception {
        // Level 3, the largest of the three parks, is used. With nothing held, -4 must shift
        // offsetX by -16 and -3 must undo it.
        TileMap map = (TileMap) GameDriver.get(GameDriver.quickPlay(3), "tileMap");
        assertEquals(0, map.offsetX);
        GameDriver.press(-4);
        assertEquals(-16, map.offsetX);
        GameDriver.press(-3);
        assertEquals(0, map.offsetX);
    }

    @Test
    public void j07PartsPanelPlacesAPaidPartOnlyOnAFreeInteriorCell() throws Exception {
        GameDriver.quickPlay(1);
        Park park = GameDriver.park();
        GameDriver.press('1');
        assertNotNull(panel("partsPanel"));
        // -4 moves the panel's selection to entry 1, and -5 takes that part and closes the panel.
        GameDriver.press(-4, -5);
        assertNull(panel("partsPanel"));
        ParkPart held = (ParkPart) panel("heldPart");
        assertEquals(1, held.partType);
        // The target is the cell one below where the part appears, reached by one -2.
        short x = held.posX, y = (short) (held.posY + 1);
        GameDriver.press(-2);
        // Only the drop runs inside paidFor, so the cash spent must equal the price of part type
        // 1.
        int paid = paidFor(-5);
        assertEquals(ParkPart.prices[1], paid);
        assertEquals(1, park.findPartAt(x, y).partType);
        assertNull(panel("heldPart"));

        GameDriver.press('1');
        // The panel reopens with the last choice still selected, so -5 takes type 1 again.
        assertEquals(1, ((MenuPanel) panel("partsPanel")).menu.selectedIndex);
        GameDriver.press(-5);
        steer("heldPart", x, y);
        // Dropping on the cell just filled must be refused, leaving the part held.
        GameDriver.press(-5);
        assertNotNull("a taken cell is refused", panel("heldPart"));
        steer("heldPart", x, 2);
        GameDriver.press(-5);
        assertNotNull("a cell outside the interior is refused", panel("heldPart"));
        assertEquals(1, park.partCount);
        // -6 drops the held part without placing it.
        GameDriver.press(-6);
        assertNull(panel("heldPart"));
    }

    @Test
    public void j08FacilitiesPanelBuysAndUpgrades() throws Exception {
        GameDriver.quickPlay(1);
        Facility aid = GameDriver.park().facilities[0];
        // '3' opens the facilities panel and -5 must buy facility 0 at its price. -1 then raises
        // it to level 1, at which its daily cost is 40.
        GameDriver.press('3');
        int paid = paidFor(-5);
        assertTrue(aid.running);
        assertEquals(Facility.prices[0], paid);
        GameDriver.press(-1);
        assertEquals(1, aid.level);
        assertEquals(40, aid.getDailyCost());
        GameDriver.press(-6);
        assertNull(panel("facilitiesPanel"));
    }

    @Test
    public void j09AdmissionScreenSetsThePrice() throws Exception {
        GameDriver.quickPlay(1);
        Park park = GameDriver.park();
        GameDriver.press('7');
        assertNotNull(panel("infoScreen"));
        // -1 must leave the price at 11, and each -2 lowers it by one, so two presses go from 11
        // to 9.
        GameDriver.press(-1);
        assertEquals(11, park.admissionPrice);
        GameDriver.press(-2, -2);
        assertEquals(9, park.admissionPrice);
        waitForFrames();
        GameDriver.press(-6);
        assertNull(panel("infoScreen"));
    }

    @Test
    public void j10DeleteCursorRemovesThePartUnderIt() throws Exception {
        GameDriver.quickPlay(1);
        Park park = GameDriver.park();
        placePartAtCentre();
        ParkPart part = park.parts[0];
        // The delete cursor is not steered, so it must open on the part just placed for -5 to
        // remove it.
        GameDriver.press('9');
        assertNotNull(panel("deleteCell"));
        GameDriver.press(-5);
        assertNull(park.findPartAt(part.posX, part.posY));
        assertEquals(0, park.partCount);
        GameDriver.press(-6);
        assertNull(panel("deleteCell"));
    }

    @Test
    public void j11MoveCursorMovesAPartUnpaidAndCancelPutsItBack() throws Exception {
        GameDriver.quickPlay(1);
        final Park park = GameDriver.park();
        placePartAtCentre();
        final short x = park.parts[0].posX, y = park.parts[0].posY;
        GameDriver.press('0');
        // -5 picks the part up, -4 moves it one cell to higher x and -5 sets it down, all costing
        // nothing.
        int paid = paidFor(-5, -4, -5);
        assertEquals(0, paid);
        assertNull(park.findPartAt(x, y));
        assertNotNull(park.findPartAt(x + 1, y));

        GameDriver.press('0');
        steer("moveCell", x + 1, y);
        // This time -6 follows the -4, so the move is cancelled: the part must stay at x + 1, not
        // reach x + 2, still unpaid and still the only part.
        paid = paidFor(-5, -4, -6);
        assertEquals(0, paid);
        assertNotNull(park.findPartAt(x + 1, y));
        assertNull(park.findPartAt(x + 2, y));
        assertEquals(1, park.partCount);
    }

    @Test
    public void j12HelpInTheParkOpensAndCloses() throws Exception {
        GameDriver.quickPlay(1);
        // In a running level -7 opens help, whereas in j05 it quit from the paused level.
        GameDriver.press(-7);
        HelpScreen help = (HelpScreen) panel("helpScreen");
        assertEquals(resourceText("/help_main.txt"), text(help.m_hlpText));
        waitForFrames();
        GameDriver.press(-6);
        assertNull(panel("helpScreen"));
    }

    @Test
    public void j13PauseStopsTheClockAndResumeRestartsIt() throws Exception {
        ParkScreen level = GameDriver.quickPlay(1);
        final Park park = GameDriver.park();
        GameDriver.press(-6);
        assertTrue(level.paused);
        int ticks = park.ticks;
        waitForFrames();
        // While paused, ticks must not change across the frames waited for.
        assertEquals(ticks, park.ticks);
        GameDriver.press(-6);
        assertFalse(level.paused);
        GameDriver.waitFor("the clock", () -> park.ticks > ticks);

        // pauseApp must pause the level. After startApp the level is still paused, since a -6 is
        // what clears it.
        GameDriver.onGame(() -> {
            Skateboard.instance.pauseApp();
            return null;
        });
        assertTrue(level.paused);
        GameDriver.onGame(() -> {
            Skateboard.instance.startApp();
            return null;
        });
        GameDriver.press(-6);
        assertFalse(level.paused);
    }

    @Test
    public void j14TheParkLives() throws Exception {
        GameDriver.quickPlay(1);
        final Park park = GameDriver.park();
        // Places four parts on row 5, at x 2, 4, 6 and 8; each '1', -5 takes a part, and the -5
        // after steering drops it.
        for (int x = 2; x <= 8; x += 2) {
            GameDriver.press('1', -5);
            steer("heldPart", x, 5);
            GameDriver.press(-5);
        }
        // In the facilities panel, -4 moves the selection on and -5 buys, twice, then -6 closes;
        // facilities 1 and 2 must end up running.
        GameDriver.press('3', -4, -5, -4, -5, -6);
        assertTrue(park.facilities[1].running && park.facilities[2].running);
        assertEquals(4, park.partCount);
        final int cash = park.cash;
        // The waits follow the steps their labels name, each with the counter or field it watches:
        // arrivals, wear on a ridden part, a queue at facility 1 or 2, service, departures and a
        // change in cash.
        GameDriver.waitFor("skaters to arrive", () -> park.counters[5] > 0);
        GameDriver.waitFor("a part to be ridden", () -> {
            for (int i = 0; i < park.partCount; i++)
                if ((Short) GameDriver.get(park.parts[i], "wear") > 0)
                    return true;
            return false;
        });
        GameDriver.waitFor("a queue", () -> {
            for (int i = 0; i < 4; i++)
                if (park.facilities[1].attachments[i] != null || park.facilities[2].attachments[i] != null)
                    return true;
            return false;
        });
        GameDriver.waitFor("a skater served", () -> park.counters[4] > 0);
        GameDriver.waitFor("a skater to leave", () -> park.counters[6] > 0);
        GameDriver.waitFor("the cash to move", () -> park.cash != cash);
        final int ticks = park.ticks;
        GameDriver.waitFor("the clock", () -> park.ticks > ticks + 100);
    }

    @Test
    public void j15ReachingTheGoalWinsAndMovesOn() throws Exception {
        GameDriver.quickPlay(1);
        // Cash of 100000 must bring the win message. In quick play, confirming it returns to the
        // main menu.
        GameDriver.park().cash = 100000;
        GameDriver.waitFor("the win message", () -> "You Won".equals(endMessageTitle()));
        GameDriver.press(-5);
        GameDriver.waitFor("the main menu", () -> GameDriver.state() == 3);

        // In a career the same win must instead open difficulty 1, a 14-wide park, still in career
        // mode.
        GameDriver.newCareer();
        assertEquals(0, GameDriver.park().difficulty);
        GameDriver.park().cash = 100000;
        GameDriver.waitFor("the win message", () -> "You Won".equals(endMessageTitle()));
        GameDriver.press(-5);
        GameDriver.waitFor("the next level", () -> GameDriver.state() == 4 && GameDriver.park() != null
                && GameDriver.park().difficulty == 1);
        assertEquals(14, GameDriver.park().width);
        assertTrue(Globals.careerMode);
    }

    @Test
    public void j16DebtWarnsThenBankruptcyEndsTheCareer() throws Exception {
        GameDriver.newCareer();
        // A debt of 100000 first brings a warning. Confirming it closes the message and keeps the
        // level in state 4, and bankruptcy must follow only after debtDays passes 2880.
        GameDriver.park().cash = -100000;
        GameDriver.waitFor("the debt warning", () -> "you are in debt".equals(endMessageTitle()));
        GameDriver.press(-5);
        assertNull(panel("endMessage"));
        assertEquals(4, GameDriver.state());
        GameDriver.waitFor("bankruptcy", () -> "Bankruptcy".equals(endMessageTitle()));
        assertTrue(GameDriver.park().debtDays > 2880);
        GameDriver.press(-5);
        // Confirming bankruptcy must reach the menu with no level left open.
        GameDriver.waitFor("the main menu", () -> GameDriver.state() == 3 && GameDriver.level() == null);
    }

    @Test
    public void j99ExitAsksThenDestroysTheMidlet() throws Exception {
        GameDriver.toMenu();
        // Exit asks first: entry 1 of the Confirm list goes back to the first menu, and on a
        // second try entry 0 goes ahead and sets state 8.
        GameDriver.choose(3);
        GameDriver.waitFor("the yes/no list", () -> "Confirm".equals(GameDriver.current().getTitle()));
        GameDriver.choose(1);
        GameDriver.showing(GameDriver.menu().menus[0]);
        GameDriver.choose(3);
        GameDriver.choose(0);
        assertEquals(8, GameDriver.state());
        // Destruction is checked in the canvas's running flag and in MicroEmulator's current
        // MIDlet, which must no longer be this instance.
        GameDriver.waitFor("the MIDlet to be destroyed", () -> !MainCanvas.instance.running
                && MIDletBridge.getCurrentMIDlet() != Skateboard.instance);
    }
}
