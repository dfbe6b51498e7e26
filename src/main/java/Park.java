/**
 * Park state: up to 32 stalls, up to 256 guests, six facilities, cash and a tick clock.
 * Per-difficulty tables are indexed by difficulty, which must be 0..2.
 */
public final class Park
{

    /**
     * Most stalls allowed per difficulty.
     */
    public static final short[] parkSizes = new short[] {
        16, 24, 32
    };

    /**
     * Cash target per difficulty, checked by hasReachedGoal.
     */
    public static final short[] startingFunds = new short[] {
        3000, 5000, 7000
    };

    public int visitorCount;

    public int cash;

    public byte difficulty;

    public int ticks;

    public ParkPart[] guests = new ParkPart[256];

    public byte typeCount;

    public Facility[] staff;

    public short stallCount;

    public Skater[] stalls;

    public short[][] queueSlots;

    public byte quality;

    public byte qualityGoal;

    public byte capacity;

    public int width;

    public int height;

    public int debtDays;

    public Rect[] bounds;

    public Rect[] walls;

    public byte[] attributes;
    public short[] financeTotals;
    public short[] counters;

    public byte mode;

    public Park(SaveStore store)
    {
        staff = new Facility[6];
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
        staff = new Facility[6];
        queueSlots = null;
        bounds = new Rect[2];
        walls = new Rect[1];
        attributes = new byte[9];
        financeTotals = new short[3];
        counters = new short[7];
        reset(diffIdx, w, h);
    }

    public final void countBuiltStall()
    {

        counters[5]++;
    }

    public final void countRemovedStall()
    {

        counters[6]++;
    }

    public final void recordUpkeep(short amount)
    {

        counters[3] += (short) amount;
    }

    public final void recordRevenue(short amount)
    {

        counters[4] += (short) amount;
    }

    public final void addBuildCost(short amount)
    {

        counters[0] += (short) amount;
    }

    public final void addGuestSpend(short amount)
    {

        counters[1] += (short) amount;
    }

    public final void addStaffWages(short amount)
    {

        counters[2] += (short) amount;
    }

    /**
     * visitorCount must be below 256 before the call. The stored entry is a new ParkPart built
     * from guest, so indexOfGuest(guest) will not find the argument itself.
     */
    public final void addGuest(ParkPart guest, boolean counted)
    {



        this.guests[visitorCount] = new ParkPart(guest);


        visitorCount++;
        // Only an uncounted part is paid for: its price leaves cash and is added to counters[0].
        if (!counted)
        {

            cash -= guest.getPrice();

            addBuildCost(guest.getPrice());
        }

        boolean[] seen = new boolean[12];
        for (byte i = 0; i < 12; i++)
        {

            seen[i] = false;
        }

        // Recounts the distinct partType values; each must be 0..11.
        typeCount = 0;
        for (int j = 0; j < visitorCount; j++)
        {
            if (seen[guests[j].partType] == false)
            {

                seen[guests[j].partType] = true;

                typeCount++;
            }
        }

        // Adding a part resets every stall's lifeTicks to 0.
        for (int i = 0; i < stallCount; i++)
        {

            stalls[i].lifeTicks = 0;
        }
    }

    /**
     * One slot every two columns at x = 1, 3, 5 and so on. Width 6 gives three slots at 1, 3 and
     * 5, each with second value 0.
     */
    public final void rebuildQueueSlots()
    {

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
     * Averages stats over the leading non-null entries, up to 32, with integer division; an empty
     * list gives all zeros. Returns the shared attributes array, which the next call overwrites.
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
     * facilities needs six non-null entries. Returns the shared financeTotals array: [0] is
     * admission income, [1] item maintenance, and [2] the daily cost of running facilities.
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
        // A part fits only inside bounds[0] and on a tile no guest already holds.
        if (!bounds[0].contains(part.posX, part.posY))
        {
            return false;
        }
        if (findGuestAt(part.posX, part.posY) != null)
        {
            return false;
        }
        return true;
    }

    public final void receiveCash(short amount)
    {

        // With Globals.careerMode, income is dropped once debtDays reaches 2880; otherwise it is
        // always added.
        if (Globals.careerMode)
        {
            if (debtDays < 2880)
            {

                cash += (short) amount;
            }
        }

        else
        {

            cash += (short) amount;
        }
    }

    public final void earnRevenue(short amount)
    {

        receiveCash((short) amount);

        recordRevenue((short) amount);
    }

    public final short indexOfStall(Skater stall)
    {
        // Compares by reference and returns -1 when absent.
        for (short i = 0; i < stallCount; i++)
        {
            if (stalls[i] == stall)
            {
                return i;
            }
        }

        return -1;
    }

