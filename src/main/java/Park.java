/**
 * Park state: up to 32 skaters, up to 256 parts, six facilities, cash and a tick clock.
 * Per-difficulty tables are indexed by difficulty, which must be 0..2.
 */
public final class Park
{

    /**
     * Most skaters allowed per difficulty.
     */
    public static final short[] maxSkaters = new short[] {
        16, 24, 32
    };

    /**
     * The cash that hasReachedGoal requires, indexed by difficulty in the same way as maxSkaters.
     */
    public static final short[] cashGoals = new short[] {
        3000, 5000, 7000
    };

    /**
     * The number of leading slots in parts that are filled. addPart and removePartAt keep
     * parts[0..partCount-1] non-null with no gaps.
     */
    public int partCount;

    public int cash;

    public byte difficulty;

    /**
     * Game clock. From getMinute, getHour, getDay and getWeek, 2 ticks make a minute, 120 an hour,
     * 960 a day of 8 hours and 6720 a week.
     */
    public int ticks;

    public ParkPart[] parts = new ParkPart[256];

    /**
     * The number of distinct partType values among the placed parts. partType must be in 0..11 to
     * index the 12-entry seen table.
     */
    public byte typeCount;

    public Facility[] facilities;

    public short skaterCount;

    public Skater[] skaters;

    /**
     * One row per pair of columns, built by rebuildQueueSlots. Entry [0] holds the column and
     * entry [1] starts at 0.
     */
    public short[][] queueSlots;

    public byte quality;

    public byte admissionPrice;

    /**
     * Divisor of capacityScore in update, so it must not be 0.
     */
    public byte capacity;

    public int width;

    public int height;

    /**
     * Set to -1 while cash is zero or more. Otherwise update adds 1 on each call.
     */
    public int debtDays;

    /**
     * bounds[0] is the placeable interior, checked by canPlace. bounds[1] is the 3-row strip at
     * the top, where Visitor finds its exit tile.
     */
    public Rect[] bounds;

    public Rect[] walls;

    public byte[] attributes;
    public short[] financeTotals;
    /**
     * Slots 0 to 2 hold build cost, part maintenance and facility costs. Slots 3 and 4 hold
     * admissions and service revenue. Slots 5 and 6 hold arrivals and departures.
     */
    public short[] counters;

    public byte mode;

    /**
     * The arrays are allocated before load, because load fills them in place.
     */
    public Park(SaveStore store)
    {
        facilities = new Facility[6];
        queueSlots = null;
        bounds = new Rect[2];
        walls = new Rect[1];
        attributes = new byte[9];
        financeTotals = new short[3];
        counters = new short[7];
        load(store);
    }

    public Park(byte diffIdx, int w, int h)
    {
        facilities = new Facility[6];
        queueSlots = null;
        bounds = new Rect[2];
        walls = new Rect[1];
        attributes = new byte[9];
        financeTotals = new short[3];
        counters = new short[7];
        reset(diffIdx, w, h);
    }

    public final void countArrival()
    {

        counters[5]++;
    }

    public final void countDeparture()
    {

        counters[6]++;
    }

    public final void recordAdmission(short amount)
    {

        counters[3] += amount;
    }

    public final void recordServiceRevenue(short amount)
    {

        counters[4] += amount;
    }

    public final void addBuildCost(short amount)
    {

        counters[0] += amount;
    }

    public final void addPartMaintenance(short amount)
    {

        counters[1] += amount;
    }

    public final void addFacilityCosts(short amount)
    {

        counters[2] += amount;
    }

    /**
     * partCount must be below 256 before the call. The stored entry is a new ParkPart built
     * from part, so indexOfPart(part) will not find the argument itself.
     */
    public final void addPart(ParkPart part, boolean counted)
    {



        this.parts[partCount] = new ParkPart(part);


        partCount++;
        // When counted is true, the part's price is neither taken from cash nor added to
        // counters[0].
        if (!counted)
        {

            cash -= part.getPrice();

            addBuildCost(part.getPrice());
        }

        // typeCount is recounted from scratch over all parts, not just bumped for the new part.
        boolean[] seen = new boolean[12];
        for (byte i = 0; i < 12; i++)
        {

            seen[i] = false;
        }

        typeCount = 0;
        for (int j = 0; j < partCount; j++)
        {
            if (seen[parts[j].partType] == false)
            {

                seen[parts[j].partType] = true;

                typeCount++;
            }
        }

        // Adding a part resets every skater's lifeTicks to 0.
        for (int i = 0; i < skaterCount; i++)
        {

            skaters[i].lifeTicks = 0;
        }
    }

