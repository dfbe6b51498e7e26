/*
 * Exercises the park model directly, without the running game except for the save round trip. A
 * Park is built from a difficulty, a width and a height, as the loaded copy in the last test
 * shows. Most tests use a 12 by 11 park and place parts by cell. They then assert the money,
 * quality, clock, wear, facility timing and queue values that follow. Globals.careerMode is shared
 * static state, so the debt test restores it in a finally block.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The rules of the park, its parts and facilities, and saving and loading a park. */
public class ParkTest {

    private static Park park() {
        return new Park((byte) 0, 12, 11);
    }

    private static ParkPart part(int type, int x, int y) {
        return new ParkPart((short) type, (short) x, (short) y);
    }

    @Test
    public void financesAddAdmissionMaintenanceAndRunningFacilities() {
        Park park = park();
        park.addPart(part(0, 2, 4), true);
        park.addPart(part(5, 4, 4), true);
        park.facilities[1].running = true;
        park.facilities[1].setLevel((byte) 2);
        short[] totals = park.computeFinances((byte) 10, (byte) 4, (byte) park.partCount, park.parts, park.facilities);
        // The third total, 60, equals the daily cost asserted below for a running level-2 stand.
        assertArrayEquals(new short[] { 40, 17, 60 }, totals);
    }

    @Test
    public void qualityAddsItsScoresAndNeverGoesBelowZero() {
        Park park = park();
        park.addPart(part(0, 2, 4), true);
        park.addPart(part(3, 4, 4), true);
        park.facilities[0].running = true;
        park.facilities[0].setLevel((byte) 2);
        park.update();
        // parts 2 * 15 / 11, part types 2 * 20 / 12, facility levels 3 * 20 / 18
        assertEquals(2 + 3 + 3, park.quality);
        // An attribute this high pulls the sum below zero, and the result is clamped to 0. The
        // averaging below uses 13 skater slots.
        park.attributes[8] = 40;
        park.update();
        assertEquals(0, park.quality);
        for (int i = 0; i < 13; i++) {
            park.skaters[i] = new Skater(park);
            park.skaters[i].stats[4] = 10;
        }
        assertEquals(10, park.averageAttributes(park.skaters)[4]);
    }

    @Test
    public void clockTellsWeekDayHourAndMinute() {
        Park park = park();
        // The clock has 6720 ticks a week, 960 a day, 120 an hour and 2 a minute. Days count from
        // 1 and the day starts at hour 10. Here 2 days, 3 hours and 14 ticks give day 3, hour 13
        // and minute 7.
        park.ticks = 6720 + 2 * 960 + 3 * 120 + 2 * 7;
        assertEquals(1, park.getWeek());
        assertEquals(3, park.getDay());
        assertEquals(13, park.getHour());
        assertEquals(7, park.getMinute());
        // 959 is 7 hours and 119 ticks, so the hour is 10 + 7 and the minute is 119 / 2. One more
        // tick starts day 2 at hour 10.
        park.ticks = 959;
        assertEquals(17, park.getHour());
        assertEquals(59, park.getMinute());
        park.advanceTick();
        assertEquals(2, park.getDay());
        assertEquals(10, park.getHour());
    }

    @Test
    public void addingPaysForNewPartsAndBothWaysRecountTheTypes() {
        Park park = park();
        ParkPart bump = part(0, 2, 4);
        // Parts added with false are paid for: two type-0 parts at 40 each take 80 from the
        // starting 2000. The part added with true costs nothing.
        park.addPart(bump, false);
        park.addPart(part(0, 3, 4), false);
        park.addPart(part(7, 5, 4), true);
        // The park keeps its own copy rather than the passed object.
        assertNotSame(bump, park.parts[0]);
        assertEquals(2000 - 2 * 40, park.cash);
        assertEquals(80, park.counters[0]);
        assertEquals(2, park.typeCount);
        park.removePartAt(5, 4);
        assertEquals(1, park.typeCount);
        // Removing index 0 shifts the remaining part down to index 0 and nulls the freed slot.
        park.removePartAt(2, 4);
        assertEquals(1, park.partCount);
        assertEquals(3, park.parts[0].posX);
        assertNull(park.parts[1]);
        Park big = new Park((byte) 0, 20, 20);
        // Types alternate 0 and 1 across rows 3 to 10. i = 0 is the type-0 part at (1, 3). After
        // it goes, other type-0 parts remain, so typeCount stays 2.
        for (int i = 0; i < 130; i++)
            big.addPart(part(i % 2, 1 + i % 18, 3 + i / 18), true);
        big.removePartAt(1, 3);
        assertEquals(129, big.partCount);
        assertEquals(2, big.typeCount);
    }

