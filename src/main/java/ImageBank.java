/*
 * Lazily loads and caches up to 38 images, each keyed by a 1-based resource id stored at index
 * id-1, together with each image's sprite-sheet layout: column and row counts and frame width and
 * height. loadFrame is the entry point. On the first request for an id whose slot is empty, it
 * runs its switch table, which calls defineSprite; defineSprite loads the image through loadImage
 * and records the layout. loadFrame then copies the cached image and layout into element 0 of the
 * caller's arrays. clear drops only the images, so the next loadFrame for an id reloads it and
 * rewrites its layout.
 */
import javax.microedition.lcdui.Image;

public final class ImageBank {
    /**
     * A null slot means the image was never loaded, was cleared or failed to load; each of these
     * makes loadFrame try again.
     */
    private Image[] images;
    /**
     * columns, rows, frameWidths and frameHeights are parallel to images and use the same index
     * id-1. They start at zero, and only defineSprite writes them.
     */
    private byte[]  columns;
    private byte[]  rows;
    private short[] frameWidths;
    private short[] frameHeights;

    public final void clear() {
        // Runs over all 38 slots but leaves the layout arrays as they are; loadFrame overwrites
        // them on reload.
        for (int i = 0; i < 38; i++) {
            images[i] = null;
        }
    }

    /**
     * resourceId must be 1 to 38, or the index id-1 is out of range. Each out array needs at least
     * one element. The layout is returned boxed in Byte and Short objects.
     */
    public final void loadFrame(int resourceId, String path, Image[] outImg, Byte[] outCols,
            Byte[] outRows, Short[] outFW, Short[] outFH) {
        if (images[resourceId - 1] == null) {
            // Ids with no case, such as 14 or 29 to 38, load nothing, so the caller receives a
            // null image and zero layout, and the load is attempted again on every call.
            switch (resourceId) {
                case 1:
                    defineSprite(resourceId, path, 5, 1, 16, 16);
                    break;
                case 2:
                    defineSprite(resourceId, path, 3, 4, 16, 16);
                    break;
                case 3:
                    // Ids 3, 4 and 5 share the same layout: 48 columns in one row of 11 by 12
                    // frames.
                    defineSprite(resourceId, path, 48, 1, 11, 12);
                    break;
                case 4:
                    defineSprite(resourceId, path, 48, 1, 11, 12);
                    break;
                case 5:
                    defineSprite(resourceId, path, 48, 1, 11, 12);
                    break;
                case 6:
                    defineSprite(resourceId, path, 2, 1, 5, 15);
                    break;
                case 7:
                    // A 1 by 1 grid, so if the image loads, its measured size replaces the 83 by
                    // 24 given here; see defineSprite.
                    defineSprite(resourceId, path, 1, 1, 83, 24);
                    break;
                case 8:
                    defineSprite(resourceId, path, 1, 1, 120, 49);
                    break;
                case 9:
                    defineSprite(resourceId, path, 1, 1, 120, 146);
                    break;
                case 10:
                    defineSprite(resourceId, path, 3, 2, 9, 16);
                    break;
                case 11:
                    defineSprite(resourceId, path, 1, 1, 27, 19);
                    break;
                case 12:
                    defineSprite(resourceId, path, 3, 1, 10, 19);
                    break;
                case 13:
                    defineSprite(resourceId, path, 1, 2, 224, 9);
                    break;
                case 15:
                    defineSprite(resourceId, path, 1, 2, 92, 7);
                    break;
                case 16:
                    defineSprite(resourceId, path, 2, 1, 5, 11);
                    break;
                case 17:
                    defineSprite(resourceId, path, 12, 1, 10, 10);
                    break;
                case 18:
                    defineSprite(resourceId, path, 9, 1, 8, 22);
                    break;
                case 19:
                    defineSprite(resourceId, path, 5, 1, 11, 7);
                    break;
                case 20:
                    defineSprite(resourceId, path, 4, 1, 32, 31);
                    break;
                case 21:
                    defineSprite(resourceId, path, 1, 1, 120, 130);
                    break;
                case 22:
                    defineSprite(resourceId, path, 1, 1, 120, 146);
                    break;
                case 23:
                    defineSprite(resourceId, path, 1, 1, 116, 39);
                    break;
                case 24:
                    defineSprite(resourceId, path, 6, 1, 8, 16);
                    break;
                case 25:
                    defineSprite(resourceId, path, 6, 1, 8, 16);
                    break;
                case 26:
                    defineSprite(resourceId, path, 9, 1, 10, 10);
                    break;
                case 27:
                    defineSprite(resourceId, path, 1, 1, 16, 16);
                    break;
                case 28:
                    defineSprite(resourceId, path, 1, 1, 120, 112);
                    break;
            }
        }
        // Reads the cache rather than the switch, so a cached id returns the same values without
        // reloading.
        outImg[0] = images[resourceId - 1];
        outCols[0] = new Byte(columns[resourceId - 1]);
        outRows[0] = new Byte(rows[resourceId - 1]);
        outFW[0] = new Short(frameWidths[resourceId - 1]);
        outFH[0] = new Short(frameHeights[resourceId - 1]);
    }

    /**
     * A thrown exception is swallowed and leaves the slot null. Globals.imageLoadFailure becomes 1
     * only when createImage returns null. saveCareer refuses to save while it is nonzero.
     */
    private void loadImage(int resourceId, String path) {
        try {
            Image img = Image.createImage(path);
            images[resourceId - 1] = img;
            if (img != null) {
                return;
            }
            Globals.imageLoadFailure = 1;
        } catch (Exception ignored) {
        }
    }

    /**
     * The grid counts are stored even when the load fails. cols must fit in a byte; the largest
     * value passed is 48.
     */
    private void defineSprite(int resourceId, String path, int cols, int rowCount, int fw, int fh) {
        loadImage(resourceId, path);
        columns[resourceId - 1] = (byte)cols;
        rows[resourceId - 1] = (byte)rowCount;
        // A single-frame sheet uses the real image size as its frame. For example, id 9 loads with
        // its actual width and height, and the 120 by 146 given is used only if the image is null.
        // Multi-frame sheets always use the given frame size.
        if (cols == 1 && rowCount == 1 && images[resourceId - 1] != null) {
            frameWidths[resourceId - 1] = (short)images[resourceId - 1].getWidth();
            frameHeights[resourceId - 1] = (short)images[resourceId - 1].getHeight();
        } else {
            frameWidths[resourceId - 1] = (short)fw;
            frameHeights[resourceId - 1] = (short)fh;
        }
    }

    /**
     * All five arrays are sized for 38 ids, matching the loop bound in clear.
     */
    public ImageBank() {
        images = new Image[38];
        columns = new byte[38];
        rows = new byte[38];
        frameWidths = new short[38];
        frameHeights = new short[38];
    }
}