    public final void rebuildQueueSlots()
    {

        // With width 16 there are 8 rows, for columns 1, 3, …, 15. With an odd width, the last
        // column gets no row.
        queueSlots = new short[width / 2][2];
        int k = 0;
        for (int j = 0; j < width; j += 2)
        {

            queueSlots[k][0] = (short) (j + 1);

            queueSlots[k][1] = 0;

            k++;
        }
    }

    /**
     * Averages the nine stats over the leading non-null entries of list, up to 32 of them. The
     * result goes into the shared attributes array, which is returned, so every call hands back
     * the same array. An empty list gives all zeros.
     */
    public final byte[] averageAttributes(Skater[] list)
    {
        byte count = 0;
        short[] sums = new short[9];
        for (byte i = 0; i < 9; i++)
        {

            attributes[i] = 0;
        }
        for (byte i = 0; (i < 32) && (list[i] != null); i++)
        {
            count++;
            for (byte j = 0; j < 9; j++)
            {

                sums[j] += list[i].stats[j];
            }
        }
        for (byte i = 0; i < 9; i++)
        {
            if (count != 0)
            {

                attributes[i] = (byte) (sums[i] / count);
            }

            else
            {

                attributes[i] = 0;
            }
        }

        return attributes;
    }

    /**
     * Fills the shared financeTotals and returns it without touching cash. Price 10 with 12
     * skaters gives entry 0 = 120. facilities must have 6 entries.
     */
    public final short[] computeFinances(byte admissionPrice, byte totalSkaters, byte itemCount, ParkPart[] items, Facility[] facilities)
    {

        financeTotals[0] = (short) (admissionPrice * totalSkaters);
        financeTotals[1] = 0;
        for (byte i = 0; i < itemCount; i++)
        {

            financeTotals[1] += items[i].getMaintenanceCost();
        }

        financeTotals[2] = 0;
        for (byte i = 0; i < 6; i++)
        {
            if (facilities[i].running)
            {

                financeTotals[2] += facilities[i].getDailyCost();
            }
        }

        return financeTotals;
    }

    public final boolean canPlace(ParkPart part)
    {
        // A part fits only inside bounds[0] and on a tile no part already holds.
        if (!bounds[0].contains(part.posX, part.posY))
        {
            return false;
        }
        if (findPartAt(part.posX, part.posY) != null)
        {
            return false;
        }
        return true;
    }

    /**
     * update adds 1 to debtDays once per tick, so the 2880 limit equals 3 game days of 960 ticks
     * spent in debt.
     */
    public final void receiveCash(short amount)
    {

        // With Globals.careerMode, income is dropped once debtDays reaches 2880; otherwise it is
        // always added.
        if (Globals.careerMode)
        {
            if (debtDays < 2880)
            {

                cash += amount;
            }
        }

        else
        {

            cash += amount;
        }
    }

    /**
     * The amount also goes into counters[4], even when career mode drops it from cash.
     */
    public final void earnRevenue(short amount)
    {

        receiveCash(amount);

        recordServiceRevenue(amount);
    }

    /**
     * Matches by identity and returns -1 when the skater is not found.
     */
    public final short indexOfSkater(Skater skater)
    {
        for (short i = 0; i < skaterCount; i++)
        {
            if (skaters[i] == skater)
            {
                return i;
            }
        }

        return -1;
    }

    public final short getDay()
    {

        // With ticks 2000, 2000/960 = 2, 2 % 7 = 2 and 2 + 1 = 3, so the result is day 3, in range
        // 1..7.
        return (short) (ticks / 960 % 7 + 1);
    }