    public final short getDay()
    {

        // Two ticks per minute, 120 per hour, an 8-hour day from 10 to 17, 960 ticks per day and
        // 6720 per week. For example, ticks 1000 gives day 2 at 10:20.
        return (short) (ticks / 960 % 7 + 1);
    }

    public final short getHour()
    {

        return (short) (ticks / 120 % 8 + 10);
    }

    public final short getMinute()
    {

        return (short) (ticks / 2 % 60);
    }

    public final ParkPart findGuestAt(int x, int y)
    {
        for (int i = 0; i < visitorCount; i++)
        {
            if ((guests[i].posX == x) && (guests[i].posY == y))
            {
                return guests[i];
            }
        }

        return null;
    }

    public final short indexOfGuest(ParkPart guest)
    {
        for (short i = 0; i < visitorCount; i++)
        {
            if (guests[i] == guest)
            {
                return i;
            }
        }

        return -1;
    }

    public final short getWeek()
    {

        return (short) (ticks / 6720);
    }


    /**
     * Reads fields in exactly the order save writes them, so any change must be made in both. The
     * facilities are created before the stalls are read but loaded after typeCount.
     */
    public final void load(SaveStore store)
    {


        stalls = null;
        for (int i = 0; i < 256; i++)
        {

            guests[i] = null;
        }

        for (int i = 0; i < 6; i++)
        {

            staff[i] = null;
        }

        queueSlots = null;


        difficulty = store.readByte();

        width = store.readInt();

        height = store.readInt();

        for (int i = 0; i < 6; i++)
        {

            staff[i] = new Facility();
        }



        stallCount = store.readShort();
        
        stalls = new Skater[32];
        
        for (int i = 0; i < 32; i++)
        {
            if (i < stallCount)
            {

                stalls[i] = new Skater(store, this);
            }

            else
            {

                stalls[i] = null;
            }
        }



        visitorCount = store.readInt();

        for (int i = 0; i < 256; i++)
        {
            if (i < visitorCount)
            {

                guests[i] = new ParkPart(store);
            }

            else
            {

                guests[i] = null;
            }
        }

        typeCount = store.readByte();

        for (int i = 0; i < 6; i++)
        {

            staff[i].load(store, this);
        }

        ticks = store.readInt();

        cash = store.readInt();

        qualityGoal = store.readByte();

        mode = store.readByte();

        debtDays = store.readInt();

        loadTuning(store);


        // Roughly one visitor per 6 interior tiles: 16x16 gives 14*12/6 = 28. The byte cast wraps
        // past 127.
        capacity = (byte) ((width - 2) * (height - 4) / 6);


        // bounds[1] is the full-width strip of rows 0..2. bounds[0] is the interior from (1, 3),
        // leaving one column on each side. walls[0] is row 0.
        bounds[1] = new Rect();
        bounds[1].setBounds((short) 0, (short) 0, (short) width, (short) 3);
        bounds[0] = new Rect();
        bounds[0].setBounds((short) 1, (short) 3, (short) (width - 2), (short) (height - 4));
        walls[0] = new Rect();
        walls[0].setBounds((short) 0, (short) 0, (short) width, (short) 1);


        rebuildQueueSlots();
        // The record store is closed here after reading; any failure is ignored.
        try
        {

            store.store.closeRecordStore();
        }

        catch (Exception e) {}
    }



    /**
     * Starts a new park: 2000 cash, goal 10, no debt, no stalls or guests, and facility i at (i*2,
     * 0). ticks, attributes, financeTotals and counters keep their values.
     */
    public final void reset(byte difficulty, int width, int height)
    {

        this.difficulty = difficulty;
        this.width = width;
        this.height = height;
        cash = 2000;
        qualityGoal = 10;
        // debtDays -1 means cash is not negative.
        debtDays = -1;


        stalls = null;
        for (int i = 0; i < 256; i++)
        {

            guests[i] = null;
        }

        for (int i = 0; i < 6; i++)
        {

            staff[i] = null;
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

            guests[i] = null;
        }

        visitorCount = 0;
        typeCount = 0;
        stallCount = 0;

        stalls = new Skater[32];
        for (int i = 0; i < 32; i++)
        {
            if (i < stallCount)
            {

                stalls[i] = new Skater(this);
            }

            else
            {

                stalls[i] = null;
            }
        }

        for (int i = 0; i < 6; i++)
        {

            staff[i] = new Facility((byte) i, (short) (i * 2), (short) 0);
        }


        mode = 0;

        capacity = (byte) ((width - 2) * (height - 4) / 6);

        rebuildQueueSlots();
    }