    @Test
    public void partsGoOnlyOnFreeInteriorCells() {
        Park park = park();
        // In a 12 by 11 park, parts fit on x from 1 to 10 and y from 3 to 9. The edge columns, row
        // 2 and row 10 are refused.
        assertTrue(park.canPlace(part(0, 1, 3)));
        assertTrue(park.canPlace(part(0, 10, 9)));
        assertFalse(park.canPlace(part(0, 0, 5)));
        assertFalse(park.canPlace(part(0, 11, 5)));
        assertFalse(park.canPlace(part(0, 5, 2)));
        assertFalse(park.canPlace(part(0, 5, 10)));
        park.addPart(part(3, 5, 5), true);
        assertFalse(park.canPlace(part(0, 5, 5)));
    }

    @Test
    public void debtCountsTicksBelowZeroAndStopsIncomeInACareer() {
        Park park = park();
        // The first update at negative cash still leaves debtDays at 0, and the next one counts 1.
        // Positive cash resets it to -1.
        park.cash = -1;
        park.update();
        assertEquals(0, park.debtDays);
        park.update();
        assertEquals(1, park.debtDays);
        park.cash = 5;
        park.update();
        assertEquals(-1, park.debtDays);
        try {
            Globals.careerMode = true;
            // In career mode income is refused once debtDays reaches 2880 and accepted at 2879.
            park.debtDays = 2880;
            park.receiveCash((short) 100);
            assertEquals(5, park.cash);
            park.debtDays = 2879;
            park.receiveCash((short) 100);
            assertEquals(105, park.cash);
        } finally {
            Globals.careerMode = false;
        }
    }

    @Test
    public void aSkaterWhoLeavesDoesNotSkipTheNextOnesTick() {
        Park park = park();
        Skater leaving = new Skater(park), next = new Skater(park);
        leaving.setCell((short) 11, (short) 1);
        leaving.action = new Visitor(leaving, park);
        park.skaters[0] = leaving;
        park.skaters[1] = next;
        park.skaterCount = 2;
        park.update();
        assertEquals(1, park.skaterCount);
        assertSame(next, park.skaters[0]);
        // next starts with no action. Having one afterwards shows update reached it after it
        // shifted into slot 0 in the same pass.
        assertNotNull("the skater moved into the free slot was updated", next.action);
    }

    @Test
    public void footprintsFollowThePartsPattern() {
        // type, then the cells it can be used from: one or two, or none
        int[][] cells = { { 0, 4, 5, 6, 5 }, { 1, 6, 5 }, { 2, 4, 5 }, { 3, 5, 6 }, { 4, 5, 4 }, { 8, 5, 4, 5, 6 }, { 10 } };
        for (int[] expected : cells) {
            ParkPart part = part(expected[0], 5, 5);
            // With the part at (5, 5), an entry of length 5 gives 2 usable cells, length 3 gives 1
            // and length 1 gives none. The part's own cell is never usable.
            assertEquals(expected.length / 2, part.getActiveCount());
            for (int i = 1; i < expected.length; i += 2)
                assertTrue(part.hasCellAt((short) expected[i], (short) expected[i + 1]));
            assertFalse(part.hasCellAt((short) 5, (short) 5));
        }
        ParkPart ramp = part(1, 5, 5);
        // The usable cell moves with the part: from (6, 5) to (8, 5).
        ramp.setPosX((short) 7);
        assertTrue(ramp.hasCellAt((short) 8, (short) 5));
        assertFalse(ramp.hasCellAt((short) 6, (short) 5));
    }

    @Test
    public void maintenanceIsPaidOnceEveryIntervalPlusOneTicks() {
        // a ramp costs 8 a day: 960 / 8 = 120
        ParkPart ramp = part(1, 5, 5);
        int paid = 0;
        for (int call = 1; call <= 2 * 121; call++) {
            // With 121 calls per payment, 242 calls pay exactly twice.
            paid += ramp.tickMaintenance();
            if (call == 120)
                assertEquals(0, paid);
            if (call == 121)
                assertEquals(1, paid);
        }
        assertEquals(2, paid);
    }

    @Test
    public void wearMakesAPartWornThenExpired() {
        ParkPart ramp = part(1, 5, 5);
        // 151 increments make a part worn and 251 make it expired. An expired part has no usable
        // cells left.
        for (int i = 0; i < 150; i++)
            ramp.incrementWear();
        assertFalse(ramp.isWorn());
        ramp.incrementWear();
        assertTrue(ramp.isWorn());
        for (int i = 151; i < 250; i++)
            ramp.incrementWear();
        assertFalse(ramp.isExpired());
        assertEquals(1, ramp.getActiveCount());
        ramp.incrementWear();
        assertTrue(ramp.isExpired());
        assertEquals(0, ramp.getActiveCount());
        assertFalse(ramp.hasCellAt((short) 6, (short) 5));
    }

