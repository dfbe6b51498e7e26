/*
 * Checks a single Skater's stat rules, obstacle choice, movement limits and animations inside a 12
 * by 11 park. JUnit builds a new instance for each test, so every test starts with a fresh park
 * and skater. Parts are built at (5, 5), and wear is added by calling incrementWear the given
 * number of times.
 */
import static org.junit.Assert.*;

import org.junit.Test;

/** The skaters' stats and choices, how they may move, and how an animation moves them. */
public class RiderTest {
    private final Park park = new Park((byte) 0, 12, 11);
    private final Skater skater = new Skater(park);

    public RiderTest() {
        // A leaving skater keeps its mover, so stat changes pick no new one.
        skater.action = new Visitor(skater, park);
    }

    private static ParkPart part(int type, int x, int y) {
        return new ParkPart((short) type, (short) x, (short) y);
    }

    private static ParkPart worn(int type, int wear) {
        ParkPart part = part(type, 5, 5);
        for (int i = 0; i < wear; i++)
            part.incrementWear();
        return part;
    }

    @Test
    public void statsStopAtTenAndHighStatsMoveStatFour() {
        skater.stats[0] = 8;
        skater.stats[4] = 5;
        // Raising stat 0 lowers stat 4, even when stat 0 is already at its cap of 10. Raising stat
        // 5 raises stat 4, but only while stat 5 is below 10.
        assertTrue(skater.bumpStat((byte) 0));
        assertEquals(4, skater.stats[4]);
        skater.stats[0] = 10;
        assertFalse(skater.bumpStat((byte) 0));
        assertEquals(10, skater.stats[0]);
        assertEquals(3, skater.stats[4]);
        skater.stats[5] = 8;
        skater.bumpStat((byte) 5);
        assertEquals(4, skater.stats[4]);
        skater.stats[5] = 10;
        assertFalse(skater.bumpStat((byte) 5));
        assertEquals(4, skater.stats[4]);
        skater.stats[8] = 0;
        // Spending a stat at 0 fails and does not go negative.
        assertFalse(skater.spendStat((byte) 8));
        assertEquals(0, skater.stats[8]);
        // boosts raise a skill once they pass the next level's threshold: level 2 to 3 above 72
        skater.stats[6] = 2;
        skater.boostX = 50;
        skater.addBoostX((short) 22);
        assertEquals(2, skater.stats[6]);
        skater.addBoostX((short) 1);
        assertEquals(3, skater.stats[6]);
    }

    @Test
    public void aPartIsReachableWithItsSkillAndOneMoreWhenWorn() {
        ParkPart ramp = part(1, 5, 5);
        skater.stats[5] = 3;
        // A ramp needs stat 5 of at least 3, and a worn one needs 4. An expired one is out of
        // reach even at 10.
        assertTrue(skater.canReach(ramp));
        skater.stats[5] = 2;
        assertFalse(skater.canReach(ramp));
        skater.stats[5] = 3;
        assertFalse(skater.canReach(worn(1, 151)));
        skater.stats[5] = 4;
        assertTrue(skater.canReach(worn(1, 151)));
        skater.stats[5] = 10;
        assertFalse(skater.canReach(worn(1, 251)));
        skater.stats[6] = 3;
        assertFalse("rails use stat 6", skater.canReach(part(7, 5, 5)));
        skater.stats[6] = 4;
        assertTrue(skater.canReach(part(7, 5, 5)));
    }

    @Test
    public void ratingFavoursAMatchingFreshPart() {
        ParkPart ramp = part(1, 5, 5);
        skater.stats[5] = 1;
        // A ramp rates 800 even when the skater cannot reach it. Three recorded tricks on type 1
        // cut it to 650.
        assertEquals(800, skater.rateObstacle(ramp));
        skater.trickCounts[1] = 3;
        assertEquals(650, skater.rateObstacle(ramp));
        skater.stats[6] = 4;
        assertEquals(1000, skater.rateObstacle(part(7, 5, 5)));
        skater.trickCounts[9] = 10;
        // Ten tricks on a type, or using the same part as last time, both drop the rating to 50.
        assertEquals(50, skater.rateObstacle(part(9, 5, 5)));
        skater.lastObstacle = ramp;
        assertEquals(50, skater.rateObstacle(ramp));
    }

    @Test
    public void moversKeepOffWallsEdgesPartsAndTheCellTheyLeft() {
        skater.setCell((short) 0, (short) 1);
        Seeker seeker = new Seeker(skater, park);
        // Directions 0 and 1 step left and right in x, and 2 and 3 step up and down in y. From (0,
        // 1), direction 2 reaches row 0 and direction 0 leaves the park.
        assertFalse("the wall row", seeker.canMove((short) 2));
        assertFalse("the left edge", seeker.canMove((short) 0));
        assertTrue(seeker.canMove((short) 3));
        park.addPart(part(0, 1, 1), true);
        assertFalse("a part", seeker.canMove((short) 1));
        assertTrue("a leaving skater passes parts", new Visitor(skater, park).canMove((short) 1));
        skater.setCell((short) 0, (short) 2);
        // setCell remembers the cell left, so direction 2 from (0, 2) points back to (0, 1).
        assertFalse("the cell it came from", seeker.canMove((short) 2));
    }

    @Test
    public void animationsEndOnTheirEndCell() {
        skater.setCell((short) 4, (short) 4);
        Animation right = new Animation((byte) 3, skater);
        // Type 3 moves right: after one step the skater is still in cell 4 with offsetX 8, and the
        // second step ends in cell 5.
        assertFalse(right.advance());
        assertEquals(4, skater.cellX);
        assertEquals(8, skater.offsetX);
        assertTrue(right.advance());
        assertEquals(5, skater.cellX);
        assertEquals(4, skater.cellY);
        // Type 23 takes 36 steps and ends two cells down, at y 6. Type 0 ends on its first step.
        assertEquals(36, stepsOf(23));
        assertEquals(6, skater.cellY);
        assertEquals("every filled step plays", 15, stepsOf(14));
        assertTrue(new Animation((byte) 0, skater).advance());
    }

    private int stepsOf(int type) {
        Animation animation = new Animation((byte) type, skater);
        // The count includes the call that returns true.
        int steps = 1;
        while (!animation.advance())
            steps++;
        return steps;
    }

    @Test
    public void aRareEventDrawsFromAllOfItsRange() {
        // 259 is 3 in a byte, which would fall in the 1 to 7 window
        int events = skater.historyCount;
        java.util.Random saved = Globals.random;
        // Only the no-argument nextInt is replaced. The shared generator is put back in finally so
        // later tests draw from it as usual.
        Globals.random = new java.util.Random() {
            public int nextInt() {
                return 259;
            }
        };
        try {
            skater.update();
        } finally {
            Globals.random = saved;
        }
        assertEquals(events, skater.historyCount);
    }
}