    public final void loadTuning(SaveStore store)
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
     * Removes only the first guest on that tile, closes the gap, then recounts typeCount. A tile
     * with no guest only triggers the recount.
     */
    public final void removeGuestAt(int x, int y)
    {
        for (int i = 0; i < visitorCount; i++)
        {
            if ((guests[i].posX == x) && (guests[i].posY == y))
            {

                guests[i] = null;

                for (int j = i + 1; j < visitorCount; j++)
                {

                    guests[j - 1] = guests[j];
                }

                guests[(int) (visitorCount - 1)] = null;


                visitorCount--;
                break;
            }
        }

        boolean[] seen = new boolean[12];
        for (byte i = 0; i < 12; i++)
        {

            seen[i] = false;
        }

        typeCount = 0;
        for (int j = 0; j < visitorCount; j++)
        {
            if (seen[guests[j].partType] == false)
            {

                seen[guests[j].partType] = true;

                typeCount++;
            }
        }
    }

    public final void save(SaveStore store)
    {

        store.writeByte(difficulty);

        store.writeInt(width);

        store.writeInt(height);

        store.writeShort(stallCount);

        for (int i = 0; i < stallCount; i++)
        {

            stalls[i].save(store);
        }

        store.writeInt(visitorCount);

        for (int i = 0; i < visitorCount; i++)
        {

            guests[i].save(store);
        }

        store.writeByte(typeCount);

        for (int i = 0; i < 6; i++)
        {

            staff[i].save(store, this);
        }

        store.writeInt(ticks);

        store.writeInt(cash);

        store.writeByte(qualityGoal);

        store.writeByte(mode);

        store.writeInt(debtDays);

        saveTuning(store);
    }

    public final void saveTuning(SaveStore store)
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

        cash -= amount;
    }

    public final void update()
    {
        // Quality parts, each with its cap:
        short sizeScore = (short) (stallCount * 15 / parkSizes[difficulty]);
        short activeCount = 0;
        for (int i = 0; i < visitorCount; i++)
        {
            if (!guests[i].isExpired())
            {

                activeCount++;
            }
        }

        // capacity must be nonzero here.
        short capacityScore = (short) (activeCount * 15 / capacity);

        short attrScore = (short) ((attributes[4] - attributes[8]) * 30 / 10);

        short typeScore = (short) (typeCount * 20 / 12);

        short facilityScore = 0;
        for (int i = 0; i < 6; i++)
        {
            if (staff[i].running)
            {

                facilityScore += (short) (staff[i].level + 1);
            }
        }

        facilityScore = (short) (facilityScore * 20 / 18);

        // Negative totals clamp to 0; sums above 127 wrap in the byte cast.
        quality = (byte) (sizeScore + capacityScore + attrScore + typeScore + facilityScore);
        if (quality < 0)
        {

            quality = 0;
        }

        // Averages are taken after quality, so attrScore uses the previous averages, or the loaded
        // tuning on the first tick.
        averageAttributes(stalls);
        advanceTick();

        if (visitorCount > 0)
        {
            short threshold;

            // Quality above the goal and more free stall slots both lower the threshold, making a
            // new stall likelier; the floor is 25. Quality 30, goal 10 with 4 of 16 stalls gives
            // 500 - 80 - 300 = 120.
            threshold = (short) (500 - (quality - qualityGoal) * 4 - (parkSizes[difficulty] - stallCount) * 400 / parkSizes[difficulty]);
            if (threshold < 25)
            {

                threshold = 25;
            }
            
            // A stall is added only when Globals.randomInt(threshold) returns 0 and there is room
            // below parkSizes[difficulty].
            if ((Globals.randomInt(threshold) == 0) &&
                (stallCount < parkSizes[difficulty]))
            {

                stalls[stallCount] = new Skater(this);

                stallCount++;

                countBuiltStall();
            }
        }

        for (int i = 0; i < stallCount; i++)
        {

            stalls[i].update();
            
            // Pushed stalls are removed and the rest shifted down, so stalls[0..stallCount-1] stay
            // filled. i steps back so the stall shifted into slot i is updated this tick too.
            if (stalls[i].pushed)
            {

                stalls[i] = null;
                
                for (int j = i; j < stallCount - 1; j++)
                {

                    stalls[j] = stalls[j + 1];
                }
                
                stalls[(int) (stallCount - 1)] = null;


                stallCount--;

                countRemovedStall();

                i--;
            }
        }

        for (int i = 0; i < visitorCount; i++)
        {

            short cost = guests[i].tickMaintenance();

            cash -= cost;

            addGuestSpend(cost);
        }

        short upkeep = 0;
        for (int i = 0; i < 6; i++)
        {

            staff[i].addUsage();

            upkeep += staff[i].advanceCycle();
        }

        cash -= upkeep;

        addStaffWages(upkeep);
        // debtDays returns to -1 whenever cash is not negative. Otherwise it counts update calls
        // spent below zero.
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
        // The goal is met once cash reaches the difficulty's startingFunds entry.
        if (cash >= startingFunds[difficulty])
        {
            return true;
        }

        return false;
    }
}
