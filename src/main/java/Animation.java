/**
 * One movement or pose of a skater, played as up to 39 steps. Each step has an offset applied
 * through skater.setOffset and a frame number, and finishing moves the skater to the end cell.
 */
public final class Animation {
  /**
   * Type passed to setType, which narrows it to a byte before choosing the case. The switch
   * handles 0 through 31, and write saves this value so the loading constructor can rebuild the
   * same setup.
   */
  public short type;
  /**
   * Skater this animation drives: setType reads its cell and applies the first offset, and advance
   * applies the later offsets and finally calls setCell.
   */
  public Skater skater;
  /**
   * Cell passed to setCell on finishing, fixed relative to the skater's cell when setType runs.
   * For example, type 12 from cell (4,7) ends at (5,7), and type 23 from (4,7) ends at (4,9).
   */
  public short endX, endY;
  /**
   * step indexes offsets and frames and starts at 0. stepCount is how many entries the current
   * type filled: 1 for types 0 and 24 to 27, up to 36 for type 23.
   */
  public short step, stepCount;
  /**
   * setType does not clear the slots at and beyond stepCount, so after a type change they may
   * still hold an earlier type's offsets. 39 slots cover the longest type, which uses 36.
   */
  public short[][] offsets = new short[39][];
  /**
   * Frame numbers parallel to offsets, one per step, read through getFrame.
   */
  public byte[] frames = new byte[39];

  /**
   * Restores an animation saved by write, reading type and then step in the order write stores
   * them. setType recomputes the end cell from the skater's current cell, so the skater's cell
   * must be restored first or the end cell will differ from the saved run.
   */
  public Animation(SaveStore store, Skater skater) {
    type = store.readShort();
    setType( (byte)type, skater );
    // Overwrites the 0 that setType set. The skater keeps step 0's offset until the next advance
    // applies the offset of step+1.
    step = store.readShort();
  }

  /**
   * Used for a fresh animation: nothing is read from a store, so step stays at the 0 that setType
   * sets.
   */
  public Animation( byte type, Skater skater ) {
    setType( type, skater );
  }

  // Offsets are stored at half the given pixel values.
  public final short[] makeOffset(int x, int y) {
    short[] offset = new short[ 2 ];
    // The arithmetic shift halves with rounding toward negative infinity: makeOffset(17,0) gives
    // {8,0}, makeOffset(-5,0) gives {-3,0} and makeOffset(6,-19) gives {3,-10}.
    offset[0] = (short)(x>>1);
    offset[1] = (short)(y>>1);
    return offset;
  }

  public final short getFrame() {
    // Valid while step is below stepCount. After advance has returned true, step points past the
    // entries this type filled.
    return frames[step];
  }