    public final short getHour()
    {

        // The hour runs from 10 to 17. With ticks 2000, 16 % 8 = 0 gives hour 10, and getMinute
        // gives 1000 % 60 = 40, so the time is 10:40.
        return (short) (ticks / 120 % 8 + 10);
    }

    public final short getMinute()
    {

        return (short) (ticks / 2 % 60);
    }

    /**
     * Returns the first part on that tile, or null if there is none.
     */
    public final ParkPart findPartAt(int x, int y)
    {
        for (int i = 0; i < partCount; i++)
        {
            if ((parts[i].posX == x) && (parts[i].posY == y))
            {
                return parts[i];
            }
        }

        return null;
    }

    /**
     * Matches by identity, so a ParkPart passed to addPart is never found. Only the stored copy
     * matches.
     */
    public final short indexOfPart(ParkPart part)
    {
        for (short i = 0; i < partCount; i++)
        {
            if (parts[i] == part)
            {
                return i;
            }
        }

        return -1;
    }

    /**
     * Weeks count from 0.
     */
    public final short getWeek()
    {

        return (short) (ticks / 6720);
    }


    /**
     * Reads fields in exactly the order save writes them, so any change must be made in both. The
     * facilities are created before the skaters are read but loaded after typeCount.
     */
    public final void load(SaveStore store)
    {


        // Every old reference is dropped before reading.
        skaters = null;
        for (int i = 0; i < 256; i++)
        {

            parts[i] = null;
        }

        for (int i = 0; i < 6; i++)
        {

            facilities[i] = null;
        }

        queueSlots = null;


        // The fields are read in the same order that save writes them.
        difficulty = store.readByte();

        width = store.readInt();

        height = store.readInt();

        for (int i = 0; i < 6; i++)
        {

            facilities[i] = new Facility();
        }



        skaterCount = store.readShort();
        
        skaters = new Skater[32];
        
        for (int i = 0; i < 32; i++)
        {
            if (i < skaterCount)
            {

                skaters[i] = new Skater(store, this);
            }

            else
            {

                skaters[i] = null;
            }
        }



        partCount = store.readInt();

        for (int i = 0; i < 256; i++)
        {
            if (i < partCount)
            {

                parts[i] = new ParkPart(store);
            }

            else
            {

                parts[i] = null;
            }
        }

        // typeCount is taken from the file, not recounted from the parts.
        typeCount = store.readByte();

        for (int i = 0; i < 6; i++)
        {

            facilities[i].load(store, this);
        }

        ticks = store.readInt();

        cash = store.readInt();

        admissionPrice = store.readByte();

        mode = store.readByte();

        debtDays = store.readInt();

        loadStatistics(store);


        // Roughly one part per 6 interior tiles: 16x16 gives 14*12/6 = 28. The byte cast wraps
        // past 127.
        capacity = (byte) ((width - 2) * (height - 4) / 6);


        // The same rectangles as in reset, rebuilt from the loaded width and height.
        bounds[1] = new Rect();
        bounds[1].setBounds((short) 0, (short) 0, (short) width, (short) 3);
        bounds[0] = new Rect();
        bounds[0].setBounds((short) 1, (short) 3, (short) (width - 2), (short) (height - 4));
        walls[0] = new Rect();
        walls[0].setBounds((short) 0, (short) 0, (short) width, (short) 1);


        rebuildQueueSlots();
        try
        {

            // load closes the underlying record store itself and ignores any failure in doing so.
            store.store.closeRecordStore();
        }

        catch (Exception e) {}
    }