    /**
     * Counts calls until advanceCycle first returns 1, or returns -1 if 999 calls never do.
     */
    private static int callsPerCycle(Facility stand) {
        for (int call = 1; call < 1000; call++)
            if (stand.advanceCycle() == 1)
                return call;
        return -1;
    }

    @Test
    public void facilityCyclesFasterAndCostsMoreAtHigherLevels() {
        Facility stand = new Facility((byte) 1, (short) 2, (short) 0);
        // A stopped stand never cycles. Running, level 1 takes 49 calls and level 2 takes 17.
        assertEquals(-1, callsPerCycle(stand));
        stand.running = true;
        assertEquals(49, callsPerCycle(stand));
        assertEquals(20, stand.getDailyCost());
        stand.setLevel((byte) 2);
        assertEquals(17, callsPerCycle(stand));
        assertEquals(60, stand.getDailyCost());
    }

    @Test
    public void queueMovesForwardOnDetachAndTheFrontIsServedAfterItsWait() {
        Facility stand = new Facility((byte) 1, (short) 2, (short) 0);
        Skater skater = new Skater(park());
        // A new attachment goes into slot 3, as the saved walker's slot in the last test also
        // shows.
        stand.attach(skater);
        assertTrue(skater.queued);
        assertFalse(stand.isEmpty());
        // Each detach of slot s moves the skater forward to s - 1 and leaves s empty. detach(0)
        // then removes it from the front and clears queued.
        for (byte slot = 3; slot > 0; slot--) {
            stand.detach(slot);
            assertSame(skater, stand.attachments[slot - 1]);
            assertTrue(stand.isSlotEmpty(slot));
        }
        // The front skater is served only after 121 usages.
        for (int i = 0; i < 120; i++)
            stand.addUsage();
        assertFalse(stand.canServe());
        stand.addUsage();
        assertTrue(stand.canServe());
        stand.detach((byte) 0);
        assertNull(stand.attachments[0]);
        assertFalse(skater.queued);
    }

    @Test
    public void aSavedParkLoadsWithItsSkatersQueuesAndParts() throws Exception {
        // The MIDlet is started first so the emulated platform is up before SaveStore is used.
        GameDriver.start();
        Park park = new Park((byte) 1, 14, 12);
        park.addPart(part(1, 4, 5), false);
        park.addPart(part(7, 6, 6), false);
        park.facilities[1].running = true;
        Skater rider = new Skater(park), walker = new Skater(park), leaver = new Skater(park);
        rider.setCell((short) 4, (short) 6);
        rider.action = new Seeker(rider, park);
        rider.action.setAction(new Animation((byte) 3, rider));
        walker.action = new WalkerAi(park.facilities[1], walker, park);
        park.facilities[1].attach(walker);
        leaver.action = new Visitor(leaver, park);
        leaver.nextAction = new Seeker(leaver, park);
        park.skaters[0] = rider;
        park.skaters[1] = walker;
        park.skaters[2] = leaver;
        park.skaterCount = 3;
        park.ticks = 12345;
        park.cash = 777;
        SaveStore out = new SaveStore("parktest.sav", 2);
        park.save(out);
        out.flush();
        assertFalse(out.failed);

        Park loaded = new Park(new SaveStore("parktest.sav", 0));
        assertEquals(1, loaded.difficulty);
        assertEquals(14, loaded.width);
        assertEquals(12, loaded.height);
        assertEquals(12345, loaded.ticks);
        assertEquals(777, loaded.cash);
        assertEquals(2, loaded.typeCount);
        assertEquals(7, loaded.findPartAt(6, 6).partType);
        assertEquals(3, loaded.skaterCount);
        Skater rode = loaded.skaters[0];
        assertEquals(6, rode.cellY);
        assertArrayEquals(rider.stats, rode.stats);
        // The round trip keeps the Seeker kind (1) and its animation. Type 3 from cell 4 ends at x
        // 5, as in RiderTest.
        assertEquals(1, rode.action.getKind());
        assertEquals(3, rode.action.action.type);
        assertEquals(5, rode.action.action.endX);
        assertTrue(loaded.facilities[1].running);
        // References are rebuilt as well as values. The walker is back in slot 3, and its target
        // is the loaded facility, not a copy.
        assertSame(loaded.skaters[1], loaded.facilities[1].attachments[3]);
        assertSame(loaded.facilities[1], GameDriver.get(loaded.skaters[1].action, "target"));
        // The leaver keeps both its current Visitor (kind 100) and its queued next action.
        assertEquals(100, loaded.skaters[2].action.getKind());
        assertEquals(1, loaded.skaters[2].nextAction.getKind());
    }
}