  // Sets up the step count, end cell, per-step offsets and frames for the given type.
  public final void setType( byte type, Skater skater ) {
    // Restarts at step 0. The end cell is taken from the skater's cell at this moment, so moving
    // before completion does not move it.
    step = 0;
    this.type = type;
    this.skater = skater;
    short
      sx = skater.cellX,
      sy = skater.cellY;
    // Every case sets stepCount, the end cell relative to (sx, sy), and exactly stepCount offsets
    // and frames starting at index 0. Offsets are written in unhalved pixels, and (6,0) is the
    // first offset of types 0 and 2 to 5.
    switch (type) {
    // Single step in place: the first advance call returns true and setCell puts the skater back
    // on its own cell.
    case 0:
      stepCount = 1;
      endX = sx;
      endY = sy;
      offsets[0] = makeOffset(6,0);
      frames[0] = 14;
      break;
    // Six steps in place. The y offset goes 0, 2, 10 and then holds at 10 for the last three steps
    // while frame 47 repeats.
    case 1:
      stepCount = 6;
      endX = sx; endY = sy;
      offsets[0] = makeOffset(6,0);
      offsets[1] = makeOffset(6,2);
      offsets[2] = makeOffset(6,10);
      offsets[3] = makeOffset(6,10);
      offsets[4] = makeOffset(6,10);
      offsets[5] = makeOffset(6,10);
      frames[0] = 44;
      frames[1] = 45;
      frames[2] = 46;
      frames[3] = 47;
      frames[4] = 47;
      frames[5] = 47;
      break;
    case 2:
      // Cases 2 to 5 each end one cell away, at y-1, x+1, y+1 and x-1. Their second offset is
      // pushed 10 or 11 pixels toward that cell before setCell snaps there.
      stepCount = 2;
      endX = sx;
      endY = (short)(sy-1);
      offsets[0] = makeOffset(6,0);
      offsets[1] = makeOffset(6,-10);
      frames[0] = 2;
      frames[1] = 2;
      break;
    case 3:
      stepCount = 2;
      endX = (short)(sx+1);
      endY = sy;
      offsets[0] = makeOffset(6,0);
      offsets[1] = makeOffset(17,0);
      frames[0] = 0;
      frames[1] = 0;
      break;
    case 4:
      stepCount = 2;
      endX = sx;
      endY = (short)(sy+1);
      offsets[0] = makeOffset(6,0);
      offsets[1] = makeOffset(6,10);
      frames[0] = 6;
      frames[1] = 6;
      break;
    case 5:
      stepCount = 2;
      endX = (short) (sx-1);
      endY = sy;
      offsets[0] = makeOffset(6,0);
      offsets[1] = makeOffset(-5,0);
      frames[0] = 4;
      frames[1] = 4;
      break;
    // Cases 6 to 9 stay in the same cell and move over two steps back toward (6,0) from a
    // displaced start: y from -19 to -9, x from 22 to 11, y from 13 to 4, and x from -10 to 1.
    // Their frames repeat those of cases 4, 5, 2 and 3, which move in the same directions.
    case 6:
      stepCount = 2;
      endX = sx;
      endY = sy;
      offsets[0] = makeOffset(6,-19);
      offsets[1] = makeOffset(6,-9);
      frames[0] = 6;
      frames[1] = 6;
      break;
    case 7:
      stepCount = 2;
      endX = sx;
      endY = sy;
      offsets[0] = makeOffset(22,0);
      offsets[1] = makeOffset(11,0);
      frames[0] = 4;
      frames[1] = 4;
      break;
    case 8:
      stepCount = 2;
      endX = sx;
      endY = sy;
      offsets[0] = makeOffset(6,13);
      offsets[1] = makeOffset(6,4);
      frames[0] = 2;
      frames[1] = 2;
      break;
    case 9:
      stepCount = 2;
      endX = sx;
      endY = sy;
      offsets[0] = makeOffset(-10,0);
      offsets[1] = makeOffset(1,0);
      frames[0] = 0;
      frames[1] = 0;
      break;
    // Cases 10 and 11 are mirror images: each x in case 11 is 12 minus the matching x in case 10
    // (for example, -7 becomes 19), the y values are equal, and the end cells are x+1 and x-1. The
    // same relation links cases 12 and 13, 16 and 17, and 18 and 19.
    case 10:
      stepCount = 6;
      endX = (short)(sx+1);
      endY = sy;
      offsets[0] = makeOffset(-7,4);
      offsets[1] = makeOffset(-3,4);
      offsets[2] = makeOffset(2,2);
      offsets[3] = makeOffset(6,0);
      offsets[4] = makeOffset(10,-2);
      offsets[5] = makeOffset(15,0);
      frames[0] = 7;
      frames[1] = 0;
      frames[2] = 1;
      frames[3] = 17;
      frames[4] = 18;
      frames[5] = 18;
      break;
    case 11:
      stepCount = 6;
      endX = (short)(sx-1);
      endY = sy;
      offsets[0] = makeOffset(19,4);
      offsets[1] = makeOffset(15,4);
      offsets[2] = makeOffset(10,2);
      offsets[3] = makeOffset(6,0);
      offsets[4] = makeOffset(2,-2);
      offsets[5] = makeOffset(-3,0);
      frames[0] = 5;
      frames[1] = 4;
      frames[2] = 3;
      frames[3] = 15;
      frames[4] = 16;
      frames[5] = 16;
      break;
    case 12:
      stepCount = 13;
      endX = (short)(sx+1);
      endY = sy;
      offsets[0] = makeOffset(19,4);
      offsets[1] = makeOffset(15,8);
      offsets[2] = makeOffset(10,9);
      offsets[3] = makeOffset(6,9);
      offsets[4] = makeOffset(2,7);
      offsets[5] = makeOffset(-2,3);
      offsets[6] = makeOffset(-2,-1);
      offsets[7] = makeOffset(-2,-1);
      offsets[8] = makeOffset(2,3);
      offsets[9] = makeOffset(6,5);
      offsets[10] = makeOffset(10,3);
      offsets[11] = makeOffset(15,2);
      offsets[12] = makeOffset(19,2);
      frames[0] = 5;
      frames[1] = 5;
      frames[2] = 4;
      frames[3] = 28;
      frames[4] = 29;
      frames[5] = 30;
      frames[6] = 31;
      frames[7] = 29;
      frames[8] = 32;
      frames[9] = 32;
      frames[10] = 1;
      frames[11] = 0;
      frames[12] = 0;
      break;
    case 13:
      stepCount = 13;
      endX = (short) (sx-1);
      endY = sy;
      offsets[0] = makeOffset(-7,4);
      offsets[1] = makeOffset(-3,8);
      offsets[2] = makeOffset(2,9);
      offsets[3] = makeOffset(6,9);
      offsets[4] = makeOffset(10,7);
      offsets[5] = makeOffset(14,3);
      offsets[6] = makeOffset(14,-1);
      offsets[7] = makeOffset(14,-1);
      offsets[8] = makeOffset(10,3);
      offsets[9] = makeOffset(6,5);
      offsets[10] = makeOffset(2,3);
      offsets[11] = makeOffset(-3,2);
      offsets[12] = makeOffset(-7,2);
      frames[0] = 7;
      frames[1] = 7;
      frames[2] = 0;
      frames[3] = 23;
      frames[4] = 24;
      frames[5] = 25;
      frames[6] = 26;
      frames[7] = 24;
      frames[8] = 27;
      frames[9] = 27;
      frames[10] = 3;
      frames[11] = 4;
      frames[12] = 4;
      break;
    // Fifteen steps ending one cell down. The five middle steps hold the offset (6,-15) while
    // frames 42, 43, 43, 43, 42 play.
    case 14:
      stepCount = 15;
      endX = sx;
      endY = (short)(sy + 1);
      offsets[0] = makeOffset(4,13);
      offsets[1] = makeOffset(2,6);
      offsets[2] = makeOffset(2,4);
      offsets[3] = makeOffset(3,-4);
      offsets[4] = makeOffset(4,-10);
      offsets[5] = makeOffset(6,-15);
      offsets[6] = makeOffset(6,-15);
      offsets[7] = makeOffset(6,-15);
      offsets[8] = makeOffset(6,-15);
      offsets[9] = makeOffset(6,-15);
      offsets[10] = makeOffset(8,-12);
      offsets[11] = makeOffset(9,-6);
      offsets[12] = makeOffset(10,2);
      offsets[13] = makeOffset(10,6);
      offsets[14] = makeOffset(8,13);
      frames[0] = 2;
      frames[1] = 3;
      frames[2] = 21;
      frames[3] = 21;
      frames[4] = 21;
      frames[5] = 42;
      frames[6] = 43;
      frames[7] = 43;
      frames[8] = 43;
      frames[9] = 42;
      frames[10] = 19;
      frames[11] = 19;
      frames[12] = 19;
      frames[13] = 5;
      frames[14] = 6;
      break;
    // The y offsets are symmetric about step 7, going -19, -12, -5, 5, 4, then five steps at 0,
    // then back the same way. The middle frames 42, 43, 43, 43, 42 are the same as in case 14.
    case 15:
      stepCount = 15;
      endX = sx;
      endY = (short)(sy - 1);
      offsets[0] = makeOffset(6,-19);
      offsets[1] = makeOffset(6,-12);
      offsets[2] = makeOffset(6,-5);
      offsets[3] = makeOffset(6,5);
      offsets[4] = makeOffset(6,4);
      offsets[5] = makeOffset(6,0);
      offsets[6] = makeOffset(6,0);
      offsets[7] = makeOffset(6,0);
      offsets[8] = makeOffset(6,0);
      offsets[9] = makeOffset(6,0);
      offsets[10] = makeOffset(6,4);
      offsets[11] = makeOffset(6,5);
      offsets[12] = makeOffset(6,-5);
      offsets[13] = makeOffset(6,-12);
      offsets[14] = makeOffset(6,-19);
      frames[0] = 6;
      frames[1] = 6;
      frames[2] = 19;
      frames[3] = 33;
      frames[4] = 33;
      frames[5] = 42;
      frames[6] = 43;
      frames[7] = 43;
      frames[8] = 43;
      frames[9] = 42;
      frames[10] = 33;
      frames[11] = 33;
      frames[12] = 21;
      frames[13] = 2;
      frames[14] = 2;
      break;
    // Same as case 12 with three extra steps inserted after step 6, at offset (-5,-7) with frames
    // 34 to 36, so stepCount is 16 instead of 13. Case 17 extends case 13 the same way, using
    // offset (17,-7) and frames 39 to 41.
    case 16:
      stepCount = 16;
      endX = (short) (sx+1);
      endY = sy;
      offsets[0] = makeOffset(19,4);
      offsets[1] = makeOffset(15,8);
      offsets[2] = makeOffset(10,9);
      offsets[3] = makeOffset(6,9);
      offsets[4] = makeOffset(2,7);
      offsets[5] = makeOffset(-2,3);
      offsets[6] = makeOffset(-2,-1);
      offsets[7] = makeOffset(-5,-7);
      offsets[8] = makeOffset(-5,-7);
      offsets[9] = makeOffset(-5,-7);
      offsets[10] = makeOffset(-2,-1);
      offsets[11] = makeOffset(2,3);
      offsets[12] = makeOffset(6,5);
      offsets[13] = makeOffset(10,3);
      offsets[14] = makeOffset(15,2);
      offsets[15] = makeOffset(19,2);
      frames[0] = 5;
      frames[1] = 5;
      frames[2] = 4;
      frames[3] = 28;
      frames[4] = 29;
      frames[5] = 30;
      frames[6] = 31;
      frames[7] = 34;
      frames[8] = 35;
      frames[9] = 36;
      frames[10] = 29;
      frames[11] = 32;
      frames[12] = 32;
      frames[13] = 1;
      frames[14] = 0;
      frames[15] = 0;
      break;
    case 17:
      stepCount = 16;
      endX = (short) (sx-1);
      endY = sy;
      offsets[0] = makeOffset(-7,4);
      offsets[1] = makeOffset(-3,8);
      offsets[2] = makeOffset(2,9);
      offsets[3] = makeOffset(6,9);
      offsets[4] = makeOffset(10,7);
      offsets[5] = makeOffset(14,3);
      offsets[6] = makeOffset(14,-1);
      offsets[7] = makeOffset(17,-7);
      offsets[8] = makeOffset(17,-7);
      offsets[9] = makeOffset(17,-7);
      offsets[10] = makeOffset(14,-1);
      offsets[11] = makeOffset(10,3);
      offsets[12] = makeOffset(6,5);
      offsets[13] = makeOffset(2,3);
      offsets[14] = makeOffset(-3,2);
      offsets[15] = makeOffset(-7,2);
      frames[0] = 7;
      frames[1] = 7;
      frames[2] = 0;
      frames[3] = 23;
      frames[4] = 24;
      frames[5] = 25;
      frames[6] = 26;
      frames[7] = 39;
      frames[8] = 40;
      frames[9] = 41;
      frames[10] = 24;
      frames[11] = 27;
      frames[12] = 27;
      frames[13] = 3;
      frames[14] = 4;
      frames[15] = 4;
      break;
    case 18:
      stepCount = 6;
      endX = (short)(sx+1);
      endY = sy;
      offsets[0] = makeOffset(-7,0);
      offsets[1] = makeOffset(-3,-4);
      offsets[2] = makeOffset(2,-4);
      offsets[3] = makeOffset(6,-4);
      offsets[4] = makeOffset(10,-4);
      offsets[5] = makeOffset(15,-2);
      frames[0] = 17;
      frames[1] = 1;
      frames[2] = 1;
      frames[3] = 1;
      frames[4] = 1;
      frames[5] = 7;
      break;
    case 19:
      stepCount = 6;
      endX = (short)(sx-1);
      endY = sy;
      offsets[0] = makeOffset(19,0);
      offsets[1] = makeOffset(15,-4);
      offsets[2] = makeOffset(10,-4);
      offsets[3] = makeOffset(6,-4);
      offsets[4] = makeOffset(2,-4);
      offsets[5] = makeOffset(-3,-2);
      frames[0] = 15;
      frames[1] = 3;
      frames[2] = 3;
      frames[3] = 3;
      frames[4] = 3;
      frames[5] = 5;
      break;
    // Case 21 plays case 20's offsets in reverse order and ends one cell down instead of up. The
    // frames differ: 21 and 1 here against 19 and 0 there.
    case 20:
      stepCount = 6;
      endX = sx;
      endY = (short)(sy-1);
      offsets[0] = makeOffset(7,13);
      offsets[1] = makeOffset(8,8);
      offsets[2] = makeOffset(8,4);
      offsets[3] = makeOffset(8,0);
      offsets[4] = makeOffset(8,-5);
      offsets[5] = makeOffset(7,-10);
      frames[0] = 21;
      frames[1] = 1;
      frames[2] = 1;
      frames[3] = 1;
      frames[4] = 1;
      frames[5] = 21;
      break;
    case 21:
      stepCount = 6;
      endX = sx;
      endY = (short)(sy+1);
      offsets[0] = makeOffset(7,-10);
      offsets[1] = makeOffset(8,-5);
      offsets[2] = makeOffset(8,0);
      offsets[3] = makeOffset(8,4);
      offsets[4] = makeOffset(8,8);
      offsets[5] = makeOffset(7,13);
      frames[0] = 19;
      frames[1] = 0;
      frames[2] = 0;
      frames[3] = 0;
      frames[4] = 0;
      frames[5] = 19;
      break;
    // Ends one cell right. From step 2 to step 9 the y offset falls by 3 each step, from 13 down
    // to -8, while frames cycle through 8, 9 and 10.
    case 22:
      stepCount = 13;
      endX = (short)(sx+1);
      endY = sy;
      offsets[0] = makeOffset(8,16);
      offsets[1] = makeOffset(8,16);
      offsets[2] = makeOffset(8,13);
      offsets[3] = makeOffset(10,10);
      offsets[4] = makeOffset(10,7);
      offsets[5] = makeOffset(10,4);
      offsets[6] = makeOffset(10,1);
      offsets[7] = makeOffset(10,-2);
      offsets[8] = makeOffset(10,-5);
      offsets[9] = makeOffset(10,-8);
      offsets[10] = makeOffset(14,-10);
      offsets[11] = makeOffset(19,-10);
      offsets[12] = makeOffset(23,-10);
      frames[0] = 21;
      frames[1] = 9;
      frames[2] = 8;
      frames[3] = 9;
      frames[4] = 10;
      frames[5] = 9;
      frames[6] = 8;
      frames[7] = 9;
      frames[8] = 10;
      frames[9] = 17;
      frames[10] = 18;
      frames[11] = 0;
      frames[12] = 0;
      break;
    // This is the longest type and the only one whose end cell is two cells away, at y+2, and it
    // uses 36 of the 39 slots. Steps 3 to 7 reuse case 17's offsets, and steps 3 to 6 reuse its
    // frames 23 to 26. The y offset reaches 37 at the last step.
    case 23:
      stepCount = 36;
      endX = sx;
      endY = (short)(sy+2);
      offsets[0] = makeOffset(-2,-1);
      offsets[1] = makeOffset(2,3);
      offsets[2] = makeOffset(6,5);
      offsets[3] = makeOffset(6,9);
      offsets[4] = makeOffset(10,7);
      offsets[5] = makeOffset(14,3);
      offsets[6] = makeOffset(14,-1);
      offsets[7] = makeOffset(17,-7);
      offsets[8] = makeOffset(17,-5);
      offsets[9] = makeOffset(17,-3);
      offsets[10] = makeOffset(14, 3);
      offsets[11] = makeOffset(10, 8);
      offsets[12] = makeOffset(6, 11);
      offsets[13] = makeOffset(6, 15);
      offsets[14] = makeOffset(2, 13);
      offsets[15] = makeOffset(-2, 9);
      offsets[16] = makeOffset(-2, 5);
      offsets[17] = makeOffset(-5,-1);
      offsets[18] = makeOffset(-5, 1);
      offsets[19] = makeOffset(-5, 3);
      offsets[20] = makeOffset(-2, 10);
      offsets[21] = makeOffset(2, 16);
      offsets[22] = makeOffset(6, 19);
      offsets[23] = makeOffset(6, 23);
      offsets[24] = makeOffset(10, 20);
      offsets[25] = makeOffset(14, 17);
      offsets[26] = makeOffset(14, 13);
      offsets[27] = makeOffset(17, 7);
      offsets[28] = makeOffset(17, 9);
      offsets[29] = makeOffset(17, 11);
      offsets[30] = makeOffset(14, 17);
      offsets[31] = makeOffset(10, 22);
      offsets[32] = makeOffset(6, 25);
      offsets[33] = makeOffset(6, 27);
      offsets[34] = makeOffset(6, 32);
      offsets[35] = makeOffset(6, 37);
      frames[0] = 7;
      frames[1] = 7;
      frames[2] = 0;
      frames[3] = 23;
      frames[4] = 24;
      frames[5] = 25;
      frames[6] = 26;
      frames[7] = 37;
      frames[8] = 38;
      frames[9] = 38;
      frames[10] = 24;
      frames[11] = 27;
      frames[12] = 27;
      frames[13] = 3;
      frames[14] = 29;
      frames[15] = 30;
      frames[16] = 31;
      frames[17] = 34;
      frames[18] = 35;
      frames[19] = 36;
      frames[20] = 29;
      frames[21] = 32;
      frames[22] = 32;
      frames[23] = 23;
      frames[24] = 24;
      frames[25] = 25;
      frames[26] = 26;
      frames[27] = 42;
      frames[28] = 42;
      frames[29] = 42;
      frames[30] = 24;
      frames[31] = 27;
      frames[32] = 5;
      frames[33] = 6;
      frames[34] = 6;
      frames[35] = 6;
      break;
    // Cases 24 to 27 are single steps in place with frame 9 and y offsets 13, 5, -2 and -10. Cases
    // 28 to 30 start from the first three of those y values, and their y drops by 4 over a second
    // step shown with frame 8.
    case 24:
      stepCount = 1;
      endX = sx;
      endY = sy;
      offsets[0] = makeOffset(6,13);
      frames[0] = 9;
      break;
    case 25:
      stepCount = 1;
      endX = sx;
      endY = sy;
      offsets[0] = makeOffset(6,5);
      frames[0] = 9;
      break;
    case 26:
      stepCount = 1;
      endX = sx;
      endY = sy;
      offsets[0] = makeOffset(6,-2);
      frames[0] = 9;
      break;
    case 27:
      stepCount = 1;
      endX = sx;
      endY = sy;
      offsets[0] = makeOffset(6,-10);
      frames[0] = 9;
      break;
    case 28:
      stepCount = 2;
      endX = sx;
      endY = sy;
      offsets[0] = makeOffset(6,13);
      offsets[1] = makeOffset(6,9);
      frames[0] = 9;
      frames[1] = 8;
      break;
    case 29:
      stepCount = 2;
      endX = sx;
      endY = sy;
      offsets[0] = makeOffset(6,5);
      offsets[1] = makeOffset(6,1);
      frames[0] = 9;
      frames[1] = 8;
      break;
    case 30:
      stepCount = 2;
      endX = sx;
      endY = sy;
      offsets[0] = makeOffset(6,-2);
      offsets[1] = makeOffset(6,-6);
      frames[0] = 9;
      frames[1] = 8;
      break;
    // Ends one cell right. x rises by 5 or 6 each step from 12 to 39, while y stays at -10 until
    // the last step.
    case 31:
      stepCount = 6;
      endX = (short)(sx+1);
      endY = sy;
      offsets[0] = makeOffset(12,-10);
      offsets[1] = makeOffset(17,-10);
      offsets[2] = makeOffset(23,-10);
      offsets[3] = makeOffset(28,-10);
      offsets[4] = makeOffset(34,-10);
      offsets[5] = makeOffset(39,-7);
      frames[0] = 0;
      frames[1] = 0;
      frames[2] = 0;
      frames[3] = 0;
      frames[4] = 0;
      frames[5] = 7;
      break;
    }
    // Applies the first step at once, so the skater shows step 0 before any advance call.
    skater.setOffset( offsets[step][0],offsets[step][1] );
  }

  /**
   * Saves only type and step, in the order the loading constructor reads them. On load, setType
   * rebuilds offsets, frames and the end cell, taking the end cell from the skater's cell at load
   * time.
   */
  public final void write(SaveStore store) {
    store.writeShort(type);
    store.writeShort(step);
  }

  /**
   * Returns true once the last step is passed, after moving the skater to the end cell. Because
   * step is incremented before the check, a one-step type finishes on the first call. Further
   * calls keep returning true and set the same cell again.
   */
  public final boolean advance() {
    // Incrementing first means a two-step type applies offsets[1] on the first call and finishes
    // on the second. Step 1 shows offset 1 and returns false, and step 2 reaches stepCount 2.
    step++;
    if (step>=stepCount) {
      // No offset from the arrays is applied on this call; setCell places the skater instead.
      skater.setCell(endX, endY);
      return true;
    } else
      skater.setOffset(offsets[step][0],offsets[step][1]);
    return false;
  }
}