    /**
     * Starts a new park: 2000 cash, price 10, no debt, no skaters or parts, and facility i at (i*2,
     * 0). ticks, attributes, financeTotals and counters keep their values.
     */
    public final void reset(byte difficulty, int width, int height)
    {

        this.difficulty = difficulty;
        this.width = width;
        this.height = height;
        cash = 2000;
        admissionPrice = 10;
        // A debtDays of -1 means the park is not in debt.
        debtDays = -1;


        skaters = null;
        for (int i = 0; i < 256; i++)
        {

            parts[i] = null;
        }

        for (int i = 0; i < 6; i++)
        {

            facilities[i] = null;
        }

        queueSlots = null;
        bounds[1] = new Rect();
        bounds[1].setBounds((short) 0, (short) 0, (short) width, (short) 3);
        bounds[0] = new Rect();
        bounds[0].setBounds((short) 1, (short) 3, (short) (width - 2), (short) (height - 4));
        walls[0] = new Rect();
        walls[0].setBounds((short) 0, (short) 0, (short) width, (short) 1);


        for (int i = 0; i < 256; i++)
        {

            parts[i] = null;
        }

        partCount = 0;
        typeCount = 0;
        skaterCount = 0;

        // skaterCount is 0 at this point, so every slot is set to null.
        skaters = new Skater[32];
        for (int i = 0; i < 32; i++)
        {
            if (i < skaterCount)
            {

                skaters[i] = new Skater(this);
            }

            else
            {

                skaters[i] = null;
            }
        }

        for (int i = 0; i < 6; i++)
        {

            // Facility i is placed at column i*2 on row 0.
            facilities[i] = new Facility((byte) i, (short) (i * 2), (short) 0);
        }


        mode = 0;

        capacity = (byte) ((width - 2) * (height - 4) / 6);

        rebuildQueueSlots();
    }

    public final void loadStatistics(SaveStore store)
    {

        for (int i = 0; i < 9; i++)
        {

            attributes[i] = store.readByte();
        }

        for (int i = 0; i < 3; i++)
        {

            financeTotals[i] = store.readShort();
        }

        for (int i = 0; i < 7; i++)
        {

            counters[i] = store.readShort();
        }
    }

    public final boolean isBlocked(short x, short y)
    {


        // Only walls[0], the top row, is checked.
        for (int i = 0; i < 1; i++)
        {
            if (walls[i].contains(x, y))
            {
                return true;
            }
        }

        return false;
    }

    /**
     * Removes only the first part on that tile, closes the gap, then recounts typeCount. A tile
     * with no part only triggers the recount.
     */
    public final void removePartAt(int x, int y)
    {
        for (int i = 0; i < partCount; i++)
        {
            if ((parts[i].posX == x) && (parts[i].posY == y))
            {

                // Later parts shift down one slot, and the freed last slot is set to null.
                parts[i] = null;

                for (int j = i + 1; j < partCount; j++)
                {

                    parts[j - 1] = parts[j];
                }

                parts[partCount - 1] = null;


                partCount--;
                break;
            }
        }

        boolean[] seen = new boolean[12];
        for (byte i = 0; i < 12; i++)
        {

            seen[i] = false;
        }

        typeCount = 0;
        for (int j = 0; j < partCount; j++)
        {
            if (seen[parts[j].partType] == false)
            {

                seen[parts[j].partType] = true;

                typeCount++;
            }
        }
    }

    /**
     * Any change to this order must be made in load as well.
     */
    public final void save(SaveStore store)
    {

        store.writeByte(difficulty);

        store.writeInt(width);

        store.writeInt(height);

        store.writeShort(skaterCount);

        for (int i = 0; i < skaterCount; i++)
        {

            skaters[i].save(store);
        }

        store.writeInt(partCount);

        for (int i = 0; i < partCount; i++)
        {

            parts[i].save(store);
        }

        store.writeByte(typeCount);

        for (int i = 0; i < 6; i++)
        {

            facilities[i].save(store, this);
        }

        store.writeInt(ticks);

        store.writeInt(cash);

        store.writeByte(admissionPrice);

        store.writeByte(mode);

        store.writeInt(debtDays);

        saveStatistics(store);
    }

    public final void saveStatistics(SaveStore store)
    {

        for (int i = 0; i < 9; i++)
        {

            store.writeByte(attributes[i]);
        }

        for (int i = 0; i < 3; i++)
        {

            store.writeShort(financeTotals[i]);
        }

        for (int i = 0; i < 7; i++)
        {

            store.writeShort(counters[i]);
        }
    }

    public final void spend(short amount)
    {

        // There is no check, so cash can go negative, which starts debtDays counting on the next
        // update.
        cash -= amount;
    }

