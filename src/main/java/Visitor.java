public final class Visitor
    extends Mover
{

    public Visitor(SaveStore store, Skater owner, Park park)
    {


        super(store, owner, park);
    }

    public Visitor(Skater ownerSkater, Park p)
    {


        super(ownerSkater, p);
    }

    public final short getKind()
    {

        // Kind code 100 for this mover.
        return 100;
    }

    /**
     * Heads for the last column of park.bounds[1], one row below its top. Sets skater.exited once
     * skater's cell matches that tile. Always returns false.
     */
    public final boolean think()
    {
        
        Rect bounds = park.bounds[1];

        short exitX = (short) (bounds.x + bounds.width - 1);

        short exitY = (short) (bounds.y + 1);

        if ((skater.cellX == exitX) && (skater.cellY == exitY))
        {

            skater.exited = true;
        }
        
        attract(exitX, exitY, (short) 500);


        chooseMove();
        return false;
    }

    /**
     * Adds nothing to the saved data.
     */
    public final void saveExtra(SaveStore store)
    {

    }
}
