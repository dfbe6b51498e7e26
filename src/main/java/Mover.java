/**
 * Moves a skater one grid cell at a time across a park, for subclasses that supply think, getKind
 * and saveExtra. attract adds a pull toward a target cell into forceX and forceY. chooseMove takes
 * the allowed direction with the strongest pull, breaking ties at random, and starts its step
 * animation. update plays the current animation; when a step finishes, it chains the matching
 * second animation, and otherwise it clears the forces and calls think for the next move. save
 * writes fields in the same order the SaveStore constructor reads them.
 */
public abstract class Mover {
    public Skater skater;
    public Park park;
    public short prevX;
    public short prevY;
    private int forceX;
    private int forceY;
    public Animation action;
    private boolean pendingTurn;
    public boolean idle;

    /**
     * The pull is weight times offset divided by the squared distance, so it falls off as 1 over
     * distance. For example, a target 3 cells right with weight 30 gives px 3 and dist 9, so
     * forceX rises by 90/9 = 10. Integer division truncates, and the skater's own cell adds
     * nothing.
     */
    public final void attract(short dx, short dy, short weight) {
        short px = (short)(dx - skater.cellX);
        short py = (short)(dy - skater.cellY);
        int dist = px * px + py * py;
        if (dist > 0) {
            forceX += weight * px / dist;
            forceY += weight * py / dist;
        }
    }
    public abstract short getKind();
    /**
     * direction 0 to 3 means left, right, up or down. Any other value leaves nx and ny at 0, so
     * cell (0,0) is tested. A cell is refused if it is blocked, outside the park, occupied by a
     * park part, or the cell recorded when the last action started.
     */
    public final boolean canMove(short direction) {
        final short LEFT  = 0;
        final short RIGHT = 1;
        final short UP    = 2;
        final short DOWN  = 3;

        short nx = 0;
        short ny = 0;

        switch (direction) {
            case LEFT:
                nx = (short)(skater.cellX - 1);
                ny = skater.cellY;
                break;
            case RIGHT:
                nx = (short)(skater.cellX + 1);
                ny = skater.cellY;
                break;
            case UP:
                nx = skater.cellX;
                ny = (short)(skater.cellY - 1);
                break;
            case DOWN:
                nx = skater.cellX;
                ny = (short)(skater.cellY + 1);
                break;
        }
        if (park.isBlocked(nx, ny))
            return false;
        if (nx < 0 || ny < 0 || nx >= park.width || ny >= park.height)
            return false;
        // kind 100 may enter occupied cells
        if (getKind() != 100 && park.findPartAt(nx, ny) != null)
            return false;
        // Keeps the skater from stepping straight back into the cell it just left.
        if (prevX == nx && prevY == ny)
            return false;
        return true;
    }

    public final void chooseMove() {
        final short kLeft     = 0;
        final short kRight    = 1;
        final short kUp       = 2;
        final short kDown     = 3;

        // Left and up use the negated force, so a positive forceX favours right and a positive
        // forceY favours down. Values are truncated to short.
        short[] forces = new short[] { (short)(-forceX), (short)forceX, (short)(-forceY), (short)forceY };
        short[] candidates = new short[] { -1, -1, -1, -1 };
        // The starting floor, so any allowed direction with a larger force becomes the first
        // candidate.
        short bestForce = -10000;
        short count = 0;

        for (short dir = kLeft; dir < kDown + 1; dir++) {
            if (canMove(dir)) {
                if (forces[dir] > bestForce) {
                    bestForce = forces[dir];
                    candidates[0] = dir;
                    count = 1;
                } else if (forces[dir] == bestForce) {
                    candidates[count] = dir;
                    count++;
                }
            }
        }

        // With no allowed direction, a type 0 animation plays and pendingTurn stays unchanged.
        if (count == 0) {
            setAction(new Animation((byte)0, skater));
            return;
        }

        short chosen;
        if (count == 1)
            chosen = candidates[0];
        else
            chosen = candidates[Globals.randomInt(count)];

        // Makes update follow this step animation with its second half.
        pendingTurn = true;
        Animation anim;
        switch (chosen) {
            case kUp:
                anim = new Animation((byte)2, skater);
                break;
            case kDown:
                anim = new Animation((byte)4, skater);
                break;
            case kLeft:
                anim = new Animation((byte)5, skater);
                break;
            case kRight:
                anim = new Animation((byte)3, skater);
                break;
            default:
                anim = new Animation((byte)5, skater);
                break;
        }
        setAction(anim);
        // Counts chosen moves; every tenth one calls bumpStat with 8.
        skater.timer++;
        if (skater.timer % 10 == 0)
            skater.bumpStat((byte)8);
    }

    public abstract boolean think();

    /**
     * The field order must match the SaveStore constructor below, or loading misreads every later
     * field.
     */
    public final void save(SaveStore store) {
        store.writeShort(prevX);
        store.writeShort(prevY);
        boolean nullAction = (action == null);
        store.writeBool(nullAction);
        if (!nullAction)
            action.write(store);
        store.writeInt(forceX);
        store.writeInt(forceY);
        store.writeBool(pendingTurn);
        store.writeBool(idle);
        saveExtra(store);
    }

    public abstract void saveExtra(SaveStore store);

    /**
     * Records the position at the start of the action, which canMove then refuses to re-enter.
     * Type 1 also calls skater.start.
     */
    public final void setAction(Animation anim) {
        action = anim;
        prevX = skater.cellX;
        prevY = skater.cellY;
        if (anim.type == 1)
            skater.start();
    }

    /**
     * Returns false while an animation is playing or after a second half is chained. When an
     * action finishes, it returns true if the mover is idle; otherwise it returns think's result.
     * With no action at all, it calls think directly.
     */
    public final boolean update() {
        if (action != null) {
            if (action.advance()) {
                if (pendingTurn) {
                    // a finished step is followed by its matching second animation
                    pendingTurn = false;
                    // Step types from chooseMove map to their second halves: 2 to 8, 3 to 9, 4 to
                    // 6 and 5 to 7. Any other type clears the action and forces and calls think,
                    // whose result is dropped.
                    switch (action.type) {
                        case 2:
                            action = new Animation((byte)8, skater);
                            break;
                        case 3:
                            action = new Animation((byte)9, skater);
                            break;
                        case 4:
                            action = new Animation((byte)6, skater);
                            break;
                        case 5:
                            action = new Animation((byte)7, skater);
                            break;
                        default:
                            action = null;
                            forceX = 0;
                            forceY = 0;
                            think();
                            break;
                    }
                    return false;
                }
                action = null;
                if (!idle) {
                    forceX = 0;
                    forceY = 0;
                    return think();
                }
                return true;
            }
            return false;
        }
        return think();
    }

    public Mover(Skater skater, Park park) {
        this.skater = skater;
        this.park = park;
        forceX = 0;
        forceY = 0;
        action = null;
        prevX = skater.cellX;
        prevY = skater.cellY;
        idle = false;
    }

    public Mover(SaveStore store, Skater skater, Park park) {
        this.skater = skater;
        this.park = park;
        prevX = store.readShort();
        prevY = store.readShort();
        boolean nullAction = store.readBool();
        if (!nullAction)
            action = new Animation(store, skater);
        else
            action = null;
        forceX = store.readInt();
        forceY = store.readInt();
        pendingTurn = store.readBool();
        idle = store.readBool();
    }
}