    public final void update()
    {
        // Scales to 0..15: 8 of 16 skaters give 8*15/16 = 7.
        short sizeScore = (short) (skaterCount * 15 / maxSkaters[difficulty]);
        short activeCount = 0;
        for (int i = 0; i < partCount; i++)
        {
            if (!parts[i].isExpired())
            {

                activeCount++;
            }
        }

        // Only unexpired parts count. With 14 active parts and capacity 28, the score is 14*15/28
        // = 7.
        short capacityScore = (short) (activeCount * 15 / capacity);

        // Three times the difference between averaged attributes 4 and 8. This can be negative.
        short attrScore = (short) ((attributes[4] - attributes[8]) * 30 / 10);

        // Reaches 20 when all 12 part types are present.
        short typeScore = (short) (typeCount * 20 / 12);

        short facilityScore = 0;
        for (int i = 0; i < 6; i++)
        {
            if (facilities[i].running)
            {

                facilityScore += (short) (facilities[i].level + 1);
            }
        }

        // Each running facility adds level + 1. Six facilities at level 2 add 18, and 18*20/18 =
        // 20.
        facilityScore = (short) (facilityScore * 20 / 18);

        // The sum is cast to byte, and negative totals are then raised to 0.
        quality = (byte) (sizeScore + capacityScore + attrScore + typeScore + facilityScore);
        if (quality < 0)
        {

            quality = 0;
        }

        // Averages are taken after quality, so attrScore uses the previous averages, or the loaded
        // statistics on the first tick.
        averageAttributes(skaters);
        advanceTick();

        if (partCount > 0)
        {
            short threshold;

            // Quality above the price and more free skater slots both lower the threshold, making a
            // new skater likelier; the floor is 25. Quality 30, price 10 with 4 of 16 skaters gives
            // 500 - 80 - 300 = 120.
            threshold = (short) (500 - (quality - admissionPrice) * 4 - (maxSkaters[difficulty] - skaterCount) * 400 / maxSkaters[difficulty]);
            if (threshold < 25)
            {

                threshold = 25;
            }
            
            // A skater is added only when Globals.randomInt(threshold) returns 0 and there is room
            // below maxSkaters[difficulty].
            if ((Globals.randomInt(threshold) == 0) &&
                (skaterCount < maxSkaters[difficulty]))
            {

                // skaterCount is below maxSkaters[difficulty], which is at most 32, so this slot
                // exists.
                skaters[skaterCount] = new Skater(this);

                skaterCount++;

                countArrival();
            }
        }

        for (int i = 0; i < skaterCount; i++)
        {

            skaters[i].update();
            
            // Exited skaters are removed and the rest shifted down, so skaters[0..skaterCount-1]
            // stay filled. i steps back so the skater shifted into slot i is updated this tick too.
            if (skaters[i].exited)
            {

                skaters[i] = null;
                
                for (int j = i; j < skaterCount - 1; j++)
                {

                    skaters[j] = skaters[j + 1];
                }
                
                skaters[skaterCount - 1] = null;


                skaterCount--;

                countDeparture();

                i--;
            }
        }

        // Every part's maintenance is charged on every tick, whether or not the part is expired.
        for (int i = 0; i < partCount; i++)
        {

            short cost = parts[i].tickMaintenance();

            cash -= cost;

            addPartMaintenance(cost);
        }

        short upkeep = 0;
        for (int i = 0; i < 6; i++)
        {

            // Each facility is ticked whether or not it is running, and advanceCycle returns that
            // tick's upkeep.
            facilities[i].addUsage();

            upkeep += facilities[i].advanceCycle();
        }

        cash -= upkeep;

        addFacilityCosts(upkeep);
        // Getting back to zero or more cash clears the debt count at once.
        if (cash >= 0)
        {

            debtDays = -1;
        }

        else
        {

            debtDays++;
        }
    }

    public final void advanceTick()
    {

        ticks++;
    }


    public final boolean hasReachedGoal()
    {
        // The goal is met once cash reaches the difficulty's cashGoals entry.
        if (cash >= cashGoals[difficulty])
        {
            return true;
        }

        return false;
    }
}
